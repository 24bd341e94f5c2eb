// Stand-in for Minecraft's DamageSource (class_1282): host code, written from the mod's callers only.
package net.minecraft;

public class class_1282 {
}
