// Stand-in for Minecraft's Hand (class_1268): host code, written from the mod's callers only.
package net.minecraft;

public enum class_1268 {
    ;
}
