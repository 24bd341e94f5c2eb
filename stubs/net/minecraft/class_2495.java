// Stand-in for Minecraft's NbtIntArray (class_2495): host code, written from the mod's callers only.
package net.minecraft;

import java.util.Arrays;

/**
 * Unlike the game's class, which is also a list of int tags, this stub only wraps the array.
 */
public class class_2495 implements class_2520 {
    private int[] value;

    public class_2495(int[] value) {
        this.value = value;
    }

    /** getIntArray() */
    public int[] method_10588() {
        return value;
    }

    @Override public byte method_10711() { return INT_ARRAY; }
    @Override public class_2520 method_10707() { return new class_2495(value.clone()); }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2495 other && Arrays.equals(value, other.value);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(value);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < value.length; i++) sb.append(i == 0 ? "" : ",").append(value[i]);
        return sb.append(']').toString();
    }
}
