// Stand-in for Minecraft's Vec3d (class_243): host code, written from the mod's callers only.
package net.minecraft;

public class class_243 {
}
