// Stand-in for Minecraft's PersistentStateManager (class_26): host code, written from the mod's callers only.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A world's persistent states by id, kept in memory. {@link #save} asks each dirty state for its
 * NBT and keeps it; a state first requested after that is read back through its type's reader,
 * as a load from disk would.
 */
public class class_26 {
    private final Map<String, class_18> states = new LinkedHashMap<>();
    private final Map<String, class_2487> saved = new LinkedHashMap<>();

    /** getOrCreate. */
    @SuppressWarnings("unchecked")
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        return (T) states.computeIfAbsent(id, k -> {
            class_2487 nbt = saved.get(k);
            return nbt != null ? type.deserializer().apply(nbt, null) : type.constructor().get();
        });
    }

    /** Writes every dirty state to NBT (kept in memory) and forgets the live objects. */
    public void save() {
        for (var e : states.entrySet()) {
            if (!e.getValue().method_79()) continue;
            saved.put(e.getKey(), e.getValue().method_75(new class_2487(), null));
            e.getValue().method_78(false);
        }
        states.keySet().removeIf(saved::containsKey);
    }
}
