// Stand-in for Minecraft's ChunkSectionPos (class_4076): host code, written from the mod's callers only.
package net.minecraft;

/** A 16³ section's coordinates (block coordinates >> 4). */
public class class_4076 extends class_2382 {
    // Packed layout: X in the top 22 bits, Z in the next 22, Y in the low 20.
    private static final long MASK22 = (1L << 22) - 1, MASK20 = (1L << 20) - 1;

    private class_4076(int x, int y, int z) { super(x, y, z); }

    public static class_4076 method_18677(long packed) {
        return new class_4076((int) (packed >> 42), (int) (packed << 44 >> 44), (int) (packed << 22 >> 42));
    }

    public static long method_18685(int x, int y, int z) {
        return ((x & MASK22) << 42) | ((z & MASK22) << 20) | (y & MASK20);
    }

    public int method_18674() { return x; }
    public int method_18683() { return y; }
    public int method_18687() { return z; }
}
