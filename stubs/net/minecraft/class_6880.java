// Stand-in for Minecraft's RegistryEntry (class_6880): host code, written from the mod's callers only.
package net.minecraft;

public interface class_6880<T> {
}
