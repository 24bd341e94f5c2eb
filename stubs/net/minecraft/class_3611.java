// Stand-in for Minecraft's Fluid (class_3611): host code, written from the mod's callers only.
package net.minecraft;

public class class_3611 {
    private final String name;
    private final class_3610 still = new class_3610(this);

    class_3611(String name) { this.name = name; }

    /** getDefaultState: the still state (empty for EMPTY). */
    public class_3610 method_15785() { return still; }

    @Override
    public String toString() { return "minecraft:" + name; }
}
