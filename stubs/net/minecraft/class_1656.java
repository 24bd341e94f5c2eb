// Stand-in for Minecraft's PlayerAbilities (class_1656): host code, written from the mod's callers only.
package net.minecraft;

public class class_1656 {
    /** flying. */
    public boolean field_7479;
    /** allowFlying. */
    public boolean field_7478;
    /** creativeMode. */
    public boolean field_7477;
    /** invulnerable. */
    public boolean field_7480;
}
