package dev.symelor.client.render;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.symelor.SymeLor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_276;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Applies {@code assets/cosmic_apocalypse/shaders/post/cosmic.json}, one fullscreen pass carrying
 * every post effect, to the main framebuffer. If the shader fails to build, the pass is disabled and
 * every call becomes a no-op.
 */
@Environment(EnvType.CLIENT)
public final class PostFx {

    /**
     * Both halves are passed straight to class_2960.method_60655 with no separator added.
     */
    private static final class_2960 POST = class_2960.method_60655("cosmic_apocalypse", "shaders/post/cosmic.json");

    private static class_279 processor;
    private static boolean failed;            // shader failed to build → stop trying, never re-throw
    /**
     * -1 never equals a real framebuffer size, so the first apply after a build always passes the
     * size on.
     */
    private static int width = -1, height = -1;
    /**
     * appliedFrame starts behind frame, so appliedThisFrame() is false until the first pass
     * completes.
     */
    private static long appliedFrame = -1, frame = 0; // lets callers check whether the pass ran this frame

    private PostFx() {}

    /**
     * Per-frame grading parameters, one value per {@link FxUniform}, each starting at its neutral value.
     * An effect writes the channels it means to touch and leaves the rest untouched.
     */
    @Environment(EnvType.CLIENT)
    public static final class Params {
        /**
         * Indexed by ordinal and sized from the enum, so a new FxUniform gets a slot
         * automatically.
         */
        private final float[] vals = new float[FxUniform.values().length];

        public Params() {
            // Every channel starts at its neutral value, so a fresh Params reports anyEffect() ==
            // false.
            for (FxUniform u : FxUniform.values()) vals[u.ordinal()] = u.neutral;
        }

        /** The current value of {@code u}. */
        public float get(FxUniform u) { return vals[u.ordinal()]; }

        /** Set {@code u} outright. */
        public Params set(FxUniform u, float v) { vals[u.ordinal()] = v; return this; }

        /** Raise {@code u} to at least {@code v}. Never lowers it. */
        public Params atLeast(FxUniform u, float v) { vals[u.ordinal()] = Math.max(vals[u.ordinal()], v); return this; }

        /** Set an RGB colour into three channels at once — {@code 0xRRGGBB} packed. */
        public Params color(FxUniform r, FxUniform g, FxUniform b, int rgb) {
            set(r, ((rgb >> 16) & 0xFF) / 255f);
            set(g, ((rgb >> 8) & 0xFF) / 255f);
            set(b, (rgb & 0xFF) / 255f);
            return this;
        }

        /** The whole-frame tint — a colour and the strength it is laid on at. */
        public Params tint(int rgb, float amount) {
            // color drops the top byte, so 0xFFA030 gives 1.0, about 0.63 and about 0.19.
            color(FxUniform.TINT_R, FxUniform.TINT_G, FxUniform.TINT_B, rgb);
            return set(FxUniform.TINT_AMT, amount);
        }

        /**
         * Fold {@code other} in at weight {@code w}. Saturation, contrast and exposure ease toward
         * {@code other} by the weight; colours, centre, palette mode and lens radius are taken wholesale
         * once {@code w} passes 0.5; every other channel keeps the larger of the two values.
         */
        public Params combine(Params other, float w) {
            // Strictly greater: at exactly 0.5 this side keeps its colours, centre, palette mode
            // and radius.
            boolean swap = w > 0.5f;
            for (FxUniform u : FxUniform.values()) {
                int i = u.ordinal();
                switch (u) {
                    // TIME is overwritten in apply anyway, and QUALITY keeps this side's value.
                    case TIME, QUALITY -> { /* a carrier, not a channel */ }
                    // Clamped only from above, so any w >= 1 takes other's value. Example: 1.0
                    // toward 0.4 at w = 0.25 gives 0.85.
                    case SATURATION, CONTRAST, EXPOSURE -> vals[i] += (other.vals[i] - vals[i]) * Math.min(1f, w);
                    case TINT_R, TINT_G, TINT_B, SHADOW_R, SHADOW_G, SHADOW_B,
                            HIGH_R, HIGH_G, HIGH_B, NEON_R, NEON_G, NEON_B, VIG_R, VIG_G, VIG_B,
                            CENTER_X, CENTER_Y, PALETTE_MODE, LENS_RADIUS -> { if (swap) vals[i] = other.vals[i]; }
                    // Taking the max gives these channels the same result whichever Params is
                    // folded into which.
                    default -> vals[i] = Math.max(vals[i], other.vals[i]);
                }
            }
            // Only this instance changes; other is read, never written.
            return this;
        }

