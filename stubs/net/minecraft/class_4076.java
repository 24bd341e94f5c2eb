// Stand-in for Minecraft's ChunkSectionPos (class_4076): host code, written from the mod's callers only.
package net.minecraft;

public class class_4076 extends class_2382 {
}
