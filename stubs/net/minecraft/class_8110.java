// Stand-in for Minecraft's DamageType (class_8110): host code, written from the mod's callers only.
package net.minecraft;

public record class_8110() {
}
