// Stand-in for Minecraft's CommandRegistryAccess (class_7157): host code, written from the mod's callers only.
package net.minecraft;

/** Handed to command registration; the mod's commands never look anything up in it. */
public interface class_7157 {
}
