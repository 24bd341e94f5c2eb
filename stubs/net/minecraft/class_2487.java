// Stand-in for Minecraft's NbtCompound (class_2487): host code, written from the mod's callers only.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Named tags. Getters of a missing or differently typed key answer 0, "" or an empty value. */
public class class_2487 implements class_2520 {
    private final Map<String, class_2520> entries = new LinkedHashMap<>();

    /** put(key, element) */
    public class_2520 method_10566(String key, class_2520 element) {
        if (element == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return entries.put(key, element);
    }

    /** get(key) */
    public class_2520 method_10580(String key) {
        return entries.get(key);
    }

    /** contains(key) */
    public boolean method_10545(String key) {
        return entries.containsKey(key);
    }

    /** getKeys() */
    public Set<String> method_10541() {
        return entries.keySet();
    }

    /** remove(key) */
    public void method_10551(String key) {
        entries.remove(key);
    }

    /** isEmpty() */
    public boolean method_33133() {
        return entries.isEmpty();
    }

    /** putInt */
    public void method_10569(String key, int v) {
        entries.put(key, new Scalar(INT, v));
    }

    /** putLong */
    public void method_10544(String key, long v) {
        entries.put(key, new Scalar(LONG, v));
    }

    /** putDouble */
    public void method_10549(String key, double v) {
        entries.put(key, new Scalar(DOUBLE, v));
    }

    /** putBoolean: stored as a byte, as NBT does. */
    public void method_10556(String key, boolean v) {
        entries.put(key, new Scalar(BYTE, (byte) (v ? 1 : 0)));
    }

    /** putString */
    public void method_10582(String key, String v) {
        if (v == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        entries.put(key, new Scalar(STRING, v));
    }

    /** putIntArray */
    public void method_10539(String key, int[] v) {
        entries.put(key, new class_2495(v));
    }

    private Number number(String key) {
        return entries.get(key) instanceof Scalar s && s.value() instanceof Number n ? n : 0;
    }

    /** getInt */
    public int method_10550(String key) {
        return number(key).intValue();
    }

    /** getLong */
    public long method_10537(String key) {
        return number(key).longValue();
    }

    /** getDouble */
    public double method_10574(String key) {
        return number(key).doubleValue();
    }

    /** getBoolean */
    public boolean method_10577(String key) {
        return number(key).byteValue() != 0;
    }

    /** getString */
    public String method_10558(String key) {
        return entries.get(key) instanceof Scalar s && s.type() == STRING ? (String) s.value() : "";
    }

    /** getIntArray */
    public int[] method_10561(String key) {
        return entries.get(key) instanceof class_2495 a ? a.method_10588() : new int[0];
    }

    /** getCompound: a fresh, detached compound when absent. */
    public class_2487 method_10562(String key) {
        return entries.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    /**
     * getList(key, elementType): the stored list when it holds that type (or nothing yet),
     * otherwise a fresh, detached empty list.
     */
    public class_2499 method_10554(String key, int type) {
        if (entries.get(key) instanceof class_2499 l && (l.isEmpty() || l.elementType() == type)) return l;
        return new class_2499();
    }

    @Override public byte method_10711() { return COMPOUND; }

    /** copy(): deep. */
    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        entries.forEach((k, v) -> copy.entries.put(k, v.method_10707()));
        return copy;
    }

    @Override public class_2520 method_10707() { return method_10553(); }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && entries.equals(other.entries);
    }

    @Override
    public int hashCode() {
        return entries.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        entries.forEach((k, v) -> sb.append(sb.length() > 1 ? "," : "").append(k).append(':').append(v));
        return sb.append('}').toString();
    }
}
