// Stand-in for Minecraft's RegistryByteBuf (class_9129): host code, written from the mod's callers only.
package net.minecraft;

public class class_9129 extends class_2540 {
}
