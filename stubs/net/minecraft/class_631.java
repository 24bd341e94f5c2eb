// Stand-in for Minecraft's ClientChunkManager (class_631): host code, written from the mod's callers only.
package net.minecraft;

public class class_631 {
    private final class_638 world;

    public class_631(class_638 world) {
        this.world = world;
    }

    /** isChunkLoaded. */
    public boolean method_12123(int cx, int cz) {
        return world.method_8393(cx, cz);
    }
}
