// Stand-in for Minecraft's TextColor (class_5251): host code, written from the mod's callers only.
package net.minecraft;

public class class_5251 {
}
