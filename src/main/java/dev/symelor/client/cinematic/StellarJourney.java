/*
 * Builds the three star scenes of the journey. Each scene pairs a function of scene progress u (0
 * to 1) that returns two points with a renderer that takes the scene, u and time t. The sun is one
 * huge sphere whose top touches y = 0, so the surface and loop scenes stay a few thousand units
 * above that plane. Those two scenes share surfaceColor for the sphere and prominences for its
 * arcs. The wind scene instead draws a distant glowing disc at z = 60000 with streaks falling
 * toward the lens.
 */
package dev.symelor.client.cinematic;

import static dev.symelor.client.cinematic.journey.JourneyScene.of;
import static dev.symelor.client.cinematic.journey.JourneyScene.v;
import static dev.symelor.client.render.Fx.smooth;

import dev.symelor.client.cinematic.journey.JourneyScene;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.Noise3;
import dev.symelor.client.render.SpaceScene;

import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/** Frontiers of a star: solar wind off a sun, skimming the photosphere, and a coronal loop arcing above it. */
@Environment(EnvType.CLIENT)
final class StellarJourney {
    private static final float SUN_R = 20_000f;
    /**
     * The centre sits one radius below the origin, so the sphere's highest point lies at y = 0,
     * just beneath the near-surface paths.
     */
    private static final Vector3f SUN_C = v(0, -SUN_R, 0);

    private StellarJourney() {}

    static List<JourneyScene> scenes() {
        return List.of(
                of("solar_wind", true, u -> new Vector3f[]{v(0, 0, -SUN_R + 9_000 * smooth(u)), v(0, 0, 60_000)},
                        StellarJourney::wind),
                of("sun_surface", true, u -> {
                    // z sweeps linearly from -6000 to 6000 as u runs 0 to 1, and the second point
                    // stays 3000 further along z and 700 lower.
                    float z = -6_000 + 12_000 * u;
                    return new Vector3f[]{v(0, 1_400, z), v(0, 700, z + 3_000)};
                }, StellarJourney::surface),
                of("coronal_loop", false, u -> {
                    float z = -3_500 + 7_000 * smooth(u);
                    // The sine lifts the first point from 2400 at u = 0 to 4200 at u = 0.5 and
                    // back again, while smooth(u) eases z from -3500 to 3500.
                    return new Vector3f[]{v(0, 2_400 + 1_800 * (float) Math.sin(u * Math.PI), z), v(0, 2_600, z + 3_000)};
                }, StellarJourney::loop));
    }

    /** Rolling orange photosphere broken by dark sunspots. */
    private static int surfaceColor(float nx, float ny, float nz, float t) {
        // Scaling the unit normal by 60 gives fine granulation that drifts slowly with t, and a
        // separate coarse noise at scale 9 places the spots.
        double g = Noise3.fbm(nx * 60 + t * 0.001, ny * 60, nz * 60, 77, 3);
        double spot = Noise3.value(nx * 9, ny * 9, nz * 9, 78);
        // 0.5 + g * 1.4 is clamped to [0, 1], so g = 0 gives the midway blend and g of about 0.357
        // or more gives the pale colour outright.
        int c = Fx.lerpColor(0xFFFF7A1A, 0xFFFFF0B0, (float) Math.clamp(0.5 + g * 1.4, 0, 1));
        // Darkening starts only where the spot noise passes 0.62 and reaches full dark at 0.62 +
        // 1/6, about 0.787.
        if (spot > 0.62) c = Fx.lerpColor(c, 0xFF3A1004, (float) Math.min(1, (spot - 0.62) * 6));
        return c | 0xFF000000;
    }

