// Stand-in for Minecraft's Box (class_238): host code, written from the mod's callers only.
package net.minecraft;

public class class_238 {
}
