/*
 * Picks a procedural blast effect from the strike's weapon: five weapons are drawn here and every
 * other weapon goes to Blasts3.render. Each effect draws in passes, and each pass opens with an
 * Fx.begin call and closes with Fx.end before the next one starts, so texture and blend mode
 * change only between passes. All effects share the same inputs: the look's palette, centre c,
 * radius R, ia as the effect's age clock, t for scrolling and flicker, life as an alpha
 * multiplier, and a Random read in a fixed order. Nearly every size is a multiple of R, so an
 * effect scales with the blast radius.
 */
package dev.symelor.client.fx;

import dev.symelor.client.ClientStrike;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.Platforms;
import dev.symelor.client.render.WeaponLook;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * Client-only holder of static drawing helpers; the private constructor below prevents
 * instantiation.
 */
@Environment(EnvType.CLIENT)
final class Blasts2 {

    private Blasts2() {}

    /**
     * Reads only the weapon from the strike and passes the other arguments through unchanged to
     * the chosen effect.
     */
    static void render(Fx.Scene sc, ClientStrike s, WeaponLook L, Vector3f c, float R,
                       float ia, float t, float life, Random r) {
        switch (s.weapon) {
            case TESSERACT_RIFT -> hypercube(sc, L, c, R, ia, t, life, r);
            case QUASAR_CANNON -> pillar(sc, L, c, R, ia, t, life, r);
            case METEOR_STORM -> barrage(sc, L, c, R, ia, t, life, r);
            case ANTIMATTER_BLOOM -> bloom(sc, L, c, R, ia, t, life, r);
            case PULSAR_LIGHTHOUSE -> sweep(sc, L, c, R, ia, t, life, r);
            // Blasts3 receives the weapon enum rather than the strike, so it cannot read other
            // strike fields.
            default -> Blasts3.render(sc, s.weapon, L, c, R, ia, t, life, r);
        }
    }

