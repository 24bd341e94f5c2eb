// Stand-in for Minecraft's OrderedText (class_5481): host code, written from the mod's callers only.
package net.minecraft;

/** One wrapped line of text; the mod only hands these back to DrawContext. */
@FunctionalInterface
public interface class_5481 {
    /** Host: the plain characters of this line. */
    String asString();

    static class_5481 of(String s) {
        return () -> s;
    }
}
