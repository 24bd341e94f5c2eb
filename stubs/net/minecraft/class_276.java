// Stand-in for Minecraft's Framebuffer (class_276): host code, written from the mod's callers only.
package net.minecraft;

/** Only its size is real: PostFx and the screenshot code read it. */
public class class_276 {
    /** textureWidth, textureHeight. */
    public int field_1482, field_1481;

    public class_276(int width, int height) {
        field_1482 = width;
        field_1481 = height;
    }

    /** resize(width, height, clearError): the host calls it when the window changes size. */
    public void method_1234(int width, int height, boolean clearError) {
        field_1482 = width;
        field_1481 = height;
    }

    /** beginWrite(setViewport). */
    public void method_1235(boolean setViewport) {}
}
