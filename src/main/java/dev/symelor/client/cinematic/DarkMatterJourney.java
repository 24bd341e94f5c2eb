/*
 * Builds the two dark-matter scenes, each pairing a camera path over progress u with a render
 * method. Both render methods reseed java.util.Random with a fixed seed on every call, so knots,
 * stars and arcs land in the same place each frame and only the t terms animate them. The web
 * scene draws filament beams between nearby knots, then a galaxy on each knot, then a distant star
 * shell. The lensing scene draws stars that follow the camera, then a camera-facing ring with
 * short arcs and fainter arclets around it.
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

/**
 * Dark matter scenes: a flight along the cosmic web of filaments with galaxies on its knots, then a gravitational lens ring with arcs curling around it.
 */
@Environment(EnvType.CLIENT)
final class DarkMatterJourney {
    private DarkMatterJourney() {}

    /**
     * Three galaxy presets reused in turn by the web scene: knot i takes preset i % 3, so knots 0,
     * 3 and 6 share one look.
     */
    private static final Bodies.Galaxy[] GALAXIES = {
        new Bodies.Galaxy(71, 900, 0xB8A0FF, 0xFFF0E0, 2),
        new Bodies.Galaxy(72, 900, 0xFFB0D0, 0xFFF4E0, 3),
        new Bodies.Galaxy(73, 900, 0xA0C8FF, 0xFFF0D0, 2),
    };

    /**
     * For "dark_web" the camera z runs from -60000 at u=0 to 30000 at u=1, passing the knots
     * strung from z=-70000 to 79500; for "lensing" it swings sideways by up to 3000*sin(0.6) ≈
     * 1694 while closing from z=-16000 to -12000, with the second point at the origin where the
     * ring is drawn.
     */
    static List<JourneyScene> scenes() {
        return List.of(
                JourneyScene.of("dark_web", true,
                        u -> new Vector3f[] {
                                JourneyScene.v(0, 2000 * u, -60000 + 90000 * u),
                                JourneyScene.v(4000, 0, 30000 * u),
                        }, DarkMatterJourney::web),
                JourneyScene.of("lensing", false,
                        u -> { double a = u * 0.6;
                               return new Vector3f[] {
                                       JourneyScene.v((float) Math.sin(a) * 3000, 0, -16000 + 4000 * u),
                                       JourneyScene.v(0, 0, 0) }; },
                        DarkMatterJourney::lensing));
    }

