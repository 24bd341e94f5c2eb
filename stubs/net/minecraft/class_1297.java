// Stand-in for Minecraft's Entity (class_1297): host code, written from the mod's callers only.
package net.minecraft;

public abstract class class_1297 {
}
