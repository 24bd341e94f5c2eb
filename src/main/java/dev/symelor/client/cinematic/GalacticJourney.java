/*
 * Builds the galaxy leg of the journey: two rendered scenes with their camera paths, then a stop
 * at the galaxy-edge stage. The arm scene scatters clouds, a dust lane and stars along one curved
 * band whose radius shrinks as its angle grows, all from one reseeded Random, so the layout is
 * identical every frame. The core scene draws a flattened star bulge, banded rings and twin jets
 * around a shared tilted axis, then a black sphere inside a camera-facing photon ring.
 */
package dev.symelor.client.cinematic;

import dev.symelor.client.cinematic.journey.JourneyScene;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;

import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * Galactic scenes: a flight along a spiral arm, an orbit around the bright core with its black hole and jets, then a stop at the galaxy's edge.
 */
@Environment(EnvType.CLIENT)
final class GalacticJourney {
    private GalacticJourney() {}

    static List<JourneyScene> scenes() {
        return List.of(
                JourneyScene.of("galactic_arm", true,
                        u -> { // the camera sweeps along the arm while drifting inward
                               // The camera sweeps from angle 1.6 to 2.3 while its radius drops
                               // from 30000 to 24000; the second point leads it by 0.25 rad and
                               // lies 1500 further in.
                               double a = 1.6 + u * 0.7;
                               float r = 30000 - u * 6000;
                               return new Vector3f[] {
                                       JourneyScene.v((float) Math.cos(a) * r, 600, (float) Math.sin(a) * r),
                                       JourneyScene.v((float) Math.cos(a + 0.25) * (r - 1500), 0,
                                               (float) Math.sin(a + 0.25) * (r - 1500)) }; },
                        GalacticJourney::arm),
                JourneyScene.of("galactic_core", true,
                        u -> { double a = u * 1.4;
                               // Distance eases from 14000 to 9000 through Fx.smooth while the
                               // height climbs from 2500 to 4000 and the camera circles 1.4 rad
                               // around the origin.
                               float d = 14000 - 5000 * Fx.smooth(u);
                               return new Vector3f[] {
                                       JourneyScene.v((float) Math.cos(a) * d, 2500 + 1500 * u, (float) Math.sin(a) * d),
                                       JourneyScene.v(0, 0, 0) }; },
                        GalacticJourney::core),
                Journeys.stop(Voyage.Stage.GALAXY_EDGE));
    }

    private static void arm(Fx.Scene s, float u, float t) {
        Random r = new Random(1234);
        Fx.beginAdditive(s, FxTextures.CLOUD);
        // stretched star clouds along the arm
        for (int i = 0; i < 900; i++) {
            // Angles span 1.2 to 2.8 rad, and the radius falls by 4000 per radian, so the band
            // center moves from 22000 at a = 1.2 to 15600 at a = 2.8, which curls the band into a
            // spiral arm.
            double a = 1.2 + r.nextDouble() * 1.6;
            float rad = (float) (22000 + r.nextGaussian() * 2400 + (a - 1.2) * -4000);
            float y = (float) r.nextGaussian() * 500;
            float x = (float) Math.cos(a) * rad, z = (float) Math.sin(a) * rad;
            // The i % 11 test comes first, so every eleventh cloud is pink even when i is also a
            // multiple of 3, e.g. i = 33.
            int c = (i % 11 == 0) ? 0xFF5AA8 : (i % 3 == 0) ? 0xFFE6B0 : 0x9AB4FF;
            Fx.billboard(x, y, z, 900 + r.nextFloat() * 2200, i, Fx.argb(i % 11 == 0 ? 0.25f : 0.12f, c));
        }
        Fx.end();
        // dark dust lane along the inner edge of the arm
        Fx.beginAlpha(s, FxTextures.SMOKE);
        for (int i = 0; i < 160; i++) {
            double a = 1.2 + r.nextDouble() * 1.6;
            // Centered 1500 inside the cloud band with a tighter spread of 700, which places the
            // lane along the arm's inner edge.
            float rad = (float) (20500 + r.nextGaussian() * 700 + (a - 1.2) * -4000);
            Fx.billboard((float) Math.cos(a) * rad, (float) r.nextGaussian() * 200, (float) Math.sin(a) * rad,
                    1600 + r.nextFloat() * 2000, i, Fx.argb(0.35f, 0x0A0608));
        }
        Fx.end();
        // the nearest stars as points
        Fx.beginAdditive(s, FxTextures.STAR);
        // These draws continue the same Random, so any change to the earlier loops relocates them.
        for (int i = 0; i < 1400; i++) {
            double a = 1.2 + r.nextDouble() * 1.6;
            float rad = (float) (22000 + r.nextGaussian() * 2600 + (a - 1.2) * -4000);
            Fx.billboard((float) Math.cos(a) * rad, (float) r.nextGaussian() * 600, (float) Math.sin(a) * rad,
                    60 + r.nextFloat() * 160, 0, Fx.argb(0.9f, r.nextFloat() < 0.2f ? 0xA8C8FF : 0xFFF0D8));
        }
        Fx.end();
    }

