package dev.symelor.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.symelor.client.render.Fx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_332;
import net.minecraft.class_757;
import net.minecraft.class_9801;

import org.joml.Matrix4f;

/**
 * A full-screen colour grade drawn over the screen: a tint multiplied over the scene, a glow
 * rising from the bottom, prism rainbow dispersion, CRT scanlines and a vignette.
 *
 * <p>Each layer is a normalized strength; a layer at zero is skipped.
 */
@Environment(EnvType.CLIENT)
public final class ScreenGrade {

    private ScreenGrade() {}

    /** The active layers, 0..1 strengths. {@link #tint} and {@link #glow} are 0xRRGGBB. */
    @Environment(EnvType.CLIENT)
    public static final class Grade {
        public int tint = 0xFFFFFF;
        public float tintStrength;
        public int glow = 0xFFFFFF;
        public float glowStrength;
        public float prism;      // rainbow dispersion
        public float scanlines;
        public float vignette;

        public boolean visible() {
            // Below 0.005 the whole grade is skipped. Each layer below only checks > 0, so a faint
            // layer still draws when another layer is visible.
            return tintStrength > 0.005f || glowStrength > 0.005f || prism > 0.005f
                || scanlines > 0.005f || vignette > 0.005f;
        }
    }

    public static void draw(class_332 ctx, Grade g, float time) {
        if (!g.visible()) return;
        ctx.method_51452();
        final int w = ctx.method_51421();
        final int h = ctx.method_51443();
        final Matrix4f m = ctx.method_51448().method_23760().method_23761();

        RenderSystem.enableBlend();
        RenderSystem.disableDepthTest();
        RenderSystem.setShader(class_757::method_34540);

        // Tint: multiply the scene by the hue (DST_COLOR, ZERO), so white elements take the colour.
        if (g.tintStrength > 0f) {
            // Strength 0 gives white, which leaves the scene unchanged under multiply, and 1 gives
            // the full tint. Values are capped at 1.
            final int tinted = Fx.lerpColor(0xFFFFFFFF, 0xFF000000 | g.tint, Math.min(1f, g.tintStrength));
            RenderSystem.blendFunc(774, 0);
            quad(m, 0, 0, w, h, tinted, tinted, tinted, tinted);
        }
        // Must follow the tint, which switched to multiply. Glow and prism add light.
        RenderSystem.blendFunc(770, 1); // SRC_ALPHA, ONE

        // Glow: additive pull toward the accent, strongest at the bottom (seeping up).
        if (g.glowStrength > 0f) {
            final int top = Fx.argb(g.glowStrength * 0.25f, g.glow);
            final int bottom = Fx.argb(g.glowStrength * 0.55f, g.glow);
            quad(m, 0, 0, w, h, top, top, bottom, bottom);
        }

        // Prism: vertical colour dispersion bands cycling the spectrum.
        if (g.prism > 0f) {
            final int bands = 14;
            for (int i = 0; i < bands; i++) {
                final float x0 = w * (float) i / bands, x1 = w * (float) (i + 1) / bands;
                // Hue wraps at 1 and scrolls 0.004 per time unit, a full cycle every 250.
                final float hue0 = (i / (float) bands + time * 0.004f) % 1f;
                final float hue1 = ((i + 1) / (float) bands + time * 0.004f) % 1f;
                final int c0 = Fx.hue(hue0, g.prism * 0.45f), c1 = Fx.hue(hue1, g.prism * 0.45f);
                quad(m, x0, 0, x1, h, c0, c1, c1, c0);
            }
        }

        // Scanlines and vignette darken by normal alpha blending rather than adding.
        RenderSystem.blendFunc(770, 771); // SRC_ALPHA, ONE_MINUS_SRC_ALPHA

        // Scanlines: thin dark bands every 3 px with a slow roll.
        if (g.scanlines > 0f) {
            final int c = Fx.argb(g.scanlines * 0.35f, 0);
            // roll cycles 0, 1, 2 to shift the lines. All lines go into one buffer and one draw
            // call.
            final int roll = (int) (time * 0.6f) % 3;
            final class_287 b = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382, class_290.field_1576);
            for (int y = roll; y < h; y += 3) {
                addQuad(b, m, 0, y, w, y + 1, c, c, c, c);
            }
            finish(b);
        }

        // Vignette: darken the frame edges.
        if (g.vignette > 0f) {
            final int dark = Fx.argb(g.vignette * 0.75f, 0);
            final int clear = 0;
            // The edge band is 28% of the shorter side, so 1920x1080 gives 302.4 px. The corners
            // are darkened twice where strips overlap.
            final float e = Math.min(w, h) * 0.28f;
            quad(m, 0, 0, w, e, dark, dark, clear, clear);            // top
            quad(m, 0, h - e, w, h, clear, clear, dark, dark);        // bottom
            quad(m, 0, 0, e, h, dark, clear, clear, dark);            // left
            quad(m, w - e, 0, w, h, clear, dark, dark, clear);        // right
        }

        RenderSystem.defaultBlendFunc();
        RenderSystem.enableDepthTest();
    }

    private static void quad(Matrix4f m, float x0, float y0, float x1, float y1,
                             int tl, int tr, int br, int bl) {
        final class_287 b = class_289.method_1348().method_60827(
            class_293.class_5596.field_27382, class_290.field_1576);
        addQuad(b, m, x0, y0, x1, y1, tl, tr, br, bl);
        finish(b);
    }

    private static void addQuad(class_287 b, Matrix4f m, float x0, float y0, float x1, float y1,
                                int tl, int tr, int br, int bl) {
        b.method_22918(m, x0, y0, 0).method_39415(tl);
        // Vertices go tl, bl, br, tr, and every quad keeps this order.
        b.method_22918(m, x0, y1, 0).method_39415(bl);
        b.method_22918(m, x1, y1, 0).method_39415(br);
        b.method_22918(m, x1, y0, 0).method_39415(tr);
    }

    private static void finish(class_287 b) {
        final class_9801 built = b.method_60794();
        // The draw is skipped when building yields null.
        if (built != null) class_286.method_43433(built);
    }
}
