// Stand-in for Minecraft's SimpleRegistry (class_2370): host code, written from the mod's callers only.
package net.minecraft;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/** Insertion-ordered registry with a reverse map by identity; optionally defaulted (the block registry answers air). */
public class class_2370<T> implements class_2378<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final class_2960 defaultId;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new IdentityHashMap<>();

    public class_2370(class_5321<? extends class_2378<T>> key) { this(key, null); }

    public class_2370(class_5321<? extends class_2378<T>> key, class_2960 defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    /**
     * Nothing here freezes the registry, so adds succeed at any time; Minecraft's registries throw
     * once frozen.
     */
    synchronized void add(class_5321<T> entryKey, T value) {
        class_2960 id = entryKey.method_29177();
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry");
        class_6880.class_6883<T> entry = new class_6880.class_6883<>(entryKey, value);
        byId.put(id, entry);
        byValue.put(value, entry);
    }

    @Override
    public class_5321<? extends class_2378<T>> method_30517() { return key; }

    @Override
    public synchronized class_2960 method_10221(T value) {
        // An unregistered value gives null even with a default id set, whereas Minecraft's
        // defaulted registry answers its default id.
        class_6880.class_6883<T> e = byValue.get(value);
        return e == null ? null : e.method_40237().method_29177();
    }

    @Override
    public synchronized T method_10223(class_2960 id) {
        class_6880.class_6883<T> e = id == null ? null : byId.get(id);
        if (e == null && defaultId != null) e = byId.get(defaultId);
        return e == null ? null : e.comp_349();
    }

    @Override
    public synchronized Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(byId.get(id)).map(class_6880.class_6883::comp_349);
    }

    @Override
    public synchronized Optional<class_6880.class_6883<T>> method_40264(class_5321<T> entryKey) {
        class_6880.class_6883<T> e = byId.get(entryKey.method_29177());
        // Keys are interned, so a key of another registry with the same id never matches here.
        return e != null && e.method_40237() == entryKey ? Optional.of(e) : Optional.empty();
    }

    @Override
    public synchronized class_6880<T> method_47983(T value) {
        class_6880.class_6883<T> e = byValue.get(value);
        if (e == null) throw new IllegalStateException("Trying to access unbound value '" + value + "' from registry " + key);
        return e;
    }

    @Override
    public String toString() { return "Registry[" + key + "]"; }
}
