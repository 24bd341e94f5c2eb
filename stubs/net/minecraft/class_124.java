// Stand-in for Minecraft's Formatting (class_124): host code, written from the mod's callers only.
package net.minecraft;

public enum class_124 {
    ;
}
