// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): host code, written from the mod's callers only.
package net.minecraft;

/** The client's end of the play connection; the host's connection is in-process, so it holds nothing. */
public class class_634 {
}
