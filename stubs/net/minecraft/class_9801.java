// Stand-in for Minecraft's BuiltBuffer (class_9801): host code, written from the mod's callers only.
package net.minecraft;

/** The result of a non-empty build: what was drawn and how many vertices. */
public class class_9801 implements AutoCloseable {
    private final class_293.class_5596 mode;
    private final class_293 format;
    private final int vertices;

    class_9801(class_293.class_5596 mode, class_293 format, int vertices) {
        this.mode = mode;
        this.format = format;
        this.vertices = vertices;
    }

    public class_293.class_5596 mode() { return mode; }

    public class_293 format() { return format; }

    public int vertexCount() { return vertices; }

    @Override
    public void close() {}
}
