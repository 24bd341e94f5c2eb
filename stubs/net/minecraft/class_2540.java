// Stand-in for Minecraft's PacketByteBuf (class_2540): host code, written from the mod's callers only.
package net.minecraft;

public class class_2540 {
}
