// Stand-in for Minecraft's Drawable (class_4068): host code, written from the mod's callers only.
package net.minecraft;

@FunctionalInterface
public interface class_4068 {
    /** render. */
    void method_25394(class_332 context, int mouseX, int mouseY, float delta);
}
