/*
 * Builds the two-scene cinematic for the lunar railgun. First the camera flies just outside a
 * segmented coil ring above a planet; then it skims a cratered surface. height() serves both the
 * surface camera and the terrain bake, so the camera path follows the same ground that is drawn.
 * The heightmap is baked into the static terrain array on the first surface render, and quad()
 * reads that array, so it relies on the bake having run. SUN lights both the planets and the
 * terrain shading.
 */
package dev.symelor.client.cinematic;

import dev.symelor.client.cinematic.journey.JourneyScene;
import dev.symelor.client.render.Bodies;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.Greebles;
import dev.symelor.client.render.Noise3;
import dev.symelor.client.render.SpaceScene;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/** Lunar Railgun: orbital coil-ring launch structure → flight over the cratered moonscape. */
@Environment(EnvType.CLIENT)
final class LunarJourney {

    private static final Vector3f SUN = JourneyScene.v(-0.5f, 0.35f, 0.8f).normalize();
    private static final float RING_R = 6000f;                      // coil ring radius

    private LunarJourney() {
    }

    static List<JourneyScene> scenes() {
        return List.of(
                JourneyScene.of("orbital_ring", false, u -> {
                    // The eye sits 180 outside the ring and 140 above its plane. It looks at a
                    // ring point 0.12 rad further along, so the view runs along the structure.
                    double a = 0.2 + u * 0.9;
                    Vector3f eye = JourneyScene.v((float) Math.cos(a) * (RING_R + 180), 140f, (float) Math.sin(a) * (RING_R + 180));
                    Vector3f ahead = JourneyScene.v((float) Math.cos(a + 0.12) * RING_R, 0, (float) Math.sin(a + 0.12) * RING_R);
                    return new Vector3f[]{eye, ahead};
                }, LunarJourney::ring),
                JourneyScene.of("lunar_surface", false, u -> {
                    // z runs from -4200 to 4200. The eye stays 160 above the ground and looks at a
                    // point 900 ahead and 60 above the ground there.
                    float z = -4200 + 8400 * u;
                    return new Vector3f[]{JourneyScene.v(0, height(0, z) + 160f, z), JourneyScene.v(0, height(0, z + 900) + 60f, z + 900)};
                }, LunarJourney::surface));
    }

