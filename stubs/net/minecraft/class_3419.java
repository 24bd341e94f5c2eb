// Stand-in for Minecraft's SoundCategory (class_3419): host code, written from the mod's callers only.
package net.minecraft;

public enum class_3419 {
    ;
}
