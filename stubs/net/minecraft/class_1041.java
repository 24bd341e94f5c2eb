// Stand-in for Minecraft's Window (class_1041): host code, written from the mod's callers only.
package net.minecraft;

/** The game window: a framebuffer size and a GUI scale giving the scaled (screen) size. */
public final class class_1041 {
    private final int framebufferWidth;
    private final int framebufferHeight;
    private final int scale;

    public class_1041(int framebufferWidth, int framebufferHeight, int scale) {
        this.framebufferWidth = framebufferWidth;
        this.framebufferHeight = framebufferHeight;
        this.scale = scale;
    }

    /** getFramebufferWidth. */
    public int method_4489() {
        return framebufferWidth;
    }

    /** getFramebufferHeight. */
    public int method_4506() {
        return framebufferHeight;
    }

    /** getScaledWidth (rounded up, as the game does). */
    public int method_4486() {
        return (framebufferWidth + scale - 1) / scale;
    }

    /** getScaledHeight. */
    public int method_4502() {
        return (framebufferHeight + scale - 1) / scale;
    }

    /** getScaleFactor. */
    public double method_4495() {
        return scale;
    }
}
