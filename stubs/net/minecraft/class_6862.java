// Stand-in for Minecraft's TagKey (class_6862): host code, written from the mod's callers only.
package net.minecraft;

public class class_6862<T> {
}
