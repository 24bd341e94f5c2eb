// Stand-in for Minecraft's MutableText (class_5250): host code, written from the mod's callers only.
package net.minecraft;

public class class_5250 implements class_2561 {
}
