/*
 * Builds the three pulsar scenes as JourneyScene entries, each pairing a camera function of
 * progress u with a draw method that takes the scene, u and time t. Each draw method emits
 * geometry through Fx inside a begin call and its matching Fx.end, one batch per texture or mode.
 * beamDir is the shared clock of the spin: magnetosphere aligns its dipole loops and twin beams
 * with it, and lighthouse lights stars and aims its beams by it, so both scenes turn at the same
 * rate. Star and filament sets are rebuilt every frame from fixed-seed generators, so their
 * layouts stay put between frames.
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

/** Three scenes around a spinning neutron star: the remnant from outside, the magnetosphere up
 *  close, and the finale watching the beam sweep past. */
@Environment(EnvType.CLIENT)
final class PulsarJourney {

    private PulsarJourney() {}

    private static final Vector3f AXIS = JourneyScene.v(0f, 1f, 0f);
    /**
     * Magnetic axis tilted about 25° off vertical (normalised y is about 0.908); beamDir spins it
     * around the y axis.
     */
    private static final Vector3f TILT = JourneyScene.v(0.45f, 1f, 0.1f).normalize();

    /**
     * Rotates TILT about the y axis by 0.12 rad per unit of t, one full turn every 2π/0.12 ≈ 52.4
     * units; at t = 0 it returns TILT itself, and y never changes.
     */
    private static Vector3f beamDir(float t) {
        double a = t * 0.12; // rotates the tilted axis around the vertical spin axis
        Vector3f d = new Vector3f(TILT.x * (float) Math.cos(a) - TILT.z * (float) Math.sin(a), TILT.y,
                TILT.x * (float) Math.sin(a) + TILT.z * (float) Math.cos(a));
        return d.normalize();
    }

    static List<JourneyScene> scenes() {
        return List.of(
                JourneyScene.of("crab_remnant", true,
                        u -> new Vector3f[]{JourneyScene.v(0, 200, -16000 + 9000f * u), JourneyScene.v(0, 0, 0)},
                        PulsarJourney::remnant),
                JourneyScene.of("magnetosphere", true, u -> {
                    // Orbits 1.6 rad around the star while closing from radius 5200 to 3800 and
                    // dropping from y = 1400 to -400 at u = 1.
                    double a = u * 1.6;
                    float d = 5200 - 1400 * u;
                    return new Vector3f[]{
                            JourneyScene.v((float) Math.cos(a) * d, 1400 - 1800 * u, (float) Math.sin(a) * d),
                            JourneyScene.v(0, 0, 0)};
                }, PulsarJourney::magnetosphere),
                JourneyScene.of("lighthouse", false,
                        u -> new Vector3f[]{JourneyScene.v(4200, -900, -4200 + 900f * u), JourneyScene.v(0, 600, 0)},
                        PulsarJourney::lighthouse));
    }

    /** The remnant: a shell of gas and filaments around a strobing core. */
    private static void remnant(Fx.Scene s, float u, float t) {
        // Clamping negative cosines to 0 keeps the flash off for half of each 2π/0.6 ≈ 10.5-unit
        // cycle, and the 12th power narrows the peak: a cosine of 0.9 gives only 0.28.
        float strobe = (float) Math.pow(Math.max(0, Math.cos(t * 0.6f)), 12); // sharp periodic flash
        // Reseeded every frame, so the shell is identical each frame; the same generator then
        // feeds the filament loop, so changing the 500 here also moves every filament.
        Random r = new Random(1054);
        Fx.beginAdditive(s, FxTextures.CLOUD);
        for (int i = 0; i < 500; i++) {
            // Scaling y by 0.7 before normalising flattens the shell slightly toward the
            // horizontal plane.
            Vector3f d = JourneyScene.v((float) r.nextGaussian(), (float) r.nextGaussian() * 0.7f,
                    (float) r.nextGaussian()).normalize();
            float rad = 2500 + r.nextFloat() * 6000;
            // Colours cycle red, green and blue-violet by i modulo 3.
            int c = (i % 3 == 0) ? 0xFF5A3A : (i % 3 == 1) ? 0x5AF0C8 : 0x8A9AFF;
            Fx.billboard(d.x * rad, d.y * rad, d.z * rad, 900 + r.nextFloat() * 2400, i,
                    Fx.argb(0.10f + 0.12f * strobe, c));
        }
        Fx.end();

        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < 140; i++) {
            Vector3f d = JourneyScene.v((float) r.nextGaussian(), (float) r.nextGaussian(), (float) r.nextGaussian())
                    .normalize();
            // Filaments start 3000 to 5000 out and run a further 1500 to 5000 radially.
            float r0 = 3000 + r.nextFloat() * 2000, r1 = r0 + 1500 + r.nextFloat() * 3500;
            Fx.beam(d.x * r0, d.y * r0, d.z * r0, d.x * r1, d.y * r1, d.z * r1, 30, 80,
                    Fx.argb(0.4f + 0.5f * strobe, 0xFFB08A), Fx.argb(0, 0xFF5A3A), 1, 0);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(0, 0, 0, 1200 + 9000f * strobe, 0, Fx.argb(0.6f + 0.4f * strobe, 0xD8F4FF));
        Fx.end();
    }

