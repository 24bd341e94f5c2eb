/*
 * Places the camera for six voyage stages and draws each stage's visual effects. camera maps a
 * stage and progress u to an {eye, target} pair, and render draws the sky backdrop except in the
 * two deep stages, then hands off to one drawing method per stage. Each drawing method wraps its
 * Fx primitive calls between a begin call (additive with a texture, or solid) and Fx.end.
 * Fixed-seed Random instances keep scattered layouts identical from frame to frame, and the
 * cluster galaxies and cosmic-web graph are built once in static initializers.
 */
package dev.symelor.client.cinematic;

import dev.symelor.client.render.Bodies;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.Noise3;
import dev.symelor.client.render.SpaceScene;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/** Voyage stages from the comets to the cosmic web (visual-FX layer). */
@Environment(EnvType.CLIENT)
final class VoyageScene2 {

    private VoyageScene2() {}

    /** Shared key light direction (stable sun direction). */
    private static final Vector3f SUN = new Vector3f(-0.6f, 0.4f, -0.7f).normalize();

    /* ---------------- cameras ---------------- */

    static Vector3f[] camera(Voyage.Stage stage, float u) {
        // Eased progress drives the orbiting and zooming stages, while COMETS and GALAXY_CLUSTER
        // move linearly with u; every case returns {eye, target}.
        float e = Fx.smooth(u);
        return switch (stage) {
            // Eye and target both slide 12000 along z, keeping a fixed offset; at u = 0.5 the eye
            // is at z = 0 and the target at z = 4000.
            case COMETS -> new Vector3f[] {
                    new Vector3f(-300, 100, -6000 + 12000 * u), new Vector3f(400, 0, -2000 + 12000 * u)};
            // Circles the origin at radius 9000, with the angle advancing 1.6 radians per unit of
            // eased progress from 0.6.
            case BINARY_STAR -> orbit(new Vector3f(), 9000f, 0.6 + e * 1.6, 2500);
            case SUPERNOVA -> new Vector3f[] {
                    new Vector3f(0, 600, -14000 + 22000 * e), new Vector3f(0, 0, 0)};
            // Distance and height both shrink with e; at e = 1 the eye sits 11000 out and 900 up.
            case BLACK_HOLE -> orbit(new Vector3f(), 16000 - 5000 * e, -0.4 + e * 1.9, 3800 * (1 - e) + 900);
            case GALAXY_CLUSTER -> new Vector3f[] {
                    new Vector3f(0, 20000, -330000 + 560000 * u), new Vector3f(0, 0, -150000 + 560000 * u)};
            case COSMIC_WEB -> {
                // The eye recedes along one fixed direction; at e = 0, d = 30000 gives the eye
                // (12000, 16500, 30000).
                float d = 30000 + 230000 * e;
                yield new Vector3f[] {new Vector3f(d * 0.4f, d * 0.55f, d), new Vector3f()};
            }
            // Any other stage gets a static eye looking at the origin.
            default -> new Vector3f[] {new Vector3f(0, 0, -1000), new Vector3f()};
        };
    }

    /**
     * Puts the eye on a circle of radius dist in the xz plane around c at angle ang, raised by
     * height, and targets c; both results are new vectors, so c is left unchanged.
     */
    private static Vector3f[] orbit(Vector3f c, float dist, double ang, float height) {
        return new Vector3f[] {
                new Vector3f(c).add((float) Math.cos(ang) * dist, height, (float) Math.sin(ang) * dist),
                new Vector3f(c)};
    }

    /* ---------------- renderer ---------------- */

    static void render(Fx.Scene s, Voyage.Stage stage, float u, float t) {
        // The two deep stages skip the shared sky backdrop and draw only their own content.
        boolean deep = stage == Voyage.Stage.GALAXY_CLUSTER || stage == Voyage.Stage.COSMIC_WEB;
        if (!deep) SpaceScene.renderSky(s, t, 0f);
        switch (stage) {
            case COMETS -> comets(s, t);
            case BINARY_STAR -> binary(s, t);
            case SUPERNOVA -> supernova(s, t, u);
            case BLACK_HOLE -> blackHole(s, t);
            case GALAXY_CLUSTER -> cluster(s, t);
            case COSMIC_WEB -> web(s, t);
            default -> { }
        }
    }

