// Stand-in for blaze3d's GlStateManager: host code, written from the mod's callers only.
package com.mojang.blaze3d.platform;

public final class GlStateManager {
    private GlStateManager() {}

    /** No GL context here: texture parameters have nothing to apply to. */
    public static void _texParameter(int target, int name, int value) {}
}
