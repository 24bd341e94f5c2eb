// Stand-in for Minecraft's PointOfInterestStorage (class_4153): host code, written from the mod's callers only.
package net.minecraft;

/** The stand-in registers no points of interest; removals are counted. */
public class class_4153 {
    public long removed;

    /** remove. */
    public void method_19112(class_2338 pos) {
        removed++;
    }
}
