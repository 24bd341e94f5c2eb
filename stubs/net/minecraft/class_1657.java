// Stand-in for Minecraft's PlayerEntity (class_1657): host code, written from the mod's callers only.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
}
