// Stand-in for Minecraft's PacketCodec (class_9139): host code, written from the mod's callers only.
package net.minecraft;

public interface class_9139<B, V> {
}
