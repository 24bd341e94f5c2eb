// Stand-in for Minecraft's ItemStack (class_1799): host code, written from the mod's callers only.
package net.minecraft;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/** An item, a count and data components. */
public final class class_1799 {
    /** The empty hand's item, so getItem never answers null. */
    public static final class_1792 AIR = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("minecraft", "air"), new class_1792(new class_1792.class_1793()));
    /** EMPTY */
    public static final class_1799 field_8037 = new class_1799(AIR, 0);

    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new IdentityHashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    /** getItem */
    public class_1792 method_7909() {
        return method_7960() ? AIR : item;
    }

    /** isOf(item) */
    public boolean method_31574(class_1792 item) {
        return method_7909() == item;
    }

    /** isEmpty */
    public boolean method_7960() {
        return item == AIR || count <= 0;
    }

    /** getCount */
    public int method_7947() {
        return count;
    }

    /** setCount: the shared EMPTY stack stays empty. */
    public void method_7939(int count) {
        if (this != field_8037) this.count = count;
    }

    /** get(type) */
    @SuppressWarnings("unchecked")
    public <T> T method_57824(class_9331<? extends T> type) {
        return (T) components.get(type);
    }

    /** getOrDefault(type, fallback) */
    public <T> T method_57825(class_9331<? extends T> type, T fallback) {
        T v = method_57824(type);
        return v != null ? v : fallback;
    }

    /** contains(type) */
    public boolean method_57826(class_9331<?> type) {
        return components.containsKey(type);
    }

    /** set(type, value): returns the previous value; null removes. */
    @SuppressWarnings("unchecked")
    public <T> T method_57379(class_9331<? super T> type, T value) {
        if (this == field_8037) return null;
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    /** remove(type) */
    @SuppressWarnings("unchecked")
    public <T> T method_57381(class_9331<? extends T> type) {
        return (T) components.remove(type);
    }

    /** copy: components are immutable values, so a shallow map copy is a full copy. */
    public class_1799 method_7972() {
        if (method_7960()) return field_8037;
        class_1799 c = new class_1799(item, count);
        c.components.putAll(components);
        return c;
    }

    /** hasGlint */
    public boolean method_7958() {
        return method_7909().method_7886(this);
    }

    /** Host: the lines a tooltip shows below the name, as the item appends them. */
    public List<class_2561> tooltipLines(class_1836 type) {
        List<class_2561> lines = new ArrayList<>();
        method_7909().method_7851(this, class_1792.class_9635.DEFAULT, lines, type);
        return lines;
    }

    @Override
    public String toString() {
        return count + " " + method_7909() + (components.isEmpty() ? "" : " " + components);
    }
}