    // ==== TESSERACT_RIFT : cubi annidati che si dispiegano
    private static void hypercube(Fx.Scene sc, WeaponLook L, Vector3f c, float R,
                                  float ia, float t, float life, Random r) {
        // e is the growth factor that scales the central tesseracts, the cube heights and the core
        // glow.
        float e = Blasts.grow(ia, 45f);
        // The palette is indexed by i % 4, so the 40 mini-cubes use each of the four colours ten
        // times.
        int[] pal = {L.inner(), L.mid(), L.outer(), L.accent()};
        // Both tesseracts and the core glow are centred 1.1R above the impact point.
        Vector3f center = new Vector3f(c).add(0, R * 1.1f, 0);

        Fx.beginAdditive(sc, FxTextures.BEAM);
        // due ipercubi ruotanti, uno in ciascuna orientazione "4D"
        Vector3f[] hv = Platforms.tesseract(center,
                new Vector3f(1, 0, 0), new Vector3f(0, 1, 0), new Vector3f(0, 0, 1),
                ia * 3f, R * 1.5f * e);
        // Edge width is 0.6 plus 0.02R, so lines stay visible on small blasts.
        Platforms.drawTesseract(hv, R * 0.02f + 0.6f, Fx.argb(life, 0xFFFFFF),
                Fx.argb(life, L.mid()));
        // The second tesseract has its x and z axes swapped, spins the other way at 2 per ia with
        // a phase of 40, is 2.6R instead of 1.5R, and is drawn at half alpha.
        Vector3f[] hv2 = Platforms.tesseract(center,
                new Vector3f(0, 0, 1), new Vector3f(0, 1, 0), new Vector3f(1, 0, 0),
                -ia * 2f + 40f, R * 2.6f * e);
        Platforms.drawTesseract(hv2, R * 0.012f + 0.4f, Fx.argb(0.5f * life, L.accent()),
                Fx.argb(0.5f * life, L.inner()));

        // sciame di mini-cubi rotanti che si allontanano dal centro
        for (int i = 0; i < 40; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            // Each cube has its own growth duration between 90 and 150, so the swarm spreads out
            // at uneven rates.
            float dist = R * (0.4f + r.nextFloat() * 2.4f) * Blasts.grow(ia, 90f + r.nextFloat() * 60f);
            float y = R * (0.2f + r.nextFloat() * 1.8f) * e;
            float h = R * (0.05f + r.nextFloat() * 0.12f);
            // The spin direction is chosen per cube, and every cube turns at 0.05 per ia.
            float ang = ia * 0.05f * (r.nextBoolean() ? 1 : -1);
            Vector3f p = new Vector3f(c.x + (float) Math.cos(a) * dist, c.y + y, c.z + (float) Math.sin(a) * dist);
            // All three axes get the same two rotations, so they stay mutually perpendicular and
            // the cube stays square.
            Vector3f ax = new Vector3f(1, 0, 0).rotateY(ang).rotateZ(ang * 0.7f);
            Vector3f ay = new Vector3f(0, 1, 0).rotateY(ang).rotateZ(ang * 0.7f);
            Vector3f az = new Vector3f(0, 0, 1).rotateY(ang).rotateZ(ang * 0.7f);
            Vector3f[] k = new Vector3f[8];
            // Bits 0, 1 and 2 of j pick the sign on the x, y and z axes; for example j = 5 (binary
            // 101) is +x, -y, +z at half-size h.
            for (int j = 0; j < 8; j++) k[j] = new Vector3f(p)
                    .add(new Vector3f(ax).mul((j & 1) == 0 ? -h : h))
                    .add(new Vector3f(ay).mul((j & 2) == 0 ? -h : h))
                    .add(new Vector3f(az).mul((j & 4) == 0 ? -h : h));
            int col = pal[i % 4];
            for (int j = 0; j < 8; j++)
                for (int b = 0; b < 3; b++) {
                    // Flipping one bit gives the neighbouring corner along that axis, and the m >
                    // j test draws each of the 12 edges once instead of twice.
                    int m = j ^ (1 << b);
                    if (m > j) Fx.beam(k[j].x, k[j].y, k[j].z, k[m].x, k[m].y, k[m].z,
                            h * 0.08f + 0.2f, h * 0.08f + 0.2f,
                            Fx.argb(0.9f * life, col), Fx.argb(0.9f * life, col), 1, 0);
                }
        }
        // nucleo dimensionale al centro
        Fx.end();
        Fx.beginAdditive(sc, FxTextures.GLOW);
        Fx.billboard(center.x, center.y, center.z, R * 2f * e, 0f, Fx.argb(0.3f * life, L.mid()));
        Fx.end();
    }

