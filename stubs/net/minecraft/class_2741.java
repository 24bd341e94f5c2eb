// Stand-in for Minecraft's Properties (class_2741): host code, written from the mod's callers only.
package net.minecraft;

public final class class_2741 {
    private class_2741() {}

    /** WATERLOGGED: the block also holds still water. */
    public static final class_2746 field_12508 = class_2746.method_11825("waterlogged");
    /** PERSISTENT: leaves that never decay. */
    public static final class_2746 field_12514 = class_2746.method_11825("persistent");
}
