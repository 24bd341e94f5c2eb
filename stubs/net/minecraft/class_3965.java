// Stand-in for Minecraft's BlockHitResult (class_3965): host code, written from the mod's callers only.
package net.minecraft;

public class class_3965 extends class_239 {
}
