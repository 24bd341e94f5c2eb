// Stand-in for Minecraft's ChunkSection (class_2826): host code, written from the mod's callers only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * 16³ blocks as a palette plus indices. A section holds one state (no index array) until a
 * different state is written; generated sections may share a template's arrays and copy them on
 * the first write, so untouched flat-world chunks cost almost nothing.
 */
public class class_2826 {
    private List<class_2680> palette;
    private short[] data;
    private boolean shared;
    private int nonAir;

    public class_2826(class_2680 fill) {
        palette = new ArrayList<>(List.of(fill));
        nonAir = fill.method_26215() ? 0 : 4096;
    }

    /** A copy-on-write view of {@code template} (host: world generation). */
    public static class_2826 sharing(class_2826 template) {
        class_2826 s = new class_2826(template.palette.get(0));
        s.palette = template.palette;
        s.data = template.data;
        s.nonAir = template.nonAir;
        s.shared = true;
        return s;
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    /** getBlockState (local coordinates). */
    public class_2680 method_12254(int x, int y, int z) {
        return data == null ? palette.get(0) : palette.get(data[index(x, y, z)]);
    }

    /** setBlockState (local coordinates); returns the previous state. */
    public class_2680 method_12256(int x, int y, int z, class_2680 state, boolean lock) {
        class_2680 old = method_12254(x, y, z);
        if (old == state) return old;
        if (shared) {
            palette = new ArrayList<>(palette);
            if (data != null) data = data.clone();
            shared = false;
        }
        int id = palette.indexOf(state);
        if (id < 0) {
            palette.add(state);
            id = palette.size() - 1;
        }
        if (data == null) data = new short[4096]; // all zero: every cell still holds palette[0]
        data[index(x, y, z)] = (short) id;
        if (old.method_26215() != state.method_26215()) nonAir += state.method_26215() ? -1 : 1;
        return old;
    }

    /** isEmpty: only air in it. */
    public boolean method_38292() {
        return nonAir == 0;
    }
}