    private static void web(Fx.Scene s, float u, float t) {
        // a sparse web of filaments joining clumps, a galaxy on each knot
        Random r = new Random(66);
        Vector3f[] nodes = new Vector3f[24];
        for (int i = 0; i < nodes.length; i++)
            nodes[i] = JourneyScene.v((float) r.nextGaussian() * 20000, (float) r.nextGaussian() * 9000, -70000 + i * 6500);
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < nodes.length; i++)
            for (int j = i + 1; j < Math.min(nodes.length, i + 4); j++) {
                Vector3f a = nodes[i], b = nodes[j];
                // shimmer swings between 0.05 and 0.25, the inner beam 1.5 times that, with the
                // phase offset by i + j so neighboring links pulse out of step.
                float shimmer = 0.15f + 0.1f * (float) Math.sin(t * 0.05f + i + j);
                Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, 900, 900,
                        Fx.argb(shimmer, 0x5A30C0), Fx.argb(shimmer, 0x2A0A60), 4f, t * 0.01f);
                Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, 120, 120,
                        Fx.argb(shimmer * 1.5f, 0xB89AFF), Fx.argb(shimmer * 1.5f, 0xFF40A0), 4f, -t * 0.02f);
            }
        Fx.end();
        for (int i = 0; i < nodes.length; i++)
            GALAXIES[i % 3].render(s, nodes[i], 2200f, JourneyScene.v((float) Math.sin(i), 1f, (float) Math.cos(i)).normalize(), t * 0.001f + i, 0.9f);
        Fx.beginAdditive(s, FxTextures.STAR);
        for (int i = 0; i < 800; i++) {
            // A normalized Gaussian triple gives an evenly spread direction; scaled to 150000,
            // these stars sit on a shell around the origin rather than around the camera.
            Vector3f d = JourneyScene.v((float) r.nextGaussian(), (float) r.nextGaussian(), (float) r.nextGaussian()).normalize().mul(150000f);
            Fx.billboard(d.x, d.y, d.z, 300, 0, Fx.argb(0.4f, 0xE0D8FF));
        }
        Fx.end();
    }

    private static void lensing(Fx.Scene s, float u, float t) {
        // background stars around the camera, then the lens ring with its arcs
        Random r = new Random(31);
        Fx.beginAdditive(s, FxTextures.STAR);
        for (int i = 0; i < 900; i++) {
            Vector3f d = JourneyScene.v((float) r.nextGaussian(), (float) r.nextGaussian(), (float) r.nextGaussian()).normalize();
            // Adding camPos keeps these stars 60000 from the camera wherever it moves.
            Vector3f p = new Vector3f(d).mul(60000f).add(s.camPos);
            Fx.billboard(p.x, p.y, p.z, 140, 0, Fx.argb(0.5f, 0xF0F0FF));
        }
        Fx.end();
        // lens ring at the origin, always facing the camera
        Vector3f toCam = new Vector3f(s.camPos).normalize();
        Vector3f a = new Vector3f(), b = new Vector3f();
        // a and b come back filled from toCam and serve as the two in-plane axes for the arcs and
        // arclets below.
        Fx.basis(toCam, a, b);
        Fx.beginAdditive(s, FxTextures.BEAM);
        // breathe scales only the ring radius by ±3%; the arcs below stay at a fixed 2600.
        float breathe = 1f + 0.03f * (float) Math.sin(t * 0.05f);
        Fx.ringColored(0, 0, 0, toCam, 2600f * breathe, 160f, 192,
                k -> Fx.argb(0.6f + 0.4f * (float) Math.sin(k * 30 + t * 0.05f),
                        Fx.lerpColor(0xFFFFE8F0, 0xFFB89AFF, (float) (0.5 + 0.5 * Math.sin(k * 8))) & 0xFFFFFF), 0);
        // arcs: four lensed streaks curling around the ring
        for (int k = 0; k < 4; k++) {
            double ang = k * Math.PI / 2 + 0.3;
            for (int e = -6; e <= 6; e++) {
                // Thirteen segments of 0.03 rad each, from ang-0.18 to ang+0.21, cover 0.39 rad of
                // the 2600 circle.
                double a0 = ang + e * 0.03, a1 = ang + (e + 1) * 0.03;
                Vector3f p0 = new Vector3f(a).mul((float) Math.cos(a0) * 2600f).add(new Vector3f(b).mul((float) Math.sin(a0) * 2600f));
                Vector3f p1 = new Vector3f(a).mul((float) Math.cos(a1) * 2600f).add(new Vector3f(b).mul((float) Math.sin(a1) * 2600f));
                // fall is 1 at the middle segment and drops to 1/7 ≈ 0.14 at e = ±6, tapering both
                // width and brightness toward the arc tips.
                float fall = 1f - Math.abs(e) / 7f;
                Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 260f * fall, 260f * fall,
                        Fx.argb(fall, 0xFFFFFF), Fx.argb(fall, k % 2 == 0 ? 0xFF8AD0 : 0x8AB0FF), 1f, 0);
            }
        }
        // fainter arclets farther out from the ring
        for (int k = 0; k < 7; k++) {
            double ang = k * 0.9;
            // Seven arclets sit at radii 4200 to 7800 in steps of 600, their start angles 0.9 rad
            // apart.
            float rr = 4200 + k * 600;
            Vector3f prev = null;
            for (int e = 0; e <= 14; e++) {
                double aa = ang + e * 0.04;
                Vector3f p = new Vector3f(a).mul((float) Math.cos(aa) * rr).add(new Vector3f(b).mul((float) Math.sin(aa) * rr));
                // Fifteen points give fourteen segments spanning 0.56 rad; the first point only
                // seeds prev.
                if (prev != null) Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, 90, 90,
                        Fx.argb(0.6f, 0xD0B8FF), Fx.argb(0.6f, 0xFF40A0), 1f, 0);
                prev = p;
            }
        }
        Fx.end();
    }
}
