// Stand-in for Minecraft's NbtComponent (class_9279): host code, written from the mod's callers only.
package net.minecraft;

import java.util.function.Consumer;

/** Immutable holder of a stack's custom NBT: readers get copies, writers replace the component. */
public final class class_9279 {
    /** DEFAULT: no data. */
    public static final class_9279 field_49302 = new class_9279(new class_2487());

    private final class_2487 nbt;

    private class_9279(class_2487 nbt) {
        this.nbt = nbt;
    }

    /** of(nbt): keeps its own copy so later edits of the argument don't leak in. */
    public static class_9279 method_57456(class_2487 nbt) {
        return new class_9279(nbt.method_10553());
    }

    /** copyNbt() */
    public class_2487 method_57461() {
        return nbt.method_10553();
    }

    /** isEmpty() */
    public boolean method_57458() {
        return nbt.method_33133();
    }

    /** set(type, stack, nbtSetter): edit a copy of the stack's data and store it back. */
    public static void method_57452(class_9331<class_9279> type, class_1799 stack, Consumer<class_2487> nbtSetter) {
        class_2487 copy = stack.method_57825(type, field_49302).method_57461();
        nbtSetter.accept(copy);
        if (copy.method_33133()) stack.method_57381(type);
        else stack.method_57379(type, new class_9279(copy));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9279 other && nbt.equals(other.nbt);
    }

    @Override
    public int hashCode() {
        return nbt.hashCode();
    }

    @Override
    public String toString() {
        return nbt.toString();
    }
}
