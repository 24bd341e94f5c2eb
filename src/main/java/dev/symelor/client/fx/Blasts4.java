/*
 * Draws the blast effects for twelve weapon types, each as a private routine that render picks by
 * WeaponType. Every routine takes the same inputs: a scene, the weapon's palette, a centre c, a
 * size R, ia, t, life and a Random. ia drives how far each blast has progressed through
 * Blasts.grow phases, while t drives spins, scrolls and pulses, and life scales alpha. Each
 * routine opens a Fx batch with a texture or solid mode, emits billboards, beams, rings, ribbons,
 * spheres or crystals, and closes it with Fx.end before opening the next. Scattered positions are
 * drawn from r, so they repeat only as far as r's sequence does.
 */
package dev.symelor.client.fx;

import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.weapon.WeaponType;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
final class Blasts4 {
    private Blasts4() {}

    /**
     * Sends the call to the routine for w with the arguments unchanged; any weapon type not listed
     * falls to default and draws nothing.
     */
    static void render(Fx.Scene sc, WeaponType w, WeaponLook L, Vector3f c, float R, float ia, float t, float life, Random r) {
        switch (w) {
            case SOLAR_MIRROR -> mirror(sc, L, c, R, ia, t, life, r);
            case COMET_HARPOON -> steam(sc, L, c, R, ia, t, life, r);
            case PLASMA_SERPENT -> serpent(sc, L, c, R, ia, t, life, r);
            case AURORA_CURTAIN -> aurora(sc, L, c, R, ia, t, life, r);
            case VOID_ZIPPER -> zipper(sc, L, c, R, ia, t, life, r);
            case BINARY_STARS -> binary(sc, L, c, R, ia, t, life, r);
            case ORBITAL_RODS -> rods(sc, L, c, R, ia, t, life, r);
            case ROGUE_PLANET -> rogue(sc, L, c, R, ia, t, life, r);
            case QUANTUM_SWARM -> swarm(sc, L, c, R, ia, t, life, r);
            case COSMIC_STRING -> string(sc, L, c, R, ia, t, life, r);
            case LONGINUS_SPEAR -> cross(sc, L, c, R, ia, t, life, r);
            case OMEGA_COLLAPSE -> omega(sc, L, c, R, ia, t, life, r);
            default -> {}
        }
    }

    private static void mirror(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t, float life, Random r) {
        float e = Blasts.grow(ia, 40);
        Fx.beginAdditive(sc, FxTextures.GLOW);
        Fx.billboard(c.x, c.y + 2, c.z, R * 3 * e, 0, Fx.argb(0.6f * life, L.mid()));
        Fx.billboard(c.x, c.y + R * 0.3f, c.z, R * 1.2f, 0, Fx.argb(life, 0xFFFFFF));
        Fx.end();
        Fx.beginAdditive(sc, FxTextures.BEAM);
        // Forty heat shimmers sit evenly around a circle at random radii from 0.4R to 1.8R. Each
        // has a phase q in [0,1) that lifts it by up to 2R and fades it by (1 - q). For example, q
        // = 0.25 puts the streak from 0.5R to 1.1R above c at alpha 0.3 × life.
        for (int i = 0; i < 40; i++) {
            double a = i * Math.PI * 2 / 40;
            float rad = R * (0.4f + 1.4f * r.nextFloat());
            float x = c.x + (float) Math.cos(a) * rad, z = c.z + (float) Math.sin(a) * rad;
            float q = (ia * 0.01f + r.nextFloat()) % 1f;
            Fx.beam(x, c.y + q * R * 2, z, x, c.y + q * R * 2 + R * 0.6f, z,
                    R * 0.08f, R * 0.02f, Fx.argb(0.4f * life * (1 - q), 0xFFF8E0), Fx.argb(0f, L.mid()), 1, 0);
        }
        // A 96-segment ground ring, with t times 0.01 passed as its last argument.
        Fx.ring(c.x, c.y + 0.5f, c.z, Blasts.UP, R * 1.1f, R * 0.25f, 96,
                Fx.argb(0.7f * life, 0xFFE070), Fx.argb(0f, 0xFF5010), t * 0.01f);
        Fx.end();
        Fx.beginAdditive(sc, FxTextures.FLARE);
        Fx.billboard(c.x, c.y + R * 0.5f, c.z, R * 8 * e, t * 0.003f, Fx.argb(0.6f * life, 0xFFF8E0));
        Fx.end();
    }

