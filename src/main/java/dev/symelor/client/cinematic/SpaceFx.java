/*
 * Provides two effects drawn through Fx: warp streams a star tunnel around a given eye and forward
 * direction, and polarGrid draws rings and spokes on a plane. The 1100 warp stars are generated
 * once, in the static initialiser, from a fixed seed, and the shown code only reads them
 * afterwards, so every warp call shows the same field, moved only by t and scaled by k.
 */
package dev.symelor.client.cinematic;

import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/** Shared space effects: warp streaking and a polar grid. The streak field is a fixed set of
 *  pseudo stars flowing past the camera. */
@Environment(EnvType.CLIENT)
final class SpaceFx {
    private SpaceFx() {}

    private static final int WARP_STARS = 1100;
    /**
     * Parallel arrays indexed by star: angle around the forward axis, spread factor, and phase in
     * the depth cycle.
     */
    private static final float[] ANG = new float[WARP_STARS], RAD = new float[WARP_STARS], PH = new float[WARP_STARS];
    static {
        Random r = new Random(77);
        for (int i = 0; i < WARP_STARS; i++) {
            ANG[i] = (float) (r.nextDouble() * Math.PI * 2);
            // RAD spans 0.05 to 1.45; the 0.6 power pushes most values toward the outer end.
            RAD[i] = (float) (0.05 + Math.pow(r.nextDouble(), 0.6) * 1.4);
            PH[i] = r.nextFloat();
        }
    }

    /** @param k warp intensity 0..1: scales speed, streak length and brightness. */
    static void warp(Fx.Scene s, Vector3f eye, Vector3f forward, float k, float t) {
        Vector3f a = new Vector3f(), b = new Vector3f();
        // forward is used as given, so its length scales every depth and the 3000-unit tunnel
        // assumes a unit vector.
        Fx.basis(forward, a, b);
        // Speed 0.02 at k = 0 to 0.07 at k = 1, so one approach takes 50 or about 14.3 units of t.
        float depth = 3000f, speed = 0.02f + 0.05f * k;
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < WARP_STARS; i++) {
            float z = 1f - (PH[i] + t * speed) % 1f; // moves toward the eye, then recycles to the far end
            float dist = 30f + z * depth;
            // Lateral offset grows in step with distance, so each star stays on a fixed ray from
            // the eye while its streak grows as it nears.
            float r = RAD[i] * dist * 0.9f;
            float cx = (float) Math.cos(ANG[i]) * r, cy = (float) Math.sin(ANG[i]) * r;
            Vector3f p = new Vector3f(eye).add(new Vector3f(forward).mul(dist)).add(new Vector3f(a).mul(cx)).add(new Vector3f(b).mul(cy));
            // At k = 1 the tail is 112 long at the far end (z = 1) and 672 at the eye (z = 0).
            float len = (60f + 500f * k) * (1.2f - z);
            Vector3f tail = new Vector3f(forward).mul(len);
            // Alpha is zero at z = 1, so the jump back to the far end is invisible; k = 0 hides
            // the whole field.
            int col = Fx.argb(k * (1f - z) * 0.95f, (i % 9 == 0) ? 0xA8C8FF : 0xF4F6FF);
            Fx.streak(p.x, p.y, p.z, tail.x, tail.y, tail.z, 2.5f + 3f * (1f - z), col);
        }
        Fx.end();
    }

    /** Concentric rings and radial spokes on the plane through c with normal n. */
    static void polarGrid(Fx.Scene s, Vector3f c, Vector3f n, float radius, float alpha, int color, float t) {
        Vector3f a = new Vector3f(), b = new Vector3f();
        Fx.basis(n, a, b);
        Fx.beginAdditive(s, FxTextures.BEAM);
        int rings = 12;
        for (int i = 1; i <= rings; i++) {
            float r = radius * i / rings;
            // Rings step from radius/12 to radius; dividing by rings + 1 runs fade from 12/13 of
            // alpha inside to 1/13 on the outermost ring, so no ring is fully transparent.
            float fade = alpha * (1f - (float) i / (rings + 1));
            // Line width grows with radius: 6 units at radius 1000.
            Fx.ring(c.x, c.y, c.z, n, r, radius * 0.004f + 2f, 160, Fx.argb(fade, 0xFFFFFF), Fx.argb(fade * 0.6f, color), 0);
        }
        int spokes = 24;
        for (int i = 0; i < spokes; i++) {
            // Twenty-four spokes 15° apart, turning slowly with t.
            double ang = i * Math.PI * 2 / spokes + t * 0.0005f;
            Vector3f dir = new Vector3f(a).mul((float) Math.cos(ang)).add(new Vector3f(b).mul((float) Math.sin(ang)));
            Vector3f end = new Vector3f(dir).mul(radius).add(c);
            Fx.beam(c.x, c.y, c.z, end.x, end.y, end.z, radius * 0.004f + 2f, radius * 0.004f + 2f,
                    Fx.argb(alpha, 0xFFFFFF), Fx.argb(0, color), 1, 0);
        }
        Fx.end();
    }
}
