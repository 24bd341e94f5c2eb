// Stand-in for Minecraft's BufferAllocator (class_9799): host code, written from the mod's callers only.
package net.minecraft;

/** Holds no memory: vertices are only counted. Closing twice is allowed, as AutoCloseable says. */
public class class_9799 implements AutoCloseable {
    private boolean closed;

    public class_9799(int size) {}

    boolean closed() { return closed; }

    @Override
    public void close() { closed = true; }
}
