// Stand-in for Minecraft's NbtComponent (class_9279): host code, written from the mod's callers only.
package net.minecraft;

public class class_9279 {
}
