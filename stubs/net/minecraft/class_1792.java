// Stand-in for Minecraft's Item (class_1792): host code, written from the mod's callers only.
package net.minecraft;

public class class_1792 {
    // Item.Settings
    public static class class_1793 {
    }
    // Item.TooltipContext
    public interface class_9635 {
    }
}
