// Stand-in for Minecraft's ItemGroup (class_1761): host code, written from the mod's callers only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** A creative tab: a name, an icon and the stacks its collector adds. */
public class class_1761 {
    private final class_2561 displayName;
    private final Supplier<class_1799> icon;
    private final class_7914 entries;

    private class_1761(class_7913 b) {
        this.displayName = b.displayName;
        this.icon = b.icon;
        this.entries = b.entries;
    }

    public class_2561 displayName() {
        return displayName;
    }

    public class_1799 icon() {
        return icon.get();
    }

    /** Runs the entry collector afresh, as the game does when the tab is shown. */
    public List<class_1799> displayStacks() {
        List<class_1799> out = new ArrayList<>();
        entries.accept(new class_8128(), stack -> out.add(stack));
        return out;
    }

    // ItemGroup.Builder
    public static class class_7913 {
        private class_2561 displayName;
        private Supplier<class_1799> icon = () -> class_1799.field_8037;
        private class_7914 entries = (context, collector) -> {};

        /** icon */
        public class_7913 method_47320(Supplier<class_1799> icon) {
            this.icon = icon;
            return this;
        }

        /** displayName */
        public class_7913 method_47321(class_2561 displayName) {
            this.displayName = displayName;
            return this;
        }

        /** entries */
        public class_7913 method_47317(class_7914 entries) {
            this.entries = entries;
            return this;
        }

        /** build */
        public class_1761 method_47324() {
            if (displayName == null) throw new IllegalStateException("No display name set for ItemGroup");
            return new class_1761(this);
        }
    }

    // ItemGroup.EntryCollector
    @FunctionalInterface
    public interface class_7914 {
        void accept(class_8128 displayContext, class_7704 entries);
    }

    // ItemGroup.Entries
    @FunctionalInterface
    public interface class_7704 {
        /** add(stack) */
        void method_45420(class_1799 stack);

        /** add(item) */
        default void method_45421(class_1792 item) {
            method_45420(new class_1799(item));
        }
    }

    // ItemGroup.DisplayContext: the host shows every entry, so it carries nothing.
    public static final class class_8128 {
    }
}
