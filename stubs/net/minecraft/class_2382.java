// Stand-in for Minecraft's Vec3i (class_2382): host code, written from the mod's callers only.
package net.minecraft;

public class class_2382 {
}
