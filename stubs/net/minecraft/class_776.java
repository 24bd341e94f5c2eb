// Stand-in for Minecraft's BlockRenderManager (class_776): host code, written from the mod's callers only.
package net.minecraft;

/** Nothing is rasterised; a block model is queued in the provider so a flush can count it. */
public class class_776 {
    public class_776() {}

    /** renderBlockAsEntity(state, matrices, provider, light, overlay). */
    public void method_3353(class_2680 state, class_4587 matrices, class_4597 provider, int light, int overlay) {
        if (provider instanceof class_4597.class_4598 immediate) immediate.queueBlock();
    }
}