    private static void ring(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0);
        Bodies.planet(s, JourneyScene.v(0, -5200f, 0), 4600f, Bodies.Kind.ICE, 2, SUN, t);   // the world below
        // magnetic coil ring — procedural railgun stator
        int segs = 90;
        List<org.joml.Vector3f> lights = new ArrayList<>();
        Fx.beginSolid(s, false, false);
        for (int i = 0; i < segs; i++) {
            // 90 segments give 4-degree arcs whose ends meet, closing the ring.
            double a0 = i * Math.PI * 2 / segs, a1 = (i + 1) * Math.PI * 2 / segs;
            Vector3f p0 = JourneyScene.v((float) Math.cos(a0) * RING_R, 0, (float) Math.sin(a0) * RING_R);
            Vector3f p1 = JourneyScene.v((float) Math.cos(a1) * RING_R, 0, (float) Math.sin(a1) * RING_R);
            Greebles.truss(p0, p1, 60, 0xFF3C4148, 0xFF9AA4B0);
            // Every third segment, 30 in all, gets an antenna and a plating panel.
            if (i % 3 == 0) {
                Vector3f out = new Vector3f(p0).normalize();    // outward (ring centre is origin)
                Greebles.antenna(p0, JourneyScene.v(0, 1, 0), 140f, 0xFF3C4148, 0xFF9AA4B0);
                Greebles.plating(new Vector3f(p0).add(0, -40, 0), out,
                        JourneyScene.v(0, 1, 0).cross(out).normalize(), JourneyScene.v(0, -1, 0), 50, 70, 14, 900 + i, 0xFF2A2E34, 0xFF6A7078);
            }
            // Each segment adds one beacon 34 above its start point, collected for navLights after
            // the solid batch ends.
            lights.add(new Vector3f(p0).add(0, 34, 0));
        }
        Fx.end();
        // coil beacons
        Fx.beginAdditive(s, FxTextures.GLOW);
        Greebles.navLights(lights, 0xAEE6FF, t, 22f);
        Fx.end();
    }

    /** Cratered moonscape height: fbm plus crater bowls and rims. */
    private static float height(float x, float z) {
        // Base relief from fbm noise, scaled to amplitude 160.
        double h = Noise3.fbm(x * 0.0006, 0, z * 0.0006, 17, 4) * 160;
        // craters: deterministic rims + bowls from a sparse crater field
        for (int i = 0; i < 18; i++) {
            // Centres come from index multiples taken mod 9000 and shifted into [-4500, 4500). For
            // example, i = 1 gives (3419, 1229), and i = 0 gives (-4500, -4500).
            float cx = ((i * 7919) % 9000) - 4500, cz = ((i * 104729) % 9000) - 4500;
            // Radii take one of seven steps from 260 to 1100.
            float cr = 260 + (i * 37 % 7) * 140f;
            float d = (float) Math.hypot(x - cx, z - cz) / cr;
            // The bowl is 0.35r deep at the centre; the rim adds up to 0.06r at the edge, fading
            // to 0 at 1.4r. For r = 260, that is 91 deep and about 16 high.
            if (d < 1) h -= (1 - d * d) * cr * 0.35;            // bowl
            else if (d < 1.4) h += (1 - (d - 1) / 0.4) * cr * 0.06;  // rim
        }
        return (float) h;
    }

    /**
     * 90 cells of 110 span -4950 to 4950 on each axis, which covers the camera's z range including
     * its look-ahead.
     */
    private static final int GRID = 90;
    private static final float CELL = 110f;
    private static float[][] terrain;

    private static void surface(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0);
        Bodies.planet(s, JourneyScene.v(-3000, 2600f, 26000), 3400f, Bodies.Kind.ICE, 2, SUN, t);   // planet-rise
        // bake the heightmap once
        if (terrain == null) {
            terrain = new float[GRID + 1][GRID + 1];
            for (int i = 0; i <= GRID; i++)
                for (int j = 0; j <= GRID; j++)
                    terrain[i][j] = height((i - GRID / 2f) * CELL, (j - GRID / 2f) * CELL);
        }
        Fx.beginSolid(s, false, false);
        for (int i = 0; i < GRID; i++)
            for (int j = 0; j < GRID; j++) quad(i, j);
        Fx.end();
    }

    private static void quad(int i, int j) {
        float x0 = (i - GRID / 2f) * CELL, z0 = (j - GRID / 2f) * CELL, x1 = x0 + CELL, z1 = z0 + CELL;
        // The four corner heights come from neighbouring samples, so i + 1 and j + 1 must stay at
        // most GRID.
        float h00 = terrain[i][j], h10 = terrain[i + 1][j], h01 = terrain[i][j + 1], h11 = terrain[i + 1][j + 1];
        // flat-shaded by a slope normal, grey + a hint of noise-driven variation
        Vector3f n = JourneyScene.v(h00 - h10, CELL, h00 - h01).normalize();
        // Back-facing slopes clamp to 0, leaving 0.05 ambient; the maximum is 0.95.
        float light = Math.max(0, n.dot(SUN)) * 0.9f + 0.05f;
        float g = 0.5f + (float) Noise3.value(x0 * 0.01, 0, z0 * 0.01, 3) * 0.08f;
        // The green and blue channels are scaled slightly lower, which tints the grey a little
        // warm.
        int c = Fx.argb(1f, g * light, g * light * 0.98f, g * light * 0.95f);
        // The corners are emitted in order around the cell: (x0, z0), (x1, z0), (x1, z1), (x0,
        // z1).
        Fx.vertex(x0, h00, z0, 0, 0, c); Fx.vertex(x1, h10, z0, 0, 0, c);
        Fx.vertex(x1, h11, z1, 0, 0, c); Fx.vertex(x0, h01, z1, 0, 0, c);
    }
}
