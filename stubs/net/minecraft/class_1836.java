// Stand-in for Minecraft's TooltipType (class_1836): host code, written from the mod's callers only.
package net.minecraft;

public interface class_1836 {
}
