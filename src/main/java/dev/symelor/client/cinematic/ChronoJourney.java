/*
 * Builds two voyage scenes, each pairing an id, a flag, a function of progress u that returns two
 * points, and a render callback. scenes() returns them in a fixed order. Each render callback
 * reseeds its own Random with a fixed seed on every call, so gears, crystals and beams land in the
 * same places each frame, and only the time-driven rotation and the clock hand move. Solid
 * geometry is drawn between Fx.beginSolid and Fx.end, and the glow and beams are drawn in additive
 * passes afterwards.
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

/** The clockwork hyperspace corridor and frozen time, as pure vector scenes. */
@Environment(EnvType.CLIENT)
final class ChronoJourney {
    private ChronoJourney() {}

    /**
     * In the clockwork entry, the second point is always 3000 further along z than the first. At
     * u=0 they sit at z=-8000 and z=-5000, and at u=1 at 6000 and 9000, while the first point also
     * weaves up to 600 in x and 300 in y. In the frozen entry, the first point slides from
     * (-2500,300,-2500) to (500,300,0) and the second stays at the origin.
     */
    static List<JourneyScene> scenes() {
        return List.of(
            // The clockwork hyperspace corridor: gears turning in a tunnel
            JourneyScene.of("clockwork", true,
                u -> new Vector3f[] { JourneyScene.v((float) Math.sin(u * 2f) * 600f, (float) Math.cos(u * 3f) * 300f, -8000f + 14000f * u), JourneyScene.v(0f, 0f, -5000f + 14000f * u) },
                ChronoJourney::clockwork),
            // Frozen time: objects suspended, frozen light
            JourneyScene.of("frozen_time", false,
                u -> new Vector3f[] { JourneyScene.v(-2500f + 3000f * u, 300f, -2500f + 2500f * u), JourneyScene.v(0f, 0f, 0f) },
                ChronoJourney::frozen));
    }

    /**
     * Draws a wheel centred at c in the plane spanned by the Fx.basis vectors of n. The angle rot
     * is added to every tooth and spoke angle, so changing it turns the whole wheel.
     */
    private static void gear(Vector3f c, Vector3f n, float r, float rot, int col, int light) {
        Vector3f a = new Vector3f(), b = new Vector3f();
        Fx.basis(n, a, b);
        // Tooth count grows with radius but is never below 12: r=400 gives 10, raised to 12, and
        // r=1100 gives 27.
        int teeth = Math.max(12, (int) (r / 40f));
        for (int i = 0; i < teeth; i++) {
            double ang = rot + i * Math.PI * 2 / teeth;
            Vector3f out = new Vector3f(a).mul((float) Math.cos(ang)).add(new Vector3f(b).mul((float) Math.sin(ang)));
            // side is perpendicular to both the radial direction and n, and it serves as the third
            // box axis.
            Vector3f side = new Vector3f(out).cross(n).normalize();
            // Each tooth is two boxes: a short tip at radius r and a longer root at 0.9r.
            Fx.box(new Vector3f(c).add(new Vector3f(out).mul(r)), out, side, n, r * 0.06f, r * 0.05f, r * 0.04f, light, col);
            Fx.box(new Vector3f(c).add(new Vector3f(out).mul(r * 0.9f)), out, side, n, r * 0.05f, r * 0.12f, r * 0.035f, col, Fx.shade(col, 0.7f));
        }
        // Five spokes reach out to 0.45r, and a hub box sits at the centre.
        for (int k = 0; k < 5; k++) {
            double ang = rot + k * Math.PI * 2 / 5;
            Vector3f out = new Vector3f(a).mul((float) Math.cos(ang)).add(new Vector3f(b).mul((float) Math.sin(ang)));
            Fx.box(new Vector3f(c).add(new Vector3f(out).mul(r * 0.45f)), out, new Vector3f(out).cross(n).normalize(), n, r * 0.42f, r * 0.04f, r * 0.03f, col, Fx.shade(col, 0.7f));
        }
        Fx.box(c, a, b, n, r * 0.12f, r * 0.12f, r * 0.08f, light, col);
    }

