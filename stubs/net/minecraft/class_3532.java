// Stand-in for Minecraft's MathHelper (class_3532): host code, written from the mod's callers only.
package net.minecraft;

public class class_3532 {
}
