/*
 * Draws the client-side wormhole visuals tied to a weapon: mouth paints a portal centred at c and
 * facing n, scaled and faded by open, and throat paints the tunnel seen from eye looking along
 * fwd, faded by k. Both methods read the weapon's palette from WeaponLook, derive two
 * perpendicular in-plane axes with Fx.basis, and take the ring polygon count from sides. Every
 * drawing run sits between an Fx.begin call and Fx.end. Weapon branches that need another texture
 * or blend mode end the open additive BEAM batch, draw, then reopen BEAM so the shared code after
 * them can close it. The private helpers lay geometry out on circles around the mouth through on.
 */
package dev.symelor.client.cinematic;

import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.weapon.WeaponType;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * Static-only holder: the private constructor blocks instances, and the environment annotation
 * limits it to the client.
 */
@Environment(EnvType.CLIENT)
final class Wormholes {

    private Wormholes() {}

    /**
     * True for exactly these six weapon types and false for every other value, including null,
     * since == never dereferences w.
     */
    static boolean direct(WeaponType w) {
        return w == WeaponType.LUNAR_RAILGUN || w == WeaponType.HELIOS_LANCE
                || w == WeaponType.METEOR_STORM || w == WeaponType.SOLAR_MIRROR
                || w == WeaponType.ORBITAL_RODS || w == WeaponType.LONGINUS_SPEAR;
    }

    /** Polygon side count for the rings: low-poly = energy-discrete / tesseract aesthetic. */
    private static int sides(WeaponType w) {
        // Squares for TESSERACT_RIFT and hexagons for ANTIMATTER_BLOOM; every other weapon gets 96
        // sides, which reads as a smooth circle.
        return switch (w) {
            case TESSERACT_RIFT    -> 4;
            case ANTIMATTER_BLOOM  -> 6;
            default                -> 96;
        };
    }

    // -----------------------------------------------------------------------
    // Mouth: confinement + rim + per-weapon exotic spillage + photon ring
    // -----------------------------------------------------------------------

