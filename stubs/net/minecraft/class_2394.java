// Stand-in for Minecraft's ParticleEffect (class_2394): host code, written from the mod's callers only.
package net.minecraft;

public interface class_2394 {
}
