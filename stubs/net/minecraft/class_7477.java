// Stand-in for Minecraft's (bucket/fluid (class_7477): host code, written from the mod's callers only.
package net.minecraft;

public class class_7477 {
}
