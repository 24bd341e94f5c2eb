// Stand-in for Minecraft's Heightmap (class_2902): host code, written from the mod's callers only.
package net.minecraft;

import java.util.Set;
import java.util.function.Predicate;

/**
 * One chunk's height per column for one type: the Y just above the highest block matching the
 * type (bottom Y when none). Kept up to date by the chunk's own setBlockState; direct section
 * writes bypass it until {@link #method_16684} rebuilds it.
 */
public class class_2902 {
    public enum class_2903 {
        /** WORLD_SURFACE: any non-air block. */
        field_13202(s -> !s.method_26215()),
        /** MOTION_BLOCKING: blocks that stop movement, or hold fluid. */
        field_13197(s -> class_2903.blocks(s) || !s.method_26227().method_15769()),
        /** MOTION_BLOCKING_NO_LEAVES. */
        field_13203(s -> (class_2903.blocks(s) || !s.method_26227().method_15769()) && !s.method_26164(class_3481.field_15503)),
        /** OCEAN_FLOOR: blocks that stop movement. */
        field_13200(class_2903::blocks);

        final Predicate<class_2680> test;

        class_2903(Predicate<class_2680> test) {
            this.test = test;
        }

        private static boolean blocks(class_2680 s) {
            return !s.method_26215() && s.method_51366();
        }
    }

    private final class_2818 chunk;
    private final class_2903 type;
    private final int[] heights = new int[256];

    public class_2902(class_2818 chunk, class_2903 type) {
        this.chunk = chunk;
        this.type = type;
        java.util.Arrays.fill(heights, chunk.bottomY());
    }

    /** Height (one above the top matching block) of local column x, z. */
    public int get(int x, int z) {
        return heights[(z & 15) << 4 | (x & 15)];
    }

    /** Keeps the column right after a single block change at local x, y, z. */
    void update(int x, int y, int z, class_2680 state) {
        int i = (z & 15) << 4 | (x & 15);
        if (type.test.test(state)) {
            if (y + 1 > heights[i]) heights[i] = y + 1;
        } else if (y + 1 == heights[i]) {
            heights[i] = scan(x, y - 1, z);
        }
    }

    private int scan(int x, int fromY, int z) {
        for (int y = fromY; y >= chunk.bottomY(); y--) {
            class_2826 s = chunk.method_38259(chunk.method_31602(y));
            if (s.method_38292()) { y = (y & ~15); continue; } // all air: nothing matches, skip the section
            if (type.test.test(s.method_12254(x, y, z))) return y + 1;
        }
        return chunk.bottomY();
    }

    /** populateHeightmaps: rebuilds the given types of the chunk from its blocks. */
    public static void method_16684(class_2818 chunk, Set<class_2903> types) {
        int top = chunk.bottomY() + chunk.height() - 1;
        for (class_2903 type : types) {
            class_2902 map = chunk.heightmap(type);
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) map.heights[z << 4 | x] = map.scan(x, top, z);
        }
    }
}
