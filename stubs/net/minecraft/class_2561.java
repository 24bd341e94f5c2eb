// Stand-in for Minecraft's Text (class_2561): host code, written from the mod's callers only.
package net.minecraft;

public interface class_2561 {
}
