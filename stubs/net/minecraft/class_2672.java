// Stand-in for Minecraft's ChunkDataS2CPacket (class_2672): host code, written from the mod's callers only.
package net.minecraft;

public class class_2672 {
}
