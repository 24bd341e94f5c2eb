// Stand-in for Minecraft's RegistryKeys (class_7924): host code, written from the mod's callers only.
package net.minecraft;

public class class_7924 {
}
