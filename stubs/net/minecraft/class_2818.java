// Stand-in for Minecraft's WorldChunk (class_2818): host code, written from the mod's callers only.
package net.minecraft;

public class class_2818 {
}
