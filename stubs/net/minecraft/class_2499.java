// Stand-in for Minecraft's NbtList (class_2499): host code, written from the mod's callers only.
package net.minecraft;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags that all share one type, fixed by the first element added. */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> items = new ArrayList<>();

    /** Element type id, or 0 while the list is empty. */
    public byte elementType() {
        return items.isEmpty() ? 0 : items.get(0).method_10711();
    }

    private void check(class_2520 e) {
        if (e == null) throw new NullPointerException("null NBT element");
        byte t = elementType();
        if (t != 0 && e.method_10711() != t)
            throw new UnsupportedOperationException("Trying to add tag of type " + e.method_10711() + " to list of " + t);
    }

    @Override public class_2520 get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }
    @Override public class_2520 set(int i, class_2520 e) { check(e); return items.set(i, e); }
    @Override public void add(int i, class_2520 e) { check(e); items.add(i, e); }
    @Override public class_2520 remove(int i) { return items.remove(i); }

    /** getIntArray(index): an empty array when that element is not an int array. */
    public int[] method_36111(int i) {
        if (i >= 0 && i < items.size() && items.get(i) instanceof class_2495 a) return a.method_10588();
        return new int[0];
    }

    @Override public byte method_10711() { return LIST; }

    @Override
    public class_2520 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 e : items) copy.items.add(e.method_10707());
        return copy;
    }
}
