// Stand-in for Minecraft's TooltipType (class_1836): host code, written from the mod's callers only.
package net.minecraft;

public interface class_1836 {
    /** Host-side constants; the mod only receives one. */
    class_1836 BASIC = () -> false;
    class_1836 ADVANCED = () -> true;

    boolean isAdvanced();
}
