// Stand-in for Minecraft's ChunkPos (class_1923): host code, written from the mod's callers only.
package net.minecraft;

public class class_1923 {
    public final int field_9181, field_9180; // chunk x, chunk z

    public class_1923(int x, int z) {
        field_9181 = x;
        field_9180 = z;
    }

    /** fromLong: the inverse of method_8324. */
    public class_1923(long packed) { this((int) packed, (int) (packed >>> 32)); }

    /** X in the low 32 bits, Z in the high 32. */
    public static long method_8331(int x, int z) { return (x & 0xFFFFFFFFL) | ((z & 0xFFFFFFFFL) << 32); }

    public long method_8324() { return method_8331(field_9181, field_9180); }

    public int method_8326() { return field_9181 << 4; }
    public int method_8328() { return field_9180 << 4; }
    public int method_33940() { return (field_9181 << 4) + 8; }
    public int method_33942() { return (field_9180 << 4) + 8; }

    @Override
    public boolean equals(Object o) { return o instanceof class_1923 c && c.field_9181 == field_9181 && c.field_9180 == field_9180; }

    @Override
    public int hashCode() { return Long.hashCode(method_8324()); }

    @Override
    public String toString() { return "[" + field_9181 + ", " + field_9180 + "]"; }
}
