// Stand-in for Minecraft's BlockTags (class_3481): host code, written from the mod's callers only.
package net.minecraft;

public class class_3481 {
}
