package dev.symelor.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
final class Beams2 {
    private Beams2() {}

    /**
     * Draws a wide faint sheath (3w, 30% alpha) under a narrow full-alpha core. Texture repeats
     * scale with length over width: length 12 at w 0.5 gives 4 repeats on the sheath and 8 on the
     * core. The core also scrolls twice as fast.
     */
    private static void layer(Fx.Scene s, Vector3f a, Vector3f b, float w,
                              int core, int outer, float k, float t) {
        float vlen = a.distance(b) / (w * 6f);
        Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, w * 3f, w * 3f,
                Fx.argb(0.30f * k, outer), Fx.argb(0.30f * k, outer), vlen, -t * 0.06f);
        Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, w, w,
                Fx.argb(k, core), Fx.argb(k, core), vlen * 2f, -t * 0.12f);
    }

    static void quasar(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h,
                       Vector3f pA, Vector3f pB, float w, float t, float k) {
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Twin jets.
        for (int sgn = -1; sgn <= 1; sgn += 2) {
            // sgn only takes -1 and +1, so the two jets sit 1.3w either side of the axis along pA.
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
                // Dividing by n - 1 makes u run from exactly 0 to exactly 1, so each strand starts
                // at a and ends at h.
                float u = (float) i / (n - 1);
                // The second strand is offset by pi, so it sits opposite the first. u * 22 gives
                // about 3.5 turns over the beam, and the -t term spins both strands.
                double th = st * Math.PI + u * 22f - t * 0.3f;
                Vector3f p = new Vector3f(a).lerp(h, u)
                        .add(new Vector3f(pA).mul((float) Math.cos(th) * w * 1.3f))
                        .add(new Vector3f(pB).mul((float) Math.sin(th) * w * 1.3f));
                // Every entry is rewritten on each strand pass, so the arrays can be shared by
                // both ribbons.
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
            // The flares are spaced 1/12 apart and travel a to h, wrapping at 1. At t = 10, flare
            // 0 is at u = 0.3.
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
        int count = 26;
        Fx.beginAdditive(s, FxTextures.BEAM);
        Vector3f[] heads = new Vector3f[count];
        for (int i = 0; i < count; i++) {
            // hi is each meteor's flight progress from 0 to 1. Each index lags the one before by
            // 0.013. Meteor 0 lands at bolt ~0.74 and meteor 25 at ~0.98.
            float hi = Math.clamp(bolt * 1.35f - i * 0.013f, 0f, 1f);
            double ang = i * 2.399; // golden-angle spread
            // The side offset is w*8 to w*24 by index and shrinks to zero as the meteor lands.
            float spread = w * (8 + (i % 5) * 4) * (1f - hi);
            Vector3f start = new Vector3f(a)
                    .add(new Vector3f(pA).mul((float) Math.cos(ang) * w * 14f))
                    .add(new Vector3f(pB).mul((float) Math.sin(ang) * w * 14f));
            // Landing points sit 0 to 4.5w from h, so impacts cluster at the hit.
            Vector3f end = new Vector3f(h)
                    .add(new Vector3f(pA).mul((float) Math.cos(ang) * w * (i % 4) * 1.5f))
                    .add(new Vector3f(pB).mul((float) Math.sin(ang) * w * (i % 4) * 1.5f));
            Vector3f p = new Vector3f(start).lerp(end, hi)
                    .add(new Vector3f(pA).mul(spread * 0.05f));
            heads[i] = p;
            // heads is filled before this skip, so glows and particles still use meteors that have
            // not launched or have already landed. Only in-flight meteors get a tail.
            if (hi <= 0f || hi >= 1f) continue;
            Vector3f dir = new Vector3f(end).sub(start).normalize();
            Vector3f tail = new Vector3f(dir).mul(-w * 22f).add(p);
            // Tails run 22w behind the head and fade from transparent at the tail end to bright at
            // the head.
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
                // Math.random() is below 1, so the index stays in 0..count-1.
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
        layer(s, a, h, w * 0.5f, L.core(), L.mid(), k, t);
        float len = a.distance(h);
        // Containment rings sliding down the beam axis.
        for (int i = 0; i < 10; i++) {
            // Each ring takes about 67 t units to travel the beam.
            float u = ((t * 0.015f + i / 10f) % 1f);
            Vector3f p = new Vector3f(a).lerp(h, u);
            // Over one cycle a ring grows from w to 6w while its thickness and alpha fall to zero.
            // The i * 0.37 term keeps the rings out of step.
            float grow = ((t * 0.05f + i * 0.37f) % 1f);
            Fx.ring(p.x, p.y, p.z, fwd, w * (1f + grow * 5f), w * 0.5f * (1f - grow), 48,
                    Fx.argb(k * (1f - grow), L.inner()), Fx.argb(0f, L.mid()), 0f);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        // One orb per 10w of length, never fewer than 4. Length 100 at w 0.5 gives 20.
        int orbs = Math.max(4, (int) (len / (w * 10f)));
        for (int i = 0; i < orbs; i++) {
            float u = ((t * 0.02f + (float) i / orbs) % 1f);
            Vector3f p = new Vector3f(a).lerp(h, u);
            // pulse ranges 0.4 to 1.0, and the + i term staggers the orbs.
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
        // The beam dims to 35% between flashes and never vanishes.
        float kk = k * (0.35f + 0.65f * strobe);
        Fx.beginAdditive(s, FxTextures.BEAM);
        layer(s, a, h, w * (0.8f + strobe * 0.6f), L.core(), L.mid(), kk, t);
        // Strobe comb flares.
        for (int i = 0; i < 4; i++) {
            // Four flares 90 degrees apart rotate about the axis. Each starts 6w off-axis and
            // converges on h.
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
        // The star swells from 6w to 20w at the strobe peak.
        Fx.billboard(h.x, h.y, h.z, w * (6f + 14f * strobe), t * 0.05f, Fx.argb(k, L.core()));
        Fx.end();
    }
}
