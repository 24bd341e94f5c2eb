// Stand-in for Minecraft's TypedActionResult (class_1271): host code, written from the mod's callers only.
package net.minecraft;

public class class_1271<T> {
}
