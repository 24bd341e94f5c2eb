// Stand-in for Minecraft's BlockView (class_1922): host code, written from the mod's callers only.
package net.minecraft;

public interface class_1922 {
    /** getBlockState. */
    class_2680 method_8320(class_2338 pos);
}
