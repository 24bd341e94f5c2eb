// Stand-in for Minecraft's Properties (class_2741): host code, written from the mod's callers only.
package net.minecraft;

public class class_2741 {
}