    private static void steam(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t, float life, Random r) {
        float e = Blasts.grow(ia, 100);
        Fx.beginAlpha(sc, FxTextures.SMOKE);
        // The direction's y part is |gaussian| × 0.8 + 0.2 before normalising, which keeps every
        // puff above the centre's height. Puff distance and size both scale with e, so the cloud
        // spreads as the grow factor rises.
        for (int i = 0; i < 160; i++) {
            Vector3f d = new Vector3f((float) r.nextGaussian(), Math.abs((float) r.nextGaussian()) * 0.8f + 0.2f, (float) r.nextGaussian()).normalize();
            float dist = R * (0.5f + 2 * r.nextFloat()) * e;
            Vector3f p = new Vector3f(d).mul(dist).add(c);
            Fx.billboard(p.x, p.y, p.z, R * (0.5f + 0.5f * e), i + ia * 0.004f, Fx.argb(0.55f * life, 0xE8F0F8));
        }
        Fx.end();
        Fx.beginSolid(sc, true, true);
        // The sixty crystals follow a ballistic arc. They move out along d by 2R × age and drop by
        // 0.6R × age². For example, ia = 50 with a random draw of 0.5 gives age 1: the crystal is
        // 2R out along d and 0.6R lower.
        for (int i = 0; i < 60; i++) {
            Vector3f d = new Vector3f((float) r.nextGaussian(), Math.abs((float) r.nextGaussian()) + 0.4f, (float) r.nextGaussian()).normalize();
            float age = ia * 0.02f * (0.5f + r.nextFloat());
            Vector3f p = new Vector3f(d).mul(R * 2 * age).add(c);
            p.y -= R * 0.6f * age * age;
            Fx.crystal(p.x, p.y, p.z, d, R * 0.06f, R * 0.02f, i + ia * 0.2f, Fx.argb(0.9f * life, 0xFFFFFF), Fx.argb(0.5f * life, L.mid()));
        }
        Fx.end();
    }

    private static void serpent(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t, float life, Random r) {
        float e = Blasts.grow(ia, 60);
        // The ribbon has 120 points with u running from 0 to 1. The angle sweeps 4π, giving two
        // turns, while the radius widens from 0.4R to 1.6R. The height |sin(5πu − 0.05 ia)| makes
        // five humps that travel as ia grows. Width tapers from 0.25R down to 0.075R.
        int n = 120;
        float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
        int[] cs = new int[n];
        for (int i = 0; i < n; i++) {
            float u = (float) i / (n - 1);
            double a = u * Math.PI * 4 + ia * 0.02f;
            float rad = R * (0.4f + 1.2f * u);
            float h = (float) Math.abs(Math.sin(u * Math.PI * 5 - ia * 0.05f)) * R * 1.2f * e;
            xs[i] = c.x + (float) Math.cos(a) * rad;
            ys[i] = c.y + h - R * 0.1f;
            zs[i] = c.z + (float) Math.sin(a) * rad;
            ws[i] = R * 0.25f * (1 - u * 0.7f);
            // Both palette colours are forced opaque before lerpColor, and only the RGB is kept
            // afterwards, so Fx.argb alone sets the alpha.
            cs[i] = Fx.argb(life, Fx.lerpColor(0xFF000000 | L.inner(), 0xFF000000 | L.outer(), u) & 0xFFFFFF);
        }
        Fx.beginAdditive(sc, FxTextures.BEAM);
        Fx.ribbon(xs, ys, zs, ws, cs, n, 0.3f, -t * 0.1f);
        Fx.end();
        Fx.beginAdditive(sc, FxTextures.GLOW);
        // The glow is placed on point 0, the inner, widest end of the ribbon.
        Fx.billboard(xs[0], ys[0], zs[0], R * 0.6f, 0, Fx.argb(life, L.accent()));
        Fx.end();
    }

