// Stand-in for Minecraft's LivingEntity (class_1309): host code, written from the mod's callers only.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
}
