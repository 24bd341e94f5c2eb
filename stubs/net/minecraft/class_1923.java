// Stand-in for Minecraft's ChunkPos (class_1923): host code, written from the mod's callers only.
package net.minecraft;

public class class_1923 {
}