    private static void aurora(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t, float life, Random r) {
        Fx.beginAdditive(sc, FxTextures.BEAM);
        for (int k = 0; k < 5; k++) {
            // Each of the five curtains starts 0.12 later in ia/120, which is 14.4 ia units. For
            // example, at ia = 60, curtain 0 has q = 0.5 with radius 1.8R, and curtain 4 has q =
            // 0.02. Alpha falls with (1 − q), so a curtain that reaches its full 3.3R radius is
            // invisible.
            float q = Math.clamp(ia / 120f - k * 0.12f, 0f, 1f);
            float rad = R * (0.3f + 3.0f * q);
            for (int i = 0; i < 64; i++) {
                double a = i * Math.PI * 2 / 64;
                float x = c.x + (float) Math.cos(a) * rad, z = c.z + (float) Math.sin(a) * rad;
                // sh ripples seven times around the ring and scrolls with t. It varies both the
                // height and the brightness of each beam, and the offset k puts each curtain out
                // of step.
                float sh = 0.5f + 0.5f * (float) Math.sin(a * 7 - t * 0.1f + k);
                Fx.beam(x, c.y, z, x, c.y + R * (0.3f + 0.4f * sh) * (1 - q * 0.5f), z,
                        R * 0.08f, R * 0.04f, Fx.argb(life * (1 - q) * sh, k % 2 == 0 ? L.mid() : L.outer()),
                        Fx.argb(0f, L.inner()), 1, 0);
            }
        }
        Fx.end();
    }

    private static void zipper(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t, float life, Random r) {
        float e = Blasts.grow(ia, 40);
        // The gap width rises with the 40-span grow and is scaled down by the grow keyed to ia −
        // 160. The same value sets the cloud spread and the positions of the two edge beams.
        float open = R * 0.4f * e * (1 - Blasts.grow(ia - 160, 80));
        int[] other = {0xFF60E0, 0x40FFE0, 0xFFE040, 0x6040FF};
        Fx.beginAdditive(sc, FxTextures.CLOUD);
        for (int i = 0; i < 80; i++) {
            Fx.billboard(c.x + (r.nextFloat() - 0.5f) * open * 1.5f, c.y + r.nextFloat() * R * 3,
                    c.z, open * 1.5f + 1, i + t * 0.01f, Fx.argb(0.3f * life, other[i % 4]));
        }
        Fx.end();
        Fx.beginAdditive(sc, FxTextures.BEAM);
        // s2 takes only −1 and +1, drawing the two edges of the gap at ±open along x.
        for (int s2 = -1; s2 <= 1; s2 += 2)
            Fx.beam(c.x + s2 * open, c.y, c.z, c.x + s2 * open, c.y + R * 3, c.z,
                    R * 0.03f, R * 0.03f, Fx.argb(life, 0xFFFFFF), Fx.argb(life, 0xFFFFFF), 1, 0);
        float q = Blasts.grow(ia, 70);
        // Four segments turned by π/4. The ring expands to 2.8R + 1 while fading as q rises.
        Fx.ring(c.x, c.y + 1, c.z, Blasts.UP, R * 2.8f * q + 1, R * 0.06f, 4,
                Fx.argb(life * (1 - q), 0xFFFFFF), Fx.argb(0f, L.mid()), (float) (Math.PI / 4));
        Fx.end();
    }

