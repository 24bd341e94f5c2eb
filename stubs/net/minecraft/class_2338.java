// Stand-in for Minecraft's BlockPos (class_2338): host code, written from the mod's callers only.
package net.minecraft;

public class class_2338 extends class_2382 {
    // BlockPos.Mutable
    public static class class_2339 extends class_2338 {
    }
}
