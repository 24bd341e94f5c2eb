// Stand-in for Minecraft's ParticleTypes (class_2398): host code, written from the mod's callers only.
package net.minecraft;

public class class_2398 {
}
