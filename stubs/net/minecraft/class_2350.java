// Stand-in for Minecraft's Direction (class_2350): host code, written from the mod's callers only.
package net.minecraft;

public enum class_2350 implements class_3542 {
    ;
    // Direction.Type
    public enum class_2353 {
        ;
    }
}
