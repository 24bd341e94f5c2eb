// Stand-in for Minecraft's BlockPos (class_2338): host code, written from the mod's callers only.
package net.minecraft;

public class class_2338 extends class_2382 {
    // The game's packed layout: X in the top 26 bits, Z in the next 26, Y in the low 12.
    private static final int BITS_XZ = 26, BITS_Y = 12;
    private static final long MASK_XZ = (1L << BITS_XZ) - 1, MASK_Y = (1L << BITS_Y) - 1;
    private static final int SHIFT_Z = BITS_Y, SHIFT_X = BITS_Y + BITS_XZ;

    public class_2338(int x, int y, int z) { super(x, y, z); }

    public static long method_10064(int x, int y, int z) {
        return ((x & MASK_XZ) << SHIFT_X) | ((z & MASK_XZ) << SHIFT_Z) | (y & MASK_Y);
    }

    // Shifting left then arithmetically right sign-extends each field.
    public static int method_10061(long p) { return (int) (p >> SHIFT_X); }
    public static int method_10071(long p) { return (int) (p << (64 - BITS_Y) >> (64 - BITS_Y)); }
    public static int method_10083(long p) { return (int) (p << (64 - SHIFT_Z - BITS_XZ) >> (64 - BITS_XZ)); }

    public static class_2338 method_10092(long p) {
        return new class_2338(method_10061(p), method_10071(p), method_10083(p));
    }

    /** The packed neighbour of a packed position. */
    public static long method_10060(long p, class_2350 d) {
        return method_10064(method_10061(p) + d.method_10148(), method_10071(p) + d.method_10164(), method_10083(p) + d.method_10165());
    }

    public long method_10063() { return method_10064(x, y, z); }

    /** Mutable positions hand out a frozen copy; immutable ones are already safe to keep. */
    public class_2338 method_10062() { return this; }

    public class_243 method_46558() { return class_243.method_24953(this); }

    public String method_23854() { return x + ", " + y + ", " + z; }

    // BlockPos.Mutable
    public static class class_2339 extends class_2338 {
        public class_2339() { super(0, 0, 0); }

        public class_2339 method_10103(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public class_2339 method_16363(long p) { return method_10103(method_10061(p), method_10071(p), method_10083(p)); }

        @Override
        public class_2338 method_10062() { return new class_2338(x, y, z); }
    }
}
