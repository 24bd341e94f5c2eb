package dev.symelor.client.render;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
final class Beams3 {
    private Beams3() {}

    static void nebula(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h,
                       Vector3f fwd, Vector3f pA, Vector3f pB, float w, float t, float k) {
        // The cloud colour cycles through this palette by i % 4.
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
        // One cloud per 0.8w of length plus 20, capped at 260. Length 40 at w 0.5 gives 70.
        int n = Math.min(260, (int) (len / (w * 0.8f)) + 20);
        for (int i = 0; i < n; i++) {
            // Stepping by 0.618 scatters consecutive clouds along the beam instead of placing them
            // in order. t adds a slow drift.
            float u = ((i * 0.618f + t * 0.004f) % 1f);
            Vector3f p = new Vector3f(a).lerp(h, u);
            double ang = i * 2.399 + t * 0.02f;
            // The radius spans w to 3.4w by index, scaled by 0.2 to 1.0 along the length.
            float rr = w * (1f + (i % 5) * 0.6f) * (0.6f + 0.4f * (float) Math.sin(u * 30f + t * 0.05f));
            p.add(new Vector3f(pA).mul((float) Math.cos(ang) * rr))
                    .add(new Vector3f(pB).mul((float) Math.sin(ang) * rr));
            // Using i as the base rotation gives each sprite its own spin.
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
        Fx.beam(a.x, a.y, a.z, h.x, h.y, h.z, w * 1.2f, w * 1.2f,
                Fx.argb(0.5f * k, L.mid()), Fx.argb(0.5f * k, L.mid()),
                len / (w * 10f), -t * 0.2f);
        // The white filament repeats once per w and scrolls fastest, so the inner layers read as
        // moving quicker.
        Fx.beam(a.x, a.y, a.z, h.x, h.y, h.z, w * 0.25f, w * 0.25f,
                Fx.argb(k, 0xFFFFFF), Fx.argb(k, 0xFFFFFF), len / w, -t * 0.5f);
        // Energy-field rings along the length.
        int rings = 24;
        for (int i = 0; i < rings; i++) {
            // The + 0.5 centres each ring in one of 24 equal slices, so no ring sits on a or h.
            float u = (i + 0.5f) / rings;
            Vector3f p = new Vector3f(a).lerp(h, u);
            // The -i * 1.3 phase makes the pulse travel down the beam.
            float pulse = 0.5f + 0.5f * (float) Math.sin(t * 0.6f - i * 1.3f);
            Fx.ring(p.x, p.y, p.z, fwd, w * (1.5f + pulse * 1.5f), w * 0.15f, 32,
                    Fx.argb(k * pulse, L.inner()), Fx.argb(0f, L.mid()), 0f);
        }
        // Arcs forking outward from random points along the beam, reseeded every two ticks.
        java.util.Random r = new java.util.Random((long) (t / 2f));
        for (int i = 0; i < 10; i++) {
            Vector3f p = new Vector3f(a).lerp(h, r.nextFloat());
            double ang = r.nextDouble() * Math.PI * 2;
            // Each arc ends 8w out from the axis and 4w forward.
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
        Fx.beam(a.x, a.y, a.z, h.x, h.y, h.z, w * 2.2f, w * 2.2f,
                Fx.argb(0.75f * k, 0x05030A), Fx.argb(0.75f * k, 0x05030A),
                len / (w * 8f), -t * 0.04f);
        Fx.end();
        // Violet lightning crawling on the core's edge.
        Fx.beginAdditive(s, FxTextures.BEAM);
        // The offsets ignore sgn. Each edge gets two strands scrolling in opposite directions.
        for (int sgn = -1; sgn <= 1; sgn += 2) {
            for (int e = 0; e < 4; e++) {
                // Four strands 90 degrees apart, at 2.4w, just outside the core's 2.2w width.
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
            float u = ((i * 0.37f + t * 0.01f) % 1f);
            Vector3f p = new Vector3f(a).lerp(h, u);
            double ang = i * 2.399;
            // Stars sit 3w to 6w off the axis.
            float rr = w * (3 + i % 4);
            p.add(new Vector3f(pA).mul((float) Math.cos(ang) * rr))
                    .add(new Vector3f(pB).mul((float) Math.sin(ang) * rr));
            Vector3f q = new Vector3f(p).add(new Vector3f(fwd).mul(w * 6f));
            // Each star is a 6w forward streak, transparent at its base and brightest ahead.
            Fx.beam(p.x, p.y, p.z, q.x, q.y, q.z, w * 0.1f, w * 0.1f,
                    Fx.argb(0f, 0xFFFFFF), Fx.argb(0.8f * k, 0xE8E0FF), 1f, 0f);
        }
        // Nimbus ring at the impact point, facing the viewer.
        Vector3f toCam = new Vector3f(s.camPos).sub(h).normalize();
        // Facing the ring toward the camera keeps it a circle from any viewpoint.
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
            // Each panel covers 70% of its 1/16 slice, leaving a 30% gap. Panel 0 spans u 0 to
            // 0.04375.
            float u0 = (float) i / segs, u1 = (i + 0.7f) / segs;
            Vector3f p0 = new Vector3f(a).lerp(h, u0);
            Vector3f p1 = new Vector3f(a).lerp(h, u1);
            // Step the lattice pattern in time.
            float jit = (float) Math.sin(i * 12.9f + Math.floor(t / 4f) * 3.1f) * w * 0.4f;
            // Both ends shift by the same amount, keeping the panel parallel to the beam.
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
            Fx.ring(p.x, p.y, p.z, fwd, rr, w * 0.15f, 60,
                    Fx.argb(0.8f * k, L.inner()), Fx.argb(0.4f * k, L.outer()), 0f);
            // Ticking hand, quantised in steps.
            double hand = Math.floor(t / 5f + i) * Math.PI / 6.0;
            Vector3f tip = new Vector3f(p)
                    .add(new Vector3f(pA).mul((float) Math.cos(hand) * rr))
                    .add(new Vector3f(pB).mul((float) Math.sin(hand) * rr));
            Fx.beam(p.x, p.y, p.z, tip.x, tip.y, tip.z, w * 0.2f, w * 0.2f,
                    Fx.argb(k, L.outer()), Fx.argb(k, 0xFFFFFF), 1f, 0f);
        }
        Fx.end();
        // Suspended glass shards frozen in the lattice.
        Fx.beginSolid(s, true, true);
        // The fixed seed gives the same shards every frame, so they look frozen. Each shard draws
        // its values in a fixed order, which keeps the layout stable.
        java.util.Random r = new java.util.Random(9L);
        for (int i = 0; i < 30; i++) {
            float u = r.nextFloat();
            Vector3f p = new Vector3f(a).lerp(h, u);
            double ang = r.nextDouble() * Math.PI * 2;
            p.add(new Vector3f(pA).mul((float) Math.cos(ang) * w * 6f))
                    .add(new Vector3f(pB).mul((float) Math.sin(ang) * w * 6f));
            // The tilt only perturbs x and y before normalising.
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
        Vector3f[] pts = new Vector3f[n];
        for (int i = 0; i < n; i++) {
            float u = (float) i / (n - 1);
            float env = (float) Math.sin(u * Math.PI); // zero at both ends
            // Two waves on perpendicular axes with different frequencies and speeds twist the
            // path. env pins both ends to a and h.
            float wa = (float) Math.sin(u * 14f - t * 0.35f) * w * 5f * env;
            float wb = (float) Math.sin(u * 9f - t * 0.27f + 1f) * w * 4f * env;
            Vector3f p = new Vector3f(a).lerp(h, u)
                    .add(new Vector3f(pA).mul(wa)).add(new Vector3f(pB).mul(wb));
            pts[i] = p;
            x[i] = p.x; y[i] = p.y; z[i] = p.z;
            // Width runs from 1.2w at the ends to 1.6w at the middle.
            ww[i] = w * (1.2f + 0.4f * env);
            // OR-ing in full alpha gives lerpColor opaque ARGB inputs. The & 0xFFFFFF then strips
            // alpha so argb applies k.
            c[i] = Fx.argb(k, Fx.lerpColor(0xFF000000 | L.mid(), 0xFF000000 | L.outer(),
                    (float) (0.5 + 0.5 * Math.sin(u * 20f - t * 0.2f))) & 0xFFFFFF);
        }
        Fx.beginAdditive(s, FxTextures.BEAM);
        Fx.ribbon(x, y, z, ww, c, n, 0.3f, -t * 0.1f);
        // Bright magnetic core filaments intertwined with the helix.
        for (int i = 0; i < n; i++) {
            ww[i] *= 0.3f;
            c[i] = Fx.argb(k, 0xFFFFFF);
        }
        Fx.ribbon(x, y, z, ww, c, n, 0.3f, -t * 0.2f);
        // Sparking leads at random anchors.
        java.util.Random r = new java.util.Random((long) (t / 2f));
        for (int s2 = 0; s2 < 8; s2++) {
            Vector3f p = new Vector3f(pts[r.nextInt(n)]);
            double ang = r.nextDouble() * Math.PI * 2;
            Vector3f out = new Vector3f(pA).mul((float) Math.cos(ang))
                    .add(new Vector3f(pB).mul((float) Math.sin(ang)));
            // Six chained segments, each starting where the last ended. Each steps 2.5w outward
            // with up to ±1.5w jitter per axis.
            for (int seg = 0; seg < 6; seg++) {
                Vector3f q = new Vector3f(p).add(new Vector3f(out).mul(w * 2.5f))
                        .add((r.nextFloat() - 0.5f) * w * 3f,
                                (r.nextFloat() - 0.5f) * w * 3f,
                                (r.nextFloat() - 0.5f) * w * 3f);
                Fx.beam(p.x, p.y, p.z, q.x, q.y, q.z, w * 0.2f, w * 0.12f,
                        Fx.argb(k, 0xFFFFFF), Fx.argb(0.7f * k, (s2 % 2 == 0) ? L.mid() : L.outer()),
                        1f, 0f);
                p = q;
            }
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(h.x, h.y, h.z, w * 14f, 0f, Fx.argb(0.6f * k, L.outer()));
        Fx.billboard(h.x, h.y, h.z, w * 5f, 0f, Fx.argb(k, 0xFFFFFF));
        Fx.end();
    }
}