    private static void clockwork(Fx.Scene scene, float u, float time) {
        SpaceScene.renderSky(scene, time, 0f);
        // The gear loop and the glow loop share this generator, so any extra draw in the gear loop
        // also shifts every glow sprite.
        Random rng = new Random(1212L);
        // The angle advances in steps of one per 10 time units, eased within each step. For
        // example, time=25 gives 2 plus Fx.smooth(0.5), so the gears move in bursts rather than
        // spinning steadily.
        float tick = (float) (Math.floor(time / 10f) + Fx.smooth((time % 10f) / 10f));
        Fx.beginSolid(scene, false, false);
        for (int i = 0; i < 26; i++) {
            // 26 gears are spaced 800 apart, from z=-9000 to z=11000.
            float z = -9000 + i * 800;
            double side = rng.nextDouble() * Math.PI * 2;
            float rr = 400f + rng.nextFloat() * 700f;
            // The centre sits rr+500 from the z axis and the wheel radius is rr, so the wheel's
            // rim stays about 500 from the axis whichever normal is chosen.
            Vector3f c = JourneyScene.v((float) Math.cos(side) * (rr + 500f), (float) Math.sin(side) * (rr + 500f), z);
            Vector3f n = rng.nextBoolean() ? JourneyScene.v(0f, 0f, 1f) : JourneyScene.v((float) Math.cos(side), (float) Math.sin(side), 0f);
            int col = i % 3 == 0 ? 0xFF8A5A2A : 0xFFD8A040;
            // Even-indexed gears turn one way and odd-indexed gears the other.
            gear(c, n, rr, tick * 0.1f * (i % 2 == 0 ? 1 : -1), col, 0xFFFFE090);
        }
        Fx.end();
        Fx.beginAdditive(scene, FxTextures.GLOW);
        for (int i = 0; i < 200; i++) {
            // 200 glow sprites have a Gaussian spread of 1500 in x and y, z spread uniformly over
            // -9000 to 12000, and two alternating tints.
            Fx.billboard((float) rng.nextGaussian() * 1500, (float) rng.nextGaussian() * 1500, -9000 + rng.nextFloat() * 21000, 20 + rng.nextFloat() * 50, 0,
                Fx.argb(0.7f, i % 2 == 0 ? 0xFFE6A0 : 0x30C0FF));
        }
        Fx.end();
    }

    private static void frozen(Fx.Scene scene, float u, float time) {
        SpaceScene.renderSky(scene, time, 0f);
        Random rng = new Random(77L);
        // objects suspended in a frozen temporal flow
        Fx.beginSolid(scene, false, false);
        for (int i = 0; i < 260; i++) {
            // Normalising a 3D Gaussian sample gives a direction spread evenly over the sphere.
            Vector3f d = JourneyScene.v((float) rng.nextGaussian(), (float) rng.nextGaussian(), (float) rng.nextGaussian()).normalize();
            float rr = 300f + rng.nextFloat() * 2600f;
            Vector3f p = new Vector3f(d).mul(rr);
            float size = 10f + rng.nextFloat() * 60f;
            // Each crystal sits 300 to 2900 from the origin, pointing outward along its own
            // direction.
            Fx.crystal(p.x, p.y, p.z, d, size, size * 0.5f, i, 0xFFFFE6A0, 0xFF6A4A2A);
        }
        Fx.end();
        // frozen light: still beams and time-rings
        Fx.beginAdditive(scene, FxTextures.BEAM);
        for (int i = 0; i < 90; i++) {
            Vector3f d = JourneyScene.v((float) rng.nextGaussian(), (float) rng.nextGaussian(), (float) rng.nextGaussian()).normalize();
            Vector3f p0 = new Vector3f(d).mul(200f), p1 = new Vector3f(d).mul(1800f + rng.nextFloat() * 2000f);
            // Each beam runs outward from radius 200 to between 1800 and 3800, and its alpha falls
            // from 0.8 to zero at the far end.
            Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 20f, 4f, Fx.argb(0.8f, 0xFFF4D0), Fx.argb(0f, 0xFFB030), 1f, 0f);
        }
        // Rings and the hand are built around the direction from the origin toward the camera, so
        // they face the viewer.
        Vector3f toCam = new Vector3f(scene.camPos).normalize();
        for (int k = 0; k < 3; k++) {
            Fx.ring(0, 0, 0, toCam, 1200 + k * 900, 40f, 160, Fx.argb(0.5f, 0xFFE6A0), Fx.argb(0.2f, 0x30C0FF), 0f);
        }
        // a slow-motion clock hand
        double hand = time * 0.002f;
        Vector3f a = new Vector3f(), b = new Vector3f();
        Fx.basis(toCam, a, b);
        // The hand has length 3200, and its angle is time*0.002 radians, so time=1000 points it 2
        // radians from a.
        Vector3f tip = new Vector3f(a).mul((float) Math.cos(hand) * 3200f).add(new Vector3f(b).mul((float) Math.sin(hand) * 3200f));
        Fx.beam(0, 0, 0, tip.x, tip.y, tip.z, 50f, 20f, Fx.argb(1f, 0xFFFFFF), Fx.argb(0.8f, 0x30C0FF), 1f, 0f);
        Fx.end();
        Fx.beginAdditive(scene, FxTextures.GLOW);
        // The two glow layers at the origin are a bright one of size 1600 and a faint one of size
        // 5000.
        Fx.billboard(0, 0, 0, 1600f, 0f, Fx.argb(0.8f, 0xFFF0C0));
        Fx.billboard(0, 0, 0, 5000f, 0f, Fx.argb(0.25f, 0xFFB030));
        Fx.end();
    }
}
