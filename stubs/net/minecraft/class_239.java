// Stand-in for Minecraft's HitResult (class_239): host code, written from the mod's callers only.
package net.minecraft;

public abstract class class_239 {
    // HitResult.Type
    public enum class_240 {
        ;
    }
}
