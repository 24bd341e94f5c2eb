/*
 * Draws each spear in a shared static list as a twisted two-strand shaft of solid box struts, plus
 * additive glow sparks running along it, all placed relative to the camera. Callers replace the
 * list with set or empty it with clear, and render reads it every frame. Each entry is an int
 * array read as x, bottom y, z and a thickness input passed to SpearGeometry.scale.
 */
package dev.symelor.client.fx;

import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.strike.SpearGeometry;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_638;

import org.joml.Vector3f;

/**
 * Renders the spears hanging in the sky above their positions. The spear
 * set is replaced as a whole through {@link #set(List)}.
 */
@Environment(EnvType.CLIENT)
public final class SpearSky {
    /**
     * Holds references to the caller's arrays, so changes made to an array after set still show up
     * when rendering.
     */
    private static final List<int[]> SPEARS = new ArrayList<>();
    private static final int RED = 0xFFC0201A, DARK = 0xFF6A0C0A, LIGHT = 0xFFE04030;

    private SpearSky() {
    }

    /**
     * Clearing first and then copying the elements in means later edits to the caller's list
     * itself do not change which spears are drawn.
     */
    public static void set(List<int[]> spears) {
        SPEARS.clear();
        SPEARS.addAll(spears);
    }

    public static void clear() {
        SPEARS.clear();
    }

    static boolean any() {
        return !SPEARS.isEmpty();
    }

    static void render(Fx.Scene sc, class_638 w, class_243 cam, float t) {
        if (SPEARS.isEmpty() || w == null) return;
        // Shaft drawing starts at this height and steps upward toward bottom plus the geometry's
        // total length; if that end is at or below this height, only sparks are drawn.
        final int top = w.method_31600() - 2;
        for (int[] s : SPEARS) {
            double dx = s[0] + 0.5 - cam.field_1352, dz = s[2] + 0.5 - cam.field_1350;
            // Spears more than 3000 blocks away horizontally are skipped, and comparing squared
            // distances avoids a square root.
            if (dx * dx + dz * dz > 3000D * 3000D) continue;
            int bottom = s[1];
            int len = SpearGeometry.totalLength(bottom, top);
            float th = SpearGeometry.scale(s[3]);
            int end = bottom + len;

            // Twisted shaft: two strands per segment, each following its
            // strand angle, drawn as solid struts.
            float x = (float) (s[0] + 0.5 - cam.field_1352), z = (float) (s[2] + 0.5 - cam.field_1350);
            final int step = 3;
            Fx.beginSolid(sc, false, false);
            // Segments are 3 blocks tall, and the last one is clamped to end: from 10 to 17 gives
            // 10–13, 13–16 and 16–17. t0 and t1 are each segment end's fraction of the length
            // measured from bottom, and they set the radius there.
            for (int y = top; y < end; y += step) {
                int y2 = Math.min(end, y + step);
                float t0 = (float) (y - bottom) / len, t1 = (float) (y2 - bottom) / len;
                float r0 = SpearGeometry.shaftRadius(th, t0), r1 = SpearGeometry.shaftRadius(th, t1);
                for (int k = 0; k < 2; k++) {
                    double g0 = SpearGeometry.strandAngle(y, k);
                    double g1 = SpearGeometry.strandAngle(y2, k);
                    Vector3f p0 = new Vector3f(x + (float) Math.cos(g0) * r0 * 0.45f,
                            (float) (y + 0.5 - cam.field_1351), z + (float) Math.sin(g0) * r0 * 0.45f);
                    Vector3f p1 = new Vector3f(x + (float) Math.cos(g1) * r1 * 0.45f,
                            (float) (y2 + 0.5 - cam.field_1351), z + (float) Math.sin(g1) * r1 * 0.45f);
                    // Strand points sit at 0.45 of the local radius from the axis. Strut thickness
                    // is 0.6 of the radius but never below 0.5, and the two strands take different
                    // colors.
                    strut(p0, p1, Math.max(0.5f, r0 * 0.6f), k == 0 ? RED : DARK, LIGHT);
                }
            }
            Fx.end();

            // Glow sparks drifting along the spear, shrinking and fading
            // as they travel.
            Fx.beginAdditive(sc, FxTextures.GLOW);
            for (int i = 0; i < 6; i++) {
                // Six sparks start a sixth of a cycle apart and advance 0.003 per time unit: at t
                // = 100, spark 0 is at 0.3 and spark 1 at about 0.467. As progress nears 1, size
                // falls to 30% and alpha falls from 0.25 to 0.
                float prog = ((t * 0.003f) + i / 6f) % 1f;
                float y = (float) (top + (end - top) * prog - cam.field_1351);
                Fx.billboard(x, y, z, th * 6f * (1f - prog * 0.7f), 0f, Fx.argb(0.25f * (1f - prog), 0xFF3020));
            }
            Fx.end();
        }
    }

    /** A box strut between two camera-space points. */
    private static void strut(Vector3f a, Vector3f b, float thick, int col, int light) {
        Vector3f axis = new Vector3f(b).sub(a);
        float len = axis.length();
        // Near-zero-length struts are skipped, which also avoids dividing by zero when the axis is
        // normalized.
        if (len < 0.0001f) return;
        axis.div(len);
        Vector3f u = new Vector3f(), v = new Vector3f();
        Fx.basis(axis, u, v);
        // The box is centered at the midpoint, and its half-length adds 0.3 of the thickness so
        // each end reaches past its point.
        Fx.box(new Vector3f(a).add(b).mul(0.5f), axis, u, v,
                len / 2f + thick * 0.3f, thick, thick, light, col);
    }
}