    private static void binary(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t, float life, Random r) {
        float merge = Blasts.grow(ia, 150);
        float h = R * 2 * Blasts.grow(ia, 120);
        Fx.beginAdditive(sc, FxTextures.CLOUD);
        for (int k = 0; k < 2; k++) {
            // The two stars start 0.8R either side of the centre along x and meet at the centre
            // when merge reaches 1. At the same time, their colours shift from their red and blue
            // start values toward a shared purple.
            float off = (k == 0 ? -1 : 1) * R * 0.8f * (1 - merge);
            int col = Fx.lerpColor(k == 0 ? 0xFFFF5030 : 0xFF4080FF, 0xFFB050D0, merge) & 0xFFFFFF;
            for (int i = 0; i < 70; i++) {
                Vector3f d = new Vector3f((float) r.nextGaussian(), (float) r.nextGaussian(), (float) r.nextGaussian()).normalize().mul(R * 0.6f * r.nextFloat());
                Fx.billboard(c.x + off + d.x, c.y + h + d.y, c.z + d.z, R * 0.6f, i,
                        Fx.argb(0.25f * life, col));
            }
            // The batch is switched inside the loop: the cloud batch ends, the beam is drawn, and
            // a new cloud batch opens. That reopened batch serves the next star's clouds, and
            // after the last star it is closed by the Fx.end that follows the loop, so the
            // begin/end calls stay paired.
            Fx.end();
            Fx.beginAdditive(sc, FxTextures.BEAM);
            Fx.beam(c.x + off, c.y, c.z, c.x + off, c.y + h, c.z, R * 0.2f, R * 0.4f,
                    Fx.argb(0.5f * life, col), Fx.argb(0.2f * life, col), 4, -t * 0.05f);
            Fx.end();
            Fx.beginAdditive(sc, FxTextures.CLOUD);
        }
        Fx.end();
    }

    private static void rods(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t, float life, Random r) {
        Fx.beginAdditive(sc, FxTextures.BEAM);
        for (int i = 0; i < 60; i++) {
            // Each rod turns a fixed 2.399 rad past the previous one. Its distance scales with the
            // square root of (i + 0.5)/60, which spreads the sixty rods across the area of a disc
            // of radius 1.5R.
            double a = i * 2.399;
            float d = R * 1.5f * (float) Math.sqrt((i + 0.5f) / 60);
            float x = c.x + (float) Math.cos(a) * d, z = c.z + (float) Math.sin(a) * d;
            // Rods start in fifteen staggered waves 3 ia apart, with delays from 0 to 42. For
            // example, rod 16 has delay 3 and is skipped until ia reaches 3.
            float age = ia - (i % 15) * 3;
            if (age < 0) continue;
            float q = Blasts.grow(age, 40);
            Fx.beam(x, c.y, z, x, c.y + R * 0.8f * q, z, R * 0.05f, R * 0.12f,
                    Fx.argb(life * (1 - Blasts.grow(age, 120)), 0xFFE0B0), Fx.argb(0f, 0x8A7A6A), 1, 0);
            // The impact ring is drawn only during a rod's first 30 units of age, and it fades as
            // 1 − q.
            if (age < 30)
                Fx.ring(x, c.y + 0.5f, z, Blasts.UP, R * 0.3f * q, R * 0.03f, 24,
                        Fx.argb(1 - q, 0xFFFFFF), Fx.argb(0f, L.outer()), 0);
        }
        Fx.end();
    }

    private static void rogue(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t, float life, Random r) {
        float e = Blasts.grow(ia, 80);
        float heat = 1 - Blasts.grow(ia, 200);
        Fx.beginSolid(sc, true, true);
        // Facets whose normal points below the horizon get alpha 0, so only the upper half of the
        // dome shows. As heat falls, the colour moves from pale yellow toward deep orange and the
        // alpha drops.
        Fx.sphere(c.x, c.y, c.z, R * 2.2f * e + 1, 20, 40, (nx, ny, nz) ->
                Fx.argb(ny < 0 ? 0 : 0.3f * heat * life,
                        Fx.lerpColor(0xFFFFF0C0, 0xFFFF5010, 1 - heat) & 0xFFFFFF));
        Fx.end();
        Fx.beginAdditive(sc, FxTextures.BEAM);
        float ring = R * 4 * Blasts.grow(ia, 120);
        Fx.ring(c.x, c.y + 1, c.z, Blasts.UP, ring, R * 0.3f, 128,
                Fx.argb(life * heat, 0xFFB050), Fx.argb(0f, 0xFF3010), 0);
        Fx.end();
        Fx.beginSolid(sc, false, false);
        for (int i = 0; i < 50; i++) {
            Vector3f d = new Vector3f((float) r.nextGaussian(), Math.abs((float) r.nextGaussian()) + 0.6f, (float) r.nextGaussian()).normalize();
            float age = ia * 0.012f * (0.6f + r.nextFloat() * 0.6f);
            Vector3f p = new Vector3f(d).mul(R * 4 * age).add(c);
            // Debris falls by 2R × age² after moving 4R × age along d. Pieces that sink more than
            // 0.3R below the centre are skipped. For example, with age = 1 and d.y = 0.5, the
            // piece ends exactly at c.y.
            p.y -= R * 2 * age * age;
            if (p.y < c.y - R * 0.3f) continue;
            float sz = R * (0.05f + 0.1f * r.nextFloat());
            Fx.crystal(p.x, p.y, p.z, d, sz, sz * 0.8f, i + ia * 0.05f, 0xFF4A3A30, 0xFF8A6A50);
        }
        Fx.end();
    }

