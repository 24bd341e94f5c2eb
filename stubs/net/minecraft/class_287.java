// Stand-in for Minecraft's BufferBuilder (class_287): host code, written from the mod's callers only.
package net.minecraft;

import org.joml.Matrix4f;

/**
 * Counts vertices instead of storing them. It keeps the game's rules a caller can break: no
 * writes after the build, and every vertex carries each element of its format.
 */
public class class_287 {
    private final class_9799 allocator;
    private final class_293.class_5596 mode;
    private final class_293 format;
    private boolean building = true;
    private int vertices;
    /** Elements written for the current vertex; checked when the next one starts or at the end. */
    private int written;

    public class_287(class_9799 allocator, class_293.class_5596 mode, class_293 format) {
        this.allocator = allocator;
        this.mode = mode;
        this.format = format;
    }

    /** vertex(matrix, x, y, z): starts a vertex. The position is not kept: nothing rasterises. */
    public class_287 method_22918(Matrix4f matrix, float x, float y, float z) {
        if (!building) throw new IllegalStateException("Not building!");
        if (allocator.closed()) throw new IllegalStateException("Buffer allocator is closed");
        checkComplete();
        vertices++;
        written = class_293.POSITION;
        return this;
    }

    /** texture(u, v). */
    public class_287 method_22913(float u, float v) { return element(class_293.TEXTURE); }

    /** color(argb). */
    public class_287 method_39415(int argb) { return element(class_293.COLOR); }

    private class_287 element(int bit) {
        if (!building) throw new IllegalStateException("Not building!");
        if (vertices == 0) throw new IllegalStateException("Not filling vertex");
        // The game skips an element its format lacks; it only complains about missing ones.
        written |= bit & format.elements;
        return this;
    }

    private void checkComplete() {
        if (vertices > 0 && written != format.elements) {
            throw new IllegalStateException("Missing elements in vertex of " + format);
        }
    }

    /** end(): the built buffer, or null when nothing was added. The builder is spent either way. */
    public class_9801 method_60794() {
        if (!building) throw new IllegalStateException("Not building!");
        checkComplete();
        building = false;
        return vertices == 0 ? null : new class_9801(mode, format, vertices);
    }

    /** Vertices added so far (host-side read). */
    public int vertexCount() { return vertices; }
}
