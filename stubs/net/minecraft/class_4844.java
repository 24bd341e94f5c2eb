// Stand-in for Minecraft's Uuids (class_4844): host code, written from the mod's callers only.
package net.minecraft;

public class class_4844 {
}
