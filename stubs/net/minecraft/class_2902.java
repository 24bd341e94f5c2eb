// Stand-in for Minecraft's Heightmap (class_2902): host code, written from the mod's callers only.
package net.minecraft;

public class class_2902 {
    // Heightmap.Type
    public enum class_2903 {
        ;
    }
}
