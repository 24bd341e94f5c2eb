// Stand-in for Minecraft's AbstractTexture (class_1044): host code, written from the mod's callers only.
package net.minecraft;

import java.util.concurrent.atomic.AtomicInteger;

/** A texture handle; no GPU, so the GL id is just a fresh number. */
public abstract class class_1044 implements AutoCloseable {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final int glId = NEXT_ID.getAndIncrement();
    private boolean bilinear;
    private boolean mipmap;

    /** setFilter. */
    public void method_4527(boolean bilinear, boolean mipmap) {
        this.bilinear = bilinear;
        this.mipmap = mipmap;
    }

    /** getGlId. */
    public int method_4624() {
        return glId;
    }

    public boolean bilinear() {
        return bilinear;
    }

    public boolean mipmap() {
        return mipmap;
    }

    @Override
    public void close() {
    }
}
