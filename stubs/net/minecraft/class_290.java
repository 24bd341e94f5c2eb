// Stand-in for Minecraft's VertexFormats (class_290): host code, written from the mod's callers only.
package net.minecraft;

public final class class_290 {
    private class_290() {}

    /** POSITION_TEXTURE_COLOR. */
    public static final class_293 field_1575 =
            new class_293("POSITION_TEXTURE_COLOR", class_293.POSITION | class_293.TEXTURE | class_293.COLOR);
    /** POSITION_COLOR. */
    public static final class_293 field_1576 =
            new class_293("POSITION_COLOR", class_293.POSITION | class_293.COLOR);
}
