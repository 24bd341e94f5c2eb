// Stand-in for Minecraft's RenderTickCounter (class_9779): host code, written from the mod's callers only.
package net.minecraft;

public interface class_9779 {
    /** getLastFrameDuration, in ticks. */
    float method_60636();

    /** getTickDelta: the partial tick this frame is drawn at. */
    float method_60637(boolean ignoreFreeze);

    /**
     * The launcher draws one frame right after each tick: the frame lasts one tick and shows the
     * state that tick produced.
     */
    class_9779 ONE_FRAME_PER_TICK = new class_9779() {
        @Override
        public float method_60636() {
            return 1f;
        }

        @Override
        public float method_60637(boolean ignoreFreeze) {
            return 1f;
        }
    };
}
