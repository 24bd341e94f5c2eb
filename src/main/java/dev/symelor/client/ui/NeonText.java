package dev.symelor.client.ui;

import dev.symelor.client.render.Fx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Neon-style text: each glyph is painted as eight faint halo copies around it in a
 * colour taken from a ramp across the string, then a brighter core on top. Every
 * copy is a vanilla string draw, so every glyph is the pixel font.
 */
@Environment(EnvType.CLIENT)
public final class NeonText {

    private NeonText() {
    }

    /**
     * Paint {@code text} centred on ({@code cx}, {@code cy}).
     *
     * @param scale   uniform pixel-font upscale, reduced if the text would exceed 90% of the screen width
     * @param spacing extra pixels between characters
     * @param colorA  ramp colour at the first character
     * @param colorB  ramp colour at the last character
     * @param alpha   0..1 overall opacity
     */
    public static void draw(class_332 ctx, class_327 tr, String text, float cx, float cy,
                            float scale, float spacing, int colorA, int colorB, float alpha) {
        // Also avoids measuring an empty string, whose width would come out as minus the spacing.
        if (alpha <= 0.01f || text.isEmpty()) return;

        // Measure first so the block lands centred, and shrink uniformly if it would
        // wander off the screen edges.
        float width = 0;
        for (int i = 0; i < text.length(); i++) {
            width += tr.method_1727(String.valueOf(text.charAt(i))) + spacing;
        }
        // Drops the gap added after the last character. For example, "AB" with 5 px glyphs and
        // spacing 2 gives 12.
        width -= spacing;
        float maxW = ctx.method_51421() * 0.9f;
        // Scale is only ever reduced, never raised. For example, on a 400 px screen maxW is 360,
        // so width 200 at scale 3 (600) drops to 1.8.
        if (width * scale > maxW) scale = maxW / width;

        // Every push here must be matched by the pop at the end, or later GUI draws inherit this
        // transform.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(cx, cy, 0);
        ctx.method_51448().method_22905(scale, scale, 1f);

        // Starting at minus half the width centres the block on cx once translated.
        float x = -width / 2f;
        int y = -4; // roughly centres the glyphs vertically on the anchor
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            // Ramp position runs 0..1 across the string; a single character takes colorA and
            // avoids dividing by zero.
            float v = text.length() <= 1 ? 0f : (float) i / (text.length() - 1);
            // Alpha is stripped so Fx.argb can apply its own opacity.
            int col = Fx.lerpColor(0xFF000000 | colorA, 0xFF000000 | colorB, v) & 0x00FFFFFF;
            // Halo: eight faint copies around the glyph.
            int halo = Fx.argb(alpha * 0.18f, col);
            for (int k = 0; k < 8; k++) {
                // Eight offsets in 45-degree steps, 0.9 units out, applied through the matrix so
                // they stay sub-pixel while x itself is rounded.
                double ang = k * Math.PI / 4.0;
                ctx.method_51448().method_22903();
                ctx.method_51448().method_22904(Math.cos(ang) * 0.9, Math.sin(ang) * 0.9, 0);
                ctx.method_51433(tr, ch, Math.round(x), y, halo, false);
                ctx.method_51448().method_22909();
            }
            // Core: the ramp colour washed toward white.
            ctx.method_51433(tr, ch, Math.round(x), y,
                    Fx.argb(alpha, Fx.lerpColor(0xFF000000 | col, 0xFFFFFFFF, 0.35f)), false);
            x += tr.method_1727(ch) + spacing;
        }
        ctx.method_51448().method_22909();
    }

    /** Letter-spaced caption, left-aligned at {@code x} or right-aligned to it. */
    public static void caption(class_332 ctx, class_327 tr, String text, int x, int y, int color, boolean alignRight) {
        // Puts one space between characters and none after the last, so "ABC" becomes "A B C".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            sb.append(text.charAt(i));
            if (i < text.length() - 1) sb.append(' ');
        }
        String s = sb.toString();
        int w = tr.method_1727(s);
        // Right alignment subtracts the spaced width, not the raw text width.
        ctx.method_51433(tr, s, alignRight ? x - w : x, y, color, false);
    }
}
