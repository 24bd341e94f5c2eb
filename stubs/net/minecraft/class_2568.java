// Stand-in for Minecraft's HoverEvent (class_2568): host code, written from the mod's callers only.
package net.minecraft;

public class class_2568 {
    // HoverEvent.Action
    public static class class_5247<T> {
    }
}
