// Stand-in for Minecraft's SimpleParticleType (class_2400): host code, written from the mod's callers only.
package net.minecraft;

public class class_2400 implements class_2394 {
}
