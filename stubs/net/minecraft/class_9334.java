// Stand-in for Minecraft's DataComponentTypes (class_9334): host code, written from the mod's callers only.
package net.minecraft;

public class class_9334 {
}