    private static void core(Fx.Scene s, float u, float t) {
        Random r = new Random(77);
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(0, 0, 0, 30000, 0, Fx.argb(0.35f, 0xFFD890));
        for (int i = 0; i < 1600; i++) {
            // Taking the absolute Gaussian and adding 1200 keeps every bulge star at least 1200
            // from the center, clear of the 480 black sphere; scaling y by 0.6 flattens the bulge.
            float rad = (float) Math.abs(r.nextGaussian()) * 5000;
            Vector3f d = JourneyScene.v((float) r.nextGaussian(), (float) r.nextGaussian() * 0.6f, (float) r.nextGaussian())
                    .normalize().mul(rad + 1200);
            Fx.billboard(d.x, d.y, d.z, 140 + r.nextFloat() * 200, 0,
                    Fx.argb(0.7f, r.nextFloat() < 0.15f ? 0xFFB070 : 0xFFF0C8));
        }
        Fx.end();
        // glowing rings round the core, then twin jets along its axis
        Vector3f n = JourneyScene.v(0.1f, 1f, 0.05f).normalize();
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int band = 0; band < 8; band++) {
            // band is copied because the lambda may only capture an effectively final variable.
            int b = band;
            // Radii step from 700 to 2520; alpha falls from 0.6 to about 0.13 outward, color
            // shifts from white toward violet, and dividing the spin by band + 1 makes the outer
            // bands turn slower.
            Fx.ringColored(0, 0, 0, n, 700 + band * 260, 240, 128,
                    k -> Fx.argb(0.6f * (1f - b / 9f) * (0.6f + 0.4f * (float) Math.sin(k * 40 + b)),
                            Fx.lerpColor(0xFFFFFFFF, 0xFF8A4DFF, b / 7f)), t * 0.02f / (band + 1));
        }
        // Both jets run 60000 along ±n, widening from 300 at the core to 2600 at the far end while
        // fading out.
        Vector3f jet = new Vector3f(n).mul(60000f);
        Fx.beam(0, 0, 0, jet.x, jet.y, jet.z, 300, 2600, Fx.argb(0.9f, 0xD8B8FF), Fx.argb(0, 0x5B2DFF), 12f, -t * 0.08f);
        Fx.beam(0, 0, 0, -jet.x, -jet.y, -jet.z, 300, 2600, Fx.argb(0.9f, 0xD8B8FF), Fx.argb(0, 0x5B2DFF), 12f, -t * 0.08f);
        // photon ring just outside the black sphere
        Vector3f toCam = new Vector3f(s.camPos).normalize();
        // Radius 560 with width 60 keeps the ring outside the 480 sphere drawn next, and it faces
        // the camera.
        Fx.ring(0, 0, 0, toCam, 560, 60, 128, Fx.argb(1f, 0xFFFFFF), Fx.argb(0.7f, 0xD8B8FF), 0);
        Fx.end();
        Fx.beginSolid(s, false, false);
        // An opaque black sphere drawn in its own solid pass after the additive ones.
        Fx.sphere(0, 0, 0, 480, 24, 48, (x, y, z) -> 0xFF000000);
        Fx.end();
    }
}
