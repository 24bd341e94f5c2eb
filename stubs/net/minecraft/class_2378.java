// Stand-in for Minecraft's Registry (class_2378): host code, written from the mod's callers only.
package net.minecraft;

public interface class_2378<T> {
}
