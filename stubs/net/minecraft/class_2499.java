// Stand-in for Minecraft's NbtList (class_2499): host code, written from the mod's callers only.
package net.minecraft;

public class class_2499 {
}
