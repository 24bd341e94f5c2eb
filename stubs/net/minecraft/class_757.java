// Stand-in for Minecraft's GameRenderer (class_757): host code, written from the mod's callers only.
package net.minecraft;

public class class_757 {
    // Plain programs: nothing compiles, but the getters answer non-null as once shaders loaded.
    private static final class_5944 POSITION_COLOR = new class_5944("position_color", class_290.field_1576);
    private static final class_5944 POSITION_TEX_COLOR = new class_5944("position_tex_color", class_290.field_1575);

    private final class_4184 camera = new class_4184();

    /** getPositionColorProgram(). */
    public static class_5944 method_34540() { return POSITION_COLOR; }

    /** getPositionTexColorProgram(). */
    public static class_5944 method_34543() { return POSITION_TEX_COLOR; }

    /** getCamera(). */
    public class_4184 method_19418() { return camera; }
}
