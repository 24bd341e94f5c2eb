// Stand-in for Minecraft's World (class_1937): host code, written from the mod's callers only.
package net.minecraft;

public abstract class class_1937 implements class_1922 {
}
