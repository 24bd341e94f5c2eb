/*
 * Draws the animated beam for each weapon type on the client. render trims the segment from→to to
 * the current head position, derives a cross-section basis A/B and a travelled length, then hands
 * them to one routine per weapon type. Each routine brackets its primitives in Fx begin/end pairs
 * and builds every shape from the same recipe: a point lerped between muzzle and head, plus cos·A
 * and sin·B offsets. The helpers layers and headGlow open and close their own batch, so every call
 * site places them between batches. The helpers layer and helix only emit into the batch the
 * caller already has open. Time t drives all motion, k scales every alpha, and the width unit W
 * sizes everything.
 */
package dev.symelor.client.render;

import dev.symelor.weapon.WeaponType;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * Beam renderers for the individual weapon types. Types without a dedicated
 * renderer here are forwarded to Beams4.
 */
@Environment(EnvType.CLIENT)
public final class Beams {
    /**
     * Only static members, so the constructor just blocks instantiation.
     */
    private Beams() {}

    /**
     * head is the fraction of the path the shot has covered, and values above 1 are treated as 1.
     * For from=(0,0,0), to=(0,0,10) and head=0.5: len is 10, h is (0,0,5), and the travelled
     * length len·min(1,head)=5 goes to railgun, singularity and tesseract.
     */
    public static void render(Fx.Scene s, WeaponType w, Vector3f from, Vector3f to, float head,
                              float W, float t, float intensity, boolean atmosphere, FxParticles ps) {
        // A faint or not yet started shot returns before any batch is opened, so no particles are
        // spawned either.
        if (intensity <= 0.001f || head <= 0f) return;
        WeaponLook L = WeaponLook.of(w);
        Vector3f dir = new Vector3f(to).sub(from);
        // The length is read before normalize, because normalize overwrites dir with a unit
        // vector.
        float len = dir.length();
        dir.normalize();
        // h = from + dir·len·min(1,head), so h lies on the segment and equals to once head ≥ 1.
        Vector3f h = new Vector3f(dir).mul(len * Math.min(1f, head)).add(from);
        Vector3f A = new Vector3f();
        Vector3f B = new Vector3f();
        // Fx.basis fills A and B from dir. Every routine uses them as the two axes of the beam's
        // cross-section plane.
        Fx.basis(dir, A, B);
        // meteors takes the full endpoint `to` plus the clamped fraction instead of h, because it
        // moves its own projectiles. quasar and pulsar need no direction vector.
        switch (w) {
            case HELIOS_LANCE -> helios(s, L, from, h, dir, A, B, W, t, intensity, ps);
            case LUNAR_RAILGUN -> railgun(s, L, from, h, dir, len * Math.min(1f, head), W, t, intensity, atmosphere, ps);
            case STELLAR_FLARE -> stellar(s, L, from, h, dir, A, B, W, t, intensity, atmosphere, ps);
            case GALACTIC_JET -> galactic(s, L, from, h, dir, A, B, W, t, intensity, ps);
            case SINGULARITY -> singularity(s, L, from, h, dir, A, B, len * Math.min(1f, head), W, t, intensity, ps);
            case TESSERACT_RIFT -> tesseract(s, L, from, h, dir, A, B, len * Math.min(1f, head), W, t, intensity, ps);
            case QUASAR_CANNON -> quasar(s, L, from, h, A, B, W, t, intensity);
            case METEOR_STORM -> meteors(s, L, from, to, Math.min(1f, head), A, B, W, t, intensity, ps);
            case ANTIMATTER_BLOOM -> antimatter(s, L, from, h, dir, W, t, intensity);
            case PULSAR_LIGHTHOUSE -> pulsar(s, L, from, h, A, B, W, t, intensity);
            case NEBULA_SHROUD -> nebula(s, L, from, h, dir, A, B, W, t, intensity);
            case GAMMA_BURST -> gamma(s, L, from, h, dir, A, B, W, t, intensity);
            case DARK_MATTER_HAMMER -> darkMatter(s, L, from, h, dir, A, B, W, t, intensity);
            case CHRONO_SHATTER -> chrono(s, L, from, h, dir, A, B, W, t, intensity);
            case MAGNETAR_WHIP -> magnetar(s, L, from, h, dir, A, B, W, t, intensity);
            default -> Beams4.render(s, w, L, from, to, h, dir, A, B, W, t, intensity, Math.min(1f, head));
        }
    }

    // ---- shared ----

