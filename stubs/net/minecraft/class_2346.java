// Stand-in for Minecraft's FallingBlock (class_2346): host code, written from the mod's callers only.
package net.minecraft;

/** Sand and gravel. The host does not simulate falling; callers recognise the kind with instanceof. */
public class class_2346 extends class_2248 {
    public class_2346(Settings settings) { super(settings); }
}
