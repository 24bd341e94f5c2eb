// Stand-in for Minecraft's ChunkTicketType (class_3230): host code, written from the mod's callers only.
package net.minecraft;

import java.util.Comparator;

/** A named kind of chunk ticket; its argument tells tickets of the same kind apart. */
public class class_3230<T> {
    private final String name;
    private final Comparator<T> comparator;

    private class_3230(String name, Comparator<T> comparator) {
        this.name = name;
        this.comparator = comparator;
    }

    /** create. */
    public static <T> class_3230<T> method_14291(String name, Comparator<T> comparator) {
        return new class_3230<>(name, comparator);
    }

    public Comparator<T> comparator() {
        return comparator;
    }

    @Override
    public String toString() {
        return name;
    }
}