    /** Ride the solar wind toward a glowing sun: streaks raining past the lens. */
    private static void wind(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0);
        Vector3f c = v(0, 0, 60_000);
        // The disc grows from 9000 at u = 0 to 15000 at u = 1.
        float r = 9_000 + u * 6_000;
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(c.x, c.y, c.z, r * 7, 0, Fx.argb(0.35f, 0xFF8A2A));
        Fx.billboard(c.x, c.y, c.z, r * 3, 0, Fx.argb(0.85f, 0xFFD070));
        Fx.billboard(c.x, c.y, c.z, r * 2.1f, 0, Fx.argb(1.0f, 0xFFFFE8));
        Fx.end();
        Fx.beginAdditive(s, FxTextures.FLARE);
        Fx.billboard(c.x, c.y, c.z, r * 9, t * 0.002f, Fx.argb(0.4f, 0xFFE0A0));
        Fx.end();
        Fx.beginAdditive(s, FxTextures.BEAM);
        // The fixed seed gives each streak the same angle, radius, speed and colour on every
        // frame, so only t moves it, provided the draw order stays unchanged.
        Random rng = new Random(5);
        for (int i = 0; i < 420; i++) {
            float ang = rng.nextFloat() * 6.283f;
            float rad = 200 + rng.nextFloat() * 5_000;
            // The offset (start + t * speed) % 30000 grows with t and wraps, so each streak
            // travels from 30000 ahead of the camera toward it and then jumps back. For example,
            // start 10000 with speed 400 at t = 25 gives an offset of 20000, so z = camZ + 10000.
            float z = s.camPos.z + 30_000 - (rng.nextFloat() * 30_000 + t * (300 + rng.nextFloat() * 300)) % 30_000;
            float x = (float) Math.cos(ang) * rad, y = (float) Math.sin(ang) * rad;
            Fx.streak(x, y, z, 0, 0, -600 - rng.nextFloat() * 900, 30 + rng.nextFloat() * 60,
                    Fx.argb(0.7f, rng.nextBoolean() ? 0xFFC060 : 0xFF7A30));
        }
        Fx.end();
    }

    private static void surface(Fx.Scene s, float u, float t) {
        Fx.beginSolid(s, false, false);
        Fx.sphere(SUN_C.x, SUN_C.y, SUN_C.z, SUN_R, 64, 128, (nx, ny, nz) -> surfaceColor(nx, ny, nz, t));
        Fx.end();
        // glow around the sun's disc
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(SUN_C.x, SUN_C.y, SUN_C.z, SUN_R * 2.6f, 0, Fx.argb(0.4f, 0xFF9A3A));
        Fx.end();
        prominences(s, t, 9, -7_000, 7_000, 1f);
    }

    /** Arcs of fire lifted off the surface, scattered along the flight path. */
    private static void prominences(Fx.Scene s, float t, int count, float z0, float z1, float scale) {
        Fx.beginAdditive(s, FxTextures.BEAM);
        // The fixed seed keeps the arc layout the same from frame to frame, so only breathe and
        // the ribbon's t term animate.
        Random rng = new Random(9);
        final int n = 24;
        // The buffers are shared by every arc and fully refilled before each ribbon call.
        float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
        int[] cs = new int[n];
        for (int p = 0; p < count; p++) {
            float zc = z0 + rng.nextFloat() * (z1 - z0);
            float xc = (rng.nextFloat() - 0.5f) * 6_000;
            float span = (800 + rng.nextFloat() * 1_600) * scale;
            float h = (900 + rng.nextFloat() * 2_600) * scale;
            float rot = rng.nextFloat() * 3.14f;
            // The height factor swings between 0.6 and 1.0, and each arc is phase-shifted by its
            // index p.
            float breathe = 0.8f + 0.2f * (float) Math.sin(t * 0.03f + p);
            for (int i = 0; i < n; i++) {
                // q runs 0 to 1 over 24 points, and sin(q * π) is 0 at the ends and 1 in the
                // middle. So the feet sit on y = 0, width goes from 160 to 280 times scale at the
                // top, and colour goes from yellow at the feet to red at the peak.
                float q = (float) i / (n - 1);
                float along = (q - 0.5f) * span;
                xs[i] = xc + (float) Math.cos(rot) * along;
                zs[i] = zc + (float) Math.sin(rot) * along;
                ys[i] = (float) Math.sin(q * Math.PI) * h * breathe;
                ws[i] = (160 + 120 * (float) Math.sin(q * Math.PI)) * scale;
                cs[i] = Fx.argb(0.7f, Fx.lerpColor(0xFFFFE070, 0xFFFF3A0A, (float) Math.sin(q * Math.PI)));
            }
            Fx.ribbon(xs, ys, zs, ws, cs, n, 0.15f, -t * 0.02f);
        }
        Fx.end();
    }

    private static void loop(Fx.Scene s, float u, float t) {
        Fx.beginSolid(s, false, false);
        Fx.sphere(SUN_C.x, SUN_C.y, SUN_C.z, SUN_R, 64, 128, (nx, ny, nz) -> surfaceColor(nx, ny, nz, t));
        Fx.end();
        // a single great arc of magnetic field rising off the surface
        Fx.beginAdditive(s, FxTextures.BEAM);
        final int n = 40;
        float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
        int[] cs = new int[n];
        // cos(a) runs from span to -span while sin(a) rises to height, so the arc spans x from
        // -3200 to 3200 and peaks at y = 4400.
        float span = 3_200f, height = 4_400f;
        for (int strand = 0; strand < 5; strand++) {
            for (int i = 0; i < n; i++) {
                float q = (float) i / (n - 1);
                float a = (float) (q * Math.PI);
                // The strand offsets run -280 to 280 in x and -240 to 240 in z, centred on strand
                // 2.
                xs[i] = (float) Math.cos(a) * span + (strand - 2) * 140;
                ys[i] = (float) Math.sin(a) * height;
                zs[i] = (strand - 2) * 120;
                ws[i] = 420;
                // |q - 0.5| * 2 is 0 at the apex and 1 at the feet, so the arc is pale at the top
                // and orange where it meets the surface.
                cs[i] = Fx.argb(0.55f, Fx.lerpColor(0xFFFFF0A0, 0xFFFF5A14, Math.abs(q - 0.5f) * 2));
            }
            Fx.ribbon(xs, ys, zs, ws, cs, n, 0.08f, -t * 0.05f);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        for (int i = 0; i < 30; i++) {
            // Thirty beads spaced 1/30 apart move with t and wrap at 1, sliding along the arc from
            // the +span foot to the -span foot. One full pass takes about 167 units of t.
            float q = (t * 0.006f + i / 30f) % 1f;
            float a = (float) (q * Math.PI);
            Fx.billboard((float) Math.cos(a) * span, (float) Math.sin(a) * height, 0, 380, 0,
                    Fx.argb(0.9f, 0xFFF4C0));
        }
        Fx.end();
        // Six smaller arcs at 0.7 scale surround the loop, scattered over z from -6000 to 6000.
        prominences(s, t, 6, -6_000, 6_000, 0.7f);
    }
}
