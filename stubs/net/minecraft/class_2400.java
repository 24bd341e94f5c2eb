// Stand-in for Minecraft's SimpleParticleType (class_2400): host code, written from the mod's callers only.
package net.minecraft;

/** A particle with no parameters; it is its own effect. */
public class class_2400 implements class_2394 {
    private final String id;

    class_2400(String id) { this.id = id; }

    @Override
    public String toString() { return "minecraft:" + id; }
}