    /** Comets & Dwarf Planets: icy bodies with ion tails. */
    private static void comets(Fx.Scene s, float t) {
        // Ion tails and dust trails both extend along this anti-sun direction.
        Vector3f away = new Vector3f(SUN).negate();
        for (int i = 0; i < 7; i++) {
            // x alternates sides and grows with i, y cycles through -400, 0, 400, and z steps
            // 1800; for example, i = 1 lands at (-760, 0, -3200).
            Vector3f n = new Vector3f((i % 2 == 0 ? 1 : -1) * (500 + i * 260), (i % 3 - 1) * 400,
                    -5000 + i * 1800);
            // Sizes cycle through 30, 48 and 66.
            float size = 30 + (i % 3) * 18;
            Bodies.planet(s, n, size, Bodies.Kind.ICE, 40 + i, SUN, t);
            Fx.beginAdditive(s, FxTextures.GLOW);
            Fx.billboard(n.x, n.y, n.z, size * 14, 0f, Fx.argb(0.45f, 0xC8E8FF));
            Fx.end();
            Fx.beginAdditive(s, FxTextures.BEAM);
            // The tail end lies 4000 + 300 * i units from the nucleus.
            Vector3f ion = new Vector3f(away).mul(4000 + i * 300).add(n);
            Fx.beam(n.x, n.y, n.z, ion.x, ion.y, ion.z, size * 4, size * 26,
                    Fx.argb(0.7f, 0x6AB8FF), Fx.argb(0f, 0x3060FF), 6f, -t * 0.03f);
            // dust trail ribbon
            int seg = 16;
            float[] xs = new float[seg], ys = new float[seg], zs = new float[seg];
            float[] ws = new float[seg]; int[] cs = new int[seg];
            for (int k = 0; k < seg; k++) {
                float q = k / (float) (seg - 1);
                // A straight run along the anti-sun direction plus a quadratic offset; at q = 1
                // the offset is (0, -900, 600), so the trail curves more the farther it gets.
                Vector3f p = new Vector3f(away).mul(3000 * q).add(n)
                        .add(0, -900 * q * q, 600 * q * q);   // gravity droop
                xs[k] = p.x; ys[k] = p.y; zs[k] = p.z;
                // Width grows from 3 to 43 times the body size while alpha fades from 0.45 to 0.
                ws[k] = size * (3 + 40 * q);
                cs[k] = Fx.argb(0.45f * (1 - q), 0xFFF0C8);
            }
            // Still inside the BEAM pass opened before the ion tail, so one end call closes both
            // the beam and the ribbon.
            Fx.ribbon(xs, ys, zs, ws, cs, seg, 0.2f, 0);
            Fx.end();
        }
    }

    /** Binary Star System: spectral pair, arcing plasma bridge, accretion ring. */
    private static void binary(Fx.Scene s, float t) {
        // The larger star circles the origin at radius 1500, and the smaller sits opposite it at
        // 2.2 times that distance (3300).
        float a = t * 0.01f;
        Vector3f big = new Vector3f((float) Math.cos(a) * 1500, 0, (float) Math.sin(a) * 1500);
        Vector3f small = new Vector3f(big).negate().mul(2.2f);
        star(s, big, 900, 0xA8C8FF, t);
        star(s, small, 520, 0xFF9A50, t);
        Fx.beginAdditive(s, FxTextures.BEAM);
        // arcing bridge: ribbon along a curved path with a bulge
        int seg = 30;
        float[] xs = new float[seg], ys = new float[seg], zs = new float[seg];
        float[] ws = new float[seg]; int[] cs = new int[seg];
        for (int k = 0; k < seg; k++) {
            float q = k / (float) (seg - 1);
            Vector3f p = new Vector3f(small).lerp(big, q);
            float swirl = (float) Math.sin(q * Math.PI) * 900;
            // Pushes each point sideways, perpendicular to the line between the stars in the xz
            // plane; sin(q * pi) is zero at both ends, so the bridge meets both stars and bulges
            // 900 at the midpoint.
            p.add(new Vector3f(-(big.z - small.z), 0, big.x - small.x).normalize().mul(swirl));
            xs[k] = p.x; ys[k] = p.y; zs[k] = p.z;
            // Width tapers from 260 at the small star to 104 at the big one, while colour blends
            // from the small star's orange to the big star's blue.
            ws[k] = 260 * (1 - q * 0.6f);
            cs[k] = Fx.argb(0.7f, Fx.lerpColor(0xFFFF9A50, 0xFFA8C8FF, q));
        }
        Fx.ribbon(xs, ys, zs, ws, cs, seg, 0.1f, -t * 0.02f);
        Fx.ring(big.x, big.y, big.z, new Vector3f(0.1f, 1f, 0.2f).normalize(), 1900, 1400, 96,
                Fx.argb(0.5f, 0xD8E8FF), Fx.argb(0.15f, 0x6A8CFF), t * 0.01f);
        Fx.end();
    }

