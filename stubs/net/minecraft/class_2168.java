// Stand-in for Minecraft's ServerCommandSource (class_2168): host code, written from the mod's callers only.
package net.minecraft;

public class class_2168 implements class_2172 {
}
