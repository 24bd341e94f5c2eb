// Stand-in for Minecraft's ServerWorld (class_3218): host code, written from the mod's callers only.
package net.minecraft;

public class class_3218 extends class_1937 {
}
