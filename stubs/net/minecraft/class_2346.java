// Stand-in for Minecraft's FallingBlock (class_2346): host code, written from the mod's callers only.
package net.minecraft;

public class class_2346 extends class_2248 {
}