    private static void swarm(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t, float life, Random r) {
        // form rises over the first 60 units and then falls through the grow keyed to ia − 170. It
        // blends each mote between a random scatter (form 0) and the spinning cube (form 1).
        float form = Blasts.grow(ia, 60) * (1 - Blasts.grow(ia - 170, 60));
        float spin = ia * 0.02f;
        Fx.beginAdditive(sc, FxTextures.STAR);
        for (int i = 0; i < 1500; i++) {
            float sx = r.nextFloat() * 2 - 1;
            float sy = r.nextFloat() * 2 - 1;
            float sz = r.nextFloat() * 2 - 1;
            // One random axis is snapped to ±1 through signum, which places the point on one face
            // of a unit cube. If the draw on that axis is exactly 0, signum returns 0 and the
            // point stays inside the cube.
            int face = r.nextInt(3);
            if (face == 0) sx = Math.signum(sx);
            else if (face == 1) sy = Math.signum(sy);
            else sz = Math.signum(sz);
            // The cube has a half-size of 0.8R. It spins about Y by spin and about X by 0.6 ×
            // spin, and it is centred 1.5R above c.
            Vector3f cube = new Vector3f(sx, sy, sz).mul(R * 0.8f)
                    .rotateY(spin).rotateX(spin * 0.6f).add(c.x, c.y + R * 1.5f, c.z);
            Vector3f scatter = new Vector3f(c.x + (float) r.nextGaussian() * R * 2,
                    c.y + r.nextFloat() * R * 3 - Blasts.grow(ia - 170, 60) * R * 2,
                    c.z + (float) r.nextGaussian() * R * 2);
            Vector3f p = scatter.lerp(cube, form);
            Fx.billboard(p.x, p.y, p.z, R * 0.025f, 0, Fx.argb(life, i % 2 == 0 ? L.inner() : L.outer()));
        }
        Fx.end();
    }

    private static void string(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t, float life, Random r) {
        float e = Blasts.grow(ia, 20);
        // The cosine and sine take separate random angles from [0, π], so z is never negative. The
        // vector is then normalised to a horizontal direction.
        Vector3f dir = new Vector3f((float) Math.cos(r.nextDouble() * Math.PI), 0, (float) Math.sin(r.nextDouble() * Math.PI)).normalize();
        // The string runs 8R × e either side of the centre along dir, giving a total length of 16R
        // × e. It is drawn twice: a thin white core and a wide, faint palette halo.
        Vector3f a = new Vector3f(dir).mul(-R * 8 * e).add(c);
        Vector3f b = new Vector3f(dir).mul(R * 8 * e).add(c);
        Fx.beginAdditive(sc, FxTextures.BEAM);
        Fx.beam(a.x, a.y + 1, a.z, b.x, b.y + 1, b.z, R * 0.04f, R * 0.04f,
                Fx.argb(life, 0xFFFFFF), Fx.argb(life, 0xFFFFFF), 1, 0);
        Fx.beam(a.x, a.y + 1, a.z, b.x, b.y + 1, b.z, R * 0.3f, R * 0.3f,
                Fx.argb(0.3f * life, L.mid()), Fx.argb(0.3f * life, L.mid()), 1, 0);
        Fx.beam(c.x, c.y, c.z, c.x, c.y + R * 20, c.z, R * 0.02f, R * 0.02f,
                Fx.argb(life, 0xFFFFFF), Fx.argb(0f, L.inner()), 1, 0);
        for (int k = 0; k < 6; k++) {
            // Six ripples are spaced 1/6 apart in phase. For example, at ia = 50 ripple 0 has q =
            // 0.5, with radius 1.5R and alpha 0.3 × life.
            float q = (ia * 0.01f + k / 6f) % 1f;
            Fx.ring(c.x, c.y + 1, c.z, Blasts.UP, R * 3f * q, R * 0.03f, 96,
                    Fx.argb(life * (1 - q) * 0.6f, L.mid()), Fx.argb(0f, L.outer()), 0);
        }
        Fx.end();
    }

