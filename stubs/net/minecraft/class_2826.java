// Stand-in for Minecraft's ChunkSection (class_2826): host code, written from the mod's callers only.
package net.minecraft;

public class class_2826 {
}
