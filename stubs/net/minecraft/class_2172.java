// Stand-in for Minecraft's CommandSource (class_2172): host code, written from the mod's callers only.
package net.minecraft;

public interface class_2172 {
}
