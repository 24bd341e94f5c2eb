// Stand-in for Minecraft's BlockState (class_2680): host code, written from the mod's callers only.
package net.minecraft;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

/** One block with one value per property. Canonical: each combination exists once, made by its block. */
public final class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(values);
    }

    public class_2248 method_26204() { return block; }

    public boolean method_27852(class_2248 b) { return block == b; }

    public boolean method_26164(class_6862<class_2248> tag) { return block.isIn(tag); }

    public boolean method_26215() { return block.air; }

    /** contains: whether the block has this property. */
    public boolean method_28498(class_2769<?> p) { return values.containsKey(p); }

    /** get: the property's value; a property the block lacks throws, as in the game. */
    public <T extends Comparable<T>> T method_11654(class_2769<T> p) {
        Comparable<?> v = values.get(p);
        if (v == null) throw new IllegalArgumentException("Cannot get property " + p + " as it does not exist in " + block);
        return p.method_11898().stream().filter(v::equals).findFirst().orElseThrow();
    }

    /** with: the state differing in this one property; a property the block lacks throws. */
    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> p, V value) {
        if (!values.containsKey(p)) throw new IllegalArgumentException("Cannot set property " + p + " as it does not exist in " + block);
        if (!p.method_11898().contains(value)) throw new IllegalArgumentException("Cannot set property " + p + " to " + value + " on " + block);
        if (values.get(p).equals(value)) return this;
        Map<class_2769<?>, Comparable<?>> next = new java.util.LinkedHashMap<>(values);
        next.put(p, value);
        return block.stateFor(next);
    }

    public Map<class_2769<?>, Comparable<?>> method_11656() { return values; }

    public class_3610 method_26227() { return block.method_9545(this); }

    /** hasBlockEntity. */
    public boolean method_31709() { return block.blockEntity; }

    public int method_26213() { return block.luminance; }

    /** blocksMovement: solid blocks; air, fluids and plants let movement through. */
    public boolean method_51366() { return block.solid; }

    @Override
    public String toString() {
        String props = values.entrySet().stream().map(e -> e.getKey().method_11899() + "=" + e.getValue()).collect(Collectors.joining(","));
        return block + (props.isEmpty() ? "" : "[" + props + "]");
    }
}
