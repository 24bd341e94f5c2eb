// Stand-in for Minecraft's NbtCompound (class_2487): host code, written from the mod's callers only.
package net.minecraft;

public class class_2487 {
}
