// Stand-in for Minecraft's TextColor (class_5251): host code, written from the mod's callers only.
package net.minecraft;

/** An RGB text colour. */
public record class_5251(int rgb) {
    /** fromRgb */
    public static class_5251 method_27717(int rgb) {
        return new class_5251(rgb & 0xFFFFFF);
    }

    /** fromFormatting: null for modifiers. */
    public static class_5251 method_27718(class_124 formatting) {
        return formatting.method_543() ? new class_5251(formatting.method_532()) : null;
    }

    /** getRgb */
    public int method_27716() { return rgb; }

    @Override
    public String toString() { return String.format("#%06X", rgb); }
}
