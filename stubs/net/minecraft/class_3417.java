// Stand-in for Minecraft's SoundEvents (class_3417): host code, written from the mod's callers only.
package net.minecraft;

public class class_3417 {
}