    /**
     * The layered beam tube: four additive beam layers (outer, mid, inner, core),
     * each narrower and brighter than the last, with the texture scrolling faster
     * towards the core.
     */
    private static void layers(Fx.Scene s, Vector3f a, Vector3f b, float W, float t, float k,
                               int core, int inner, int mid, int outer, float scroll) {
        // vlen sets one texture length per six beam widths. For example, a 60-unit beam with W=1
        // gives 10, and the inner layers multiply this so they tile more finely.
        float vlen = a.distance(b) / (W * 6f);
        // The helper opens its own additive batch, so it must not be called while another
        // begin/end pair is open.
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Layer widths are 3.6, 2, 1.1 and 0.45 W. Alphas are 0.22, 0.45, 0.7 and 1 times k.
        // Scroll speeds are 0.5, 1, 1.4 and 2 times the base rate. Additive blending makes the
        // drawing order irrelevant to the summed colour.
        Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, W * 3.6f,  W * 3.6f,  Fx.argb(0.22f * k, outer),      Fx.argb(0.22f * k, outer),      vlen * 0.5f, -t * scroll * 0.5f);
        Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, W * 2.0f,  W * 2.0f,  Fx.argb(0.45f * k, mid),        Fx.argb(0.45f * k, mid),        vlen,        -t * scroll);
        Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, W * 1.1f,  W * 1.1f,  Fx.argb(0.7f * k, inner),       Fx.argb(0.7f * k, inner),       vlen * 1.3f, -t * scroll * 1.4f);
        Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, W * 0.45f, W * 0.45f, Fx.argb(k, core),               Fx.argb(k, core),               vlen * 2f,   -t * scroll * 2f);
        Fx.end();
    }

    /**
     * Two glow cards at the head: a wide 9W halo at half alpha in `color`, and a tighter 3.5W
     * centre at full alpha in `core`. It opens its own GLOW batch.
     */
    private static void headGlow(Fx.Scene s, Vector3f h, float W, float k, int core, int color) {
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(h.x, h.y, h.z, W * 9f, 0, Fx.argb(0.5f * k, color));
        Fx.billboard(h.x, h.y, h.z, W * 3.5f, 0, Fx.argb(k, core));
        Fx.end();
    }

    /**
     * Each strand is a ribbon whose sample i sits on the a→b line, offset by radius along A·cos
     * and B·sin. The angle is phase + 2π·st/strands + u·turns·2π, so three strands start 120°
     * apart. segments must be at least 2, since u divides by segments-1. The arrays are refilled
     * for each strand. It emits into the caller's open batch.
     */
    private static void helix(Fx.Scene s, Vector3f a, Vector3f b, Vector3f A, Vector3f B, float radius,
                              float turns, float phase, float width, int strands, Fx.ColorFn color, int segments) {
        float[] xs = new float[segments];
        float[] ys = new float[segments];
        float[] zs = new float[segments];
        float[] ws = new float[segments];
        int[] cs = new int[segments];
        for (int st = 0; st < strands; st++) {
            for (int i = 0; i < segments; i++) {
                float u = i / (float) (segments - 1);
                double ang = phase + st * Math.PI * 2 / strands + u * turns * Math.PI * 2;
                float px = a.x + (b.x - a.x) * u, py = a.y + (b.y - a.y) * u, pz = a.z + (b.z - a.z) * u;
                float rx = (float) Math.cos(ang) * radius, ry = (float) Math.sin(ang) * radius;
                xs[i] = px + A.x * rx + B.x * ry;
                ys[i] = py + A.y * rx + B.y * ry;
                zs[i] = pz + A.z * rx + B.z * ry;
                ws[i] = width;
                // Shifting u by 0.17 per strand and wrapping with %1 makes each strand sample a
                // different part of the colour function.
                cs[i] = color.at((u + st * 0.17f) % 1f);
            }
            Fx.ribbon(xs, ys, zs, ws, cs, segments, 0.2f, phase);
        }
    }

    // ---- HELIOS LANCE ----

    private static void helios(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
                               Vector3f A, Vector3f B, float W, float t, float k, FxParticles ps) {
        // The base tube scrolls at 0.08 per unit of t.
        layers(s, a, h, W, t, k, L.core(), L.inner(), L.mid(), L.outer(), 0.08f);

        // Three hue-cycling plasma strands wound around the beam + drifting arcs.
        Fx.beginAdditive(s, FxTextures.BEAM);
        // len sets the twist rate. turns = len/(14W) gives one full turn per 14 widths, so a
        // 140-unit beam with W=1 twists 10 times, and a growing beam gains turns instead of
        // stretching them.
        float len = a.distance(h);
        // u·3 runs the hue cycle three times along the beam, and t·0.01 slowly drifts it.
        helix(s, a, h, A, B, W * 1.5f, len / (W * 14f), -t * 0.12f, W * 0.22f, 3,
                u -> Fx.hue((u * 3f + t * 0.01f) % 1f, 0.75f * k), 48);
        // Five flame tongues, each on its own timing and offset arc
        for (int i = 0; i < 5; i++) {
            // The start point cycles through [0,0.8), so with u1 = u0+0.12 each tongue stays
            // within 0.92 of the beam. For i=2 at t=0: u0 = 0.42·0.8 = 0.336 and u1 = 0.456.
            float u0 = ((t * 0.004f + i * 0.21f) % 1f) * 0.8f;
            float u1 = u0 + 0.12f;
            int n = 12;
            float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
            int[] cs = new int[n];
            // A 2.4 rad step per tongue spreads the five tongues to different sides of the beam.
            double side = i * 2.4;
            for (int j = 0; j < n; j++) {
                float u = u0 + (u1 - u0) * j / (n - 1);
                // The offset sin(π·j/(n-1))·3W is zero at both ends and 3W in the middle, so each
                // tongue leaves the beam, arcs out and rejoins it.
                float off = (float) Math.sin(Math.PI * j / (n - 1)) * W * 3f;
                float ox = (float) Math.cos(side) * off, oy = (float) Math.sin(side) * off;
                xs[j] = a.x + (h.x - a.x) * u + A.x * ox + B.x * oy;
                ys[j] = a.y + (h.y - a.y) * u + A.y * ox + B.y * oy;
                zs[j] = a.z + (h.z - a.z) * u + A.z * ox + B.z * oy;
                ws[j] = W * 0.18f;
                cs[j] = Fx.argb(0.7f * k, i % 2 == 0 ? L.outer() : L.inner());
            }
            Fx.ribbon(xs, ys, zs, ws, cs, n, 0.3f, -t * 0.1f);
        }
        Fx.end();
        // Glowing beads sliding along the beam
        Fx.beginAdditive(s, FxTextures.GLOW);
        // The 18 beads start 1/18 apart and advance at t·0.02. The %1 wraps each bead from the
        // head back to the muzzle.
        for (int i = 0; i < 18; i++) {
            float u = (t * 0.02f + i / 18f) % 1f;
            Vector3f p = new Vector3f(a).lerp(h, u);
            // Every third bead uses the core colour. The others get a fixed hue per index, masked
            // to its low 24 RGB bits so Fx.argb supplies the alpha.
            Fx.billboard(p.x, p.y, p.z, W * 1.6f, 0, Fx.argb(0.8f * k, i % 3 == 0 ? L.core() : (Fx.hue(i / 18f, 1f) & 0xFFFFFF)));
        }
        Fx.end();
        headGlow(s, h, W, k, L.core(), L.inner());
    }

    // ---- LUNAR RAILGUN ----

    private static void railgun(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
                                float travelled, float W, float t, float k, boolean atmosphere, FxParticles ps) {
        // A faint thin filament from the muzzle plus a bright streak behind the head.
        // The streak length is capped at 120 beam widths.
        float trail = Math.min(travelled, W * 120f);
        // tail = h − dir·trail. With travelled 500 and W 2 the trail is capped at 240 units. With
        // travelled 100 the tail sits exactly on the muzzle.
        Vector3f tail = new Vector3f(dir).mul(-trail).add(h);
        Fx.beginAdditive(s, FxTextures.BEAM);
        // The filament widens from 0.25W to 0.35W and brightens from 0.12k to 0.35k towards the
        // head.
        Fx.beam(a.x, a.y, a.z, h.x, h.y, h.z, W * 0.25f, W * 0.35f,
                Fx.argb(0.12f * k, L.mid()), Fx.argb(0.35f * k, L.inner()), 4f, 0f);
        // Alpha 0 at the tail and 0.9k at the head makes the streak fade out behind the
        // projectile. The core streak below repeats this at a third of the width.
        Fx.beam(tail.x, tail.y, tail.z, h.x, h.y, h.z, W * 0.6f, W * 1.6f,
                Fx.argb(0f, L.mid()), Fx.argb(0.9f * k, L.inner()), 1f, -t * 0.3f);
        Fx.beam(tail.x, tail.y, tail.z, h.x, h.y, h.z, W * 0.2f, W * 0.7f,
                Fx.argb(0f, L.core()), Fx.argb(k, L.core()), 1f, -t * 0.3f);
        Fx.end();
        // The projectile itself: a bright point with a compact coloured sheath
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(h.x, h.y, h.z, W * 6f, 0, Fx.argb(0.6f * k, L.mid()));
        Fx.billboard(h.x, h.y, h.z, W * 2.2f, 0, Fx.argb(k, L.core()));
        Fx.end();
        Fx.beginAdditive(s, FxTextures.STAR);
        // The STAR card rotates with t·0.1, which gives the head a slow spin.
        Fx.billboard(h.x, h.y, h.z, W * 8f, t * 0.1f, Fx.argb(0.8f * k, L.core()));
        Fx.end();

        if (atmosphere) {
            // In atmosphere: shock rings trailing the head, widening and fading
            // with distance, plus a spinning flare on the head
            Fx.beginAdditive(s, FxTextures.BEAM);
            for (int i = 0; i < 4; i++) {
                // Ring i has radius (2.5 + 1.6i)W and sits (1 + 2.2i)W behind the head. Its alpha
                // factor 1 − i/4 runs 1, 0.75, 0.5, 0.25.
                float r = W * (2.5f + i * 1.6f);
                Vector3f c = new Vector3f(dir).mul(-W * (1f + i * 2.2f)).add(h);
                Fx.ring(c.x, c.y, c.z, dir, r, W * 0.9f, 32, Fx.argb(0.55f * k * (1f - i / 4f), 0xFFFFFF),
                        Fx.argb(0.4f * k * (1f - i / 4f), 0xFF9A40), t * 0.2f);
            }
            Fx.end();
            Fx.beginAdditive(s, FxTextures.FLARE);
            Fx.billboard(h.x, h.y, h.z, W * 18f, t * 0.05f, Fx.argb(0.7f * k, 0xFFC890));
            Fx.end();
        }
        // Sparks shed backwards from the head
        if (ps != null) {
            for (int i = 0; i < 6; i++) {
                // Each axis gets a random ±0.2W jitter minus 0.3W along dir, so sparks drift
                // backwards. Math.random makes them differ from frame to frame. In atmosphere they
                // take a warm fixed tint instead of the core colour.
                int id = ps.spawn(2, h.x, h.y, h.z,
                        (float) (Math.random() - 0.5) * W * 0.4f - dir.x * W * 0.3f,
                        (float) (Math.random() - 0.5) * W * 0.4f - dir.y * W * 0.3f,
                        (float) (Math.random() - 0.5) * W * 0.4f - dir.z * W * 0.3f,
                        25f, W * 0.25f, W * 0.05f, Fx.argb(1f, atmosphere ? 0xFFD8A8 : L.core()), Fx.argb(0.5f, L.mid()));
                ps.setPhysics(id, 0.08f, 0f, 0f);
            }
        }
    }

    // ---- STELLAR FLARE ----

    private static void stellar(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
                                Vector3f A, Vector3f B, float W, float t, float k, boolean atmosphere, FxParticles ps) {
        // Every width in this routine derives from Wb, which is 1.5 times the incoming W.
        float Wb = W * 1.5f;
        layers(s, a, h, Wb, t, k, L.core(), L.inner(), L.mid(), L.outer(), 0.05f);
        // Two wide plasma shells around the tube, displaced sideways by noise turbulence.
        Fx.beginAdditive(s, FxTextures.BEAM);
        int n = 40;
        float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
        int[] cs = new int[n];
        for (int layer = 0; layer < 2; layer++) {
            for (int i = 0; i < n; i++) {
                float u = i / (float) (n - 1);
                Vector3f p = new Vector3f(a).lerp(h, u);
                // The noise is sampled along the beam at u·14 and scrolls with t. The second
                // coordinate, layer·7, keeps the two shells from wobbling in step.
                float turb = (float) Noise3.value(u * 14f - t * 0.12f, layer * 7, 0.0, 3);
                p.add(new Vector3f(A).mul(turb * Wb * 0.4f));
                xs[i] = p.x; ys[i] = p.y; zs[i] = p.z;
                // Width is (2.8 + 1.6·turb + layer)·Wb, so the outer shell is one Wb wider and
                // noise swells and pinches both shells.
                ws[i] = Wb * (2.8f + turb * 1.6f + layer);
                // Alphas are 0.28k for the inner shell and 0.18k for the outer one.
                cs[i] = Fx.argb((0.28f - layer * 0.1f) * k, layer == 0 ? L.mid() : L.outer());
            }
            // The same arrays are rewritten for the second shell after this call.
            Fx.ribbon(xs, ys, zs, ws, cs, n, 0.15f, -t * 0.03f);
        }
        // Ten short-lived flares erupting sideways from pseudo-random points along the beam;
        // each flare's position and direction are reseeded every time its life wraps around.
        for (int f = 0; f < 10; f++) {
            // This is a sine hash: the fractional part of the product is pseudo-random. Java's %
            // keeps the sign of a negative operand, so adding 1 and taking % 1 again maps it into
            // [0, 1). floor(t / 6 + f / 10) steps once per 6 units of t.
            float u0 = (float) ((Math.sin(f * 12.9898 + Math.floor(t / 6f + f / 10f) * 78.233) * 43758.5453) % 1 + 1) % 1f;
            // life uses the same clock as the hash's floor term. When life wraps to 0 the epoch
            // increments, so position and angle reseed exactly as a flare restarts. For f=3 at
            // t=12, t/6 + 0.3 = 2.3, so life is 0.3 and the epoch is 2.
            float life = ((t / 6f) + f / 10f) % 1f;
            Vector3f base = new Vector3f(a).lerp(h, u0);
            // The per-flare offset f·2.1 plus the epoch points each new flare in a different
            // direction.
            double ang = f * 2.1 + Math.floor(t / 6f + f / 10f);
            Vector3f out = new Vector3f(A).mul((float) Math.cos(ang)).add(new Vector3f(B).mul((float) Math.sin(ang)));
            // The tip lies (2 + 6·life)·Wb out from the base and 3·life·Wb forward, so an aging
            // flare lengthens and leans towards the head.
            Vector3f tip = new Vector3f(out).mul(Wb * (2f + life * 6f)).add(base).add(new Vector3f(dir).mul(Wb * 3f * life));
            // Base alpha (1 − life)·0.8k fades the flare as it ages, and the tip is always
            // transparent.
            Fx.beam(base.x, base.y, base.z, tip.x, tip.y, tip.z, Wb * 0.5f, Wb * 0.1f,
                    Fx.argb((1f - life) * 0.8f * k, L.inner()), Fx.argb(0f, L.outer()), 1f, 0f);
        }
        Fx.end();

        if (atmosphere) {
            // Halo ring behind the head whose radius cycles with t
            float halo = Wb * (6f + (t % 20f) / 20f * 4f);
            Fx.beginAdditive(s, FxTextures.BEAM);
            // The ring is centred 8Wb behind the head and faces along the beam axis.
            Fx.ring(h.x - dir.x * Wb * 8f, h.y - dir.y * Wb * 8f, h.z - dir.z * Wb * 8f, dir, halo, Wb * 2f, 64,
                    Fx.argb(0.5f * k, L.inner()), Fx.argb(0.2f * k, L.outer()), 0f);
            Fx.end();
        }
        headGlow(s, h, Wb * 1.4f, k, L.core(), L.mid());
        // embers drifting off random points of the beam
        if (ps != null) for (int i = 0; i < 4; i++) {
            // Embers start at a uniformly random point of the drawn segment.
            Vector3f p = new Vector3f(a).lerp(h, (float) Math.random());
            int id = ps.spawn(0, p.x, p.y, p.z,
                    (float) (Math.random() - 0.5) * Wb * 0.3f,
                    (float) (Math.random() - 0.5) * Wb * 0.3f,
                    (float) (Math.random() - 0.5) * Wb * 0.3f,
                    30f, Wb * 0.6f, Wb * 0.1f, Fx.argb(1f, L.inner()), Fx.argb(0.5f, L.outer()));
            ps.setPhysics(id, 0.05f, 0f, 0f);
        }
    }

    // ---- GALACTIC JET ----

    private static void galactic(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
                                 Vector3f A, Vector3f B, float W, float t, float k, FxParticles ps) {
        // All sizes here scale from Wb = 1.3W.
        float Wb = W * 1.3f;
        layers(s, a, h, Wb, t, k, L.core(), L.inner(), L.mid(), L.outer(), 0.12f);
        float len = a.distance(h);
        // Counter-rotating helices: a tight three-strand one and a wider two-strand one.
        Fx.beginAdditive(s, FxTextures.BEAM);
        // The tight helix makes one turn per 9Wb, and its phase −t·0.25 spins it one way. The wide
        // helix makes one turn per 20Wb, and its phase +t·0.12 spins it the other way. Both colour
        // functions ignore u, so each helix is one flat colour.
        helix(s, a, h, A, B, Wb * 1.25f, len / (Wb * 9f), -t * 0.25f, Wb * 0.25f, 3, u -> Fx.argb(0.75f * k, L.accent()), 64);
        helix(s, a, h, A, B, Wb * 2.1f, len / (Wb * 20f), t * 0.12f, Wb * 0.18f, 2, u -> Fx.argb(0.45f * k, L.mid()), 48);
        Fx.end();
        // Sparks streaming along the beam at varying radii
        Fx.beginAdditive(s, FxTextures.GLOW);
        for (int i = 0; i < 40; i++) {
            // The i·0.618 offset scatters the 40 sparks' starting positions along the beam, so
            // they do not bunch.
            float u = (t * 0.035f + i * 0.618f) % 1f;
            double ang = i * 2.4;
            // i % 5 picks a radius of 0.5, 0.85, 1.2, 1.55 or 1.9 Wb.
            float r = Wb * (0.5f + (i % 5) * 0.35f);
            Vector3f p = new Vector3f(a).lerp(h, u)
                    .add(new Vector3f(A).mul((float) Math.cos(ang) * r))
                    .add(new Vector3f(B).mul((float) Math.sin(ang) * r));
            Fx.billboard(p.x, p.y, p.z, Wb * 0.6f, 0, Fx.argb(0.8f * k, i % 3 == 0 ? L.core() : L.inner()));
        }
        Fx.end();
        headGlow(s, h, Wb * 1.2f, k, L.core(), L.mid());
    }

    // ---- SINGULARITY ----

    private static void singularity(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
                                    Vector3f A, Vector3f B, float travelled, float W, float t, float k, FxParticles ps) {
        // r is the base radius shared by the filaments, disk, photon ring, glow and horizon cards.
        float r = W * 2.2f;
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Three filaments spiralling into the head from behind, thinning and fading
        // with distance. The trail is capped at 90 beam widths.
        float trail = Math.min(travelled, W * 90f);
        for (int f = 0; f < 3; f++) {
            int n = 30;
            float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
            int[] cs = new int[n];
            for (int i = 0; i < n; i++) {
                float u = i / (float) (n - 1);
                // u = 0 is at the head and u = 1 is trail units behind it, so the filaments point
                // backwards along the path.
                Vector3f p = new Vector3f(dir).mul(-trail * u).add(h);
                // Filaments start 120° apart, each twists 6 rad along its length, and all rotate
                // with t.
                double ang = f * Math.PI * 2 / 3 + u * 6f + t * 0.1f;
                // Radius grows from 1.2r at the head to 3.7r at the far end, while width and alpha
                // fall to zero there, so each filament funnels inward.
                float rr = r * (1.2f + u * 2.5f);
                p.add(new Vector3f(A).mul((float) Math.cos(ang) * rr)).add(new Vector3f(B).mul((float) Math.sin(ang) * rr));
                xs[i] = p.x; ys[i] = p.y; zs[i] = p.z;
                ws[i] = W * 0.25f * (1f - u);
                cs[i] = Fx.argb(0.55f * k * (1f - u), L.inner());
            }
            Fx.ribbon(xs, ys, zs, ws, cs, n, 0.2f, 0f);
        }
        // Accretion disk, tilted halfway between the beam axis and the camera
        Vector3f toCam = new Vector3f(s.camPos).sub(h).normalize();
        // The disk normal is 55% of the way from the beam axis to the camera direction, then
        // renormalised.
        Vector3f n = new Vector3f(dir).lerp(toCam, 0.55f).normalize();
        // The per-segment alpha k·(0.5 + 0.5·sin(u·30 + t·0.4)) cuts the disk into travelling
        // bright and dim bands.
        Fx.ringColored(h.x, h.y, h.z, n, r * 2f, r * 1.3f, 72,
                u -> Fx.argb(k * (0.5f + 0.5f * (float) Math.sin(u * 30f + t * 0.4f)), L.mid()), t * 0.1f);
        // photon sphere: one thin bright ring facing the player
        Fx.ring(h.x, h.y, h.z, toCam, r * 1.15f, r * 0.25f, 72, Fx.argb(k, L.inner()), Fx.argb(k * 0.8f, L.core() == 0 ? L.inner() : L.core()), 0f);
        Fx.end();
        // Faint outer glow, then the dark horizon drawn with alpha blending
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(h.x, h.y, h.z, r * 7f, 0, Fx.argb(0.25f * k, L.mid()));
        Fx.end();
        // The black cards need alpha blending: additive black adds nothing, but alpha-blended
        // black actually darkens what lies behind it.
        Fx.beginAlpha(s, FxTextures.GLOW);
        // two stacked black cards darken the centre
        Fx.billboard(h.x, h.y, h.z, r * 2.6f, 0, Fx.argb(k, 0));
        Fx.billboard(h.x, h.y, h.z, r * 2.2f, 0, Fx.argb(k, 0));
        Fx.end();
        // Particles spawned on a wide circle around the head and pulled into it
        if (ps != null) for (int i = 0; i < 4; i++) {
            // Particles start at rest on a circle of radius 6r in the cross-section plane and are
            // pulled towards the head.
            double ang = Math.random() * Math.PI * 2;
            Vector3f p = new Vector3f(h).add(new Vector3f(A).mul((float) Math.cos(ang) * r * 6f))
                    .add(new Vector3f(B).mul((float) Math.sin(ang) * r * 6f));
            int id = ps.spawn(0, p.x, p.y, p.z, 0, 0, 0, 30f, W * 0.5f, W * 0.1f,
                    Fx.argb(1f, L.inner()), Fx.argb(0.6f, L.mid()));
            ps.setAttractor(id, h.x, h.y, h.z, W * 0.04f, W * 0.15f);
        }
    }

    // ---- TESSERACT RIFT ----

    private static void tesseract(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
                                  Vector3f A, Vector3f B, float travelled, float W, float t, float k, FxParticles ps) {
        // Three jagged strands converging from a wide spread at the muzzle onto the head,
        // each drawn as zig-zag segments with a kinked midpoint.
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Index p picks a strand colour; the cube loop below reuses the table with c % 3.
        int[] cols = {L.inner(), L.mid(), L.outer()};
        int steps = 16;
        for (int p = 0; p < 3; p++) {
            // The strands start 120° apart and the whole fan rotates slowly with t.
            double ang = p * Math.PI * 2 / 3 + t * 0.01f;
            Vector3f prev = null;
            for (int i = 0; i <= steps; i++) {
                float u = i / (float) steps;
                // spread = 4W·(1 − u)², which is 4W at the muzzle, 1W halfway and 0 at the head.
                // This is what makes the strands converge.
                float spread = W * 4f * (1f - u) * (1f - u);
                // lateral offset snaps to half-steps of the spread, so the strand looks quantized
                float lateral = Math.round(((float) Math.sin(u * 9f + p * 2 + t * 0.05f)) * 2f) / 2f * spread;
                Vector3f q = new Vector3f(a).lerp(h, u)
                        .add(new Vector3f(A).mul((float) Math.cos(ang) * spread + lateral))
                        .add(new Vector3f(B).mul((float) Math.sin(ang) * spread));
                // The first point only seeds prev, so 17 points produce 16 kinked segments.
                if (prev != null) {
                    // The midpoint pushed sideways by 0.3·lateral is the kink. The second
                    // half-segment blends into the accent colour.
                    Vector3f corner = new Vector3f(prev.x, prev.y, prev.z).lerp(q, 0.5f);
                    corner.add(new Vector3f(A).mul(lateral * 0.3f));
                    Fx.beam(prev.x, prev.y, prev.z, corner.x, corner.y, corner.z, W * 0.35f, W * 0.35f, Fx.argb(0.85f * k, cols[p]), Fx.argb(0.85f * k, cols[p]), 1f, 0f);
                    Fx.beam(corner.x, corner.y, corner.z, q.x, q.y, q.z, W * 0.35f, W * 0.35f, Fx.argb(0.85f * k, cols[p]), Fx.argb(0.85f * k, L.accent()), 1f, 0f);
                }
                prev = q;
            }
        }
        Fx.end();
        // layered trail behind the head, capped at 60 beam widths
        layers(s, new Vector3f(dir).mul(-Math.min(travelled, W * 60f)).add(h), h, W * 0.6f, t, k, L.core(), L.inner(), L.mid(), L.accent(), 0.1f);
        Fx.beginAdditive(s, FxTextures.BEAM);
        // rotating cube cages sliding along the beam, fading in and out at the ends
        for (int c = 0; c < 6; c++) {
            // Six cages start 1/6 apart and slide from muzzle to head, wrapping at 1.
            float u = (t * 0.01f + c / 6f) % 1f;
            Vector3f q = new Vector3f(a).lerp(h, u);
            // The half-size is 1.2W, 2.2W or 3.2W depending on c % 3.
            float hs = W * (1.2f + (c % 3));
            // cube frame: 8 corners from the bits of i, one beam per edge
            Vector3f ca = new Vector3f(A).rotateAxis(t * 0.05f + c, dir.x, dir.y, dir.z);
            Vector3f cb = new Vector3f(dir).cross(ca).normalize();
            Vector3f[] cn = new Vector3f[8];
            // Bit 0 of i picks ±ca, bit 1 picks ±cb and bit 2 picks ±dir, each hs from the centre.
            for (int i = 0; i < 8; i++) {
                cn[i] = new Vector3f(q)
                        .add(new Vector3f(ca).mul((i & 1) == 0 ? -hs : hs))
                        .add(new Vector3f(cb).mul((i & 2) == 0 ? -hs : hs))
                        .add(new Vector3f(dir).mul((i & 4) == 0 ? -hs : hs));
            }
            // sin(u·π) is 0 at the muzzle and the head and peaks mid-beam, so each cage fades in
            // and out.
            float alpha = 0.6f * k * (float) Math.sin(u * Math.PI);
            for (int i = 0; i < 8; i++) for (int b = 0; b < 3; b++) {
                // Flipping one bit yields a corner that shares an edge with i. Keeping only j > i
                // draws each of the 12 edges once out of the 24 pairs.
                int j = i ^ (1 << b);
                if (j > i) Fx.beam(cn[i].x, cn[i].y, cn[i].z, cn[j].x, cn[j].y, cn[j].z, W * 0.12f, W * 0.12f, Fx.argb(alpha, cols[c % 3]), Fx.argb(alpha, L.accent()), 1f, 0f);
            }
        }
        // Spinning tesseract at the head
        Vector3f[] hv = Platforms.tesseract(h, A, B, dir, t * 3f, W * 2.2f);
        Platforms.drawTesseract(hv, W * 0.2f, Fx.argb(k, L.core()), Fx.argb(k, L.inner()));
        Fx.end();
        headGlow(s, h, W, k, L.core(), L.mid());
    }

    /**
     * A two-pass tube: an outer 3w shell at 0.3k and a w-wide core at full k, scrolling at 0.06
     * and 0.12. It draws into the caller's batch, and like layers it uses one texture length per
     * 6w.
     */
    private static void layer(Fx.Scene s, Vector3f a, Vector3f b, float w,
                              int core, int outer, float k, float t) {
        float vlen = a.distance(b) / (w * 6f);
        Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, w * 3f, w * 3f,
                Fx.argb(0.30f * k, outer), Fx.argb(0.30f * k, outer), vlen, -t * 0.06f);
        Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, w, w,
                Fx.argb(k, core), Fx.argb(k, core), vlen * 2f, -t * 0.12f);
    }

    /**
     * The two jets are copies of the tube shifted by ±1.3w along pA.
     */
    static void quasar(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h,
                       Vector3f pA, Vector3f pB, float w, float t, float k) {
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Twin jets.
        for (int sgn = -1; sgn <= 1; sgn += 2) {
            Vector3f off = new Vector3f(pA).mul(sgn * w * 1.3f);
            layer(s, new Vector3f(a).add(off), new Vector3f(h).add(off),
                    w * 0.8f, L.core(), L.mid(), k, t);
        }
        // Rotating plasma accretion strands wrapping the jets.
        int n = 40;
        float[] x = new float[n], y = new float[n], z = new float[n], ww = new float[n];
        int[] c = new int[n];
        for (int st = 0; st < 2; st++) {
            for (int i = 0; i < n; i++) {
                float u = (float) i / (n - 1);
                // The strands start π apart, twist 22 rad (about 3.5 turns) along the beam and
                // spin with −t·0.3. Their 1.3w radius equals the jet offset, so the strands pass
                // through both jet centres.
                double th = st * Math.PI + u * 22f - t * 0.3f;
                Vector3f p = new Vector3f(a).lerp(h, u)
                        .add(new Vector3f(pA).mul((float) Math.cos(th) * w * 1.3f))
                        .add(new Vector3f(pB).mul((float) Math.sin(th) * w * 1.3f));
                x[i] = p.x; y[i] = p.y; z[i] = p.z;
                ww[i] = w * 0.3f;
                c[i] = Fx.argb(0.6f * k, L.accent());
            }
            Fx.ribbon(x, y, z, ww, c, n, 0.2f, 0f);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        // Polar flares.
        for (int i = 0; i < 12; i++) {
            // Twelve glow cards start 1/12 apart and travel towards the head with t·0.03.
            float u = ((t * 0.03f + i / 12f) % 1f);
            Vector3f p = new Vector3f(a).lerp(h, u);
            Fx.billboard(p.x, p.y, p.z, w * 4f, 0f, Fx.argb(0.9f * k, L.core()));
        }
        Fx.billboard(h.x, h.y, h.z, w * 12f, 0f, Fx.argb(0.6f * k, L.mid()));
        Fx.end();
    }

    static void meteors(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, float bolt,
                        Vector3f pA, Vector3f pB, float w, float t, float k,
                        FxParticles ps) {
        // Each of the 26 meteors flies from a ring around the muzzle to a point near the endpoint.
        // heads keeps every meteor's current point for the glow and spark passes.
        int count = 26;
        Fx.beginAdditive(s, FxTextures.BEAM);
        Vector3f[] heads = new Vector3f[count];
        for (int i = 0; i < count; i++) {
            // The progress is bolt·1.35 − i·0.013, clamped to [0,1]. At bolt = 0.5, meteor 0 is at
            // 0.675 and meteor 25 at 0.35. At bolt = 1, meteor 25 reaches 1.025, which clamps to
            // 1, so all 26 have landed.
            float hi = Math.clamp(bolt * 1.35f - i * 0.013f, 0f, 1f);
            double ang = i * 2.399; // golden-angle spread
            // The spread is w·(8 + 4·(i % 5))·(1 − hi), and it shrinks to 0 as the meteor arrives.
            // Only 5% of it is applied, along pA.
            float spread = w * (8 + (i % 5) * 4) * (1f - hi);
            // The start points sit on a 14w circle around the muzzle.
            Vector3f start = new Vector3f(a)
                    .add(new Vector3f(pA).mul((float) Math.cos(ang) * w * 14f))
                    .add(new Vector3f(pB).mul((float) Math.sin(ang) * w * 14f));
            // The landing offset is 0, 1.5, 2.5 or 4.5 w depending on i % 4, so the impacts
            // cluster around the endpoint.
            Vector3f end = new Vector3f(h)
                    .add(new Vector3f(pA).mul((float) Math.cos(ang) * w * (i % 4) * 1.5f))
                    .add(new Vector3f(pB).mul((float) Math.sin(ang) * w * (i % 4) * 1.5f));
            Vector3f p = new Vector3f(start).lerp(end, hi)
                    .add(new Vector3f(pA).mul(spread * 0.05f));
            heads[i] = p;
            // Meteors waiting at the start or already landed still keep their point in heads and
            // get a glow card, but only meteors in flight draw streaks.
            if (hi <= 0f || hi >= 1f) continue;
            Vector3f dir = new Vector3f(end).sub(start).normalize();
            // Each streak trails 22w behind along that meteor's own flight direction.
            Vector3f tail = new Vector3f(dir).mul(-w * 22f).add(p);
            Fx.beam(tail.x, tail.y, tail.z, p.x, p.y, p.z,
                    w * 0.4f, w * 1.6f, Fx.argb(0f, L.outer()), Fx.argb(0.9f * k, L.mid()), 1f, 0f);
            Fx.beam(tail.x, tail.y, tail.z, p.x, p.y, p.z,
                    w * 0.15f, w * 0.6f, Fx.argb(0f, L.inner()), Fx.argb(k, L.core()), 1f, 0f);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        for (Vector3f p : heads) {
            Fx.billboard(p.x, p.y, p.z, w * 3.0f, 0f, Fx.argb(0.8f * k, L.inner()));
        }
        Fx.end();
        if (ps != null) {
            for (int i = 0; i < 6; i++) {
                // Math.random() is below 1, so the index stays within 0..25.
                Vector3f p = heads[(int) (Math.random() * count)];
                int id = ps.spawn(2, p.x, p.y, p.z,
                        (float) (Math.random() - 0.5) * w * 0.3f, (float) Math.random() * w * 0.2f,
                        (float) (Math.random() - 0.5) * w * 0.3f, 25, w * 0.3f, w * 0.05f,
                        Fx.argb(1f, L.inner()), Fx.argb(0.4f, L.outer()));
                ps.setPhysics(id, 0.06f, 0.01f, 0f);
            }
        }
    }

    static void antimatter(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h,
                           Vector3f fwd, float w, float t, float k) {
        Fx.beginAdditive(s, FxTextures.BEAM);
        // The base tube is half as wide as the width unit.
        layer(s, a, h, w * 0.5f, L.core(), L.mid(), k, t);
        float len = a.distance(h);
        // Containment rings sliding down the beam axis.
        for (int i = 0; i < 10; i++) {
            // Ten rings start 1/10 apart along the beam and slide towards the head.
            float u = ((t * 0.015f + i / 10f) % 1f);
            Vector3f p = new Vector3f(a).lerp(h, u);
            // grow cycles each ring independently. Radius goes from w to 6w, while thickness and
            // alpha drop to zero, so each ring expands, fades and restarts.
            float grow = ((t * 0.05f + i * 0.37f) % 1f);
            Fx.ring(p.x, p.y, p.z, fwd, w * (1f + grow * 5f), w * 0.5f * (1f - grow), 48,
                    Fx.argb(k * (1f - grow), L.inner()), Fx.argb(0f, L.mid()), 0f);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        // One orb per 10w of length, with at least 4. A 200-unit beam with w = 2 gets 10 orbs; a
        // 20-unit beam would get 1 and is raised to 4.
        int orbs = Math.max(4, (int) (len / (w * 10f)));
        for (int i = 0; i < orbs; i++) {
            float u = ((t * 0.02f + (float) i / orbs) % 1f);
            Vector3f p = new Vector3f(a).lerp(h, u);
            // The pulse ranges from 0.4 to 1.0 and is phase-shifted per orb.
            float pulse = 0.7f + 0.3f * (float) Math.sin(t * 0.4f + i);
            Fx.billboard(p.x, p.y, p.z, w * 4f * pulse, 0f, Fx.argb(0.7f * k, L.mid()));
            Fx.billboard(p.x, p.y, p.z, w * 1.6f, 0f, Fx.argb(k, L.core()));
        }
        Fx.billboard(h.x, h.y, h.z, w * 10f, 0f, Fx.argb(0.7f * k, L.mid()));
        Fx.end();
    }

    static void pulsar(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h,
                       Vector3f pA, Vector3f pB, float w, float t, float k) {
        // Strobe — the signature read.
        float strobe = (float) Math.pow(Math.max(0, Math.sin(t * 0.9f)), 6);
        // Raising max(0, sin(0.9t)) to the 6th power gives short sharp flashes, zero for half of
        // each cycle of about 7 units of t. kk then ranges from 0.35k to k.
        float kk = k * (0.35f + 0.65f * strobe);
        Fx.beginAdditive(s, FxTextures.BEAM);
        // The tube width swells from 0.8w to 1.4w with each flash.
        layer(s, a, h, w * (0.8f + strobe * 0.6f), L.core(), L.mid(), kk, t);
        // Strobe comb flares.
        for (int i = 0; i < 4; i++) {
            // Four beams start 90° apart on a 6w circle around the muzzle, rotate with t·0.12 and
            // all converge on the head.
            double ang = t * 0.12f + i * Math.PI / 2;
            Vector3f off = new Vector3f(pA).mul((float) Math.cos(ang) * w * 6f)
                    .add(new Vector3f(pB).mul((float) Math.sin(ang) * w * 6f));
            Vector3f start = new Vector3f(a).add(off);
            Fx.beam(start.x, start.y, start.z, h.x, h.y, h.z,
                    w * 0.3f, w * 0.15f, Fx.argb(0.6f * k, L.inner()),
                    Fx.argb(0.8f * k, L.core()), 4f, -t * 0.1f);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.STAR);
        // The star card grows from 6w to 20w during a flash.
        Fx.billboard(h.x, h.y, h.z, w * (6f + 14f * strobe), t * 0.05f, Fx.argb(k, L.core()));
        Fx.end();
    }

    static void nebula(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h,
                       Vector3f fwd, Vector3f pA, Vector3f pB, float w, float t, float k) {
        // The clouds cycle through these four colours by i % 4.
        int[] gas = { L.inner(), L.mid(), L.outer(), L.accent() };
        float len = a.distance(h);
        // Thin dust core.
        Fx.beginAdditive(s, FxTextures.BEAM);
        Fx.beam(a.x, a.y, a.z, h.x, h.y, h.z, w * 0.6f, w * 0.6f,
                Fx.argb(0.8f * k, 0xFFFFFF), Fx.argb(0.8f * k, L.inner()),
                len / (w * 10f), -t * 0.1f);
        Fx.end();
        // Gas clouds drifting along.
        Fx.beginAdditive(s, FxTextures.CLOUD);
        // Cloud count is len/(0.8w) + 20, capped at 260. For len 80 and w 1 that gives 120; for
        // len 400 it would be 520, so the cap applies.
        int n = Math.min(260, (int) (len / (w * 0.8f)) + 20);
        for (int i = 0; i < n; i++) {
            // Stepping by i·0.618 and wrapping spreads the clouds evenly along the beam, and
            // t·0.004 drifts them slowly forward.
            float u = ((i * 0.618f + t * 0.004f) % 1f);
            Vector3f p = new Vector3f(a).lerp(h, u);
            double ang = i * 2.399 + t * 0.02f;
            // The base radius is 1 to 3.4 w depending on i % 5. A factor between 0.2 and 1.0,
            // varying along u and with t, makes the cloud column breathe.
            float rr = w * (1f + (i % 5) * 0.6f) * (0.6f + 0.4f * (float) Math.sin(u * 30f + t * 0.05f));
            p.add(new Vector3f(pA).mul((float) Math.cos(ang) * rr))
                    .add(new Vector3f(pB).mul((float) Math.sin(ang) * rr));
            // Cards are 4, 6, 8 or 10 w wide, and each gets its own rotation from i plus a slow t
            // spin.
            Fx.billboard(p.x, p.y, p.z, w * (4 + (i % 4) * 2), i + t * 0.01f,
                    Fx.argb(0.22f * k, gas[i % 4]));
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(h.x, h.y, h.z, w * 18f, 0f, Fx.argb(0.5f * k, L.mid()));
        Fx.billboard(h.x, h.y, h.z, w * 6f, 0f, Fx.argb(k, 0xFFFFFF));
        Fx.end();
    }

    static void gamma(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h,
                      Vector3f fwd, Vector3f pA, Vector3f pB, float w, float t, float k) {
        float len = a.distance(h);
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Weak outer shell — the beam is an energy FIELD, not a tube.
        Fx.beam(a.x, a.y, a.z, h.x, h.y, h.z, w * 5f, w * 5f,
                Fx.argb(0.12f * k, L.outer()), Fx.argb(0.12f * k, L.outer()),
                len / (w * 30f), -t * 0.03f);
        // The middle layer tiles every 10w and scrolls faster than the 30w outer shell.
        Fx.beam(a.x, a.y, a.z, h.x, h.y, h.z, w * 1.2f, w * 1.2f,
                Fx.argb(0.5f * k, L.mid()), Fx.argb(0.5f * k, L.mid()),
                len / (w * 10f), -t * 0.2f);
        // The white core tiles once per width and scrolls fastest.
        Fx.beam(a.x, a.y, a.z, h.x, h.y, h.z, w * 0.25f, w * 0.25f,
                Fx.argb(k, 0xFFFFFF), Fx.argb(k, 0xFFFFFF), len / w, -t * 0.5f);
        // Energy-field rings along the length.
        int rings = 24;
        for (int i = 0; i < rings; i++) {
            // (i + 0.5)/24 centres each ring in one of 24 equal slots along the beam.
            float u = (i + 0.5f) / rings;
            Vector3f p = new Vector3f(a).lerp(h, u);
            // The −i·1.3 phase makes the pulse peak move along the ring index over time. Ring
            // radius follows it, from 1.5w to 3w.
            float pulse = 0.5f + 0.5f * (float) Math.sin(t * 0.6f - i * 1.3f);
            Fx.ring(p.x, p.y, p.z, fwd, w * (1.5f + pulse * 1.5f), w * 0.15f, 32,
                    Fx.argb(k * pulse, L.inner()), Fx.argb(0f, L.mid()), 0f);
        }
        // Arcs forking outward from random points along the beam, reseeded every two ticks.
        java.util.Random r = new java.util.Random((long) (t / 2f));
        // The RNG is seeded from (long)(t/2), so the arcs hold still within each 2-unit window and
        // then jump. The order of nextFloat and nextDouble calls fixes the layout, and adding a
        // call would change every arc.
        for (int i = 0; i < 10; i++) {
            Vector3f p = new Vector3f(a).lerp(h, r.nextFloat());
            double ang = r.nextDouble() * Math.PI * 2;
            // Each arc runs 8w outwards in a random direction and 4w forwards, tapering from 0.15w
            // to 0.02w.
            Vector3f e = new Vector3f(p)
                    .add(new Vector3f(pA).mul((float) Math.cos(ang) * w * 8f))
                    .add(new Vector3f(pB).mul((float) Math.sin(ang) * w * 8f))
                    .add(new Vector3f(fwd).mul(w * 4f));
            Fx.beam(p.x, p.y, p.z, e.x, e.y, e.z, w * 0.15f, w * 0.02f,
                    Fx.argb(k, L.accent()), Fx.argb(0f, L.mid()), 1f, 0f);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.FLARE);
        Fx.billboard(h.x, h.y, h.z, w * 20f, t * 0.01f, Fx.argb(0.6f * k, L.inner()));
        Fx.end();
    }

    static void darkMatter(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h,
                           Vector3f fwd, Vector3f pA, Vector3f pB, float w, float t, float k) {
        float len = a.distance(h);
        // Dark core first (alpha): a shaft of near-black the world goes behind.
        Fx.beginAlpha(s, FxTextures.BEAM);
        // A near-black shaft at 0.75k alpha is drawn in its own alpha batch before any additive
        // layer.
        Fx.beam(a.x, a.y, a.z, h.x, h.y, h.z, w * 2.2f, w * 2.2f,
                Fx.argb(0.75f * k, 0x05030A), Fx.argb(0.75f * k, 0x05030A),
                len / (w * 8f), -t * 0.04f);
        Fx.end();
        // Violet lightning crawling on the core's edge.
        Fx.beginAdditive(s, FxTextures.BEAM);
        // sgn only flips the scroll direction. Each of the four edge lines is drawn twice at the
        // same offset, with textures moving opposite ways.
        for (int sgn = -1; sgn <= 1; sgn += 2) {
            for (int e = 0; e < 4; e++) {
                // Four lines sit 90° apart on a 2.4w circle and rotate slowly with t.
                double ang = e * Math.PI / 2 + t * 0.01f;
                Vector3f off = new Vector3f(pA).mul((float) Math.cos(ang) * w * 2.4f)
                        .add(new Vector3f(pB).mul((float) Math.sin(ang) * w * 2.4f));
                Vector3f p0 = new Vector3f(a).add(off), p1 = new Vector3f(h).add(off);
                Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, w * 0.12f, w * 0.12f,
                        Fx.argb(0.7f * k, (e % 2 == 0) ? L.mid() : L.accent()),
                        Fx.argb(0.7f * k, L.inner()), len / (w * 4f), -t * 0.1f * sgn);
            }
        }
        // Aperture star-field riding the void.
        for (int i = 0; i < 60; i++) {
            // The 60 streaks are scattered by i·0.37 and drift forward with t·0.01.
            float u = ((i * 0.37f + t * 0.01f) % 1f);
            Vector3f p = new Vector3f(a).lerp(h, u);
            double ang = i * 2.399;
            // The radius is 3 to 6 w depending on i % 4.
            float rr = w * (3 + i % 4);
            p.add(new Vector3f(pA).mul((float) Math.cos(ang) * rr))
                    .add(new Vector3f(pB).mul((float) Math.sin(ang) * rr));
            // Each streak reaches 6w forward and fades from transparent at the back to bright at
            // the front.
            Vector3f q = new Vector3f(p).add(new Vector3f(fwd).mul(w * 6f));
            Fx.beam(p.x, p.y, p.z, q.x, q.y, q.z, w * 0.1f, w * 0.1f,
                    Fx.argb(0f, 0xFFFFFF), Fx.argb(0.8f * k, 0xE8E0FF), 1f, 0f);
        }
        // Nimbus ring at the impact point, facing the viewer.
        Vector3f toCam = new Vector3f(s.camPos).sub(h).normalize();
        // The nimbus stays in the additive batch and faces the camera, so it reads as a circle
        // from any angle.
        Fx.ring(h.x, h.y, h.z, toCam, w * 6f, w * 0.4f, 64,
                Fx.argb(0.9f * k, 0xFFFFFF), Fx.argb(0.4f * k, L.mid()), 0f);
        Fx.end();
    }

    static void chrono(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h,
                       Vector3f fwd, Vector3f pA, Vector3f pB, float w, float t, float k) {
        float len = a.distance(h);
        int segs = 16;
        // Distortion lattice: staggered wireframe panels.
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < segs; i++) {
            // Each panel covers 70% of its 1/16 slot, leaving gaps. Panel 0 spans u = 0 to
            // 0.04375.
            float u0 = (float) i / segs, u1 = (i + 0.7f) / segs;
            Vector3f p0 = new Vector3f(a).lerp(h, u0);
            Vector3f p1 = new Vector3f(a).lerp(h, u1);
            // Step the lattice pattern in time.
            float jit = (float) Math.sin(i * 12.9f + Math.floor(t / 4f) * 3.1f) * w * 0.4f;
            // jit depends on floor(t/4), so it holds for 4 units of t and then jumps. Both ends
            // shift by the same amount, so each panel stays parallel to the beam.
            p0.add(new Vector3f(pA).mul(jit));
            p1.add(new Vector3f(pA).mul(jit));
            Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, w * 1.8f, w * 1.8f,
                    Fx.argb(0.35f * k, L.mid()), Fx.argb(0.35f * k, L.mid()), 1f, 0f);
            Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, w * 0.6f, w * 0.6f,
                    Fx.argb(k, 0xFFFFF4), Fx.argb(k, L.inner()), 1f, 0f);
        }
        // Clock rings marching down the beam; ticking hands.
        int rings = 10;
        for (int i = 0; i < rings; i++) {
            float u = (i + 0.5f) / rings;
            Vector3f p = new Vector3f(a).lerp(h, u);
            float rr = w * 4f;
            // Ten rings of radius 4w sit at the centres of ten equal slots.
            Fx.ring(p.x, p.y, p.z, fwd, rr, w * 0.15f, 60,
                    Fx.argb(0.8f * k, L.inner()), Fx.argb(0.4f * k, L.outer()), 0f);
            // Ticking hand, quantised in steps.
            double hand = Math.floor(t / 5f + i) * Math.PI / 6.0;
            // The hand angle is floor(t/5 + i)·π/6: a 30° tick every 5 units of t, twelve ticks
            // per turn, with ring i i ticks ahead. At t = 12 and i = 2, floor(4.4) = 4, which
            // gives 120°.
            Vector3f tip = new Vector3f(p)
                    .add(new Vector3f(pA).mul((float) Math.cos(hand) * rr))
                    .add(new Vector3f(pB).mul((float) Math.sin(hand) * rr));
            Fx.beam(p.x, p.y, p.z, tip.x, tip.y, tip.z, w * 0.2f, w * 0.2f,
                    Fx.argb(k, L.outer()), Fx.argb(k, 0xFFFFFF), 1f, 0f);
        }
        Fx.end();
        // Suspended glass shards frozen in the lattice.
        Fx.beginSolid(s, true, true);
        // A fixed seed places the 30 shards at the same relative positions every frame, so they
        // look frozen while the lattice moves.
        java.util.Random r = new java.util.Random(9L);
        for (int i = 0; i < 30; i++) {
            float u = r.nextFloat();
            Vector3f p = new Vector3f(a).lerp(h, u);
            double ang = r.nextDouble() * Math.PI * 2;
            p.add(new Vector3f(pA).mul((float) Math.cos(ang) * w * 6f))
                    .add(new Vector3f(pB).mul((float) Math.sin(ang) * w * 6f));
            // Each shard's axis is fwd plus a random ±0.5 jitter on x and y, renormalised.
            Fx.crystal(p.x, p.y, p.z, new Vector3f(fwd).add(r.nextFloat() - 0.5f,
                            r.nextFloat() - 0.5f, 0f).normalize(),
                    w * 1.5f, w * 0.5f, i, Fx.argb(0.7f * k, 0xE0F8FF),
                    Fx.argb(0.4f * k, (i % 2 == 0) ? L.outer() : L.mid()));
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(h.x, h.y, h.z, w * 12f, 0f, Fx.argb(0.6f * k, L.inner()));
        Fx.end();
    }

    static void magnetar(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h,
                         Vector3f fwd, Vector3f pA, Vector3f pB, float w, float t, float k) {
        int n = 64;
        float[] x = new float[n], y = new float[n], z = new float[n], ww = new float[n];
        int[] c = new int[n];
        // pts keeps each wave sample so the sparking leads can start on the whip itself.
        Vector3f[] pts = new Vector3f[n];
        for (int i = 0; i < n; i++) {
            float u = (float) i / (n - 1);
            float env = (float) Math.sin(u * Math.PI); // zero at both ends
            // Two sine waves of different spatial frequency (14 and 9) and speed, with amplitudes
            // 5w and 4w, displace the whip along pA and pB. The envelope pins it at the muzzle and
            // the head.
            float wa = (float) Math.sin(u * 14f - t * 0.35f) * w * 5f * env;
            float wb = (float) Math.sin(u * 9f - t * 0.27f + 1f) * w * 4f * env;
            Vector3f p = new Vector3f(a).lerp(h, u)
                    .add(new Vector3f(pA).mul(wa)).add(new Vector3f(pB).mul(wb));
            pts[i] = p;
            x[i] = p.x; y[i] = p.y; z[i] = p.z;
            // Width is 1.2w at the ends and 1.6w in the middle.
            ww[i] = w * (1.2f + 0.4f * env);
            // ORing in 0xFF000000 gives lerpColor opaque inputs. Masking the result back to 24
            // bits lets Fx.argb apply k. The blend slides between mid and outer along the beam.
            c[i] = Fx.argb(k, Fx.lerpColor(0xFF000000 | L.mid(), 0xFF000000 | L.outer(),
                    (float) (0.5 + 0.5 * Math.sin(u * 20f - t * 0.2f))) & 0xFFFFFF);
        }
        Fx.beginAdditive(s, FxTextures.BEAM);
        Fx.ribbon(x, y, z, ww, c, n, 0.3f, -t * 0.1f);
        // Bright magnetic core filaments intertwined with the helix.
        for (int i = 0; i < n; i++) {
            // The first ribbon is issued before these arrays are rewritten in place. Here they
            // become a white core at 30% width along the same path.
            ww[i] *= 0.3f;
            c[i] = Fx.argb(k, 0xFFFFFF);
        }
        Fx.ribbon(x, y, z, ww, c, n, 0.3f, -t * 0.2f);
        // Sparking leads at random anchors.
        java.util.Random r = new java.util.Random((long) (t / 2f));
        // The seed is (long)(t/2), so the eight leads keep their anchors and shapes for each
        // 2-unit window.
        for (int s2 = 0; s2 < 8; s2++) {
            Vector3f p = new Vector3f(pts[r.nextInt(n)]);
            double ang = r.nextDouble() * Math.PI * 2;
            Vector3f out = new Vector3f(pA).mul((float) Math.cos(ang))
                    .add(new Vector3f(pB).mul((float) Math.sin(ang)));
            for (int seg = 0; seg < 6; seg++) {
                // Each step moves 2.5w outward plus a random ±1.5w per axis, so a lead zig-zags
                // about 15w away from the whip.
                Vector3f q = new Vector3f(p).add(new Vector3f(out).mul(w * 2.5f))
                        .add((r.nextFloat() - 0.5f) * w * 3f,
                                (r.nextFloat() - 0.5f) * w * 3f,
                                (r.nextFloat() - 0.5f) * w * 3f);
                Fx.beam(p.x, p.y, p.z, q.x, q.y, q.z, w * 0.2f, w * 0.12f,
                        Fx.argb(k, 0xFFFFFF), Fx.argb(0.7f * k, (s2 % 2 == 0) ? L.mid() : L.outer()),
                        1f, 0f);
                // Chaining p = q joins the six segments into one continuous lead.
                p = q;
            }
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        // A 14w outer glow and a 5w white centre mark the head.
        Fx.billboard(h.x, h.y, h.z, w * 14f, 0f, Fx.argb(0.6f * k, L.outer()));
        Fx.billboard(h.x, h.y, h.z, w * 5f, 0f, Fx.argb(k, 0xFFFFFF));
        Fx.end();
    }
}
