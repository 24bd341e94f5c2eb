// Stand-in for Minecraft's ServerPlayerEntity (class_3222): host code, written from the mod's callers only.
package net.minecraft;

public class class_3222 extends class_1657 {
}
