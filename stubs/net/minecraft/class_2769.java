// Stand-in for Minecraft's Property (class_2769): host code, written from the mod's callers only.
package net.minecraft;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

/** A named block state property with a fixed list of values. Compared by identity, as the game's are. */
public abstract class class_2769<T extends Comparable<T>> {
    private final String name;
    private final List<T> values;

    protected class_2769(String name, List<T> values) {
        this.name = name;
        this.values = List.copyOf(values);
    }

    public String method_11899() { return name; }

    public Collection<T> method_11898() { return values; }

    /** The value's text form, as in the state's string "block[name=value]". */
    public String method_11901(T value) { return String.valueOf(value); }

    public Optional<T> method_11900(String text) {
        return values.stream().filter(v -> method_11901(v).equals(text)).findFirst();
    }

    @Override
    public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + values + "}"; }
}
