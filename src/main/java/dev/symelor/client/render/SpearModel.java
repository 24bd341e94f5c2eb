package dev.symelor.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * The spear loaded into {@link SpearLauncher}.
 *
 * <ul>
 *   <li><b>The shaft</b> — two phase-opposed red strands twisted tightly around the axis, thickening
 *       toward the front, over the first half of the length.</li>
 *   <li><b>The collar</b> — a short, wider double coil between the shaft and the knot.</li>
 *   <li><b>The blades</b> — a pair, mirrored about the axis, splitting from the knot into a vee with a
 *       short spur at each shoulder, then running straight to a tapered point.</li>
 * </ul>
 *
 * <p>Geometry in the spear's own frame ({@code base}, {@code axis} toward the tip, {@code side} the
 * plane the blades split in).
 */
@Environment(EnvType.CLIENT)
public final class SpearModel {
    private SpearModel() {}

    private static final int RED = 0xFFC0201A;
    private static final int RED_LIGHT = 0xFFFF5A40;
    private static final int RED_DARK = 0xFF6A0C0A;

    /**
     * Must stay ordered SHAFT < KNOT < VEE. With the 0.36 blade length the tip lands exactly at
     * len.
     */
    private static final float SHAFT = 0.50f; // shaft portion of the length
    private static final float KNOT = 0.56f;  // where the blades split from the axis
    private static final float VEE = 0.64f;   // where the blades reach full spread
    /** Draws the loaded spear. {@code thick} is the overall thickness scale. */
    public static void draw(Vector3f base, Vector3f axis, Vector3f side, float len, float thick, float t) {
        Vector3f ax = new Vector3f(axis).normalize();
        // Removes the axis component from side. side must not be parallel to axis, or nothing is
        // left to normalise.
        Vector3f sd = new Vector3f(side).sub(new Vector3f(ax).mul(side.dot(ax))).normalize();
        // ax, sd and bn form a right-handed orthonormal frame.
        Vector3f bn = new Vector3f(ax).cross(sd).normalize();


        // Each blade runs this far off the axis.
        float gap = thick * 3.0f;
        int segs=80;

        // SHAFT — two strands half a turn apart.
        for (int strand = 0; strand < 2;strand++) for (int i = 0; i < segs; i++) {
            // Strand radius grows from 0.12·thick to 0.95·thick along the shaft.
            float u0 = (float) i / segs, u1 = (float) (i + 1) / (segs), r0 = thick * (0.12f + 0.83f * u0), r1 = thick * (0.12f + 0.83f * u1);
            // 70 radians is about 11 turns over the shaft. The π offset puts the strands opposite
            // each other.
            double a0 = u0 * 70f + strand * Math.PI, a1 = u1 * 70f + strand * Math.PI;
            Vector3f p0 = point(base, ax, sd, bn, u0 * SHAFT * len, (float) Math.cos(a0) * r0 * 0.45f, (float) Math.sin(a0) * r0 * 0.45f);
            Vector3f p1 = point(base, ax, sd, bn, u1 * SHAFT * len, (float) Math.cos(a1) * r1 * 0.45f, (float) Math.sin(a1) * r1 * 0.45f);
            strut(p0, p1, r0 * 0.6f, strand == 0 ? RED : RED_DARK, RED_LIGHT);
        }

        // COLLAR — two turns of a flattened double coil, widest in the middle.
        for (int strand = 0; strand < 2; strand++) for (int i = 0; i < 18; i++) {
            float u0 = i / 18.0f, u1 = (i + 1) / 18.0f;
            // Width is thick at both ends and 2·thick in the middle.
            float w0 = thick * (1.0f + (float) Math.sin(u0 * Math.PI)), w1 = thick * (1.0f + (float) Math.sin(u1 * Math.PI));
            // 4π gives two turns; the 0.7 factor below flattens the coil along bn.
            double a0 = u0 * Math.PI * 4.0 + strand * Math.PI, a1 = u1 * Math.PI * 4.0 + strand * Math.PI;
            Vector3f p0 = point(base, ax, sd, bn, (SHAFT + u0 * (KNOT - SHAFT)) * len, (float) Math.cos(a0) * w0, (float) Math.sin(a0) * w0 * 0.7f);
            Vector3f p1 = point(base, ax, sd, bn, (SHAFT + u1 * (KNOT - SHAFT)) * len, (float) Math.cos(a1) * w1, (float) Math.sin(a1) * w1 * 0.7f);
            strut(p0, p1, thick * 0.55f, RED, RED_LIGHT);
        }

        // BLADES — one per side (k = -1, +1).
        for (int k = -1; k <= 1; k += 2) {
            // The vee: a smoothstep out from the axis between KNOT and VEE.
            Vector3f prev = point(base, ax, sd, bn, KNOT * len, 0.0f, 0.0f);
            for (int i = 1; i <= 8; i++) {
                float u = i / 8.0f;
                // Smoothstep: it leaves the axis and meets the shoulder with zero slope. u = 0.5
                // gives 0.5.
                float s = u * u * (3.0f - 2.0f * u);
                Vector3f p = point(base, ax, sd, bn, (KNOT + u * (VEE - KNOT)) * len, k * gap * s, 0.0f);
                strut(prev, p, thick * 0.7f, RED, RED_LIGHT);
                prev = p;
            }
            // A short backward spur at the shoulder.
            Vector3f shoulder = point(base, ax, sd, bn, VEE * len, k * gap, 0.0f);
            // 0.62 lies behind VEE, so the spur points backward and juts 1.8·thick past the blade
            // line.
            Vector3f spur = point(base, ax, sd, bn, 0.62f * len, k * (gap + thick * 1.8f), 0.0f);
            strut(shoulder, spur, thick * 0.35f, RED_DARK, RED);
            // The blade itself, tapering over its last quarter.
            float bladeLen = 0.36f * len;
            int n = 14;
            for (int i = 0; i < n; i++) {
                float u0 = (float) i / n, u1 = (float) (i + 1) / n;
                // Full width until u0 = 0.75. The last segment gets tip ≈ 0.29 and width ≈
                // 0.49·thick, so the 0.1 floor is never reached.
                float tip = Math.min(1.0f, (1.0f - u0) / 0.25f);
                float w0 = thick * 0.85f * (0.1f + 0.9f * (float) Math.sqrt(tip));
                Vector3f p0 = point(base, ax, sd, bn, VEE * len + u0 * bladeLen, k * gap, 0.0f);
                Vector3f p1 = point(base, ax, sd, bn, VEE * len + u1 * bladeLen, k * gap, 0.0f);
                // Each segment is one box of constant width, centred between p0 and p1.
                Fx.box(new Vector3f(p0).add(p1).mul(0.5f), ax, sd, bn, p0.distance(p1) / 2.0f, w0, w0 * 0.4f, RED_LIGHT, RED);
            }
        }
    }

    /** A point in the spear frame: {@code along} the axis, {@code s} to the side, {@code b} along the binormal. */
    private static Vector3f point(Vector3f base, Vector3f ax, Vector3f sd, Vector3f bn, float along, float s, float b) {
        return new Vector3f(base).add(new Vector3f(ax).mul(along)).add(new Vector3f(sd).mul(s)).add(new Vector3f(bn).mul(b));
    }

    private static void strut(Vector3f a, Vector3f b, float thick, int col, int light) {
        Vector3f axis = new Vector3f(b).sub(a);
        float len = axis.length();
        // Coincident endpoints have no direction to build a basis from.
        if (len < 1e-4f) return;
        axis.div(len);
        Vector3f u = new Vector3f(), v = new Vector3f();
        Fx.basis(axis, u, v);
        // Reaches 0.3·thick past each end, so neighbouring struts overlap at the joints.
        Fx.box(new Vector3f(a).add(b).mul(0.5f), axis, u, v, len / 2.0f + thick * 0.3f, thick, thick, light, col);
    }

}
