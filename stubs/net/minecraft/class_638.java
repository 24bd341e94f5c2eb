// Stand-in for Minecraft's ClientWorld (class_638): host code, written from the mod's callers only.
package net.minecraft;

/**
 * The client's view of one integrated-server world: it reads the same blocks, but only in the
 * chunks the server has loaded (those the client would have been sent); elsewhere it is empty.
 */
public class class_638 extends class_1937 {
    private final class_3218 source;
    private final class_631 chunkManager = new class_631(this);

    public class_638(class_3218 source) {
        super(source, true);
        this.source = source;
    }

    /** Host: the server world this view shows. */
    public class_3218 source() {
        return source;
    }

    /** getChunkManager. */
    public class_631 method_2935() {
        return chunkManager;
    }

    @Override
    public boolean method_8393(int cx, int cz) {
        return source.method_8393(cx, cz);
    }

    /** Unsent chunks are empty on the client: air. */
    @Override
    public class_2680 method_8320(class_2338 pos) {
        if (!method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) return class_2246.field_10124.method_9564();
        return super.method_8320(pos);
    }

    /** The client does not change blocks itself; the server's changes show through. */
    @Override
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        return false;
    }

    @Override
    public long method_8510() {
        return source.method_8510();
    }
}
