// Stand-in for Minecraft's ItemStack (class_1799): host code, written from the mod's callers only.
package net.minecraft;

public class class_1799 {
}
