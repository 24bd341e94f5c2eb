// Stand-in for Minecraft's BlockState (class_2680): host code, written from the mod's callers only.
package net.minecraft;

public class class_2680 {
}
