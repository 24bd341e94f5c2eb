// Stand-in for Minecraft's FluidBlock (class_2404): host code, written from the mod's callers only.
package net.minecraft;

public class class_2404 extends class_2248 {
}
