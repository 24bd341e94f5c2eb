// Stand-in for Minecraft's MutableText (class_5250): host code, written from the mod's callers only.
package net.minecraft;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

/** A literal or translatable text with a style and appended siblings. */
public class class_5250 implements class_2561 {
    private final String literal;   // set for literal/empty texts
    private final String key;       // set for translatable texts
    private final Object[] args;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    /** The translation key, or null for a literal. */
    public String getKey() { return key; }

    /**
     * Unlike Minecraft, where arguments belong to the translatable content rather than the text,
     * this stub puts them on the text itself; it returns a copy, and an empty array for a literal.
     */
    public Object[] getArgs() { return args == null ? new Object[0] : args.clone(); }

    /** append(Text) */
    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    /** append(String) */
    public class_5250 method_27693(String text) {
        return method_10852(class_2561.method_43470(text));
    }

    /** formatted(Formatting) */
    public class_5250 method_27692(class_124 formatting) {
        style = style.method_27706(formatting);
        return this;
    }

    /** styled */
    public class_5250 method_27694(UnaryOperator<class_2583> op) {
        style = op.apply(style);
        return this;
    }

    /** setStyle */
    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    @Override
    public class_2583 method_10866() { return style; }

    @Override
    public List<class_2561> method_10855() { return siblings; }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? literal : standin.Lang.format(standin.Lang.get(key), args));
        for (class_2561 sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5250 t && Objects.equals(t.literal, literal) && Objects.equals(t.key, key)
                && Arrays.deepEquals(t.args, args) && t.style.equals(style) && t.siblings.equals(siblings);
    }

    @Override
    public int hashCode() { return Objects.hash(literal, key, style, siblings); }

    @Override
    public String toString() { return getString(); }
}
