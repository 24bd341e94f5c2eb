package dev.symelor.client.render;

import dev.symelor.weapon.WeaponType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * Beam renderers for the individual weapon types. Types without a dedicated
 * renderer here are forwarded to Beams2, Beams3 or Beams4.
 */
@Environment(EnvType.CLIENT)
public final class Beams {
    private Beams() {}

    public static void render(Fx.Scene s, WeaponType w, Vector3f from, Vector3f to, float head,
                              float W, float t, float intensity, boolean atmosphere, FxParticles ps) {
        // Nothing is drawn for a near-zero intensity or a head that has not left the muzzle. head
        // is clamped to 1 below, so values past 1 stop the head at to.
        if (intensity <= 0.001f || head <= 0f) return;
        WeaponLook L = WeaponLook.of(w);
        Vector3f dir = new Vector3f(to).sub(from);
        float len = dir.length();
        dir.normalize();
        // h is the head position, len * min(1, head) along the beam. For example, len 100 and head
        // 0.4 put it 40 units from from.
        Vector3f h = new Vector3f(dir).mul(len * Math.min(1f, head)).add(from);
        Vector3f A = new Vector3f();
        Vector3f B = new Vector3f();
        Fx.basis(dir, A, B);
        switch (w) {
            case HELIOS_LANCE -> helios(s, L, from, h, dir, A, B, W, t, intensity, ps);
            case LUNAR_RAILGUN -> railgun(s, L, from, h, dir, len * Math.min(1f, head), W, t, intensity, atmosphere, ps);
            case STELLAR_FLARE -> stellar(s, L, from, h, dir, A, B, W, t, intensity, atmosphere, ps);
            case GALACTIC_JET -> galactic(s, L, from, h, dir, A, B, W, t, intensity, ps);
            case SINGULARITY -> singularity(s, L, from, h, dir, A, B, len * Math.min(1f, head), W, t, intensity, ps);
            case TESSERACT_RIFT -> tesseract(s, L, from, h, dir, A, B, len * Math.min(1f, head), W, t, intensity, ps);
            case QUASAR_CANNON -> Beams2.quasar(s, L, from, h, A, B, W, t, intensity);
            // Meteors take to and the clamped head instead of the head point h.
            case METEOR_STORM -> Beams2.meteors(s, L, from, to, Math.min(1f, head), A, B, W, t, intensity, ps);
            case ANTIMATTER_BLOOM -> Beams2.antimatter(s, L, from, h, dir, W, t, intensity);
            case PULSAR_LIGHTHOUSE -> Beams2.pulsar(s, L, from, h, A, B, W, t, intensity);
            case NEBULA_SHROUD -> Beams3.nebula(s, L, from, h, dir, A, B, W, t, intensity);
            case GAMMA_BURST -> Beams3.gamma(s, L, from, h, dir, A, B, W, t, intensity);
            case DARK_MATTER_HAMMER -> Beams3.darkMatter(s, L, from, h, dir, A, B, W, t, intensity);
            case CHRONO_SHATTER -> Beams3.chrono(s, L, from, h, dir, A, B, W, t, intensity);
            case MAGNETAR_WHIP -> Beams3.magnetar(s, L, from, h, dir, A, B, W, t, intensity);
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
        // One texture repeat per 6 W of length. For example, a distance of 120 with W 2 gives vlen
        // 10.
        float vlen = a.distance(b) / (W * 6f);
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Layer widths are 3.6, 2.0, 1.1 and 0.45 W, with alphas 0.22, 0.45, 0.7 and 1 times k,
        // and scroll 0.5x, 1x, 1.4x and 2x.
        Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, W * 3.6f,  W * 3.6f,  Fx.argb(0.22f * k, outer),      Fx.argb(0.22f * k, outer),      vlen * 0.5f, -t * scroll * 0.5f);
        Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, W * 2.0f,  W * 2.0f,  Fx.argb(0.45f * k, mid),        Fx.argb(0.45f * k, mid),        vlen,        -t * scroll);
        Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, W * 1.1f,  W * 1.1f,  Fx.argb(0.7f * k, inner),       Fx.argb(0.7f * k, inner),       vlen * 1.3f, -t * scroll * 1.4f);
        Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, W * 0.45f, W * 0.45f, Fx.argb(k, core),               Fx.argb(k, core),               vlen * 2f,   -t * scroll * 2f);
        Fx.end();
    }

    private static void headGlow(Fx.Scene s, Vector3f h, float W, float k, int core, int color) {
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(h.x, h.y, h.z, W * 9f, 0, Fx.argb(0.5f * k, color));
        Fx.billboard(h.x, h.y, h.z, W * 3.5f, 0, Fx.argb(k, core));
        Fx.end();
    }

    private static void helix(Fx.Scene s, Vector3f a, Vector3f b, Vector3f A, Vector3f B, float radius,
                              float turns, float phase, float width, int strands, Fx.ColorFn color, int segments) {
        float[] xs = new float[segments];
        float[] ys = new float[segments];
        float[] zs = new float[segments];
        float[] ws = new float[segments];
        int[] cs = new int[segments];
        for (int st = 0; st < strands; st++) {
            for (int i = 0; i < segments; i++) {
                // segments must be at least 2, because u runs from 0 at a to exactly 1 at b and a
                // single segment would give 0/0.
                float u = i / (float) (segments - 1);
                double ang = phase + st * Math.PI * 2 / strands + u * turns * Math.PI * 2;
                float px = a.x + (b.x - a.x) * u, py = a.y + (b.y - a.y) * u, pz = a.z + (b.z - a.z) * u;
                float rx = (float) Math.cos(ang) * radius, ry = (float) Math.sin(ang) * radius;
                xs[i] = px + A.x * rx + B.x * ry;
                ys[i] = py + A.y * rx + B.y * ry;
                zs[i] = pz + A.z * rx + B.z * ry;
                ws[i] = width;
                // Each strand's colour input is shifted by 0.17 and wrapped to [0, 1). For
                // example, u 0.9 on strand 1 gives 0.07.
                cs[i] = color.at((u + st * 0.17f) % 1f);
            }
            Fx.ribbon(xs, ys, zs, ws, cs, segments, 0.2f, phase);
        }
    }

    // ---- HELIOS LANCE ----

    private static void helios(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
                               Vector3f A, Vector3f B, float W, float t, float k, FxParticles ps) {
        layers(s, a, h, W, t, k, L.core(), L.inner(), L.mid(), L.outer(), 0.08f);

        // Three hue-cycling plasma strands wound around the beam + drifting arcs.
        Fx.beginAdditive(s, FxTextures.BEAM);
        float len = a.distance(h);
        // One helix turn per 14 W. For example, len 140 with W 2 gives 5 turns, and u * 3 cycles
        // the hue three times along the beam.
        helix(s, a, h, A, B, W * 1.5f, len / (W * 14f), -t * 0.12f, W * 0.22f, 3,
                u -> Fx.hue((u * 3f + t * 0.01f) % 1f, 0.75f * k), 48);
        // Five flame tongues, each on its own timing and offset arc
        for (int i = 0; i < 5; i++) {
            // u0 stays in [0, 0.8), so u1 = u0 + 0.12 never passes 0.92 and each tongue ends
            // before the head.
            float u0 = ((t * 0.004f + i * 0.21f) % 1f) * 0.8f;
            float u1 = u0 + 0.12f;
            int n = 12;
            float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
            int[] cs = new int[n];
            // 2.4 rad between tongues spreads the five around the axis instead of stacking them on
            // one side.
            double side = i * 2.4;
            for (int j = 0; j < n; j++) {
                float u = u0 + (u1 - u0) * j / (n - 1);
                // The bulge is 0 at both ends and 3 W in the middle, so each tongue leaves the
                // beam and rejoins it.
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
        for (int i = 0; i < 18; i++) {
            float u = (t * 0.02f + i / 18f) % 1f;
            Vector3f p = new Vector3f(a).lerp(h, u);
            // The mask keeps only the low 24 colour bits of the hue.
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
        // The tail lies trail units behind the head. For example, travelled 500 with W 1 is capped
        // to a trail of 120.
        Vector3f tail = new Vector3f(dir).mul(-trail).add(h);
        Fx.beginAdditive(s, FxTextures.BEAM);
        Fx.beam(a.x, a.y, a.z, h.x, h.y, h.z, W * 0.25f, W * 0.35f,
                Fx.argb(0.12f * k, L.mid()), Fx.argb(0.35f * k, L.inner()), 4f, 0f);
        // Start alpha is 0 at the tail, so the streak fades in towards the head.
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
        Fx.billboard(h.x, h.y, h.z, W * 8f, t * 0.1f, Fx.argb(0.8f * k, L.core()));
        Fx.end();

        if (atmosphere) {
            // In atmosphere: shock rings trailing the head, widening and fading
            // with distance, plus a spinning flare on the head
            Fx.beginAdditive(s, FxTextures.BEAM);
            for (int i = 0; i < 4; i++) {
                float r = W * (2.5f + i * 1.6f);
                // Ring centres sit 1, 3.2, 5.4 and 7.6 W behind the head, with radii 2.5, 4.1, 5.7
                // and 7.3 W. The alpha factor 1, 0.75, 0.5, 0.25 never reaches zero.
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
                // Each axis gets a random ±0.2 W plus 0.3 W against dir, so sparks drift
                // backwards.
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
                float turb = (float) Noise3.value(u * 14f - t * 0.12f, layer * 7, 0.0, 3);
                // Turbulence shifts the shell along A only.
                p.add(new Vector3f(A).mul(turb * Wb * 0.4f));
                xs[i] = p.x; ys[i] = p.y; zs[i] = p.z;
                // The second shell is one Wb wider, and turbulence also varies the width.
                ws[i] = Wb * (2.8f + turb * 1.6f + layer);
                cs[i] = Fx.argb((0.28f - layer * 0.1f) * k, layer == 0 ? L.mid() : L.outer());
            }
            Fx.ribbon(xs, ys, zs, ws, cs, n, 0.15f, -t * 0.03f);
        }
        // Ten short-lived flares erupting sideways from pseudo-random points along the beam;
        // each flare's position and direction are reseeded every time its life wraps around.
        for (int f = 0; f < 10; f++) {
            // This is a sine hash: the fractional part of the product is pseudo-random. Java's %
            // keeps the sign of a negative operand, so adding 1 and taking % 1 again maps it into
            // [0, 1). floor(t / 6 + f / 10) steps once per 6 units of t.
            float u0 = (float) ((Math.sin(f * 12.9898 + Math.floor(t / 6f + f / 10f) * 78.233) * 43758.5453) % 1 + 1) % 1f;
            float life = ((t / 6f) + f / 10f) % 1f;
            Vector3f base = new Vector3f(a).lerp(h, u0);
            double ang = f * 2.1 + Math.floor(t / 6f + f / 10f);
            Vector3f out = new Vector3f(A).mul((float) Math.cos(ang)).add(new Vector3f(B).mul((float) Math.sin(ang)));
            // As life goes from 0 to 1, the tip reaches 2 to 8 Wb sideways and up to 3 Wb forward
            // while its alpha falls to 0.
            Vector3f tip = new Vector3f(out).mul(Wb * (2f + life * 6f)).add(base).add(new Vector3f(dir).mul(Wb * 3f * life));
            Fx.beam(base.x, base.y, base.z, tip.x, tip.y, tip.z, Wb * 0.5f, Wb * 0.1f,
                    Fx.argb((1f - life) * 0.8f * k, L.inner()), Fx.argb(0f, L.outer()), 1f, 0f);
        }
        Fx.end();

        if (atmosphere) {
            // Halo ring behind the head whose radius cycles with t
            float halo = Wb * (6f + (t % 20f) / 20f * 4f);
            Fx.beginAdditive(s, FxTextures.BEAM);
            // The ring is centred 8 Wb behind the head.
            Fx.ring(h.x - dir.x * Wb * 8f, h.y - dir.y * Wb * 8f, h.z - dir.z * Wb * 8f, dir, halo, Wb * 2f, 64,
                    Fx.argb(0.5f * k, L.inner()), Fx.argb(0.2f * k, L.outer()), 0f);
            Fx.end();
        }
        headGlow(s, h, Wb * 1.4f, k, L.core(), L.mid());
        // embers drifting off random points of the beam
        if (ps != null) for (int i = 0; i < 4; i++) {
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
        float Wb = W * 1.3f;
        layers(s, a, h, Wb, t, k, L.core(), L.inner(), L.mid(), L.outer(), 0.12f);
        float len = a.distance(h);
        // Counter-rotating helices: a tight three-strand one and a wider two-strand one.
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Opposite phase signs make the two helices turn in opposite directions: one turn per 9 Wb
        // for the first, one per 20 Wb for the second.
        helix(s, a, h, A, B, Wb * 1.25f, len / (Wb * 9f), -t * 0.25f, Wb * 0.25f, 3, u -> Fx.argb(0.75f * k, L.accent()), 64);
        helix(s, a, h, A, B, Wb * 2.1f, len / (Wb * 20f), t * 0.12f, Wb * 0.18f, 2, u -> Fx.argb(0.45f * k, L.mid()), 48);
        Fx.end();
        // Sparks streaming along the beam at varying radii
        Fx.beginAdditive(s, FxTextures.GLOW);
        for (int i = 0; i < 40; i++) {
            // A 0.618 step along the beam and 2.4 rad around it scatter the 40 sparks without
            // clumping.
            float u = (t * 0.035f + i * 0.618f) % 1f;
            double ang = i * 2.4;
            // Radii cycle through 0.5, 0.85, 1.2, 1.55 and 1.9 Wb.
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
                // u 0 is at the head and u 1 is trail units behind it.
                Vector3f p = new Vector3f(dir).mul(-trail * u).add(h);
                double ang = f * Math.PI * 2 / 3 + u * 6f + t * 0.1f;
                // The radius widens from 1.2 r at the head to 3.7 r at the far end, where width
                // and alpha reach zero.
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
        Vector3f n = new Vector3f(dir).lerp(toCam, 0.55f).normalize();
        Fx.ringColored(h.x, h.y, h.z, n, r * 2f, r * 1.3f, 72,
                u -> Fx.argb(k * (0.5f + 0.5f * (float) Math.sin(u * 30f + t * 0.4f)), L.mid()), t * 0.1f);
        // photon sphere: one thin bright ring facing the player
        Fx.ring(h.x, h.y, h.z, toCam, r * 1.15f, r * 0.25f, 72, Fx.argb(k, L.inner()), Fx.argb(k * 0.8f, L.core() == 0 ? L.inner() : L.core()), 0f);
        Fx.end();
        // Faint outer glow, then the dark horizon drawn with alpha blending
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(h.x, h.y, h.z, r * 7f, 0, Fx.argb(0.25f * k, L.mid()));
        Fx.end();
        // Black adds nothing under additive blending, so the horizon cards switch to alpha
        // blending to darken what lies behind. They come after the outer glow so it is dimmed at
        // the centre.
        Fx.beginAlpha(s, FxTextures.GLOW);
        // two stacked black cards darken the centre
        Fx.billboard(h.x, h.y, h.z, r * 2.6f, 0, Fx.argb(k, 0));
        Fx.billboard(h.x, h.y, h.z, r * 2.2f, 0, Fx.argb(k, 0));
        Fx.end();
        // Particles spawned on a wide circle around the head and pulled into it
        if (ps != null) for (int i = 0; i < 4; i++) {
            double ang = Math.random() * Math.PI * 2;
            // Particles start at rest on a circle of 6 r (13.2 W) around the head.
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
        int[] cols = {L.inner(), L.mid(), L.outer()};
        int steps = 16;
        for (int p = 0; p < 3; p++) {
            // The three strands are 120 degrees apart and slowly rotate with t.
            double ang = p * Math.PI * 2 / 3 + t * 0.01f;
            Vector3f prev = null;
            for (int i = 0; i <= steps; i++) {
                float u = i / (float) steps;
                // The spread falls off quadratically: 4 W at the muzzle, 1 W halfway, 0 at the
                // head.
                float spread = W * 4f * (1f - u) * (1f - u);
                // lateral offset snaps to half-steps of the spread, so the strand looks quantized
                float lateral = Math.round(((float) Math.sin(u * 9f + p * 2 + t * 0.05f)) * 2f) / 2f * spread;
                Vector3f q = new Vector3f(a).lerp(h, u)
                        .add(new Vector3f(A).mul((float) Math.cos(ang) * spread + lateral))
                        .add(new Vector3f(B).mul((float) Math.sin(ang) * spread));
                // The first point has no predecessor. Each of the 16 later steps is drawn as two
                // beams through a kinked corner.
                if (prev != null) {
                    Vector3f corner = new Vector3f(prev.x, prev.y, prev.z).lerp(q, 0.5f);
                    corner.add(new Vector3f(A).mul(lateral * 0.3f));
                    Fx.beam(prev.x, prev.y, prev.z, corner.x, corner.y, corner.z, W * 0.35f, W * 0.35f, Fx.argb(0.85f * k, cols[p]), Fx.argb(0.85f * k, cols[p]), 1f, 0f);
                    // The second half fades to accent where it reaches q.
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
            // Six cages are evenly spaced and wrap from head back to muzzle.
            float u = (t * 0.01f + c / 6f) % 1f;
            Vector3f q = new Vector3f(a).lerp(h, u);
            // Cage half-sizes cycle through 1.2, 2.2 and 3.2 W.
            float hs = W * (1.2f + (c % 3));
            // cube frame: 8 corners from the bits of i, one beam per edge
            Vector3f ca = new Vector3f(A).rotateAxis(t * 0.05f + c, dir.x, dir.y, dir.z);
            Vector3f cb = new Vector3f(dir).cross(ca).normalize();
            Vector3f[] cn = new Vector3f[8];
            for (int i = 0; i < 8; i++) {
                // Bits 0, 1 and 2 of i pick the sign along ca, cb and dir.
                cn[i] = new Vector3f(q)
                        .add(new Vector3f(ca).mul((i & 1) == 0 ? -hs : hs))
                        .add(new Vector3f(cb).mul((i & 2) == 0 ? -hs : hs))
                        .add(new Vector3f(dir).mul((i & 4) == 0 ? -hs : hs));
            }
            // sin(u * PI) is 0 at both ends and 1 midway, so cages fade in and out.
            float alpha = 0.6f * k * (float) Math.sin(u * Math.PI);
            for (int i = 0; i < 8; i++) for (int b = 0; b < 3; b++) {
                // Flipping one bit of i gives a corner that shares an edge with it. The j > i test
                // draws each of the 12 edges once instead of twice (8 corners x 3 bits = 24
                // pairs).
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

}
