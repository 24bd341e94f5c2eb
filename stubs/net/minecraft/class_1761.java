// Stand-in for Minecraft's ItemGroup (class_1761): host code, written from the mod's callers only.
package net.minecraft;

public class class_1761 {
}
