// Stand-in for Minecraft's Style (class_2583): host code, written from the mod's callers only.
package net.minecraft;

/** Immutable text style: colour, modifiers, click and hover events (null = not set). */
public record class_2583(class_5251 color, Boolean bold, Boolean italic, Boolean underlined, Boolean strikethrough,
        Boolean obfuscated, class_2558 clickEvent, class_2568 hoverEvent) {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null); // EMPTY

    /** withColor(TextColor) */
    public class_2583 method_27703(class_5251 c) {
        return new class_2583(c, bold, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    /** withColor(Formatting): a modifier leaves the colour unchanged. */
    public class_2583 method_10977(class_124 f) {
        return f == null || !f.method_543() ? this : method_27703(class_5251.method_27718(f));
    }

    /** withBold */
    public class_2583 method_10982(Boolean b) {
        return new class_2583(color, b, italic, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
    }

    /** withClickEvent */
    public class_2583 method_10958(class_2558 e) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, e, hoverEvent);
    }

    /** withHoverEvent */
    public class_2583 method_10949(class_2568 e) {
        return new class_2583(color, bold, italic, underlined, strikethrough, obfuscated, clickEvent, e);
    }

    /** withFormatting: colours set the colour, modifiers switch on, RESET clears everything. */
    public class_2583 method_27706(class_124 f) {
        return switch (f) {
            case field_1070 -> field_24360;
            case field_1067 -> method_10982(true);
            case field_1056 -> new class_2583(color, bold, true, underlined, strikethrough, obfuscated, clickEvent, hoverEvent);
            case field_1073 -> new class_2583(color, bold, italic, true, strikethrough, obfuscated, clickEvent, hoverEvent);
            case field_1055 -> new class_2583(color, bold, italic, underlined, true, obfuscated, clickEvent, hoverEvent);
            case field_1051 -> new class_2583(color, bold, italic, underlined, strikethrough, true, clickEvent, hoverEvent);
            default -> method_10977(f);
        };
    }

    /** getColor */
    public class_5251 method_10973() { return color; }

    /** isBold */
    public boolean method_10984() { return bold == Boolean.TRUE; }

    /** getClickEvent */
    public class_2558 method_10970() { return clickEvent; }

    /** getHoverEvent */
    public class_2568 method_10969() { return hoverEvent; }
}
