// Stand-in for Minecraft's Blocks (class_2246): host code, written from the mod's callers only.
package net.minecraft;

public class class_2246 {
}
