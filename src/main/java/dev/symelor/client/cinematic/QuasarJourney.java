/*
 * Builds the quasar journey: the cosmic-web stop from Journeys.stop, an orbiting wide shot of the
 * host galaxy, and a ride along the jet. Both draw methods share the JET direction, so the jets in
 * the wide shot and the beams and plasma knots in the ride line up with the jet_ride camera path.
 * Drawing goes through Fx in begin and end batches, one per texture.
 */
package dev.symelor.client.cinematic;

import dev.symelor.client.cinematic.journey.JourneyScene;
import dev.symelor.client.render.Bodies;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;

import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/** A quasar in its host galaxy, seen from afar, and then a ride alongside its jet. */
@Environment(EnvType.CLIENT)
final class QuasarJourney {

    private QuasarJourney() {}

    private static final Bodies.Galaxy HOST = new Bodies.Galaxy(4242, 3000, 0x8AB0FF, 0xFFF0D8, 2);
    /**
     * Normalised so that JET.mul(y) is a point y units along the jet.
     */
    private static final Vector3f JET = JourneyScene.v(0.15f, 1f, 0.1f).normalize();

    static List<JourneyScene> scenes() {
        return List.of(
                Journeys.stop(Voyage.Stage.COSMIC_WEB),
                JourneyScene.of("quasar", true, u -> {
                    // Swings 1.2 rad around the galaxy at height 18000 while the distance shrinks
                    // from 90000 by up to 30000, eased by Fx.smooth.
                    double a = -0.5 + u * 1.2;
                    float d = 90000 - 30000 * Fx.smooth(u);
                    return new Vector3f[]{
                            JourneyScene.v((float) Math.cos(a) * d, 18000, (float) Math.sin(a) * d),
                            JourneyScene.v(0, 4000, 0)};
                }, QuasarJourney::quasar),
                JourneyScene.of("jet_ride", true, u -> {
                    // The eye climbs from 8000 to 68000 along the jet at u = 1, held 900 units off
                    // it in x, and the second point sits 6000 further up the jet.
                    float y = 8000 + u * 60000;
                    Vector3f eye = new Vector3f(JET).mul(y).add(900, 0, 0);
                    return new Vector3f[]{eye, new Vector3f(JET).mul(y + 6000)};
                }, QuasarJourney::jetRide));
    }

    /** The host galaxy, the twin jets leaving the core, and the glare of the core itself. */
    private static void quasar(Fx.Scene s, float u, float t) {
        HOST.render(s, JourneyScene.v(0, 0, 0), 40000, JourneyScene.v(0f, 1f, 0.15f).normalize(), t * 0.0005f, 1f);

        Fx.beginAdditive(s, FxTextures.BEAM);
        Vector3f j = new Vector3f(JET).mul(260000);
        for (int layer = 0; layer < 3; layer++) {
            float w = 1200 + layer * 2600;
            // Three layers of widths 1200, 3800 and 6400 with alphas 1, 0.35 and 0.175; the
            // conditional keeps layer 0 out of the division.
            float a = (layer == 0) ? 1f : 0.35f / layer;
            int col = (layer == 0) ? 0xFFFFFF : 0x6AA8FF;
            Fx.beam(0, 0, 0, j.x, j.y, j.z, w, w * 3, Fx.argb(a, col), Fx.argb(0, 0x3A4CFF), 20, -t * 0.06f);
            Fx.beam(0, 0, 0, -j.x, -j.y, -j.z, w, w * 3, Fx.argb(a, col), Fx.argb(0, 0x3A4CFF), 20, -t * 0.06f);
        }
        Fx.end();

        // The core's glow: a wide halo and a bright centre.
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(0, 0, 0, 30000, 0, Fx.argb(0.5f, 0xC8E8FF));
        Fx.billboard(0, 0, 0, 9000, 0, Fx.argb(1f, 0xFFFFFF));
        Fx.end();

        Fx.beginAdditive(s, FxTextures.FLARE);
        Fx.billboard(0, 0, 0, 70000, t * 0.002f, Fx.argb(0.6f, 0xE0F4FF));
        Fx.end();
    }

    /** Flying alongside the jet: two layered beams and knots of plasma streaming past the camera. */
    private static void jetRide(Fx.Scene s, float u, float t) {
        Vector3f a = new Vector3f(), b = new Vector3f();
        Fx.basis(JET, a, b);
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Beams run from 20000 behind the origin to 400000 along JET, well past the camera's
        // highest point of 68000.
        Vector3f base = new Vector3f(JET).mul(-20000);
        Vector3f end = new Vector3f(JET).mul(400000);
        Fx.beam(base.x, base.y, base.z, end.x, end.y, end.z, 5000, 5000, Fx.argb(0.25f, 0x5A8CFF), Fx.argb(0.25f, 0x5A8CFF), 40, -t * 0.2f);
        Fx.beam(base.x, base.y, base.z, end.x, end.y, end.z, 1400, 1400, Fx.argb(0.5f, 0xC8F0FF), Fx.argb(0.5f, 0xC8F0FF), 60, -t * 0.4f);
        Fx.end();

        Fx.beginAdditive(s, FxTextures.GLOW);
        // Fixed seed gives each knot a constant offset, angle, radius and size; only t moves it
        // along the jet.
        Random r = new Random(8);
        for (int i = 0; i < 80; i++) {
            // Knots wrap within a 90000-unit window starting 20000 below the camera's distance
            // from the origin, which follows its distance along the jet since the eye sits only
            // 900 off the axis; a knot at 45000 reaches 90000 after t = 50 and wraps to the
            // window's start.
            float along = (r.nextFloat() * 90000 + t * 900) % 90000 + s.camPos.length() - 20000;
            double ang = r.nextDouble() * Math.PI * 2;
            float rad = r.nextFloat() * 2400;
            Vector3f p = new Vector3f(JET).mul(along)
                    .add(new Vector3f(a).mul((float) Math.cos(ang) * rad))
                    .add(new Vector3f(b).mul((float) Math.sin(ang) * rad));
            Fx.billboard(p.x, p.y, p.z, 500 + r.nextFloat() * 900, 0,
                    Fx.argb(0.85f, (i % 4 == 0) ? 0xFFFFFF : 0x9AD0FF));
        }
        Fx.end();
    }
}
