// Stand-in for Minecraft's MathHelper (class_3532): host code, written from the mod's callers only.
package net.minecraft;

public final class class_3532 {
    private class_3532() {}

    /** floor to int (the game's fast floor gives the same result). */
    public static int method_15357(double v) { return (int) Math.floor(v); }
}