    static void mouth(Fx.Scene s, WeaponType w, Vector3f c, Vector3f n, float r, float t, float open) {
        // Below 0.01 nothing is drawn, so a closed portal issues no draw calls; above it, every
        // alpha below is multiplied by open.
        if (open <= 0.01F) return;
        WeaponLook L = WeaponLook.of(w);
        int color = L.inner(), color2 = L.mid();
        // The visible radius grows with open: r = 10 and open = 0.5 give R = 5, and every size and
        // offset below is a multiple of R.
        float R = r * open;

        Vector3f a = new Vector3f(), b = new Vector3f();
        // a and b are filled from n and used as the in-plane axes for on() and for all radial
        // offsets below.
        Fx.basis(n, a, b);
        int sides = sides(w);

        // Only the pulsar strobes: cos(t*0.5), clamped at 0 and raised to the 8th power, is 1 at t
        // = 0 and near 0 for most of each cycle, giving short flashes; other weapons get 0, so
        // every strobe term below vanishes.
        float strobe = w == WeaponType.PULSAR_LIGHTHOUSE
                ? (float) Math.pow(Math.max(0, Math.cos(t * 0.5f)), 8) : 0f;

        // Confined region (the mouth is a finite portal, not a geyser)
        Fx.beginAdditive(s, FxTextures.GLOW);
        // Glow size runs from 5R to 11R and alpha from 0.25*open to 0.75*open as strobe goes from
        // 0 to 1.
        Fx.billboard(c.x, c.y, c.z, R * (5.0f + strobe * 6), 0,
                Fx.argb((0.25f + strobe * 0.5f) * open, color));
        Fx.end();

        // Vortex: receding plasma filaments (the "hole" extends toward the viewer)
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Sixteen rings step back along -n to a depth of 1.6R while shrinking: at u = 1 the radius
        // is R*0.08^0.7, about 0.17R, so the rings form a narrowing funnel.
        for (int i = 0; i < 16; i++) {
            float u = i / 15f;
            float rr = R * (float) Math.pow(1f - u * 0.92f, 0.7);
            Vector3f p = new Vector3f(n).mul(-u * R * 1.6f).add(c);
            // Each ring fades from white at the front toward the weapon colour at the back,
            // alternating inner and mid colours between rings.
            int col = Fx.lerpColor(0xffffffff, 0xff000000 | (i % 2 == 0 ? color : color2), u);
            // Copy of u so the lambda below captures an effectively final local.
            float uu = u;
            // Tesseract rings alternate spin direction with a fixed 0.2 rad offset per ring; the
            // others all turn one way, deeper rings up to four times faster.
            float spin = w == WeaponType.TESSERACT_RIFT
                    ? (i % 2 == 0 ? 1 : -1) * t * 0.02f + i * 0.2f
                    : t * 0.04f * (1f + u * 3f);
            // Per-phase alpha ripples between 0.55 and 1 of a base that falls from 0.75*open on
            // the front ring to 0.35*open on the back one.
            Fx.ringColored(p.x, p.y, p.z, n, rr, R * 0.07f * (1f - u * 0.6f), sides,
                    phase -> Fx.argb(open * (0.75f - uu * 0.4f)
                            * (0.55f + 0.45f * (float) Math.sin(phase * 30f + t * 0.3f + uu * 8f)), col),
                    spin);
        }

        // === Per-weapon exotic spillage, layered on the confinement ===
        switch (w) {
            // Three square rings tilted by -0.4, 0 and +0.4 along a, growing from 1.3R to 2.0R,
            // each outer one spinning faster.
            case TESSERACT_RIFT -> {
                // 4-D projection: nested rotating square cells (wireframe)
                for (int k = 0; k < 3; k++) {
                    Fx.ring(c.x, c.y, c.z, new Vector3f(n).add(new Vector3f(a).mul(0.4f * (k - 1))).normalize(),
                            R * (1.3f + k * 0.35f), R * 0.03f, 4,
                            Fx.argb(open, L.accent()), Fx.argb(open * 0.5f, color2), -t * 0.015f * (k + 1));
                }
            }
            case ANTIMATTER_BLOOM -> petals(c, a, b, n, R, t, open, color, L.accent());
            case STELLAR_FLARE    -> flareLoops(c, a, b, n, R, t, open, color, color2);
            case GALACTIC_JET -> {
                starArms(c, a, b, n, R, t, open, 6, 0xffffff, color2);
            }
            case SINGULARITY -> accretion(c, n, R, t, open);
            // The jets run along +b and -b for 9R, so they always lie in the mouth plane, with two
            // star arms added.
            case QUASAR_CANNON -> {
                // Twin opposed jets across the mouth (near-light beams)
                Vector3f j = new Vector3f(b).mul(R * 9f);
                Fx.beam(c.x, c.y, c.z, c.x + j.x, c.y + j.y, c.z + j.z, R * 0.15f, R * 0.8f,
                        Fx.argb(open, 0xffffff), Fx.argb(0, color), 10f, -t * 0.1f);
                Fx.beam(c.x, c.y, c.z, c.x - j.x, c.y - j.y, c.z - j.z, R * 0.15f, R * 0.8f,
                        Fx.argb(open, 0xffffff), Fx.argb(0, color), 10f, -t * 0.1f);
                starArms(c, a, b, n, R, t, open, 2, 0xffffff, color);
            }
            case PULSAR_LIGHTHOUSE -> {
                // Lighthouse: two beams sweeping on antipodal axes
                for (int k = 0; k < 2; k++) {
                    // k*PI puts the second beam opposite the first; both sweep at 0.12 rad per
                    // time unit, out to 7R.
                    double ang = t * 0.12 + k * Math.PI;
                    Vector3f d = new Vector3f(a).mul((float) Math.cos(ang))
                            .add(new Vector3f(b).mul((float) Math.sin(ang))).mul(R * 7f);
                    Fx.beam(c.x, c.y, c.z, c.x + d.x, c.y + d.y, c.z + d.z, R * 0.08f, R * 0.9f,
                            Fx.argb(open, 0xffffff), Fx.argb(0, color), 6f, -t * 0.1f);
                }
            }
            // CLOUD needs its own batch, so the BEAM batch is closed first and reopened
            // afterwards, letting starArms and the shared photon ring draw into it.
            case NEBULA_SHROUD -> {
                Fx.end();
                Fx.beginAdditive(s, FxTextures.CLOUD);
                int[] gas = {L.inner(), L.mid(), L.outer(), L.accent()};
                for (int i = 0; i < 40; i++) {
                    // 2.399 rad is close to the golden angle, so successive puffs spread round the
                    // ring instead of bunching.
                    double th = i * 2.399 + t * 0.01f;
                    // Radius cycles through five tiers from 1.2R to 2.2R, and depth through three
                    // tiers from 0 to 0.2R.
                    float rr = R * (1.2f + (i % 5) * 0.25f);
                    Vector3f p = on(c, a, b, n, th, rr, (i % 3) * R * 0.1f);
                    Fx.billboard(p.x, p.y, p.z, R * 1.2f, i + t * 0.01f,
                            Fx.argb(0.2f * open, gas[i % 4]));
                }
                Fx.end();
                Fx.beginAdditive(s, FxTextures.BEAM);
                starArms(c, a, b, n, R, t, open, 3, L.accent(), color2);
            }
            case GAMMA_BURST -> {
                // Shock rings + four radial spikes
                for (int k = 0; k < 3; k++) {
                    // Three thin rings of 128 sides at 1.15R, 1.3R and 1.45R, not rotated.
                    Fx.ring(c.x, c.y, c.z, n, R * (1.15f + k * 0.15f), R * 0.015f, 128,
                            Fx.argb(open, 0xffffff), Fx.argb(open, color2), 0);
                }
                for (int k = 0; k < 4; k++) {
                    // Angles 0, PI/2, PI and 3PI/2 give four spikes along +a, +b, -a and -b, each
                    // 4R long.
                    Vector3f d = new Vector3f(a).mul((float) Math.cos(k * Math.PI / 2))
                            .add(new Vector3f(b).mul((float) Math.sin(k * Math.PI / 2))).mul(R * 4f);
                    Fx.beam(c.x, c.y, c.z, c.x + d.x, c.y + d.y, c.z + d.z, R * 0.03f, R * 0.005f,
                            Fx.argb(open, 0xffffff), Fx.argb(0, color2), 1f, 0);
                }
            }
            case DARK_MATTER_HAMMER -> {
                // Lensing shells: concentric rings facing the camera
                Vector3f view = new Vector3f(s.camPos).sub(c).normalize();
                for (int k = 0; k < 6; k++) {
                    Fx.ring(c.x, c.y, c.z, view, R * (1.2f + k * 0.28f), R * 0.02f, 128,
                            Fx.argb(open * (0.8f - k * 0.12f), 0xf0e8ff),
                            Fx.argb(open * 0.3f, k % 2 == 0 ? color2 : L.accent()), 0);
                }
            }
            case CHRONO_SHATTER -> {
                // 12 clock ticks (every third longer) + a stepping hand
                for (int k = 0; k < 12; k++) {
                    // Ticks every 30 degrees from 1.2R outward; k = 0, 3, 6 and 9 reach 1.6R, the
                    // rest 1.4R.
                    double th = k * Math.PI / 6;
                    Vector3f p0 = on(c, a, b, n, th, R * 1.2f, 0), p1 = on(c, a, b, n, th,
                            R * (k % 3 == 0 ? 1.6f : 1.4f), 0);
                    Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z,
                            R * 0.05f, R * 0.05f, Fx.argb(open, 0xfff0c0), Fx.argb(open, color2), 1f, 0);
                }
                // The hand jumps one sixtieth of a turn every 10 time units instead of sweeping: t
                // = 25 gives floor(2.5) = 2, an angle of PI/15.
                double hand = (Math.floor(t / 10f) * Math.PI / 30);
                Vector3f tip = on(c, a, b, n, hand, R * 1.5f, 0);
                Fx.beam(c.x, c.y, c.z, tip.x, tip.y, tip.z,
                        R * 0.06f, R * 0.03f, Fx.argb(open, 0xffffff), Fx.argb(open, L.outer()), 1f, 0);
                Fx.ring(c.x, c.y, c.z, n, R * 1.3f, R * 0.04f, 96,
                        Fx.argb(open, color), Fx.argb(open * 0.5f, L.outer()), 0);
            }
            case MAGNETAR_WHIP -> {
                // Poloidal dipole field lines: 10 meridian loops
                for (int l = 0; l < 10; l++) {
                    // Ten meridian planes PI/5 apart, rotating slowly round n.
                    double phi = l * Math.PI / 5 + t * 0.03f;
                    Vector3f prev = null;
                    for (int k = 0; k <= 16; k++) {
                        // th spans 0.2 to PI - 0.2; radius 2.2R*sin²(th) gives the dipole
                        // field-line shape, so each loop starts and ends close to c.
                        double th = 0.2 + 2.741592653589793 * k / 16; // arc from pole to pole
                        float rr = R * 2.2f * (float) (Math.sin(th) * Math.sin(th));
                        Vector3f p = new Vector3f(c).add(new Vector3f(n).mul(rr * (float) Math.cos(th)))
                                .add(new Vector3f(a).mul(rr * (float) (Math.sin(th) * Math.cos(phi))))
                                .add(new Vector3f(b).mul(rr * (float) (Math.sin(th) * Math.sin(phi))));
                        // The first point only seeds prev; each later point draws one segment from
                        // the previous one.
                        if (prev != null) {
                            Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z,
                                    R * 0.03f, R * 0.03f, Fx.argb(open * 0.7f, l % 2 == 0 ? color2 : L.outer()),
                                    Fx.argb(open * 0.7f, color), 1f, 0);
                        }
                        prev = p;
                    }
                }
            }
            case COMET_HARPOON -> {
                for (int k = 0; k < 24; k++) {
                    // 24 streaks every 15 degrees; each bends 0.05 rad sideways and ends on one of
                    // three lengths, 1.5R to 1.9R, lifted 0.1R along n.
                    double th = k * Math.PI / 12;
                    Vector3f p0 = on(c, a, b, n, th, R * 1.1f, 0);
                    Vector3f p1 = on(c, a, b, n, th + 0.05, R * (1.5f + (k % 3) * 0.2f), R * 0.1f);
                    Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, R * 0.06f, R * 0.005f,
                            Fx.argb(open, 0xffffff), Fx.argb(open * 0.5f, color2), 1f, 0);
                }
            }
            case PLASMA_SERPENT -> {
                // One molten wobbling strand around the mouth
                Vector3f prev = null;
                // k runs to 64 inclusive, so the strand returns to its starting angle and closes
                // the loop.
                for (int k = 0; k <= 64; k++) {
                    double th = k * Math.PI * 2 / 64 + t * 0.02f;
                    // wob both widens the radius and pushes the point along n by the same amount,
                    // within ±0.06R.
                    float wob = (float) Math.sin(k * 0.8f + t * 0.2f) * R * 0.06f;
                    Vector3f p = on(c, a, b, n, th, R * 1.25f + wob, wob);
                    if (prev != null) {
                        Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z,
                                R * 0.1f, R * 0.1f, Fx.argb(open, color), Fx.argb(open, L.outer()), 1f, 0);
                    }
                    prev = p;
                }
            }
            case AURORA_CURTAIN -> {
                // Curtain folds: bands rising from a ring, shimmering in length and brightness
                for (int k = 0; k < 48; k++) {
                    double th = k * Math.PI * 2 / 48;
                    // sh lies in [0, 1] and drives both band length, 1.5R to 1.9R, and brightness,
                    // as a wave that travels round the ring over time.
                    float sh = 0.5f + 0.5f * (float) Math.sin(k * 0.7f - t * 0.1f);
                    Vector3f p0 = on(c, a, b, n, th, R * 1.15f, 0);
                    Vector3f p1 = on(c, a, b, n, th, R * (1.5f + 0.4f * sh), R * 0.2f);
                    Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z,
                            R * 0.06f, R * 0.03f, Fx.argb(open * sh, color2), Fx.argb(0, L.outer()), 1f, 0);
                }
            }
            case VOID_ZIPPER -> {
                // Reality tears: staggered parallel slashes across the mouth
                for (int k = -12; k <= 12; k++) {
                    // 25 slashes spaced 0.12R along b, from -1.44R to +1.44R.
                    Vector3f p = new Vector3f(c).add(new Vector3f(b).mul(k * R * 0.12f));
                    // Java's % keeps the sign, but the test only compares with 0, so odd negative
                    // k also picks -1 and the slashes keep alternating.
                    Vector3f q = new Vector3f(p).add(new Vector3f(a).mul((k % 2 == 0 ? 1 : -1) * R * 0.25f));
                    Fx.beam(p.x, p.y, p.z, q.x, q.y, q.z, R * 0.05f, R * 0.05f,
                            Fx.argb(open, 0xffffff), Fx.argb(open, 0xc0c0d0), 1f, 0);
                }
            }
            case BINARY_STARS -> {
                // Two orbiting small rings + resonance ring
                for (int k = 0; k < 2; k++) {
                    // The two small rings sit PI apart on a 1.4R orbit, red and blue, and turn at
                    // 0.04 rad per time unit.
                    double th = t * 0.04f + k * Math.PI;
                    Vector3f p = on(c, a, b, n, th, R * 1.4f, 0);
                    Fx.ring(p.x, p.y, p.z, n, R * 0.25f, R * 0.08f, 32,
                            Fx.argb(open, k == 0 ? 0xff5030 : 0x4080ff),
                            Fx.argb(0, 0xffffff), 0);
                }
                Fx.ring(c.x, c.y, c.z, n, R * 1.4f, R * 0.02f, 96,
                        Fx.argb(open * 0.6f, 0xff8050), Fx.argb(open * 0.6f, 0x80a0ff), 0);
            }
            case ROGUE_PLANET -> {
                // Cracks: low-res crystal slivers erupting from the surface
                Fx.end();
                Fx.beginSolid(s, false, false);
                // The fixed seed rebuilds the same 30 slivers every frame, so only the slow t
                // terms move them and nothing jitters.
                Random rr = new Random(31);
                for (int k = 0; k < 30; k++) {
                    double th = rr.nextDouble() * Math.PI * 2 + t * 0.003f;
                    Vector3f p = on(c, a, b, n, th, R * (1.3f + rr.nextFloat() * 0.5f), (rr.nextFloat() - 0.5f) * R * 0.3f);
                    float sz = R * (0.04f + rr.nextFloat() * 0.08f);
                    Fx.crystal(p.x, p.y, p.z, n, sz, sz * 0.7f, k + t * 0.02f, 0xff8a6a50, 0xff3a2c24);
                }
                Fx.end();
                Fx.beginAdditive(s, FxTextures.BEAM);
            }
            case QUANTUM_SWARM -> {
                // Stippled particle field: points orbiting at varied radii/phases
                Fx.end();
                Fx.beginAdditive(s, FxTextures.STAR);
                // Seed 32 likewise keeps the 300 points stable from frame to frame; even and odd
                // points orbit in opposite directions.
                Random rr = new Random(32);
                for (int k = 0; k < 300; k++) {
                    double th = rr.nextDouble() * Math.PI * 2 + t * 0.03f * (k % 2 == 0 ? 1 : -1);
                    Vector3f p = on(c, a, b, n, th, R * (1.1f + rr.nextFloat() * 0.6f),
                            (rr.nextFloat() - 0.5f) * R * 0.2f);
                    Fx.billboard(p.x, p.y, p.z, R * 0.04f, 0, Fx.argb(open, k % 2 == 0 ? color : L.outer()));
                }
                Fx.end();
                Fx.beginAdditive(s, FxTextures.BEAM);
            }
            case COSMIC_STRING -> {
                // One oscillating wire across the mouth
                Vector3f prev = null;
                for (int k = 0; k <= 40; k++) {
                    // q runs from -0.5 to 0.5, so the wire spans 8R along a, centred on c, waving
                    // ±0.1R along b.
                    float q = k / 40f - 0.5f;
                    float wave = (float) Math.sin(q * 30f + t * 0.4f) * R * 0.1f;
                    Vector3f p = new Vector3f(c).add(new Vector3f(a).mul(q * R * 8f))
                            .add(new Vector3f(b).mul(wave));
                    if (prev != null) {
                        Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z,
                                R * 0.03f, R * 0.03f, Fx.argb(open, 0xffffff), Fx.argb(open, color2), 1f, 0);
                    }
                    prev = p;
                }
            }
            case OMEGA_COLLAPSE -> {
                // Culling lattice: concentric polygon rings, shell-by-shell collapse
                for (int k = 0; k < 8; k++) {
                    // One shell lights fully every 4 time units and the others sit at 0.15: t = 13
                    // gives floor 3, so shell 3 is lit; shells range from triangles to decagons.
                    float on = ((Math.floor(t / 4f) % 8) == k) ? 1f : 0.15f;
                    Fx.ring(c.x, c.y, c.z, n, R * (1.15f + k * 0.08f), R * 0.03f, 3 + k,
                            Fx.argb(open * on, Fx.hue(k / 8f, 1f) & 0xffffff), Fx.argb(open * on * 0.4f, 0xffffff),
                            t * 0.01f * k);
                }
            }
            // Every weapon not listed gets four single-colour star arms.
            default -> starArms(c, a, b, n, R, t, open, 4, color, color);
        }

        // Photon ring: tight bright loop framing the portal (the "compactness" cue)
        Vector3f toCam = new Vector3f(s.camPos).sub(c).normalize();
        Fx.ring(c.x, c.y, c.z, toCam, R * 1.05f, R * (0.08f + strobe * 0.1f),
                w == WeaponType.TESSERACT_RIFT ? 4 : 128, Fx.argb(open, 0xffffff),
                Fx.argb(open * 0.6f, color), 0);
        // Closes the additive BEAM batch; each branch above leaves one open for this call.
        Fx.end();

        // Event horizon: black core — the portal's "inside"
        Fx.beginAlpha(s, FxTextures.GLOW);
        // Alpha blending rather than additive lets the near-black colour darken what lies behind;
        // the singularity's core is larger, 2.2R against 1.7R.
        Fx.billboard(c.x, c.y, c.z, R * (w == WeaponType.SINGULARITY ? 2.2f : 1.7f), 0,
                Fx.argb(0.92f * open, 0x000004));
        Fx.end();
        if (w != WeaponType.SINGULARITY) { // the singularity swallows its own flash
            Fx.beginAdditive(s, FxTextures.STAR);
            Fx.billboard(c.x, c.y, c.z, R * (0.6f + strobe), t * 0.01f,
                    Fx.argb(open, w == WeaponType.STELLAR_FLARE ? 0xffe0a0 : 0xe8f0ff));
            Fx.end();
        }
    }

    /**
     * Point at angle th on a circle of radius rr in the a–b plane round c, moved by depth along n;
     * returns a new vector and leaves the inputs unchanged.
     */
    private static Vector3f on(Vector3f c, Vector3f a, Vector3f b, Vector3f n, double th, float rr, float depth) {
        return new Vector3f(c).add(new Vector3f(a).mul((float) Math.cos(th) * rr))
                .add(new Vector3f(b).mul((float) Math.sin(th) * rr))
                .add(new Vector3f(n).mul(depth));
    }

    private static void starArms(Vector3f c, Vector3f a, Vector3f b, Vector3f n,
                                 float R, float t, float open, int arms, int c0, int c1) {
        // 34 points per arm. The arrays are shared across arms, and every entry is rewritten
        // before each ribbon call.
        final int n2 = 34;
        float[] xs = new float[n2], ys = new float[n2], zs = new float[n2], ws = new float[n2];
        int[] cs = new int[n2];
        for (int arm = 0; arm < arms; arm++) {
            for (int i = 0; i < n2; i++) {
                float u = i / (float) (n2 - 1);
                // Along an arm the angle turns 4.5 rad while the radius shrinks from 1.88R to
                // 0.08R and the depth sinks to -0.8R, drawing a spiral that winds inward.
                Vector3f p = on(c, a, b, n,
                        arm * Math.PI * 2 / arms + u * 4.5 + t * 0.06f,
                        R * 1.8f * (1f - u) + R * 0.08f, -u * R * 0.8f);
                xs[i] = p.x; ys[i] = p.y; zs[i] = p.z;
                ws[i] = R * 0.14f * (1f - u * 0.7f);
                // Alpha grows with u, so each arm is invisible at its outer tip and brightest near
                // the centre, shifting from c1 to c0.
                cs[i] = Fx.argb(open * 0.7f * u,
                        Fx.lerpColor(0xff000000 | c1, 0xff000000 | c0, u) & 0xffffff);
            }
            Fx.ribbon(xs, ys, zs, ws, cs, n2, 0.2f, -t * 0.05f);
        }
    }

    private static void flareLoops(Vector3f c, Vector3f a, Vector3f b, Vector3f n,
                                   float R, float t, float open, int c0, int c1) {
        for (int k = 0; k < 9; k++) {
            // Nine loops spaced evenly round the rim, each base angle swaying ±0.2 rad over time.
            double base = k * Math.PI * 2 / 9 + Math.sin(t * 0.01f + k) * 0.2;
            // Loop height oscillates between 0.1R and 0.9R, out of step from loop to loop.
            float h = R * (0.5f + 0.4f * (float) Math.sin(t * 0.03f + k * 1.7f));
            Vector3f prev = null;
            for (int i = 0; i <= 14; i++) {
                float u = i / 14f;
                double th = base + (u - 0.5) * 0.5;
                // sin(u*PI) is 0 at both ends and 1 mid-arc, so each loop starts and ends on the
                // rim at radius R and bulges out by h, spanning 0.5 rad.
                float rr = R + (float) Math.sin(u * Math.PI) * h;
                Vector3f p = on(c, a, b, n, th, rr, (float) Math.sin(u * Math.PI) * h * 0.3f);
                if (prev != null) {
                    Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z,
                            R * 0.06f, R * 0.06f, Fx.argb(open * 0.8f, 0xffd070), Fx.argb(open * 0.6f, c1), 1f, 0);
                }
                prev = p;
            }
        }
        Fx.ring(c.x, c.y, c.z, n, R * 1.15f, R * 0.25f, 128,
                Fx.argb(open * 0.6f, 0xffb040), Fx.argb(0, c0), t * 0.01f);
    }

    private static void accretion(Vector3f c, Vector3f n, float R, float t, float open) {
        // Adding a fixed world offset to n and normalising tilts the disk off the mouth plane.
        Vector3f disk = new Vector3f(n).add(0.5f, 0.6f, 0).normalize();
        for (int band = 0; band < 8; band++) {
            int bb = band;
            // Eight bands from 1.4R to 3.5R fade from pale to orange and dim outward; outer bands
            // spin more slowly, since the spin is divided by band + 1.
            Fx.ringColored(c.x, c.y, c.z, disk, R * (1.4f + band * 0.3f), R * 0.25f, 128,
                    k -> Fx.argb(open * (0.8f - bb * 0.08f)
                            * (0.6f + 0.4f * (float) Math.sin(k * 40f + bb * 2 + t * 0.2f)),
                            Fx.lerpColor(0xfffff4e0, 0xffff6a10, bb / 7f) & 0xffffff),
                    t * 0.02f / (band + 1));
        }
    }

    private static void petals(Vector3f c, Vector3f a, Vector3f b, Vector3f n,
                               float R, float t, float open, int c0, int c1) {
        // Twelve petals, each a diamond of four beams from 1.05R through two side points at ±0.25
        // rad and 1.6R to a tip at 2.4R that rises 0.4R along n.
        for (int k = 0; k < 12; k++) {
            double th = k * Math.PI / 6 + t * 0.01f;
            Vector3f p0 = on(c, a, b, n, th, R * 1.05f, 0);
            Vector3f p1 = on(c, a, b, n, th, R * 2.4f, R * 0.4f);
            Vector3f q0 = on(c, a, b, n, th + 0.25, R * 1.6f, R * 0.2f);
            Vector3f q1 = on(c, a, b, n, th - 0.25, R * 1.6f, R * 0.2f);
            int col = k % 2 == 0 ? c0 : c1;
            Fx.beam(p0.x, p0.y, p0.z, q0.x, q0.y, q0.z, R * 0.05f, R * 0.05f,
                    Fx.argb(open, 0xffffff), Fx.argb(open, col), 1f, 0);
            Fx.beam(q0.x, q0.y, q0.z, p1.x, p1.y, p1.z, R * 0.05f, R * 0.02f,
                    Fx.argb(open, col), Fx.argb(0, col), 1f, 0);
            Fx.beam(p0.x, p0.y, p0.z, q1.x, q1.y, q1.z, R * 0.05f, R * 0.05f,
                    Fx.argb(open, 0xffffff), Fx.argb(open, col), 1f, 0);
            Fx.beam(q1.x, q1.y, q1.z, p1.x, p1.y, p1.z, R * 0.05f, R * 0.02f,
                    Fx.argb(open, col), Fx.argb(0, col), 1f, 0);
        }
    }

    // -----------------------------------------------------------------------
    // Throat: the tunnel you fly down, painted as a swallowing stream
    // -----------------------------------------------------------------------

    static void throat(Fx.Scene s, WeaponType w, Vector3f eye, Vector3f fwd, float t, float k) {
        WeaponLook L = WeaponLook.of(w);
        int color = L.inner(), color2 = L.mid();
        Vector3f a = new Vector3f(), b = new Vector3f();
        Fx.basis(fwd, a, b);

        // Fixed world sizes: a tunnel 260 wide and 6000 deep; speed is the share of the tunnel
        // covered per time unit and is raised or lowered per weapon below.
        float radius = 260, depth = 6000, speed = 0.035f;
        int sides = sides(w);
        // Rings roll by twist*t: none for the tesseract, fastest for the galactic jet.
        float twist = w == WeaponType.TESSERACT_RIFT ? 0f : (w == WeaponType.GALACTIC_JET ? 0.08f : w == WeaponType.SINGULARITY ? 0.02f : 0.03f);
        if (w == WeaponType.SINGULARITY) speed = 0.05f;
        if (w == WeaponType.QUASAR_CANNON || w == WeaponType.GAMMA_BURST) speed = 0.07f;
        if (w == WeaponType.NEBULA_SHROUD) speed = 0.02f;

        // For CHRONO_SHATTER time advances in eased 6-unit steps, so the tunnel moves in ticks: t
        // = 9 gives 6 + smooth(0.5)*6.
        float tz = w == WeaponType.CHRONO_SHATTER
                ? (float) (Math.floor(t / 6f) * 6 + Fx.smooth((t % 6f) / 6f) * 6) : t;
        // Strobe multiplies streak alpha, so it defaults to 1; only the pulsar pulses, with the
        // 6th power here.
        float strobe = w == WeaponType.PULSAR_LIGHTHOUSE
                ? (float) Math.pow(Math.max(0, Math.cos(t * 0.5f)), 6) : 1f;

        // Energy rings sweeping toward the viewer (converging at the far end)
        Fx.beginAdditive(s, FxTextures.BEAM);
        int rings = 28;
        for (int i = 0; i < rings; i++) {
            // z runs from 1 at the far end to 0 near the eye, then wraps: i = 0 with tz*speed =
            // 0.25 gives z = 0.75. The 28 rings are staggered by 1/28.
            float z = 1f - ((i / (float) rings + tz * speed) % 1f); // far -> near
            // Rings sit between 20 and 6020 units ahead of the eye.
            float dist = 20f + z * depth;
            // A sideways offset of up to ±220 along a that varies with distance and time bends the
            // tunnel; the tesseract stays straight.
            float bend = w == WeaponType.TESSERACT_RIFT ? 0f
                    : (float) Math.sin(t * 0.02f + dist * 0.0006f) * 220f;
            Vector3f c = new Vector3f(eye).add(new Vector3f(fwd).mul(dist)).add(new Vector3f(a).mul(bend));

            int col = i % 2 == 0 ? color : color2;
            if (w == WeaponType.TESSERACT_RIFT) { // chromatic wavelength walk
                // The tesseract walks through all four palette colours in turn, one per ring.
                col = new int[]{L.inner(), L.mid(), L.outer(), L.accent()}[i % 4];
            }
            if (w == WeaponType.STELLAR_FLARE) col = Fx.lerpColor(0xffffe0a0, 0xffff3a10, z) & 0xffffff;
            if (w == WeaponType.SINGULARITY) col = Fx.lerpColor(0xfffff0d0, 0xff8a1a08, z) & 0xffffff;
            int cc = col;
            float pulse = w == WeaponType.PULSAR_LIGHTHOUSE ? (0.2f + 0.8f * strobe) : 1f;
            // Rings widen with distance by up to 40%; the singularity also scales from 0.6 near to
            // 1.4 far.
            float rr = radius * (1f + z * 0.4f) * (w == WeaponType.SINGULARITY ? (0.6f + z * 0.8f) : 1f);

            // Alpha is scaled by 1 - z, so rings appear at the far end and brighten as they
            // approach; square rings get no per-ring angle offset, which keeps them aligned.
            Fx.ringColored(c.x, c.y, c.z, fwd, rr, 26f + z * 40f, sides,
                    u -> Fx.argb(k * pulse * (1f - z)
                            * (0.5f + 0.5f * (float) Math.sin(u * 40f + t * 0.4f)), cc),
                    t * twist + i * (sides == 4 ? 0 : 1));
        }

        // Wall cues along the tunnel
        if (w == WeaponType.ANTIMATTER_BLOOM) { // double helix
            // Two strands PI apart, 80 points along the full depth at 0.6 of the tunnel radius,
            // twisting as t grows.
            for (int h = 0; h < 2; h++) {
                Vector3f prev = null;
                for (int i = 0; i < 80; i++) {
                    float dist = 30f + i * depth / 80f;
                    double th = dist * 0.004 - t * 0.12 + h * Math.PI;
                    Vector3f p = new Vector3f(eye).add(new Vector3f(fwd).mul(dist))
                            .add(new Vector3f(a).mul((float) Math.cos(th) * radius * 0.6f))
                            .add(new Vector3f(b).mul((float) Math.sin(th) * radius * 0.6f));
                    if (prev != null) {
                        Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, 14f, 14f,
                                Fx.argb(k, h == 0 ? color : L.accent()),
                                Fx.argb(k, h == 0 ? color : L.accent()), 1f, 0);
                    }
                    prev = p;
                }
            }
        }
        if (w == WeaponType.MAGNETAR_WHIP) { // static discharge arcs snapping around the wall
            // Seeding with t/2 keeps the arcs fixed for 2 time units and then moves them all at
            // once, which gives a snapping flicker.
            Random rr2 = new Random((long) (t / 2f));
            for (int c2 = 0; c2 < 6; c2++) {
                double ang = rr2.nextDouble() * Math.PI * 2;
                float dist = 200f + rr2.nextFloat() * 3000f;
                Vector3f p = new Vector3f(eye).add(new Vector3f(fwd).mul(dist))
                        .add(new Vector3f(a).mul((float) Math.cos(ang) * radius))
                        .add(new Vector3f(b).mul((float) Math.sin(ang) * radius));
                // Each arc takes 8 segments, each stepping 80 along fwd plus up to ±30 of
                // world-axis jitter, every one starting where the last ended.
                for (int seg = 0; seg < 8; seg++) {
                    Vector3f q = new Vector3f(p).add(new Vector3f(fwd).mul(80f))
                            .add((rr2.nextFloat() - 0.5f) * 60f, (rr2.nextFloat() - 0.5f) * 60f, (rr2.nextFloat() - 0.5f) * 60f);
                    Fx.beam(p.x, p.y, p.z, q.x, q.y, q.z, 6f, 4f,
                            Fx.argb(k, 0xffffff), Fx.argb(k * 0.7f, c2 % 2 == 0 ? color2 : L.outer()), 1f, 0);
                    p = q;
                }
            }
        }
        if (w == WeaponType.NEBULA_SHROUD) { // dense drifting gas sections
            Fx.end();
            Fx.beginAdditive(s, FxTextures.CLOUD);
            int[] gas = {L.inner(), L.mid(), L.outer(), L.accent()};
            for (int i = 0; i < 60; i++) {
                // Same far-to-near cycle as the rings, with 60 puffs; they grow as they approach,
                // from 260 to 460.
                float z = 1f - ((i / 60f + tz * speed) % 1f);
                double ang = i * 2.399;
                Vector3f p = new Vector3f(eye).add(new Vector3f(fwd).mul(60f + z * depth))
                        .add(new Vector3f(a).mul((float) Math.cos(ang) * radius))
                        .add(new Vector3f(b).mul((float) Math.sin(ang) * radius));
                Fx.billboard(p.x, p.y, p.z, 260f + 200f * (1f - z), i,
                        Fx.argb(0.25f * k * (1f - z), gas[i % 4]));
            }
            Fx.end();
            Fx.beginAdditive(s, FxTextures.BEAM);
        }

        // Speed streaks rushing past (the "you are moving" sensation)
        int streaks = w == WeaponType.GALACTIC_JET ? 600 : w == WeaponType.DARK_MATTER_HAMMER ? 120 : 260;
        // Streak count is 600 for the galactic jet, 120 for the hammer and 260 otherwise.
        for (int i = 0; i < streaks; i++) {
            // Offsets of i*0.618 scatter the starting phases so the streaks never move in step;
            // they travel 1.4 times faster than the rings.
            float z = 1f - ((i * 0.618f + tz * speed * 1.4f) % 1f);
            double ang = i * 2.399 + (w == WeaponType.GALACTIC_JET ? z * 6f : 0); // jet spirals toward you
            // Galactic jet streaks are pulled toward the axis, to 0.3–1.02 of the base radius, so
            // they form a tight spiral column.
            float rr = radius * (0.85f + (i % 5) * 0.06f) * (w == WeaponType.GALACTIC_JET ? (0.3f + (i % 7) * 0.12f) : 1f);
            Vector3f p = new Vector3f(eye).add(new Vector3f(fwd).mul(30f + z * depth))
                    .add(new Vector3f(a).mul((float) Math.cos(ang) * rr))
                    .add(new Vector3f(b).mul((float) Math.sin(ang) * rr));
            // Fixed long streaks for the singularity and quasar; otherwise length grows from 80
            // far away to 480 up close.
            float len = (w == WeaponType.SINGULARITY || w == WeaponType.QUASAR_CANNON)
                    ? 900f : 80f + 400f * (1f - z);
            // The tail points back toward the eye, so each streak trails behind its head.
            Vector3f tail = new Vector3f(fwd).mul(-len);
            Fx.streak(p.x, p.y, p.z, tail.x, tail.y, tail.z,
                    5f + 8f * (1f - z), Fx.argb(k * (1f - z) * strobe, i % 3 == 0 ? 0xffffff : color));
        }
        Fx.end();

        // Destination: the far end of the tunnel (weapon tint)
        Vector3f end = new Vector3f(eye).add(new Vector3f(fwd).mul(depth));
        // A wide tinted glow and a smaller white core at the full tunnel depth mark where the
        // rings converge.
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(end.x, end.y, end.z, 3000f, 0, Fx.argb(0.6f * k, color2));
        Fx.billboard(end.x, end.y, end.z, 900f, 0, Fx.argb(k, 0xffffff));
        Fx.end();
    }
}
