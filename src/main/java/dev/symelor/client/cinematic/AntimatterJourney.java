/*
 * Supplies three cinematic scenes, each built from a name, a flag, a camera function and a draw
 * method. The camera function maps progress u to a from/to pair of vectors, and the draw method
 * receives the scene, u and a time value t. Every draw method opens a batch with Fx.beginSolid or
 * Fx.beginAdditive and closes it with Fx.end before opening the next. Layout comes from a
 * fixed-seed Random made anew on each call, so every frame rebuilds the same geometry and only t
 * animates it. RING is shared by the collider's camera and its tunnel, so the camera stays inside
 * the tunnel.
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

@Environment(EnvType.CLIENT)
final class AntimatterJourney {
    private static final float RING = 6000f;

    private AntimatterJourney() {}

    static List<JourneyScene> scenes() {
        return List.of(
                // The collider ring: the tunnel curving away, two counter-rotating beams chasing round it.
                JourneyScene.of("collider_ring", true, u -> {
                    // The angle grows 1.1 radians per unit of u, and the target sits 0.12 radians
                    // further round the ring, so the camera looks ahead along the curve; the eye
                    // at 60 and the target at 40 tilt the view slightly down.
                    double a = u * 1.1;
                    var from = JourneyScene.v((float) Math.cos(a) * RING, 60f, (float) Math.sin(a) * RING);
                    var to = JourneyScene.v((float) Math.cos(a + 0.12) * RING, 40f,
                            (float) Math.sin(a + 0.12) * RING);
                    return new Vector3f[]{from, to};
                }, AntimatterJourney::collider),
                // Annihilation: curling filaments of light bursting out of a pulsing core.
                JourneyScene.of("annihilation", true, u -> {
                    // The eye closes in along z by 1800 times Fx.smooth(u) while staying aimed at
                    // the origin, where the core and filaments are drawn.
                    var from = JourneyScene.v(0f, 300f, -3600f + 1800f * Fx.smooth(u));
                    var to = JourneyScene.v(0f, 0f, 0f);
                    return new Vector3f[]{from, to};
                }, AntimatterJourney::annihilation),
                // Quantum foam: rings of light appearing and fading everywhere, among blinking points.
                JourneyScene.of("quantum_foam", false, u -> {
                    // Both ends advance 3000 per unit of u, so the target always stays 4000 ahead
                    // of the eye along z while the eye sways sideways by up to 300.
                    var from = JourneyScene.v((float) Math.sin(u * 2.0f) * 300f, 0f, -2000f + 3000f * u);
                    var to = JourneyScene.v(0f, 0f, 2000f + 3000f * u);
                    return new Vector3f[]{from, to};
                }, AntimatterJourney::foam));
    }

    // -------------------------------------------------------------------------

    private static void collider(Fx.Scene s, float u, float t) {
        var up = JourneyScene.v(0f, 1f, 0f);
        // Tunnel segments round the ring: floor and roof slabs, then the two side walls.
        Fx.beginSolid(s, false, false);
        // Each of the 160 segments spans 2π/160 radians and gets its own frame from outward, up
        // and tangent, so the boxes follow the curve.
        for (int i = 0; i < 160; i++) {
            double a = i / 160.0 * Math.PI * 2;
            var centre = JourneyScene.v((float) Math.cos(a) * RING, 0f, (float) Math.sin(a) * RING);
            var tangent = JourneyScene.v(-(float) Math.sin(a), 0f, (float) Math.cos(a));
            var outward = JourneyScene.v((float) Math.cos(a), 0f, (float) Math.sin(a));
            int gray = (i % 4 == 0) ? 0xFF3A3F52 : 0xFF22252F;
            // floor and roof
            Fx.box(new Vector3f(centre).add(0, -110f, 0), outward, up, tangent, 160f, 14f, 26f, 0xFF4A5068, gray);
            Fx.box(new Vector3f(centre).add(0, 110f, 0), outward, up, tangent, 160f, 14f, 26f, 0xFF4A5068, gray);
            // side walls
            Fx.box(new Vector3f(centre).add(new Vector3f(outward).mul(150f)), outward, up, tangent,
                    14f, 110f, 26f, gray, gray);
            Fx.box(new Vector3f(centre).add(new Vector3f(outward).mul(-150f)), outward, up, tangent,
                    14f, 110f, 26f, gray, gray);
        }
        Fx.end();
        // Light: pulsing rings along the tunnel, then the two beams.
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Stepping by two puts a light ring on every second segment, 80 in all.
        for (int i = 0; i < 160; i += 2) {
            double a = i / 160.0 * Math.PI * 2;
            // The 0.4 phase shift per segment index makes the brightness wave travel along the
            // tunnel as t grows; chase stays within 0 to 1.
            float chase = 0.5f + 0.5f * (float) Math.sin(t * 0.5f - i * 0.4f);
            Fx.ring((float) Math.cos(a) * RING, 0f, (float) Math.sin(a) * RING,
                    JourneyScene.v(-(float) Math.sin(a), 0f, (float) Math.cos(a)),
                    120f, 8f, 32, Fx.argb(0.7f * chase, (i % 4 == 0) ? 0xFF3AD8 : 0x3AF0FF),
                    Fx.argb(0.2f * chase, 0x6A3AFF), 0f);
        }
        // The two beams running opposite ways round the ring, one just below and one just above the centreline.
        for (int k = 0; k < 2; k++) {
            int col = (k == 0) ? 0x3AF0FF : 0xFF3AD8;
            // Beam 0 advances +0.06 radians per unit of t, and beam 1 moves the opposite way from
            // a start π away; each trail segment steps 0.012 radians back against the motion, so
            // 30 segments cover 0.36 radians.
            double head = (k == 0 ? +1 : -1) * t * 0.06 + k * Math.PI;
            for (int seg = 0; seg < 30; seg++) {
                double a0 = head - (k == 0 ? 1 : -1) * seg * 0.012;
                double a1 = a0 - (k == 0 ? 1 : -1) * 0.012;
                // At the head fade is 1 and the width is 26; at the last segment fade is 1/30 and
                // the width is about 4.7.
                float fade = 1f - seg / 30f;
                // (k - 0.5) * 30 gives y = -15 for beam 0 and +15 for beam 1.
                Fx.beam((float) Math.cos(a0) * RING, (k - 0.5f) * 30f, (float) Math.sin(a0) * RING,
                        (float) Math.cos(a1) * RING, (k - 0.5f) * 30f, (float) Math.sin(a1) * RING,
                        22f * fade + 4f, 22f * fade + 4f, Fx.argb(fade, col), Fx.argb(fade, col), 1f, 0f);
            }
        }
        Fx.end();
    }

    private static void annihilation(Fx.Scene s, float u, float t) {
        // Pulse of the core glow.
        float pulse = 0.7f + 0.3f * (float) Math.sin(t * 0.3f);
        // Filaments curl away from the core, sideways by their charge.
        Random r = new Random(13);
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < 260; i++) {
            // Normalising three Gaussian components spreads the directions evenly over the sphere.
            var axis = JourneyScene.v((float) r.nextGaussian(), (float) r.nextGaussian(),
                    (float) r.nextGaussian()).normalize();
            float charge = r.nextBoolean() ? 1f : -1f;
            float len = 400f + r.nextFloat() * 2400f;
            int col = charge > 0 ? 0x3AF0FF : 0xFF3AD8;
            if (i % 7 == 0) col = 0xFFE83A; // every seventh filament yellow
            var p = JourneyScene.v(0, 0, 0);
            var perp = new Vector3f(axis).cross(0f, 1f, 0f);
            // The cross product with the up axis is near zero for near-vertical axes, so the x
            // axis is used instead, which keeps normalize from producing NaN.
            if (perp.lengthSquared() < 1e-4f) perp.set(1f, 0f, 0f);
            perp.normalize();
            int steps = 14;
            // Each filament keeps regrowing on its own phase.
            float grow = Math.min(1f, ((t * 0.02f) + r.nextFloat()) % 1.2f);
            for (int k = 0; k < steps; k++) {
                float q = (k + 1f) / steps * grow;
                // Curl grows with distance from the core; its sense is set by the charge.
                float whirl = q * q * charge * 1.6f;
                var n = new Vector3f(axis).mul(q * len).add(new Vector3f(perp).mul(whirl * len * 0.35f));
                // Alpha falls from 0.8 on the first step to about 0.057 on the fourteenth, so each
                // filament fades toward its tip.
                float a = (1f - k / (float) steps) * 0.8f;
                Fx.beam(p.x, p.y, p.z, n.x, n.y, n.z, 6f, 6f, Fx.argb(a, col), Fx.argb(a, col), 1f, 0f);
                // Each segment starts where the last one ended, which chains the steps into one
                // curve.
                p = n;
            }
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        // the core flash
        Fx.billboard(0f, 0f, 0f, 2600f * pulse, 0f, Fx.argb(0.5f, 0xFFD0F8));
        Fx.billboard(0f, 0f, 0f, 700f * pulse, 0f, Fx.argb(1f, 0xFFFFFF));
        Fx.end();
        Fx.beginAdditive(s, FxTextures.FLARE);
        Fx.billboard(0f, 0f, 0f, 5000f, t * 0.01f, Fx.argb(0.5f, 0xF8D8FF));
        Fx.end();
    }

    private static void foam(Fx.Scene s, float u, float t) {
        // The rings and the points draw from the same r, so changing the number of calls in the
        // ring loop moves every point as well.
        Random r = new Random(55);
        // Rings popping up, expanding and fading.
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < 60; i++) {
            float x = (float) r.nextGaussian() * 1400f;
            float y = (float) r.nextGaussian() * 900f;
            float z = -1500f + r.nextFloat() * 9000f;
            // The phase wraps once every 50 units of t, which grows the radius from 60 to 480
            // while alpha falls to nearly zero just before the ring restarts.
            float phase = ((t * 0.02f) + r.nextFloat()) % 1f;
            float rad = 60f + 420f * phase;
            var n = JourneyScene.v(r.nextFloat() - 0.5f, r.nextFloat() - 0.5f, r.nextFloat() - 0.5f).normalize();
            Fx.ring(x, y, z, n, rad, 10f, 48, Fx.argb(0.8f * (1f - phase), (i % 2 == 0) ? 0x3AF0FF : 0xFF3AD8),
                    Fx.argb(0.2f * (1f - phase), 0x6A3AFF), t * 0.02f);
            // a smaller white ring crossing the first
            Fx.ring(x, y, z, JourneyScene.v(n.y, n.z, n.x).normalize(), rad * 0.8f, 8f, 48,
                    Fx.argb(0.5f * (1f - phase), 0xFFFFFF), Fx.argb(0f, 0xFFFFFF), 0f);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        for (int i = 0; i < 500; i++) {
            float x = (float) r.nextGaussian() * 1800f;
            float y = (float) r.nextGaussian() * 1100f;
            float z = -2500f + r.nextFloat() * 10000f;
            // Clamping the sine at zero keeps each point dark for about half its cycle, and the
            // 1.7 offset per index staggers the blinks.
            float blink = Math.max(0f, (float) Math.sin(t * 0.25f + i * 1.7f));
            Fx.billboard(x, y, z, 40f + 80f * blink, 0f, Fx.argb(blink, (i % 3 == 0) ? 0xFF3AD8 : (i % 3 == 1) ? 0x3AF0FF : 0xFFF4D0));
        }
        Fx.end();
    }
}
