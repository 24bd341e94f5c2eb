// Stand-in for Minecraft's VertexConsumerProvider (class_4597): host code, written from the mod's callers only.
package net.minecraft;

/** Where block models are queued; the mod only hands it to the block renderer and flushes it. */
public interface class_4597 {
    /** Immediate: queues block models and counts them in class_286 when drawn. */
    class class_4598 implements class_4597 {
        private int pending;

        public class_4598() {}

        void queueBlock() { pending++; }

        /** draw(): flushes what was queued since the last draw. */
        public void method_22993() {
            class_286.recordBlocks(pending);
            pending = 0;
        }
    }
}
