// Stand-in for Minecraft's Registry (class_2378): host code, written from the mod's callers only.
package net.minecraft;

import java.util.Optional;

/** Id-keyed values; the one implementation is {@link class_2370}. */
public interface class_2378<T> {
    /** register: stores {@code value} under {@code id} and returns it; a taken id throws. */
    static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        ((class_2370<V>) registry).add(class_5321.method_29179(registry.method_30517(), id), value);
        return value;
    }

    class_5321<? extends class_2378<T>> method_30517();

    /** getId: null when the value is not registered. */
    class_2960 method_10221(T value);

    /** get by id: null when absent (a defaulted registry answers its default instead). */
    T method_10223(class_2960 id);

    /** getOrEmpty: never falls back to a default. */
    Optional<T> method_17966(class_2960 id);

    /** getEntry of a key: empty when absent. */
    Optional<class_6880.class_6883<T>> method_40264(class_5321<T> key);

    /** entryOf: the entry of a registered key; an absent key throws, as in the game. */
    default class_6880.class_6883<T> method_40290(class_5321<T> key) {
        return method_40264(key).orElseThrow(() -> new IllegalStateException("Missing key in " + method_30517() + ": " + key));
    }

    /** getEntry of a registered value; an unregistered value throws. */
    class_6880<T> method_47983(T value);
}
