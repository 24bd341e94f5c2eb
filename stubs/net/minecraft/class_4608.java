// Stand-in for Minecraft's OverlayTexture (class_4608): host code, written from the mod's callers only.
package net.minecraft;

public final class class_4608 {
    private class_4608() {}

    /** DEFAULT_UV: the packed "no overlay" coordinates (u 0, v 10). */
    public static final int field_21444 = 10 << 16;
}