    private static void cross(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t, float life, Random r) {
        float e = Blasts.grow(ia, 30);
        float h = R * 6 * e;
        float arm = R * 2.2f * e;
        // The crossbar sits at 68% of the shaft height, and both the shaft and the bar scale with
        // e.
        float armY = c.y + h * 0.68f;
        // sin keeps the pulse between 0.8 and 1.0 of life.
        float glow = life * (0.8f + 0.2f * (float) Math.sin(t * 0.2f));
        Fx.beginAdditive(sc, FxTextures.BEAM);
        Fx.beam(c.x, c.y, c.z, c.x, c.y + h, c.z, R * 0.5f, R * 0.35f,
                Fx.argb(glow, 0xFFFFFF), Fx.argb(glow * 0.8f, 0xFFE0C0), 8, -t * 0.05f);
        Fx.beam(c.x, c.y, c.z, c.x, c.y + h, c.z, R * 1.2f, R * 0.9f,
                Fx.argb(0.5f * glow, L.mid()), Fx.argb(0.3f * glow, L.accent()), 8, -t * 0.03f);
        Fx.beam(c.x - arm, armY, c.z, c.x + arm, armY, c.z, R * 0.45f, R * 0.45f,
                Fx.argb(glow, 0xFFFFFF), Fx.argb(glow, 0xFFFFFF), 4, 0);
        Fx.beam(c.x - arm, armY, c.z, c.x + arm, armY, c.z, R * 1.1f, R * 1.1f,
                Fx.argb(0.5f * glow, L.mid()), Fx.argb(0.5f * glow, L.mid()), 4, 0);
        for (int k = 0; k < 5; k++) {
            float q = (ia * 0.012f + k / 5f) % 1f;
            // Eight segments turned by π/8. Five rings are spaced 1/5 apart in phase, expand to 4R
            // and fade out.
            Fx.ring(c.x, c.y + 1, c.z, Blasts.UP, R * 4 * q, R * 0.12f, 8,
                    Fx.argb(life * (1 - q), L.accent()), Fx.argb(life * (1 - q) * 0.5f, 0xFFD060), (float) (Math.PI / 8));
        }
        for (int k = 0; k < 6; k++) {
            // Six bands are stacked from 0.1h to 0.85h, and each one's radius wobbles with t by
            // its own offset k.
            float y = c.y + h * (0.1f + k * 0.15f);
            Fx.ring(c.x, y, c.z, Blasts.UP, R * (0.9f + 0.2f * (float) Math.sin(t * 0.1f + k)), R * 0.06f, 8,
                    Fx.argb(0.8f * life, L.accent()), Fx.argb(0.4f * life, 0xFFD060), (float) (Math.PI / 8));
        }
        Fx.end();
        Fx.beginAdditive(sc, FxTextures.GLOW);
        Fx.billboard(c.x, armY, c.z, R * 4 * e, 0, Fx.argb(0.5f * life, L.mid()));
        Fx.billboard(c.x, c.y + R * 0.3f, c.z, R * 3, 0, Fx.argb(0.6f * life, 0xFFFFFF));
        Fx.end();
    }

