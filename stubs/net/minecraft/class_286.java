// Stand-in for Minecraft's BufferRenderer (class_286): host code, written from the mod's callers only.
package net.minecraft;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Draws nothing; it counts what would be drawn so a run or test can see that the mod's rendering
 * produced geometry: {@link #draws()}, {@link #vertices()}, {@link #blocks()}, {@link #resetCounts()}.
 * Vertex buffers (class_291) and block models flushed by an Immediate count here too.
 */
public final class class_286 {
    // Atomic because a test may read the counts from another thread than the one rendering.
    private static final AtomicLong DRAWS = new AtomicLong();
    private static final AtomicLong VERTICES = new AtomicLong();
    private static final AtomicLong BLOCKS = new AtomicLong();

    private class_286() {}

    /** drawWithGlobalProgram(built). */
    public static void method_43433(class_9801 built) {
        record(built.vertexCount());
        built.close();
    }

    static void record(int vertexCount) {
        DRAWS.incrementAndGet();
        VERTICES.addAndGet(vertexCount);
    }

    static void recordBlocks(int count) { BLOCKS.addAndGet(count); }

    /** Draw calls since the last reset (immediate batches and vertex buffer draws). */
    public static long draws() { return DRAWS.get(); }

    /** Vertices in those draw calls. */
    public static long vertices() { return VERTICES.get(); }

    /** Block models flushed through a VertexConsumerProvider.Immediate. */
    public static long blocks() { return BLOCKS.get(); }

    public static void resetCounts() {
        DRAWS.set(0);
        VERTICES.set(0);
        BLOCKS.set(0);
    }
}
