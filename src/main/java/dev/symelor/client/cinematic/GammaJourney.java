/*
 * Builds the two-scene cinematic for the gamma-burst weapon. scenes() pairs each render method
 * with a camera function of scene progress u; that function returns an eye point and a point to
 * look at. hypergiant draws a gently pulsing star inside expanding shells and an ejecta halo.
 * collapse shrinks the same star while raising its heat, then draws bipolar jets along AXIS, a
 * shock ring and a bloom once burst turns positive. Both scenes draw the body through star(), and
 * every Fx.begin call is paired with Fx.end before the next batch opens.
 */
package dev.symelor.client.cinematic;

import dev.symelor.client.cinematic.journey.JourneyScene;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.SpaceScene;

import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/** Gamma Burst: hypernova progenitor → whole-star collapse into the jets. */
@Environment(EnvType.CLIENT)
final class GammaJourney {

    /** Tilted stellar rotation axis; the jets fire along it in both directions. */
    private static final Vector3f AXIS = JourneyScene.v(0.2f, 1f, 0.1f).normalize();

    private GammaJourney() {
    }

    static List<JourneyScene> scenes() {
        return List.of(
                JourneyScene.of("hypergiant", true, u -> {
                    // The angle grows to 0.9 rad over the scene, so the camera sweeps about 52
                    // degrees around the origin at radius 16000 and height 2500, always looking at
                    // the star's centre.
                    double a = u * 0.9;
                    return new Vector3f[]{JourneyScene.v((float) Math.cos(a) * 16000, 2500f, (float) Math.sin(a) * 16000), JourneyScene.v(0, 0, 0)};
                }, GammaJourney::hypergiant),
                JourneyScene.of("collapse", false, u -> new Vector3f[]{
                        JourneyScene.v(14000f, -3000f + 2000f * u, -9000f),
                        JourneyScene.v(0, 2000f * u, 0)}, GammaJourney::collapse));
    }

    /** A hot star whose surface shifts toward white as {@code heat} → 1. */
    private static void star(Fx.Scene s, float r, float t, float heat) {
        Fx.beginSolid(s, false, false);
        Fx.sphere(0, 0, 0, r, 32, 64, (nx, ny, nz) -> {
            // The product of three sines lies in [-1, 1], so g stays in [0, 1]; the t terms make
            // the mottling drift over time.
            float g = (float) (0.5 + 0.5 * Math.sin(nx * 7 + t * 0.02f) * Math.sin(ny * 9 - t * 0.017f)
                    * Math.sin(nz * 6 + 1.0f));
            int col = Fx.lerpColor(-30160, -7726584, g);          // violent orange mottling
            // With heat 0 the mottled colour is kept as is; with heat 1 the whole surface becomes
            // the single constant colour.
            return Fx.lerpColor(col, -1840, heat);                 // core shifts toward burning white
        });
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        // The inner glow switches tint once heat passes 0.5, which in collapse happens partway
        // through the fall.
        Fx.billboard(0, 0, 0, r * 3.0f, 0, Fx.argb(0.5f, heat > 0.5f ? 0xE8FFB0 : 0xFF7A30));
        Fx.billboard(0, 0, 0, r * 6.0f, 0, Fx.argb(0.2f, 0xFF4A10));
        Fx.end();
    }

