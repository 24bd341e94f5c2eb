// Stand-in for Minecraft's SoundEvent (class_3414): host code, written from the mod's callers only.
package net.minecraft;

public class class_3414 {
}
