// Stand-in for Minecraft's RegistryKey (class_5321): host code, written from the mod's callers only.
package net.minecraft;

public class class_5321<T> {
}
