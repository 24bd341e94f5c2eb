// Stand-in for Minecraft's HoverEvent (class_2568): host code, written from the mod's callers only.
package net.minecraft;

import java.util.Objects;

/** What hovering a piece of chat shows. */
public class class_2568 {
    private final class_5247<?> action;
    private final Object contents;

    public <T> class_2568(class_5247<T> action, T contents) {
        this.action = action;
        this.contents = contents;
    }

    /** getAction */
    public class_5247<?> method_10892() { return action; }

    /** getValue: the contents when the action matches, else null. */
    @SuppressWarnings("unchecked")
    public <T> T method_10891(class_5247<T> action) {
        return this.action == action ? (T) contents : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2568 h && h.action == action && Objects.equals(h.contents, contents);
    }

    @Override
    public int hashCode() { return Objects.hash(action, contents); }

    // HoverEvent.Action
    public static class class_5247<T> {
        public static final class_5247<class_2561> field_24342 = new class_5247<>("show_text"); // SHOW_TEXT

        private final String name;

        private class_5247(String name) { this.name = name; }

        @Override
        public String toString() { return name; }
    }
}
