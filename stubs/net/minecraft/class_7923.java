// Stand-in for Minecraft's Registries (class_7923): host code, written from the mod's callers only.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The static registries. Blocks and sounds fill theirs when their holder classes load. */
public final class class_7923 {
    private class_7923() {}

    private static final Map<class_5321<?>, class_2378<?>> ROOT = new ConcurrentHashMap<>();

    public static final class_2378<class_2248> field_41175 = root(new class_2370<>(class_7924.field_41254, air()));
    public static final class_2378<class_1792> field_41178 = root(new class_2370<>(class_7924.field_41197, air()));
    public static final class_2378<class_1761> field_44687 = root(new class_2370<>(class_7924.field_44688));
    public static final class_2378<class_3414> field_41172 = root(new class_2370<>(class_7924.field_41225));

    static {
        // Touching the holders here means a lookup by id never sees an empty registry.
        class_2246.bootstrap();
        class_3417.bootstrap();
    }

    private static class_2960 air() { return class_2960.method_60655("minecraft", "air"); }

    private static <T> class_2378<T> root(class_2378<T> registry) {
        ROOT.put(registry.method_30517(), registry);
        return registry;
    }

    /** The static registry under {@code key}, or null (host: DynamicRegistryManager falls back to these). */
    @SuppressWarnings("unchecked")
    static <T> class_2378<T> byKey(class_5321<? extends class_2378<? extends T>> key) {
        return (class_2378<T>) ROOT.get(key);
    }
}
