// Stand-in for Minecraft's NbtIntArray (class_2495): host code, written from the mod's callers only.
package net.minecraft;

public class class_2495 {
}