    /**
     * Draws a noise-shaded sphere that blends between the star colour and white, adds a wide
     * coloured glow and a tight white core, then a flare whose rotation advances with t.
     */
    private static void star(Fx.Scene s, Vector3f c, float r, int color, float t) {
        Fx.beginSolid(s, true, true);
        Fx.sphere(c.x, c.y, c.z, r, 20, 40, (nx, ny, nz) -> {
            // The shading factor stays near 0.4 plus 0.3 times the noise value, and the t term on
            // the x input drifts the pattern over time.
            float n = (float) (0.4 + 0.3 * Noise3.value(nx * 5 + t * 0.02, ny * 5, nz * 5, 2));
            return Fx.argb(1f, Fx.lerpColor(0xFF000000 | color, 0xFFFFFFFF, n));
        });
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(c.x, c.y, c.z, r * 7, 0f, Fx.argb(0.5f, color));
        Fx.billboard(c.x, c.y, c.z, r * 3, 0f, Fx.argb(0.8f, 0xFFFFFF));
        Fx.end();
        Fx.beginAdditive(s, FxTextures.FLARE);
        Fx.billboard(c.x, c.y, c.z, r * 10, t * 0.003f, Fx.argb(0.5f, color));
        Fx.end();
    }

    /** Supernova explosions: shock bands, remnant clouds, neutron-star pulsar beam. */
    private static void supernova(Fx.Scene s, float t, float u) {
        // Both the debris loop and the cloud loop draw from this one seeded stream, so changing
        // the debris count also moves every cloud.
        Random r = new Random(77);
        // The shell radius grows from 6000 to 8500 as u goes from 0 to 1.
        float shell = 6000 + u * 2500;
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < 160; i++) {   // expanding debris lines
            Vector3f d = new Vector3f((float) r.nextGaussian(), (float) r.nextGaussian(),
                    (float) r.nextGaussian()).normalize();
            // Each line starts between 0.35 and 0.65 of the shell radius and ends between 0.85 and
            // 1.15 of it, plus Gaussian jitter with a spread of 500.
            float in = shell * (0.35f + r.nextFloat() * 0.3f);
            float out = shell * (0.85f + r.nextFloat() * 0.3f);
            Vector3f a = new Vector3f(d).mul(in);
            Vector3f b = new Vector3f(d).mul(out)
                    .add((float) r.nextGaussian() * 500, (float) r.nextGaussian() * 500,
                            (float) r.nextGaussian() * 500);
            int col = (i % 3 == 0) ? 0xFF5A3A : (i % 3 == 1) ? 0xFFB060 : 0x5AE0D0;
            Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, 120, 260, Fx.argb(0.12f, col), Fx.argb(0.55f, col),
                    1f, 0f);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.CLOUD);
        for (int i = 0; i < 70; i++) {
            Vector3f d = new Vector3f((float) r.nextGaussian(), (float) r.nextGaussian(),
                    (float) r.nextGaussian()).normalize().mul(shell * 0.8f);
            // Passing i as the rotation angle gives each cloud its own orientation.
            Fx.billboard(d.x, d.y, d.z, 4000, i, Fx.argb(0.12f, i % 2 == 0 ? 0xFF6A4A : 0x4ADCD0));
        }
        Fx.end();
        // neutron star + pulsar jets (tilted)
        float spin = t * 0.25f;
        // The pulsar axis precesses around y, and the 0.35 y component keeps it tilted before
        // normalizing.
        Vector3f axis = new Vector3f((float) Math.cos(spin), 0.35f, (float) Math.sin(spin))
                .normalize().mul(9000);
        Fx.beginAdditive(s, FxTextures.BEAM);
        Fx.beam(0, 0, 0, axis.x, axis.y, axis.z, 300, 1400, Fx.argb(0.9f, 0xE8F4FF), Fx.argb(0, 0x80C0FF), 4f, -t * 0.1f);
        Fx.beam(0, 0, 0, -axis.x, -axis.y, -axis.z, 300, 1400, Fx.argb(0.9f, 0xE8F4FF), Fx.argb(0, 0x80C0FF), 4f, -t * 0.1f);
        Fx.end();
        Fx.beginAdditive(s, FxTextures.STAR);
        Fx.billboard(0, 0, 0, 2600, spin, Fx.argb(1f, 0xFFFFFF));
        Fx.end();
    }

    /** Black Hole Event: rings shading pale→red, flared disk, photon ring, jets. */
    private static void blackHole(Fx.Scene s, float t) {
        float R = 1800;
        Vector3f n = new Vector3f(0.05f, 1f, 0.12f).normalize();
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Band radii run from 1.6R to 6.8R, with colour going from pale to red as band / 8.
        for (int band = 0; band < 9; band++) {      // filaments shading pale→red, flaring outward
            float r = R * (1.6f + band * 0.65f);
            // Masking off alpha leaves only the RGB, so Fx.argb supplies the per-segment alpha.
            int col = Fx.lerpColor(0xFFFFF4DA, 0xFFB0480A, band / 8f) & 0xFFFFFF;
            final int b = band;
            // Base alpha dims outward, from 0.55 at band 0 to 0.11 at band 8, and a sine over
            // segment index k gives 0.6 to 1.0 flicker; the rotation rate divided by band + 1
            // makes the inner bands turn faster.
            Fx.ringColored(0, 0, 0, n, r, R * 0.7f, 160,
                    k -> Fx.argb(0.55f * (1 - b / 10f) * (0.6f + 0.4f * (float) Math.sin(k * 50f + b * 1.7f)), col),
                    t * 0.02f / (band + 1));
        }
        // bright photon ring near the horizon
        Vector3f toCam = new Vector3f(s.camPos).normalize();
        // Using the normalized camera direction as the ring normal keeps the photon ring facing
        // the viewer from any orbit angle.
        Fx.ring(0, 0, 0, toCam, R * 1.18f, R * 0.12f, 160, Fx.argb(0.95f, 0xFFF4DA), Fx.argb(0.7f, 0xFFC060), 0f);
        // jets
        Vector3f jet = new Vector3f(n).mul(40000);
        Fx.beam(0, 0, 0, jet.x, jet.y, jet.z, R * 0.5f, R * 3, Fx.argb(0.8f, 0xA8D0FF), Fx.argb(0, 0x5080FF), 10f, -t * 0.08f);
        Fx.beam(0, 0, 0, -jet.x, -jet.y, -jet.z, R * 0.5f, R * 3, Fx.argb(0.8f, 0xA8D0FF), Fx.argb(0, 0x5080FF), 10f, -t * 0.08f);
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(0, 0, 0, R * 12, 0f, Fx.argb(0.25f, 0xFFB050));   // lensed halo
        Fx.end();
        // The opaque black sphere of radius R is drawn after all the additive layers.
        Fx.beginSolid(s, false, false);
        Fx.sphere(0, 0, 0, R, 32, 64, (x, y, z) -> 0xFF000000);
        Fx.end();
    }

    /** Galaxy Cluster Nebulae: scattered galaxies inside a glowing gas halo. */
    private static void cluster(Fx.Scene s, float t) {
        // A fixed seed keeps the same 46 galaxies each frame; z gets the widest spread (sigma
        // 140000), along the camera's travel axis.
        Random r = new Random(321);
        Fx.beginAdditive(s, FxTextures.CLOUD);
        Fx.billboard(0, 0, 0, 380000, 0f, Fx.argb(0.1f, 0x8A60FF));   // intra-cluster gas
        Fx.end();
        for (int i = 0; i < 46; i++) {
            Vector3f c = new Vector3f((float) r.nextGaussian() * 90000, (float) r.nextGaussian() * 50000,
                    (float) r.nextGaussian() * 140000);
            Vector3f nn = new Vector3f(r.nextFloat() - 0.5f, 1f, r.nextFloat() - 0.5f).normalize();
            // The 46 placements reuse the eight prebuilt presets by i modulo 8, with sizes from
            // 4000 to 16000 and a phase offset of i.
            CLUSTER[i % CLUSTER.length].render(s, c, 4000 + r.nextFloat() * 12000, nn, t * 0.002f + i, 1f);
        }
    }

    /**
     * Eight galaxy presets with seeds 100 to 107, each with its own arm colour and 2 to 4 arms.
     */
    private static final Bodies.Galaxy[] CLUSTER = new Bodies.Galaxy[8];
    static {
        int[] arms = {0x8A7CFF, 0x6FD8FF, 0xFF9AC0, 0xA0FFD0, 0xFFC080, 0xC8B0FF, 0x80B0FF, 0xFFE0A0};
        for (int i = 0; i < CLUSTER.length; i++)
            CLUSTER[i] = new Bodies.Galaxy(100 + i, 700, arms[i], 0xFFF0D0, 2 + i % 3);
    }

    /** Cosmic Web Structures: filament network with nodes. */
    private static float[][] webNodes;
    /**
     * Pairs of indices into webNodes, built once: each pair of nodes closer than 85000 appears
     * exactly once, with i less than j.
     */
    private static int[][] webEdges;
    static {
        Random r = new Random(404);
        webNodes = new float[34][];
        for (int i = 0; i < webNodes.length; i++)
            webNodes[i] = new float[] {(float) r.nextGaussian() * 90000, (float) r.nextGaussian() * 60000,
                    (float) r.nextGaussian() * 90000};
        List<int[]> edges = new ArrayList<>();
        for (int i = 0; i < webNodes.length; i++)
            for (int j = i + 1; j < webNodes.length; j++) {
                float dx = webNodes[i][0] - webNodes[j][0], dy = webNodes[i][1] - webNodes[j][1],
                        dz = webNodes[i][2] - webNodes[j][2];
                // Compares squared distances, which avoids a square root.
                if (dx * dx + dy * dy + dz * dz < 85000f * 85000f) edges.add(new int[] {i, j});
            }
        webEdges = edges.toArray(new int[0][]);
    }

    private static void web(Fx.Scene s, float t) {
        Fx.beginAdditive(s, FxTextures.GLOW);
        // filaments: thick chains of faint puffs along each edge
        Random r = new Random(5);
        for (int[] e : webEdges) {
            float[] a = webNodes[e[0]], b = webNodes[e[1]];
            for (int k = 0; k < 60; k++) {
                float q = r.nextFloat();
                float x = a[0] + (b[0] - a[0]) * q + (float) r.nextGaussian() * 2500;
                float y = a[1] + (b[1] - a[1]) * q + (float) r.nextGaussian() * 2500;
                float z = a[2] + (b[2] - a[2]) * q + (float) r.nextGaussian() * 2500;
                Fx.billboard(x, y, z, 1600, 0f, Fx.argb(0.35f, k % 4 == 0 ? 0xFFC8A0 : 0x9AB4FF));
            }
        }
        // Each node gets a faint wide blob and a bright small core in the same GLOW pass.
        for (float[] n : webNodes) {
            Fx.billboard(n[0], n[1], n[2], 18000, 0f, Fx.argb(0.4f, 0xC8B0FF));   // proto-cluster blob
            Fx.billboard(n[0], n[1], n[2], 6000, 0f, Fx.argb(0.8f, 0xFFF0E0));    // galaxy node
        }
        Fx.end();
    }
}