    /** Up close, the field itself: dipole loops, and the twin beam sweeping past. */
    private static void magnetosphere(Fx.Scene s, float u, float t) {
        // m is the current beam axis; basis fills a and b as the two other axes for building loops
        // around it.
        Vector3f a = new Vector3f(), b = new Vector3f(), m = beamDir(t);
        Fx.basis(m, a, b);
        Fx.beginAdditive(s, FxTextures.BEAM);
        int lines = 20, steps = 40;
        for (int l = 0; l < lines; l++) {
            // Twenty loops 18° apart around the axis, advancing at the same 0.12 rate as beamDir
            // so they co-rotate with the beam.
            double phi = (l / (double) lines) * Math.PI * 2 + t * 0.12;
            float L = 1600 + (l % 4) * 700; // field lines of varying size
            Vector3f prev = null;
            for (int k = 0; k <= steps; k++) {
                // θ runs from 0.15 to π − 0.15, stopping short of the axis at both ends.
                double th = 0.15 + (Math.PI - 0.3) * k / steps;
                // Dipole field line r = L·sin²θ, widest (r = L) at θ = π/2; L cycles 1600, 2300,
                // 3000, 3700.
                float rr = L * (float) (Math.sin(th) * Math.sin(th));
                Vector3f p = new Vector3f(m).mul(rr * (float) Math.cos(th))
                        .add(new Vector3f(a).mul(rr * (float) (Math.sin(th) * Math.cos(phi))))
                        .add(new Vector3f(b).mul(rr * (float) (Math.sin(th) * Math.sin(phi))));
                // The first point only seeds prev, so each loop is drawn as 40 segments.
                if (prev != null) {
                    // Brightness ranges 0 to 0.7 as a wave travelling along each loop over time,
                    // offset per loop by l.
                    float glow = 0.35f + 0.35f * (float) Math.sin(k * 0.5f - t * 0.4f + l);
                    Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, 12, 12, Fx.argb(glow,
                            (l % 2 == 0) ? 0x6AE8FF : 0xB07AFF), Fx.argb(glow, 0x6AE8FF), 1, 0);
                }
                prev = p;
            }
        }
        // Twin beams along plus and minus beamDir out to 30000; mul changes only the new vector
        // beamDir returns.
        Vector3f bd = beamDir(t).mul(30000);
        Fx.beam(0, 0, 0, bd.x, bd.y, bd.z, 120, 2200, Fx.argb(1f, 0xFFFFFF), Fx.argb(0, 0x6AE8FF), 10, -t * 0.1f);
        Fx.beam(0, 0, 0, -bd.x, -bd.y, -bd.z, 120, 2200, Fx.argb(1f, 0xFFFFFF), Fx.argb(0, 0x6AE8FF), 10, -t * 0.1f);
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(0, 0, 0, 900, 0, Fx.argb(1f, 0xE8F8FF));
        Fx.end();
        Fx.beginSolid(s, false, false);
        Fx.sphere(0, 0, 0, 120, 16, 32, (x, y, z) -> 0xFFE8F8FF); // the star itself
        Fx.end();
    }

    /** The finale: field stars light up as the beam rakes past them on every turn. */
    private static void lighthouse(Fx.Scene s, float u, float t) {
        Vector3f bd = beamDir(t);
        // Fixed seed keeps the 900 stars in the same places each frame; only their lighting
        // changes.
        Random r = new Random(9);
        Fx.beginAdditive(s, FxTextures.GLOW);
        for (int i = 0; i < 900; i++) {
            Vector3f p = JourneyScene.v((float) r.nextGaussian() * 6000, (float) r.nextGaussian() * 3000 + 1500,
                    (float) r.nextGaussian() * 6000);
            // The 40th power of the cosine to the beam picks a narrow cone: a dot of 0.97 gives
            // 0.30, just under the white threshold, while 0.98 gives 0.45 and turns white.
            float lit = (float) Math.pow(Math.max(0, new Vector3f(p).normalize().dot(bd)), 40);
            Fx.billboard(p.x, p.y, p.z, 60 + 200 * lit, 0, Fx.argb(0.15f + 0.85f * lit,
                    lit > 0.3f ? 0xFFFFFF : 0x6A7AA8));
        }
        Fx.billboard(0, 0, 0, 1500, 0, Fx.argb(0.8f, 0xE8F8FF));
        Fx.end();

        Fx.beginAdditive(s, FxTextures.BEAM);
        Vector3f e = new Vector3f(bd).mul(60000);
        for (int k = 0; k < 3; k++) { // bright core and two wider, fainter layers
            // Widths 200, 1700 and 3200, each tripling along its length.
            float w = 200 + k * 1500;
            Fx.beam(0, 0, 0, e.x, e.y, e.z, w, w * 3, Fx.argb(k == 0 ? 1f : 0.3f, 0xFFFFFF),
                    Fx.argb(0, 0x6AE8FF), 10, -t * 0.1f);
            Fx.beam(0, 0, 0, -e.x, -e.y, -e.z, w, w * 3, Fx.argb(k == 0 ? 1f : 0.3f, 0xFFFFFF),
                    Fx.argb(0, 0x6AE8FF), 10, -t * 0.1f);
        }
        // A ring in the plane around the spin axis.
        Fx.ring(0, 0, 0, AXIS, 2200, 40, 96, Fx.argb(0.4f, 0x6AE8FF), Fx.argb(0.1f, 0xB07AFF), t * 0.05f);
        Fx.end();
    }
}
