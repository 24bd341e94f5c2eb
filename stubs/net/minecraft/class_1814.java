// Stand-in for Minecraft's Rarity (class_1814): host code, written from the mod's callers only.
package net.minecraft;

public enum class_1814 {
    ;
}
