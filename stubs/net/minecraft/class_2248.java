// Stand-in for Minecraft's Block (class_2248): host code, written from the mod's callers only.
package net.minecraft;

public class class_2248 {
}
