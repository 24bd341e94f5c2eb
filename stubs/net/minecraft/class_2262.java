// Stand-in for Minecraft's BlockPosArgumentType (class_2262): host code, written from the mod's callers only.
package net.minecraft;

public class class_2262 {
}