        /**
         * Whether anything here would visibly move a pixel, so the pass can be skipped outright.
         * Time, quality and the master strength are not counted.
         */
        public boolean anyEffect() {
            for (FxUniform u : FxUniform.values()) {
                // STRENGTH is skipped here because apply tests it on its own.
                if (u == FxUniform.TIME || u == FxUniform.QUALITY || u == FxUniform.STRENGTH) continue;
                // Drift within 0.002 of neutral counts as no effect.
                if (Math.abs(vals[u.ordinal()] - u.neutral) > 0.002f) return true;
            }
            return false;
        }
    }

    /** Whether the pass actually ran during the latest {@link #apply} call. */
    public static boolean appliedThisFrame() { return appliedFrame == frame; }

    /** Whether the shader failed to build (effects degrade to no-ops). */
    public static boolean failed() { return failed; }

    /**
     * Renders the post pass for this frame. A no-op when there is nothing to show, or when the shader
     * has already failed.
     *
     * @param p         every grading/warp parameter for this pass
     * @param t         time value written to the {@code TIME} uniform
     * @param deltaTick the tick delta this frame
     */
    public static void apply(Params p, float t, float deltaTick) {
        // This runs before any early return, so a skipped frame also makes appliedThisFrame()
        // false.
        frame++;
        // Once failed is set, nothing is rebuilt until reset() clears it.
        if (failed || p == null || p.get(FxUniform.STRENGTH) <= 0.003f || !p.anyEffect()) return;

        class_310 mc = class_310.method_1551();
        class_276 fb = mc.method_1522();
        try {
            // Built here when preload() never ran, or after reset().
            if (processor == null) {
                processor = new class_279(mc.method_1531(), mc.method_1478(), fb, POST);
                // A new processor has not yet been given any size.
                width = height = -1;
            }
            // method_1259 is called only when the framebuffer size differs from the one last
            // passed on.
            if (fb.field_1482 != width || fb.field_1481 != height) {
                width = fb.field_1482;
                height = fb.field_1481;
                processor.method_1259(width, height);
            }
            // This writes into the caller's Params, so any TIME value it held is replaced.
            p.set(FxUniform.TIME, t);
            for (FxUniform u : FxUniform.values()) {
                // Every uniform is pushed by name each pass, neutral ones included.
                processor.method_57799(u.name, p.get(u));
            }
            // The pass covers the whole screen, so blending and depth testing are switched off to
            // keep it from mixing with what is already drawn.
            RenderSystem.disableBlend();
            RenderSystem.disableDepthTest();
            RenderSystem.resetTextureMatrix();
            processor.method_1258(deltaTick);
            fb.method_1235(false);           // restore the main framebuffer for the rest of the frame
            // Only depth testing is restored; blending stays off.
            RenderSystem.enableDepthTest();
            // Reached only if method_1258 returned without throwing.
            appliedFrame = frame;
        } catch (Throwable e) {
            // Any Throwable, Errors included, disables the pass until reset().
            failed = true;
            SymeLor.LOGGER.warn("Cosmic Apocalypse post-processing shader disabled: {}", e.toString());
            // The main framebuffer is rebound even on failure, so later drawing still lands on it.
            fb.method_1235(false);
        }
    }

    /** Builds the pipeline eagerly, so {@link #apply} does not have to build it lazily mid-frame. */
    public static void preload() {
        class_310 mc = class_310.method_1551();
        try {
            processor = new class_279(mc.method_1531(), mc.method_1478(),
                    mc.method_1522(), POST);
            // Forces apply to pass the size on the first frame.
            width = height = -1;
            SymeLor.LOGGER.info("Cosmic Apocalypse post-processing shader compiled OK");
        } catch (Throwable e) {
            // A failure here stops apply from trying to build again.
            failed = true;
            SymeLor.LOGGER.warn("Cosmic Apocalypse post-processing shader disabled: {}", e.toString());
        }
    }

    /** Frees the pipeline and clears the failure flag, so the next {@link #apply} rebuilds it. */
    public static void reset() {
        if (processor != null) processor.close();
        processor = null;
        // width and height are left as they are; the build in apply sets them to -1 anyway.
        failed = false; // give it another chance after a reset
    }
}
