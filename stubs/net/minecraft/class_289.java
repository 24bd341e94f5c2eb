// Stand-in for Minecraft's Tessellator (class_289): host code, written from the mod's callers only.
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289();
    // One shared allocator, as in the game: each begin hands out a builder over it.
    private final class_9799 allocator = new class_9799(786_432);

    /** getInstance(). */
    public static class_289 method_1348() { return INSTANCE; }

    /** begin(mode, format). */
    public class_287 method_60827(class_293.class_5596 mode, class_293 format) {
        return new class_287(allocator, mode, format);
    }
}
