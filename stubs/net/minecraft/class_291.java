// Stand-in for Minecraft's VertexBuffer (class_291): host code, written from the mod's callers only.
package net.minecraft;

import org.joml.Matrix4f;

/** A mesh that remembers how many vertices were uploaded; each draw counts them in class_286. */
public class class_291 implements AutoCloseable {
    private int vertices;
    private boolean closed;

    public class_291(class_8555 usage) {}

    /** bind(). */
    public void method_1353() {}

    /** unbind(). */
    public static void method_1354() {}

    /** upload(built): the buffer is consumed, as in the game. */
    public void method_1352(class_9801 built) {
        vertices = built.vertexCount();
        built.close();
    }

    /** draw(view, projection, program). */
    public void method_34427(Matrix4f view, Matrix4f projection, class_5944 program) {
        if (closed) throw new IllegalStateException("VertexBuffer is closed");
        if (vertices > 0) class_286.record(vertices);
    }

    /** isClosed(). */
    public boolean method_43444() { return closed; }

    @Override
    public void close() { closed = true; }

    /** Usage. */
    public enum class_8555 {
        /** STATIC: uploaded once and drawn often. */
        field_44793
    }
}
