// Stand-in for Minecraft's ParticleEffect (class_2394): host code, written from the mod's callers only.
package net.minecraft;

/** Something a world can spawn as particles; the host only records it by its toString id. */
public interface class_2394 {
}
