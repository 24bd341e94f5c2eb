// Stand-in for Minecraft's Identifier (class_2960): host code, written from the mod's callers only.
package net.minecraft;

public class class_2960 {
}
