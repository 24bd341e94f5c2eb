// Stand-in for Minecraft's PersistentState (class_18): host code, written from the mod's callers only.
package net.minecraft;

public abstract class class_18 {
    // PersistentState.Type
    public record class_8645<T extends class_18>() {
    }
}
