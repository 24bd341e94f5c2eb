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
 * The fall inward, the shared BLACK_HOLE stop, then the aftermath.
 */
@Environment(EnvType.CLIENT)
final class SingularityJourney {

    private SingularityJourney() {}

    static List<JourneyScene> scenes() {
        return List.of(
                JourneyScene.of("spaghettification", true,
                        u -> new Vector3f[]{JourneyScene.v(0, 0, -8000 + 5000 * Fx.smooth(u)), JourneyScene.v(0, 0, 0)},
                        SingularityJourney::stretch),
                Journeys.stop(Voyage.Stage.BLACK_HOLE),
                JourneyScene.of("silence", false,
                        u -> new Vector3f[]{JourneyScene.v(0, 300, -6000 + 1500 * u), JourneyScene.v(0, 0, 0)},
                        SingularityJourney::silence));
    }

    /** The fall: stars stretch into streaks aimed at the centre, around a growing black disc and a
     *  bright ring facing the camera. */
    private static void stretch(Fx.Scene s, float u, float t) {
        Random r = new Random(4);
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < 1500; i++) {
            // The +0.6 bias on z places most stars on the far side of the centre from the camera,
            // which starts at z = −8000.
            Vector3f d = JourneyScene.v((float) r.nextGaussian(), (float) r.nextGaussian(),
                    (float) r.nextGaussian() * 0.4f + 0.6f).normalize();
            float dist = 2_000 + r.nextFloat() * 14_000;
            Vector3f p = new Vector3f(d).mul(dist).add(0, 0, -2000);
            // The streak length grows from 10% to 70% of the star's distance as u goes 0→1.
            Vector3f toCenter = new Vector3f(p).negate().normalize().mul(dist * (0.1f + 0.6f * u));
            // Colour shifts from pale to red as the fall progresses.
            int col = Fx.lerpColor(0xFFF0F4FF, 0xFFFF5030, Math.min(1f, u * 1.3f + r.nextFloat() * 0.2f));
            Fx.streak(p.x, p.y, p.z, toCenter.x, toCenter.y, toCenter.z,
                    10 + r.nextFloat() * 24, Fx.argb(0.75f, col));
        }
        Fx.end();

        // Alpha blending is used because black adds nothing under additive blending.
        Fx.beginAlpha(s, FxTextures.GLOW); // the growing black disc
        Fx.billboard(0, 0, 0, 1200 + 4500f * u, 0, Fx.argb(1f, 0x000000));
        Fx.end();

        // A bright ring around the centre, turned toward the camera.
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Both camera paths stay at least 3000 from the origin, so this normalize never sees a
        // zero vector.
        Vector3f toCam = new Vector3f(s.camPos).normalize();
        Fx.ring(0, 0, 0, toCam, 600 + 2200f * u, 80 + 120f * u, 128,
                Fx.argb(0.9f, 0xFFF3D0), Fx.argb(0.5f, 0xFFC24A), t * 0.01f);
        Fx.end();
    }

    /** Afterwards: faint distant stars, a slowly pulsing ring, and a few lights spiralling into the
     *  black sphere. */
    private static void silence(Fx.Scene s, float u, float t) {
        Random r = new Random(2);
        Fx.beginAdditive(s, FxTextures.STAR);
        for (int i = 0; i < 160; i++) {
            Vector3f d = JourneyScene.v((float) r.nextGaussian(), (float) r.nextGaussian(), (float) r.nextGaussian())
                    .normalize().mul(60000);
            // Stars are placed relative to the camera at 60000, so they show no parallax as it
            // moves.
            Fx.billboard(s.camPos.x + d.x, s.camPos.y + d.y, s.camPos.z + d.z, 140, 0,
                    Fx.argb(0.25f, 0xC8B8A0));
        }
        Fx.end();

        Vector3f toCam = new Vector3f(s.camPos).normalize();
        // The pulse ranges from 0.2 to 1.0.
        float pulse = 0.6f + 0.4f * (float) Math.sin(t * 0.04f);
        Fx.beginAdditive(s, FxTextures.BEAM);
        Fx.ring(0, 0, 0, toCam, 1500, 50, 160, Fx.argb(0.5f * pulse, 0xFFF3D0), Fx.argb(0.3f * pulse, 0xB06A10), 0);
        Fx.end();

        Fx.beginAdditive(s, FxTextures.GLOW);
        // Lights spiralling inward, fading as they fall.
        for (int i = 0; i < 24; i++) {
            // Each light is offset by 1/24 of the cycle. A full fall takes 1/0.003 ≈ 333 time
            // units, after which the light wraps back out.
            float q = ((t * 0.003f) + i / 24f) % 1f; // q: 0 at the outer edge -> 1 at the inner edge
            double a = i * 2.4 + q * 6;
            // The radius shrinks from 6500 to 1500, just outside the 1400 sphere, where alpha
            // reaches 0.
            float rad = 5000 * (1 - q) + 1500;
            // The orbit is flattened: y is scaled by 0.3 and z by 0.2.
            Fx.billboard((float) Math.cos(a) * rad, (float) Math.sin(a) * rad * 0.3f, (float) Math.sin(a) * rad * 0.2f,
                    120, 0, Fx.argb(0.5f * (1 - q), 0xFFE0A0));
        }
        Fx.end();
        Fx.beginSolid(s, false, false);
        Fx.sphere(0, 0, 0, 1400, 24, 48, (x, y, z) -> 0xFF000000);
        Fx.end();
    }
}
