// Stand-in for Minecraft's CommandManager (class_2170): host code, written from the mod's callers only.
package net.minecraft;

public class class_2170 {
}
