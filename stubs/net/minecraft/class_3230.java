// Stand-in for Minecraft's ChunkTicketType (class_3230): host code, written from the mod's callers only.
package net.minecraft;

public class class_3230<T> {
}
