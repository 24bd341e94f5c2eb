// Stand-in for Minecraft's ShaderProgram (class_5944): host code, written from the mod's callers only.
package net.minecraft;

/** A named program with no GPU side; the mod only passes these around. */
public class class_5944 {
    private final String name;
    private final class_293 format;

    public class_5944(String name, class_293 format) {
        this.name = name;
        this.format = format;
    }

    public class_293 format() { return format; }

    @Override
    public String toString() { return name; }
}
