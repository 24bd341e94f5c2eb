// Stand-in for Minecraft's DynamicRegistryManager (class_5455): host code, written from the mod's callers only.
package net.minecraft;

import java.net.URL;
import java.util.Map;

import standin.ClasspathData;

/**
 * The registries a server loads from data: here only damage types, read from every
 * {@code data/<ns>/damage_type/<name>.json} on the class path. Other keys answer the static
 * registries of {@link class_7923}.
 */
public final class class_5455 implements class_7225.class_7874 {
    private static volatile class_5455 host;

    private final class_2378<class_8110> damageTypes = new class_2370<>(class_7924.field_42534);

    private class_5455() {
        for (Map.Entry<class_2960, URL> e : ClasspathData.list("damage_type").entrySet()) {
            class_8110 type = class_8110.fromJson(ClasspathData.json(e.getValue()), e.getValue().toString());
            class_2378.method_10230(damageTypes, e.getKey(), type);
        }
    }

    /** The shared instance, loaded on first use. */
    public static class_5455 host() {
        class_5455 h = host;
        if (h == null) {
            synchronized (class_5455.class) {
                if (host == null) host = new class_5455();
                h = host;
            }
        }
        return h;
    }

    /** get: the registry under {@code key}; an unknown registry throws. */
    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        class_2378<E> r = (Object) key == class_7924.field_42534 ? (class_2378<E>) (class_2378<?>) damageTypes : class_7923.<E>byKey(key);
        if (r == null) throw new IllegalStateException("Missing registry: " + key);
        return r;
    }
}