    private static void omega(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t, float life, Random r) {
        float swell = Blasts.grow(ia, 70);
        float crunch = Blasts.grow(ia - 90, 50);
        float rebound = Blasts.grow(ia - 140, 60);
        // Three phases set the dome radius. Swell grows it to 3.5R, crunch from ia 90 shrinks that
        // to 10%, and rebound from ia 140 adds 6R. For example, with swell = crunch = 1 and
        // rebound = 0, the radius is 0.35R; with rebound = 1 it is 6.35R.
        float dome = R * 3.5f * swell * (1 - 0.9f * crunch) + R * 6 * rebound;
        Fx.beginSolid(sc, true, true);
        // The dome alpha is 0.45 × life before the crunch, 0.25 × life at full crunch, and 0 once
        // rebound reaches 1.
        float domeAlpha = (0.45f * (1 - crunch) + 0.25f * (1 - rebound) * crunch) * life;
        Fx.sphere(c.x, c.y, c.z, dome + 1, 24, 48, (nx, ny, nz) ->
                Fx.argb(ny < -0.2f ? 0 : domeAlpha, 0xFFFFFF));
        Fx.end();
        Fx.beginAdditive(sc, FxTextures.BEAM);
        for (int k = 0; k < 7; k++) {
            // Seven hue rings sit just outside the dome, from 1.02 to 1.20 times its radius, and
            // their hues cycle with t.
            float rr = dome * (1.02f + k * 0.03f);
            Fx.ring(c.x, c.y + 1, c.z, Blasts.UP, rr, R * 0.06f, 160,
                    Fx.argb(life * 0.8f, Fx.hue(((float) k / 7 + t * 0.004f) % 1, 1) & 0xFFFFFF),
                    Fx.argb(0f, 0xFFFFFF), 0);
        }
        // The lightning uses its own generator seeded from t/2 truncated to a long, so the bolt
        // pattern holds steady between steps of t. For example, t = 5.9 gives seed 2 and t = 6.0
        // gives seed 3. This leaves r's sequence untouched.
        Random lr = new Random((long) (t / 2));
        for (int b = 0; b < 12; b++) {
            Vector3f d = new Vector3f((float) lr.nextGaussian(), Math.abs((float) lr.nextGaussian()), (float) lr.nextGaussian()).normalize();
            Vector3f p = new Vector3f(d).mul(dome).add(c);
            for (int s = 0; s < 6; s++) {
                // Each of the six steps jitters the direction by up to ±0.15 per axis and projects
                // it back onto the dome surface. The next step starts from the new point, so the
                // bolt wanders over the dome.
                Vector3f q = new Vector3f(d).add((lr.nextFloat() - 0.5f) * 0.3f, (lr.nextFloat() - 0.5f) * 0.3f, (lr.nextFloat() - 0.5f) * 0.3f).normalize().mul(dome).add(c);
                Fx.beam(p.x, p.y, p.z, q.x, q.y, q.z, R * 0.02f, R * 0.02f,
                        Fx.argb(life, 0xFFFFFF), Fx.argb(0.6f * life, L.accent()), 1, 0);
                p = q; d = new Vector3f(q).sub(c).normalize();
            }
        }
        Fx.end();
        // The black core is drawn only between the start of the crunch and the end of the rebound.
        // Its radius peaks at 0.8R + 0.5 and never drops below 0.5.
        if (crunch > 0 && rebound < 1) {
            Fx.beginSolid(sc, false, false);
            Fx.sphere(c.x, c.y + R * 0.5f, c.z, R * 0.8f * crunch * (1 - rebound) + 0.5f, 20, 40,
                    (x, y, z) -> 0xFF000000);
            Fx.end();
        }
        Fx.beginAdditive(sc, FxTextures.FLARE);
        // The flare shrinks to half size as swell completes and dims to 30% at full crunch.
        Fx.billboard(c.x, c.y + R, c.z, R * 14 * (1 - swell * 0.5f) * life, t * 0.002f,
                Fx.argb(0.8f * life * (1 - crunch * 0.7f), 0xFFFFFF));
        Fx.end();
    }
}