    private static void hypergiant(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0);
        // The radius swings 3% either way around 5000, between 4850 and 5150.
        float R = 5000.0f * (1.0f + 0.03f * (float) Math.sin(t * 0.05f));   // breathing, not collapsing
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int k = 0; k < 4; k++) {                              // expanding shells
            // q is each shell's phase in [0, 1), and the four shells are a quarter apart. A shell
            // grows from 1.1R to 2.7R while its alpha falls from 0.35 to 0, then wraps back to the
            // smallest radius.
            float q = (t * 0.002f + k / 4f) % 1.0f;
            // The camera position normalised is the direction from the origin to the camera, so
            // each ring is laid flat towards the viewer.
            Vector3f toCam = new Vector3f(s.camPos).normalize();
            Fx.ring(0, 0, 0, toCam, R * (1.1f + q * 1.6f), R * 0.15f, 128,
                    Fx.argb(0.35f * (1 - q), 0xFF6A30), Fx.argb(0.0f, 0xFFB060), 0);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.CLOUD);                     // ejecta halo
        // The fixed seed gives the same directions and offsets every frame, so the halo does not
        // flicker; only the t term moves the puffs.
        Random r = new Random(3);
        for (int i = 0; i < 260; i++) {
            Vector3f d = JourneyScene.v((float) r.nextGaussian(), (float) r.nextGaussian(), (float) r.nextGaussian()).normalize();
            // The wrapped fraction drives each puff outward from 1.2R to 3.0R, then sends it back
            // to the inner edge.
            float rr = R * (1.2f + ((r.nextFloat() + t * 0.001f) % 1.0f) * 1.8f);
            Fx.billboard(d.x * rr, d.y * rr, d.z * rr, R * 0.5f, i, Fx.argb(0.08f, i % 3 == 0 ? 0xFFC070 : 0xFF5A20));
        }
        Fx.end();
        star(s, R, t, 0.0f);
    }

    /** Whole-star collapse: shrink to white, then the bipolar GRB jets blast down both poles. */
    private static void collapse(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0);
        // u * 1.6 reaches 1 at u = 0.625, so the fall is eased over the first 5/8 and then holds
        // at its final value.
        float fall = Fx.smooth(Math.min(1.0f, u * 1.6f));          // core collapses over the first 5/8 of the scene
        // At full fall the radius is 5000 * 0.08 = 400.
        float R = 5000.0f * (1.0f - 0.92f * fall);
        star(s, R, t, fall);
        Fx.beginAdditive(s, FxTextures.BEAM);
        Random r = new Random(11);
        for (int i = 0; i < 200; i++) {                            // stellar material falling inward
            Vector3f d = JourneyScene.v((float) r.nextGaussian(), (float) r.nextGaussian(), (float) r.nextGaussian()).normalize();
            // Start radii lie between 5500 and 8500 and shrink with the fall; at fall 1 they are
            // 30% of that, 1650 to 2550.
            float r0 = 5000f * (1.1f + r.nextFloat() * 0.6f) * (1f - fall * 0.7f);
            // Each streak points inward and ends at 75% of its start radius.
            float r1 = r0 * 0.75f;
            Fx.beam(d.x * r0, d.y * r0, d.z * r0, d.x * r1, d.y * r1, d.z * r1, 60, 30,
                    Fx.argb(0.5f * (1 - fall * 0.5f), 0xFFB060), Fx.argb(0.8f, 0xFFF0C0), 1f, 0f);
        }
        // The jets, shock ring and bloom are drawn only while burst is positive. Jet length scales
        // with burst and is 200000 units when burst is 1.
        float burst = Fx.range(u, 0.60f, 0.70f);
        if (burst > 0) {                                            // bipolar ultra-relativistic jets
            Vector3f j = new Vector3f(AXIS).mul(200000.0f * burst);
            // sgn takes -1 and then 1, so the same pair of beams is mirrored down both poles.
            for (int sgn = -1; sgn <= 1; sgn += 2) {
                Fx.beam(0, 0, 0, j.x * sgn, j.y * sgn, j.z * sgn, 120, 300, Fx.argb(1f, 0xFFFFFF),
                        Fx.argb(0.4f, 0x90FF40), 30, -t * 0.4f);   // white-hot core
                Fx.beam(0, 0, 0, j.x * sgn, j.y * sgn, j.z * sgn, 900, 3000, Fx.argb(0.3f, 0xF0FFB0),
                        Fx.argb(0.0f, 0x30A020), 30, -t * 0.2f);   // broad outer sheath
            }
            // a shock ring expanding from the core, facing the camera
            Vector3f toCam = new Vector3f(s.camPos).normalize();
            float q = Fx.range(u, 0.60f, 1.0f);
            // The ring grows from radius 3000 to 33000 while its alpha falls from 1 to 0 as q goes
            // from 0 to 1.
            Fx.ring(0, 0, 0, toCam, 3000f + 30000f * q, 900f, 160, Fx.argb(1f - q, 0xF0FFB0), Fx.argb(0.0f, 0x90FF40), 0);
        }
        Fx.end();
        if (burst > 0) {                                            // afterglow bloom at the core
            // The bloom needs the FLARE texture, so it gets its own batch after the BEAM batch is
            // closed.
            Fx.beginAdditive(s, FxTextures.FLARE);
            // Alpha starts at 0.8 and drops to 0.32 as the second range value reaches 1, while the
            // flare slowly rotates with t.
            Fx.billboard(0, 0, 0, 40000f * burst, t * 0.002f, Fx.argb(0.8f * (1 - Fx.range(u, 0.7f, 1f) * 0.6f), 0xF0FFD0));
            Fx.end();
        }
    }
}
