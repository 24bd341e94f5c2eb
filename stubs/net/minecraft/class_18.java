// Stand-in for Minecraft's PersistentState (class_18): host code, written from the mod's callers only.
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

/** Data a world keeps across restarts; the manager holds it and asks it for NBT when saving. */
public abstract class class_18 {
    private boolean dirty;

    /** markDirty. */
    public void method_80() {
        dirty = true;
    }

    /** isDirty. */
    public boolean method_79() {
        return dirty;
    }

    /** setDirty. */
    public void method_78(boolean dirty) {
        this.dirty = dirty;
    }

    /** writeNbt. */
    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

    /** PersistentState.Type: constructor, NBT reader and a data-fixer type (unused here). */
    public record class_8645<T extends class_18>(Supplier<T> constructor,
            BiFunction<class_2487, class_7225.class_7874, T> deserializer, Object dataFixType) {
    }
}