    // ==== QUASAR_CANNON : colonna che spara dal cratere verso lo zenit
    private static void pillar(Fx.Scene sc, WeaponLook L, Vector3f c, float R,
                               float ia, float t, float life, Random r) {
        // This shorter growth time of 30 makes the column reach full width sooner than the base
        // rings.
        float e = Blasts.grow(ia, 30f);
        // flick moves between 0.7 and 1.0 and dims the core beams and the base glow together.
        float flick = 0.85f + 0.15f * (float) Math.sin(t * 1.3f);
        Fx.beginAdditive(sc, FxTextures.BEAM);
        // colonna in coni coassiali che salgono senza fine
        for (int k = 0; k < 4; k++) {
            // Four coaxial beams of width 0.12, 0.47, 0.82 and 1.17 times R*e.
            float w = R * (0.12f + k * 0.35f) * e;
            // Each beam runs from 0.5R below to 30R above the centre. The inner one is white at
            // full alpha, the outer ones use alpha 0.4, 0.2 and 0.13, and every beam ends at alpha
            // 0.
            Fx.beam(c.x, c.y - R * 0.5f, c.z, c.x, c.y + R * 30f, c.z, w, w * 1.6f,
                    Fx.argb((k == 0 ? 1f : 0.4f / k) * life * flick, k == 0 ? 0xFFFFFF : L.inner()),
                    Fx.argb(0f, L.mid()), 16, -t * (0.15f + k * 0.05f));
        }
        // anelli che si allargano alla base
        float disk = R * (0.6f + 3.4f * Blasts.grow(ia, 70f));
        // Each ring is 18% smaller and 0.02R higher than the one before; the radius grows from
        // 0.6R by 3.4R times the growth factor, and alpha drops as grow(ia, 120) rises.
        for (int i = 0; i < 4; i++) Fx.ring(c.x, c.y + 1f + i * R * 0.02f, c.z, Blasts.UP,
                disk * (1f - i * 0.18f), R * 0.5f, 160,
                Fx.argb(0.5f * life * (1f - Blasts.grow(ia, 120f)), 0xFFFFFF), Fx.argb(0, L.mid()), 0f);
        // filamenti d'energia spiraleggianti nella colonna
        for (int i = 0; i < 120; i++) {
            // The 120 segments climb 10R while the angle advances 40 rad, so each segment covers
            // 1/3 rad, which is exactly the a1 offset, and segments join end to end.
            float q = i / 120f;
            // Subtracting ia*0.2 turns the whole helix over time; alpha fades with height through
            // 1 - q.
            double a = q * 40f - ia * 0.2;
            float rr = R * 0.5f * e;
            float y0 = c.y + q * R * 10f, y1 = c.y + (q + 1f / 120f) * R * 10f;
            double a1 = a + 0.3333333333333333;
            Fx.beam(c.x + (float) Math.cos(a) * rr, y0, c.z + (float) Math.sin(a) * rr,
                    c.x + (float) Math.cos(a1) * rr, y1, c.z + (float) Math.sin(a1) * rr, R * 0.02f + 0.5f, R * 0.02f + 0.5f,
                    Fx.argb(0.8f * life * (1f - q), L.accent()), Fx.argb(0.8f * life * (1f - q), L.inner()), 1, 0f);
        }
        Fx.end();
        Fx.beginAdditive(sc, FxTextures.FLARE);
        // The flare turns slowly as t advances.
        Fx.billboard(c.x, c.y + R * 0.5f, c.z, R * 9f * e, t * 0.002f, Fx.argb(0.7f * life, 0xE8F4FF));
        Fx.end();
        // bagliore alla base della colonna
        Fx.beginAdditive(sc, FxTextures.GLOW);
        Fx.billboard(c.x, c.y + R * 0.3f, c.z, R * 4f, 0f, Fx.argb(0.7f * life * flick, 0xFFFFFF));
        Fx.end();
    }

