// Stand-in for Minecraft's Registries (class_7923): host code, written from the mod's callers only.
package net.minecraft;

public class class_7923 {
}