    // ==== METEOR_STORM : pioggia di meteore che sibilano e si schiantano
    private static void barrage(Fx.Scene sc, WeaponLook L, Vector3f c, float R,
                                float ia, float t, float life, Random r) {
        // n fixes the meteor count; each array slot holds one meteor's landing point, impact time
        // and size.
        int n = 34;
        float[] bx = new float[n], bz = new float[n], start = new float[n], size = new float[n];
        for (int i = 0; i < n; i++) {
            // A step of 2.399 rad is close to the golden angle, and each point gets up to 1 rad of
            // random jitter.
            double a = i * 2.399 + r.nextFloat();
            // The square-root radius spreads the points evenly over a disc of 1.3R; i = 0 lands at
            // about 0.16R and i = 33 at about 1.29R.
            float d = R * 1.3f * (float) Math.sqrt((i + 0.5f) / n);
            bx[i] = c.x + (float) Math.cos(a) * d;
            bz[i] = c.z + (float) Math.sin(a) * d;
            // Impact times fall between 0 and 110 on the ia clock.
            start[i] = r.nextFloat() * 110f;      // istante d'impatto sparso
            size[i] = R * (0.15f + r.nextFloat() * 0.3f);
        }
        // 1) meteore in volo verso il bersaglio (scende in picchiata)
        Fx.beginAdditive(sc, FxTextures.BEAM);
        for (int i = 0; i < n; i++) {
            // k runs from 1 down to 0 during the 20 units before impact; with start = 50, the
            // meteor shows for ia 30 to 50, and at ia 40 it is 3R high.
            float k = (start[i] - ia) / 20f;
            if (k < 0 || k > 1) continue;
            float hy = R * 6f * k;
            // The head is offset back along -x and -z in proportion to its height, so it falls on
            // a slant, and the tail trails further back and up.
            Fx.beam(bx[i] - hy * 0.4f, c.y + hy, bz[i] - hy * 0.2f,
                    bx[i] - hy * 0.4f - R * 0.6f, c.y + hy + R * 1.5f, bz[i] - hy * 0.2f - R * 0.3f,
                    size[i] * 0.3f, size[i] * 0.05f,
                    Fx.argb(1f, 0xFFE8B0), Fx.argb(0f, 0xFF5A10), 2, -t * 0.1f);
        }
        Fx.end();
        // 2) colonne di fumo dalle zone dell'impatto
        Fx.beginAlpha(sc, FxTextures.SMOKE);
        for (int i = 0; i < n; i++) {
            // age counts time since impact; meteors that have not landed yet get no smoke.
            float age = ia - start[i];
            if (age < 0) continue;
            float g = Blasts.grow(age, 80f);
            for (int k = 0; k < 6; k++) {
                // Six puffs sit side by side across x at (k - 2.5) * 0.3 * size, rise and swell
                // with g, and use i + k as their rotation.
                Fx.billboard(bx[i] + (k - 2.5f) * size[i] * 0.3f,
                        c.y + size[i] * (0.5f + g * 2.5f) + k * size[i] * 0.2f, bz[i],
                        size[i] * (1f + g * 1.8f), i + k,
                        Fx.argb(0.5f * life * (1f - Blasts.grow(age, 200f)), 0x3A2E28));
            }
        }
        Fx.end();
        // 3) zone incandescenti che si raffreddano (CLOUD tinta)
        Fx.beginAdditive(sc, FxTextures.CLOUD);
        for (int i = 0; i < n; i++) {
            float age = ia - start[i];
            // Impact glow lasts 60 units, and heat falls linearly from 1 to 0 over that time.
            if (age < 0 || age > 60f) continue;
            float heat = 1f - age / 60f;
            float rad = size[i] * (0.8f + 2.2f * Blasts.grow(age, 25f));
            // The colour blends the two constants by heat; masking with 0xFFFFFF removes their
            // alpha byte so that heat * life sets the transparency.
            Fx.billboard(bx[i], c.y + rad * 0.5f, bz[i], rad * 2f, i,
                    Fx.argb(heat * life, Fx.lerpColor(0xFFFF4A10, 0xFFFFF0C0, heat) & 0xFFFFFF));
        }
        Fx.end();
        // 4) anelli di polvere a ogni impatto
        Fx.beginAdditive(sc, FxTextures.BEAM);
        for (int i = 0; i < n; i++) {
            float age = ia - start[i];
            // Dust rings last 40 units; they expand to 4 * size while alpha falls as 1 - q.
            if (age < 0 || age > 40f) continue;
            float q = Blasts.grow(age, 40f);
            Fx.ring(bx[i], c.y + 0.6f, bz[i], Blasts.UP, size[i] * 4f * q, size[i] * 0.2f, 48,
                    Fx.argb((1f - q) * life, 0xFFE0A0), Fx.argb(0, 0xFF6A20), 0f);
        }
        Fx.end();
    }

    // ==== ANTIMATTER_BLOOM : fiore che si apre dall'interno verso l'esterno
    private static void bloom(Fx.Scene sc, WeaponLook L, Vector3f c, float R,
                              float ia, float t, float life, Random r) {
        float e = Blasts.grow(ia, 70f);
        Vector3f heart = new Vector3f(c).add(0, R * 0.5f, 0);
        // petali cristallini che si aprono
        Fx.beginSolid(sc, true, true);
        for (int layer = 0; layer < 3; layer++) {
            // The layers have 8, 12 and 16 petals, 36 crystals in all.
            int petals = 8 + layer * 4;
            for (int p = 0; p < petals; p++) {
                // Petals are evenly spaced, each layer is offset by 0.3 rad, and even and odd
                // layers turn in opposite directions.
                double a = p * Math.PI * 2 / petals + layer * 0.3 + ia * 0.004 * (layer % 2 == 0 ? 1 : -1);
                // open * 1.5 is the tilt away from +Y; at e = 1 this is about 0.53 rad for layer 0
                // and 1.28 rad for layer 2.
                float open = e * (0.35f + layer * 0.25f);
                Vector3f dir = new Vector3f((float) Math.cos(a) * (float) Math.sin(open * 1.5f),
                        (float) Math.cos(open * 1.5f),
                        (float) Math.sin(a) * (float) Math.sin(open * 1.5f)).normalize();
                float len = R * (1.4f + layer * 0.7f) * e;
                // The crystal's centre lies half its length along dir from the heart.
                Vector3f mid = new Vector3f(dir).mul(len * 0.5f).add(heart);
                int col = layer == 0 ? 0xFFFFFF : layer == 1 ? L.mid() : L.accent();
                Fx.crystal(mid.x, mid.y, mid.z, dir, len, len * 0.28f, (float) a,
                        Fx.argb(0.1f * life, col), Fx.argb(0.4f * life, col));
            }
        }
        Fx.end();
        // antimateria: tendrili curvati da un lato o dall'altro secondo la carica (+ / -)
        Fx.beginAdditive(sc, FxTextures.BEAM);
        for (int i = 0; i < 160; i++) {
            // Taking the absolute value of the Gaussian y keeps every tendril direction in the
            // upper hemisphere.
            Vector3f d = new Vector3f((float) r.nextGaussian(), Math.abs((float) r.nextGaussian()),
                    (float) r.nextGaussian()).normalize();
            // Charges alternate, so half the 160 tendrils bend each way.
            float charge = (i % 2 == 0) ? 1f : -1f;
            float len = R * (0.8f + r.nextFloat() * 2.2f);
            // side is horizontal and perpendicular to d; when d is almost vertical the cross
            // product nearly vanishes, so +X is used instead.
            Vector3f side = new Vector3f(d).cross(0, 1, 0);
            if (side.lengthSquared() < 1e-4f) side.set(1, 0, 0);
            side.normalize();
            Vector3f prev = new Vector3f(heart);
            // A random delay of up to 30 units staggers when each tendril starts to grow.
            float g = Blasts.grow(ia - r.nextFloat() * 30f, 60f);   // crescono verso l'esterno con un ritardo casuale
            for (int k = 1; k <= 12; k++) {
                // The sideways offset grows with q², which curves the tendril; at q = 1 it is half
                // the length, toward +side or -side depending on charge.
                float q = k / 12f * g;
                Vector3f p = new Vector3f(d).mul(q * len).add(new Vector3f(side).mul(q * q * charge * len * 0.5f)).add(heart);
                // Alpha falls as 1 - k/13, so the last of the 12 segments keeps 1/13 of full
                // brightness.
                Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, R * 0.006f + 0.2f, R * 0.006f + 0.2f,
                        Fx.argb(life * (1f - k / 13f), charge > 0 ? L.inner() : L.accent()),
                        Fx.argb(life * (1f - k / 13f), 0xFFFFFF), 1, 0f);
                // Each segment starts where the previous one ended, so the tendril stays
                // continuous.
                prev = p;
            }
        }
        Fx.end();
        // cuore annichilente pulsante
        Fx.beginAdditive(sc, FxTextures.GLOW);
        // beat moves between 0.6 and 1.0; life shrinks the glow's size here instead of its alpha.
        float beat = 0.8f + 0.2f * (float) Math.sin(ia * 0.4f);
        Fx.billboard(heart.x, heart.y, heart.z, R * 3f * beat * life, 0f, Fx.argb(0.6f, L.mid()));
        Fx.billboard(heart.x, heart.y, heart.z, R * 1f * beat * life, 0f, Fx.argb(1f, 0xFFFFFF));
        Fx.end();
    }

    // ==== PULSAR_LIGHTHOUSE : faro a due raggi che spazza l'orizzonte
    private static void sweep(Fx.Scene sc, WeaponLook L, Vector3f c, float R,
                              float ia, float t, float life, Random r) {
        float e = Blasts.grow(ia, 30f);
        // Raising the clamped cosine to the 10th power gives short flashes that peak at 1 roughly
        // every 10.5 ia units and stay at 0 for half of each cycle.
        float strobe = (float) Math.pow(Math.max(0, Math.cos(ia * 0.6f)), 10);   // lampi netti
        Vector3f hub = new Vector3f(c).add(0, R * 0.6f, 0);
        // due raggi opposti che ruotano
        Fx.beginAdditive(sc, FxTextures.BEAM);
        double a = ia * 0.09;
        for (int k = 0; k < 2; k++) {
            double ak = a + k * Math.PI;
            // dip stays between -0.2 and -0.04, so both beams slope slightly downward.
            float dip = -0.12f + 0.08f * (float) Math.sin(ia * 0.05f);   // leggera inclinazione
            Vector3f d = new Vector3f((float) Math.cos(ak), dip, (float) Math.sin(ak)).normalize()
                    .mul(R * 6f * e);
            // A narrow white core widening from 0.05R to 0.7R is overlaid with a wider, fainter
            // halo widening from 0.2R to 1.6R.
            Fx.beam(hub.x, hub.y, hub.z, hub.x + d.x, hub.y + d.y, hub.z + d.z, R * 0.05f, R * 0.7f,
                    Fx.argb(life, 0xFFFFFF), Fx.argb(0, L.mid()), 8f, -t * 0.1f);
            Fx.beam(hub.x, hub.y, hub.z, hub.x + d.x, hub.y + d.y, hub.z + d.z, R * 0.2f, R * 1.6f,
                    Fx.argb(0.3f * life, L.mid()), Fx.argb(0, L.outer()), 8f, -t * 0.06f);
        }
        // colonna di base + anelli che si espandono a terra
        Fx.beam(hub.x, c.y, hub.z, hub.x, hub.y + R * 5f, hub.z, R * 0.05f, R * 0.2f,
                Fx.argb(0.6f * life, L.inner()), Fx.argb(0, L.mid()), 6f, -t * 0.08f);
        for (int i = 0; i < 6; i++) {
            // Sawtooth with period 63; the six offsets of 10.5 = 63/6 keep the rings evenly
            // spaced, for example at ia = 20 ring 1 is at q ≈ 0.48.
            float q = ((ia + i * 10.5f) % 63f) / 63f;
            // Each flash lifts ring brightness from 0.4 up to 1.0 of its faded value.
            Fx.ring(c.x, c.y + 0.8f, c.z, Blasts.UP, R * 3.5f * q, R * 0.05f, 128,
                    Fx.argb((1f - q) * life * (0.4f + 0.6f * strobe), L.core()), Fx.argb(0, L.mid()), 0f);
        }
        Fx.end();
        // cupola che si accende con i flash
        Fx.beginSolid(sc, true, true);
        // The dome radius swells from 1.2R to 1.8R on each flash.
        float dome = R * (1.2f + 0.6f * strobe) * e;
        // The lower hemisphere (ny < 0) is fully transparent, and the upper part fades to half
        // alpha at the top.
        Fx.sphere(hub.x, c.y, hub.z, dome, 16, 48, (nx, ny, nz) ->
                Fx.argb(ny < 0 ? 0f : 0.18f * strobe * life * (1f - ny * 0.5f), L.inner()));
        Fx.end();
        Fx.beginAdditive(sc, FxTextures.GLOW);
        // The hub glow grows from 0.6R to 3.6R and brightens with each flash.
        Fx.billboard(hub.x, hub.y, hub.z, R * (0.6f + 3f * strobe), 0f,
                Fx.argb((0.6f + 0.4f * strobe) * life, 0xE8F8FF));
        Fx.end();
    }
}
