/*
 * Draws the orbital weapon platforms for twelve weapon types and returns the point each shot
 * leaves from. render builds two side axes A and B from the aim direction D, looks up the weapon's
 * palette, and hands off to one routine per type. Every routine except the spear places its parts
 * as offsets along D, A and B from P through PlatformDetail.at, animates them from t and scales
 * their look with cp. Drawing runs in passes: an opaque pass opened by Fx.beginSolid, then one or
 * more additive passes with a texture, and each pass is closed by Fx.end before the next opens.
 * Scattered effects use a java.util.Random with a fixed seed that is created anew on each call, so
 * their layout does not change from frame to frame.
 */
package dev.symelor.client.render;

import dev.symelor.weapon.WeaponType;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/** Orbital weapon platforms: one draw routine per weapon type, each returning
 *  the point the shot leaves from. */
@Environment(EnvType.CLIENT)
final class Platforms4 {
    /**
     * No instances are made; everything is reached through the static render method.
     */
    private Platforms4() {}

    /**
     * P is the platform centre and D the aim direction. t drives animation, and cp serves as a 0–1
     * blend weight in the routines, as lerp factors and alpha scales. fp is passed on only to the
     * spear. The result is a new vector at the shot origin.
     */
    static Vector3f render(Fx.Scene s, WeaponType w, Vector3f P, Vector3f D, float t, float cp, float fp) {
        // A and B start as zero vectors and Fx.basis fills them from D. Every routine then uses D,
        // A and B as its three placement axes.
        Vector3f A = new Vector3f(), B = new Vector3f();
        Fx.basis(D, A, B);
        WeaponLook L = WeaponLook.of(w);
        return switch (w) {
            case SOLAR_MIRROR -> mirror(s, L, P, D, A, B, t, cp);
            case COMET_HARPOON -> harpoon(s, L, P, D, A, B, t, cp);
            case PLASMA_SERPENT -> serpent(s, L, P, D, A, B, t, cp);
            case AURORA_CURTAIN -> aurora(s, L, P, D, A, B, t, cp);
            case VOID_ZIPPER -> zipper(s, L, P, D, A, B, t, cp);
            case BINARY_STARS -> binary(s, L, P, D, A, B, t, cp);
            case ORBITAL_RODS -> rods(s, L, P, D, A, B, t, cp);
            case ROGUE_PLANET -> rogue(s, L, P, D, A, B, t, cp);
            case QUANTUM_SWARM -> swarm(s, L, P, D, A, B, t, cp);
            case COSMIC_STRING -> string(s, L, P, D, A, B, t, cp);
            case LONGINUS_SPEAR -> spear(s, L, P, D, A, B, t, cp, fp);
            case OMEGA_COLLAPSE -> omega(s, L, P, D, A, B, t, cp);
            // A type not listed draws nothing and returns a copy of P, so changing the result
            // leaves P untouched.
            default -> new Vector3f(P);
        };
    }

    // ============================== SOLAR MIRROR ==========================
    private static Vector3f mirror(Fx.Scene s, WeaponLook L, Vector3f P, Vector3f D, Vector3f A, Vector3f B,
                                   float t, float cp) {
        Fx.beginSolid(s, false, false);
        // Concentric panel rings forming a parabolic dish; each panel glints
        int rings = 6;
        // Ring r carries r*8 panels, so the six rings hold 8+16+24+32+40+48 = 168 panels. Ring
        // radius 13*r runs from 13 to 78, and the r*0.3 angle offset staggers the panels from one
        // ring to the next.
        for (int r = 1; r <= rings; r++) {
            int n = r * 8;
            for (int i = 0; i < n; i++) {
                double a = i * Math.PI * 2 / n + r * 0.3;
                float rad = r * 13;
                // Depth grows with the square of the radius. The outer ring at 78 sits 78*78*0.006
                // ≈ 36.5 behind P along D, and the inner ring at 13 only about 1 behind.
                float dish = rad * rad * 0.006f;       // parabola depth
                Vector3f c = PlatformDetail.at(P, A, (float) Math.cos(a) * rad, B, (float) Math.sin(a) * rad, D, -dish);
                // Unit vector from this panel to the collector 60 along D. It reaches the same
                // point as at(P, D, 60, …) by building the offset first and then adding P.
                Vector3f toFocus = PlatformDetail.at(new Vector3f(), D, 60, A, 0, B, 0).add(P).sub(c).normalize();
                // At cp 0 every panel faces straight along D, and at cp 1 each panel faces the
                // collector. Values in between blend the two, and the result is renormalised.
                Vector3f n0 = new Vector3f(D).lerp(toFocus, cp).normalize();   // concentrate toward focus when charged
                Vector3f ma = new Vector3f(), mb = new Vector3f();
                Fx.basis(n0, ma, mb);
                // Clamping at zero leaves each panel unlit for half of its sine cycle. The i and r
                // terms keep neighbouring panels out of step.
                float glint = (float) Math.max(0, Math.sin(t * 0.05f + i * 0.4f + r));
                int face = Fx.lerpColor(0xFFC8D0E0, 0xFFFFF8E0, glint * 0.8f);
                Fx.box(c, ma, mb, n0, 5.2f, 5.2f, 0.5f, face, 0xFF7A808C);
            }
        }
        // struts to a central collector
        for (int k = 0; k < 3; k++) {
            double a = k * Math.PI * 2 / 3;
            // Three trusses 120° apart run from radius 75, 30 behind P, to the collector.
            Greebles.truss(PlatformDetail.at(P, A, (float) Math.cos(a) * 75, B, (float) Math.sin(a) * 75, D, -30),
                           PlatformDetail.at(P, D, 60, A, 0, B, 0), 4, L.hull(), L.hullLight());
        }
        Fx.box(PlatformDetail.at(P, D, 60, A, 0, B, 0), D, A, B, 6, 6, 6, 0xFF4A4030, 0xFF2A2418);  // focus collector
        Fx.end();

        Fx.beginAdditive(s, FxTextures.GLOW);
        // f is the glow centre, the end point of every ray and the returned muzzle.
        Vector3f f = PlatformDetail.at(P, D, 60, A, 0, B, 0);
        // The outer halo grows from radius 20 at cp 0 to 100 at cp 1, with alpha rising from 0.4
        // to 1.
        Fx.billboard(f.x, f.y, f.z, 20 + 80 * cp, 0, Fx.argb(0.4f + 0.6f * cp, L.inner()));
        Fx.billboard(f.x, f.y, f.z, 8 + 20 * cp, 0, Fx.argb(1f, 0xFFFFFF));
        Fx.end();
        // converging solar rays onto the focus when charged
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Because the seed is fixed and the generator is rebuilt on each call, the same 40 ray
        // origins come back every frame; only their brightness changes.
        Random r = new Random(4);
        for (int i = 0; i < 40; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            // Origins use the dish depth formula with radii from 13 to 78, the same range as the
            // panel rings, so each ray starts on the dish surface.
            float rad = 13 + r.nextFloat() * 65;
            Vector3f c = PlatformDetail.at(P, A, (float) Math.cos(a) * rad, B, (float) Math.sin(a) * rad, D, -rad * rad * 0.006f);
            // Both end alphas scale with cp, so the rays are invisible when cp is 0.
            Fx.beam(c.x, c.y, c.z, f.x, f.y, f.z, 1.2f, 0.4f, Fx.argb(0.3f * cp, L.inner()), Fx.argb(0.6f * cp, 0xFFFFFF), 1, 0);
        }
        Fx.end();
        return f;
    }

    // ============================== COMET HARPOON ==========================
    private static Vector3f harpoon(Fx.Scene s, WeaponLook L, Vector3f P, Vector3f D, Vector3f A, Vector3f B,
                                    float t, float cp) {
        Fx.beginSolid(s, false, false);
        // launcher rig
        Fx.box(PlatformDetail.at(P, D, 0, A, 0, B, 0), D, A, B, 55, 10, 8, L.hullLight(), L.hull());
        Fx.box(PlatformDetail.at(P, D, -20, A, 0, B, 9), D, A, B, 20, 7, 3, 0xFF5A6070, L.hull());
        Greebles.plating(PlatformDetail.at(P, D, 10, A, 0, B, 8.2f), D, A, B, 40, 9, 24, 77, L.hull(), L.hullLight());
        // tail fins
        for (int k = -1; k <= 1; k += 2)
            Greebles.fins(PlatformDetail.at(P, D, -40, A, k * 10, B, 0), D, new Vector3f(A).mul(k), 40, 8, 10, L.hull(), L.hullLight());
        Greebles.truss(PlatformDetail.at(P, D, 50, A, 0, B, 0), PlatformDetail.at(P, D, 95, A, 0, B, 0), 6, L.hull(), L.hullLight());
        // the harpoon head draws back slightly as the charge builds
        float load = 1f - cp * 0.3f;
        // The same offset point is computed three times, once each for x, y and z.
        Fx.crystal(PlatformDetail.at(P, D, 100 * load, A, 0, B, 0).x, PlatformDetail.at(P, D, 100 * load, A, 0, B, 0).y,
                   PlatformDetail.at(P, D, 100 * load, A, 0, B, 0).z, D, 10, 4, 0, 0xFFE0E8F0, 0xFF8A90A0);
        // the captured comet trailing behind the rig, swaying gently
        Vector3f comet = PlatformDetail.at(P, D, -150, A, 30 * (float) Math.sin(t * 0.01f), B, 20);
        Fx.sphere(comet.x, comet.y, comet.z, 22, 14, 28,
                (x, y, z) -> Fx.lerpColor(0xFFB8D0E0, 0xFF6A7A8A, (float) (0.5 + 0.5 * Math.sin(x * 7 + y * 5))));
        Fx.end();

        Fx.beginAdditive(s, FxTextures.BEAM);
        // tether from the rig's rear hook to the comet, drawn as wavy links
        Vector3f hook = PlatformDetail.at(P, D, -55, A, 0, B, 0);
        int links = 14;
        for (int i = 0; i < links; i++) {
            // Link i covers the fractions i/14 to (i+1)/14 of the line from hook to comet, so the
            // 14 links span the whole tether.
            Vector3f p0 = new Vector3f(hook).lerp(comet, (float) i / links);
            Vector3f p1 = new Vector3f(hook).lerp(comet, (float) (i + 1) / links);
            // Only the start of each link is lifted, by up to 3 in world y, following sin(i*0.5).
            p0.add(0, (float) Math.sin(i * 0.5f) * 3, 0);
            Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 2, 2, Fx.argb(0.9f, L.mid()), Fx.argb(0.9f, L.inner()), 1, 0);
        }
        // the comet's tail
        Vector3f tail = new Vector3f(comet).add(new Vector3f(D).mul(-260)).add(0, 40, 0);
        // Width grows from 30 at the comet to 90 at the tail while alpha falls to zero. The last
        // argument advances with t.
        Fx.beam(comet.x, comet.y, comet.z, tail.x, tail.y, tail.z, 30, 90, Fx.argb(0.6f, L.inner()),
                Fx.argb(0, L.mid()), 4, t * 0.02f);
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(comet.x, comet.y, comet.z, 90, 0, Fx.argb(0.5f, L.inner()));
        Fx.end();
        // The muzzle is fixed at 110 along D, ahead of the harpoon head at any charge.
        return PlatformDetail.at(P, D, 110, A, 0, B, 0);
    }

    // ============================== PLASMA SERPENT ==========================
    private static Vector3f serpent(Fx.Scene s, WeaponLook L, Vector3f P, Vector3f D, Vector3f A, Vector3f B,
                                    float t, float cp) {
        // emitter cage (a row of rings along D)
        Fx.beginSolid(s, false, false);
        // Nine rings sit from -56 to 56 along D in steps of 14, each with radius 34. OR-ing with
        // 0xFF000000 forces the hull colour to full alpha.
        for (int i = -4; i <= 4; i++) {
            Vector3f c = PlatformDetail.at(P, D, i * 14, A, 0, B, 0);
            Fx.ringColored(c.x, c.y, c.z, D, 34, 4, 48, k -> 0xFF000000 | L.hull(), 0);
        }
        for (int k = 0; k < 6; k++) {
            double a = k * Math.PI / 3;
            // Six struts 60° apart on the same radius of 34 run along the cage from -60 to 60.
            Greebles.strut(PlatformDetail.at(P, D, -60, A, (float) Math.cos(a) * 34, B, (float) Math.sin(a) * 34),
                           PlatformDetail.at(P, D, 60, A, (float) Math.cos(a) * 34, B, (float) Math.sin(a) * 34), 1.6f, L.hull(), L.hullLight());
        }
        Fx.box(PlatformDetail.at(P, D, 68, A, 0, B, 0), D, A, B, 6, 16, 16, L.hullLight(), L.hull());
        Fx.end();

        Fx.beginAdditive(s, FxTextures.BEAM);
        // the glass channel beside the cage
        Greebles.hexGlass(PlatformDetail.at(P, D, 0, A, 30, B, 0), D, B, 60, 20, 6, L.mid(), 0.25f);
        // the serpent — a plasma ribbon spiralling along a sine path with a bright head
        int n = 60;
        float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
        int[] cs = new int[n];
        for (int i = 0; i < n; i++) {
            float u = i / (float) (n - 1);
            // Phase speed is 0.03 at cp 0 and rises to 0.11 at cp 1. The u*9 term spreads 9
            // radians along the body, about 1.43 turns of the spiral of radius 22 around D. Travel
            // along D is ±50 at half that frequency.
            double ph = t * (0.03f + cp * 0.08f) + u * 9;
            Vector3f p = PlatformDetail.at(P, D, (float) Math.sin(ph * 0.5) * 50, A, (float) Math.cos(ph) * 22,
                                           B, (float) Math.sin(ph) * 22);
            xs[i] = p.x; ys[i] = p.y; zs[i] = p.z;
            // Width tapers from 8 at the head (u = 0) to 7*0.2+1 = 2.4 at the tail.
            ws[i] = 7 * (1 - u * 0.8f) + 1;
            // The blend from inner to outer is done on opaque colours. The alpha byte is then
            // masked off so that Fx.argb can apply 0.9.
            cs[i] = Fx.argb(0.9f, Fx.lerpColor(0xFF000000 | L.inner(), 0xFF000000 | L.outer(), u) & 0xFFFFFF);
        }
        Fx.ribbon(xs, ys, zs, ws, cs, n, 0.4f, -t * 0.1f);
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        // Index 0 is u = 0, the widest point, so this glow marks the head of the serpent.
        Fx.billboard(xs[0], ys[0], zs[0], 18, 0, Fx.argb(1f, L.accent()));
        Fx.billboard(P.x, P.y, P.z, 60 + 40 * cp, 0, Fx.argb(0.3f, L.mid()));
        Fx.end();
        // The muzzle is 76 along D, beyond the collector box at 68.
        return PlatformDetail.at(P, D, 76, A, 0, B, 0);
    }

    // ============================== AURORA CURTAIN ==========================
    private static Vector3f aurora(Fx.Scene s, WeaponLook L, Vector3f P, Vector3f D, Vector3f A, Vector3f B,
                                   float t, float cp) {
        // backbone: a row of vertical trusses joined by top and bottom booms
        Fx.beginSolid(s, false, false);
        // Eleven trusses stand at A offsets from -70 to 70 in steps of 14. Each runs along B from
        // -50 to 50 and has a cap box at its top.
        for (int i = -5; i <= 5; i++) {
            Vector3f top = PlatformDetail.at(P, A, i * 14, B, 50, D, 0);
            Vector3f bot = PlatformDetail.at(P, A, i * 14, B, -50, D, 0);
            Greebles.truss(bot, top, 4, L.hull(), L.hullLight());
            Fx.box(top, D, A, B, 4, 3, 4, 0xFFC0A060, 0xFF8A6A30);
        }
        // The top and bottom booms span the same -70 to 70, joining the outermost trusses.
        Greebles.truss(PlatformDetail.at(P, A, -70, B, 50, D, 0), PlatformDetail.at(P, A, 70, B, 50, D, 0), 5, L.hull(), L.hullLight());
        Greebles.truss(PlatformDetail.at(P, A, -70, B, -50, D, 0), PlatformDetail.at(P, A, 70, B, -50, D, 0), 5, L.hull(), L.hullLight());
        Fx.end();

        Fx.beginAdditive(s, FxTextures.BEAM);
        // the aurora curtain: undulating vertical beams, shimmering across the row
        // and fading out toward their far end
        for (int i = 0; i < 70; i++) {
            // 70 beams at a spacing of 2 cover A from -70 to 68.
            float x = -70 + i * 2;
            // The base of each beam moves up to ±8 along D and its top half as much, so the
            // curtain ripples most at the bottom.
            float wav = (float) Math.sin(x * 0.08f + t * 0.06f) * 8;
            Vector3f b0 = PlatformDetail.at(P, A, x, B, -45, D, wav);
            Vector3f b1 = PlatformDetail.at(P, A, x, B, 45, D, wav * 0.5f);
            // sh runs from 0 to 1 and travels along the row with t. Start alpha is (0.3+0.5cp)*sh,
            // which peaks at 0.8 at full charge, and the far end's alpha of 0 fades each beam out.
            float sh = 0.5f + 0.5f * (float) Math.sin(x * 0.3f - t * 0.1f);
            Fx.beam(b0.x, b0.y, b0.z, b1.x, b1.y, b1.z, 2.5f, 1.5f,
                    Fx.argb((0.3f + 0.5f * cp) * sh, L.mid()), Fx.argb(0, L.outer()), 1, 0);
        }
        Fx.end();
        // The muzzle lies 20 ahead of the backbone plane.
        return PlatformDetail.at(P, D, 20, A, 0, B, 0);
    }

    // ============================== VOID ZIPPER ==========================
    private static Vector3f zipper(Fx.Scene s, WeaponLook L, Vector3f P, Vector3f D, Vector3f A, Vector3f B,
                                   float t, float cp) {
        // The half-gap grows from 6 at cp 0 to 36 at cp 1. The teeth, clouds and edges are all
        // placed from it.
        float open = 6 + 30 * cp;                   // the blast doors open with the charge
        Fx.beginSolid(s, false, false);
        // k = -1 and k = 1 mirror one jaw onto either side of the B axis.
        for (int k = -1; k <= 1; k += 2) {          // two jaws sliding apart
            Greebles.truss(PlatformDetail.at(P, A, k * open, B, -70, D, 0),
                           PlatformDetail.at(P, A, k * open, B, 70, D, 0), 6, 0xFF1A1A20, 0xFF5A5A66);
            // Thirteen teeth sit along B from -60 to 60, set 4 inward from the jaw truss.
            for (int i = -6; i <= 6; i++)
                Fx.box(PlatformDetail.at(P, A, k * (open - 4), B, i * 10, D, 0), A, B, D, 3, 2, 3, 0xFFE8E8F0, 0xFF8A8A96);
        }
        Fx.box(PlatformDetail.at(P, D, -20, A, 0, B, 0), D, A, B, 12, 24, 30, 0xFF2A2A30, 0xFF101014);
        Fx.end();

        Fx.beginAdditive(s, FxTextures.CLOUD);
        // between the jaws: coloured plasma clouds that brighten with the charge
        int[] other = {0xFF60E0, 0x40FFE0, 0xFFE040, 0x6040FF};
        Random r = new Random(9);
        for (int i = 0; i < 40; i++) {
            // Clouds spread ±0.8*open along A, inside the gap, and ±65 along B, within the jaws'
            // ±70, 2 behind the jaw plane. The seed stays fixed, so the pattern is stable while
            // its width follows open.
            Vector3f p = PlatformDetail.at(P, A, (r.nextFloat() - 0.5f) * open * 1.6f, B, (r.nextFloat() - 0.5f) * 130, D, -2);
            // Alpha is 0.05 at cp 0 and 0.35 at cp 1. The rotation argument differs per cloud by i
            // and drifts with t.
            Fx.billboard(p.x, p.y, p.z, 14 + r.nextFloat() * 14, i + t * 0.01f, Fx.argb(0.3f * cp + 0.05f, other[i % 4]));
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.BEAM);
        // bright edges along the inside of each jaw
        for (int k = -1; k <= 1; k += 2) {
            // The offset is open - 7, which is -1 at cp 0, so each edge then lies 1 unit across
            // the centre on the far side. At cp 1 it is 29, inside the jaw truss at 36.
            Vector3f a0 = PlatformDetail.at(P, A, k * (open - 7), B, -70, D, 1);
            Vector3f a1 = PlatformDetail.at(P, A, k * (open - 7), B, 70, D, 1);
            Fx.beam(a0.x, a0.y, a0.z, a1.x, a1.y, a1.z, 2, 2, Fx.argb(1, 0xFFFFFF), Fx.argb(1, 0xFFFFFF), 1, 0);
        }
        Fx.end();
        return PlatformDetail.at(P, D, 10, A, 0, B, 0);
    }

    // ============================== BINARY STARS ==========================
    private static Vector3f binary(Fx.Scene s, WeaponLook L, Vector3f P, Vector3f D, Vector3f A, Vector3f B,
                                   float t, float cp) {
        // two stars orbiting the platform centre, faster as the charge builds
        double orb = t * (0.01f + cp * 0.05f);
        Vector3f s1 = PlatformDetail.at(P, A, (float) Math.cos(orb) * 34, B, (float) Math.sin(orb) * 34, D, 0);
        // Negating cos and sin keeps s2 opposite s1 across P at every moment, at radius 26 against
        // s1's 34.
        Vector3f s2 = PlatformDetail.at(P, A, (float) -Math.cos(orb) * 26, B, (float) -Math.sin(orb) * 26, D, 0);
        Fx.beginSolid(s, false, false);
        Fx.sphere(s1.x, s1.y, s1.z, 14, 16, 32,
                (x, y, z) -> Fx.lerpColor(0xFFFF7050, 0xFFB02010, (float) (0.5 + 0.5 * Math.sin(x * 9 + t * 0.05f))));
        Fx.sphere(s2.x, s2.y, s2.z, 8, 14, 28, (x, y, z) -> 0xFFD0E8FF);
        // 24 struts join consecutive points 15° apart, closing a ring of radius 60.
        for (int i = 0; i < 24; i++) {
            double a0 = i * Math.PI / 12, a1 = (i + 1) * Math.PI / 12;
            Greebles.strut(PlatformDetail.at(P, A, (float) Math.cos(a0) * 60, B, (float) Math.sin(a0) * 60, D, 0),
                           PlatformDetail.at(P, A, (float) Math.cos(a1) * 60, B, (float) Math.sin(a1) * 60, D, 0), 2.2f, L.hull(), L.hullLight());
        }
        for (int k = -1; k <= 1; k += 2)
            Greebles.truss(PlatformDetail.at(P, A, k * 60, D, 0, B, 0), PlatformDetail.at(P, A, k * 20, D, 70, B, 0), 4, L.hull(), L.hullLight());
        Fx.end();
        Fx.beginAdditive(s, FxTextures.BEAM);
        // the gravity arch: plasma bridging the stars, bulging toward +dir
        Vector3f prev = null;
        // 21 points give 20 beams. prev is null on the first pass, so no beam is drawn until a
        // second point exists.
        for (int i = 0; i <= 20; i++) {
            float u = i / 20f;
            // The bulge is sin(uπ)*14 along D, which is 0 at both stars and 14 midway.
            Vector3f p = new Vector3f(s1).lerp(s2, u).add(new Vector3f(D).mul((float) Math.sin(u * Math.PI) * 14));
            // Width is taken at the segment's far point. 4(1-u)+1 gives 4.8 on the first segment
            // (u = 0.05) and 1 on the last segment, which ends at s2.
            if (prev != null) Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, 4 * (1 - u) + 1, 4 * (1 - u) + 1, Fx.argb(0.7f, 0xFF8050), Fx.argb(0.7f, 0xA0C8FF), 1, 0);
            prev = p;
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(s1.x, s1.y, s1.z, 70, 0, Fx.argb(0.5f, 0xFF5030));
        Fx.billboard(s2.x, s2.y, s2.z, 50, 0, Fx.argb(0.6f, 0x4080FF));
        Fx.end();
        return PlatformDetail.at(P, D, 72, A, 0, B, 0);
    }

    // ============================== ORBITAL RODS ==========================
    private static Vector3f rods(Fx.Scene s, WeaponLook L, Vector3f P, Vector3f D, Vector3f A, Vector3f B,
                                 float t, float cp) {
        Fx.beginSolid(s, false, false);
        // a ring of rods that steps round one slot at a time
        float spin = (float) Math.floor(t / 12f) * (float) Math.PI / 12;
        // spin is always a whole number of slots, so one of the 24 rods always sits at angle 0,
        // which is +30 along A, where the muzzle below lies.
        for (int i = 0; i < 24; i++) {
            double a = spin + i * Math.PI / 12;
            Vector3f c = PlatformDetail.at(P, A, (float) Math.cos(a) * 30, B, (float) Math.sin(a) * 30, D, 0);
            Fx.box(c, D, A, B, 40, 1.6f, 1.6f, Fx.lerpColor(0xFFC8CCD8, 0xFFFF9A40, cp), 0xFF6A6E78);
        }
        // The end rings sit at ±38 along D with radius 34, just outside the rod circle at 30.
        for (int k = -1; k <= 1; k += 2)
            Fx.ringColored(PlatformDetail.at(P, D, k * 38, A, 0, B, 0).x, PlatformDetail.at(P, D, k * 38, A, 0, B, 0).y,
                           PlatformDetail.at(P, D, k * 38, A, 0, B, 0).z, D, 34, 5, 48, kk -> 0xFF000000 | L.hull(), 0);
        Greebles.plating(PlatformDetail.at(P, D, -55, A, 0, B, 0), A, B, D, 30, 30, 30, 51, L.hull(), L.hullLight());
        for (int k = 0; k < 4; k++) {
            // k runs through all four corners (±25, ±25): the parity of k sets the sign along A,
            // and k < 2 sets the sign along B.
            Vector3f bas = PlatformDetail.at(P, D, -60, A, k % 2 == 0 ? 25 : -25, B, k < 2 ? 25 : -25);
            Greebles.antenna(bas, new Vector3f(D).negate(), 25, L.hull(), L.hullLight());
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        // The glow sits at 40 along D and 30 along A. Its radius grows from 20 to 50 with cp.
        Vector3f m = PlatformDetail.at(P, D, 40, A, 30, B, 0);
        Fx.billboard(m.x, m.y, m.z, 20 + 30 * cp, 0, Fx.argb(0.5f + 0.5f * cp, L.outer()));
        Fx.end();
        // The muzzle lies 45 along D on the rod slot at +30 along A.
        return PlatformDetail.at(P, D, 45, A, 30, B, 0);
    }

    // ============================== ROGUE PLANET ==========================
    private static Vector3f rogue(Fx.Scene s, WeaponLook L, Vector3f P, Vector3f D, Vector3f A, Vector3f B,
                                  float t, float cp) {
        Fx.beginSolid(s, false, false);
        Fx.sphere(P.x, P.y, P.z, 60, 24, 48, (x, y, z) -> {
            float g = (float) (0.5 + 0.5 * Math.sin(x * 8 + z * 6) * Math.cos(y * 7));
            return Fx.lerpColor(0xFF4A3A30, 0xFF8A6A50, g);
        });
        // four tug thrusters strutted to the planet's rear
        for (int k = 0; k < 4; k++) {
            // Tugs sit at 45°, 135°, 225° and 315°, radius 55 and 70 behind P. Each strut reaches
            // inward to radius 40, 40 behind P.
            double a = k * Math.PI / 2 + Math.PI / 4;
            Vector3f tug = PlatformDetail.at(P, A, (float) Math.cos(a) * 55, B, (float) Math.sin(a) * 55, D, -70);
            Fx.box(tug, D, A, B, 20, 7, 7, L.hullLight(), L.hull());
            Greebles.strut(tug, PlatformDetail.at(P, A, (float) Math.cos(a) * 40, B, (float) Math.sin(a) * 40, D, -40), 1.5f, L.hull(), L.hullLight());
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.BEAM);
        // thruster exhaust, lengthening with the charge
        for (int k = 0; k < 4; k++) {
            double a = k * Math.PI / 2 + Math.PI / 4;
            Vector3f e0 = PlatformDetail.at(P, A, (float) Math.cos(a) * 55, B, (float) Math.sin(a) * 55, D, -92);
            // Exhaust starts at -92 and ends at -152 at cp 0, 60 long, or at -272 at cp 1, 180
            // long.
            Vector3f e1 = PlatformDetail.at(P, A, (float) Math.cos(a) * 55, B, (float) Math.sin(a) * 55, D, -152 - 120 * cp);
            Fx.beam(e0.x, e0.y, e0.z, e1.x, e1.y, e1.z, 8, 3, Fx.argb(1, 0xE0F0FF), Fx.argb(0, L.accent()), 4, t * 0.1f);
        }
        // short glowing arcs across the planet's surface
        Random r = new Random(14);
        for (int c = 0; c < 18; c++) {
            // A normalised triple of Gaussians gives a random direction. e jitters it with a
            // spread of 0.3, so the two ends of each arc stay close together.
            Vector3f d = new Vector3f((float) r.nextGaussian(), (float) r.nextGaussian(), (float) r.nextGaussian()).normalize();
            Vector3f e = new Vector3f(d).add((float) r.nextGaussian() * 0.3f, (float) r.nextGaussian() * 0.3f, (float) r.nextGaussian() * 0.3f).normalize();
            // Scaling by 60.4 puts both ends just outside the sphere of radius 60. The beam is a
            // straight chord between them.
            Vector3f p0 = new Vector3f(d).mul(60.4f).add(P), p1 = new Vector3f(e).mul(60.4f).add(P);
            Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 1.5f, 1.5f, Fx.argb(0.8f, L.mid()), Fx.argb(0.8f, L.inner()), 1, 0);
        }
        Fx.end();
        // The muzzle is at 62 along D, 2 beyond the planet's surface.
        return PlatformDetail.at(P, D, 62, A, 0, B, 0);
    }

    // ============================== QUANTUM SWARM ==========================
    private static Vector3f swarm(Fx.Scene s, WeaponLook L, Vector3f P, Vector3f D, Vector3f A, Vector3f B,
                                  float t, float cp) {
        // hexagonal grid of launch cells
        Fx.beginSolid(s, false, false);
        // Axial coordinates with |q|, |r| and |q+r| all at most 3 give 37 cells (1+6+12+18), each
        // placed at x = (q + r/2)*18, y = 15.6r.
        for (int q = -3; q <= 3; q++) for (int r = -3; r <= 3; r++) if (Math.abs(q + r) <= 3) {
            // Cell height h ranges from 4 to 12.
            float x = (q + r * 0.5f) * 18, y = r * 15.6f, h = 8 + (float) Math.sin(q * 1.3f + r) * 4;
            Vector3f c = PlatformDetail.at(P, A, x, B, y, D, 0);
            Fx.ringColored(c.x, c.y, c.z, D, 9, 2, 6, k -> 0xFF000000 | L.hullLight(), (float) Math.PI / 6);
            // The box centre is pulled back by h/2 along D, behind the ring.
            Fx.box(new Vector3f(c).sub(new Vector3f(D).mul(h * 0.5f)), A, B, D, 6, 6, h * 0.5f, L.hullLight(), L.hull());
        }
        Fx.end();
        // the swarm — a streaming cone of points drifting out along D
        Fx.beginAdditive(s, FxTextures.STAR);
        // With a fixed seed, each point keeps its angle, radius and starting phase every frame;
        // only its travel along D advances.
        Random rr = new Random(12);
        for (int i = 0; i < 400; i++) {
            double a = rr.nextDouble() * Math.PI * 2;
            // The fraction advances 0.005 per unit of t at cp 0 and 0.015 at cp 1. % 1 wraps each
            // point from 90 back to 0, and for t ≥ 0 the sum is non-negative, so the fraction
            // stays in [0,1).
            float rad = rr.nextFloat() * 60, z = (rr.nextFloat() + t * 0.01f * (0.5f + cp)) % 1 * 90;
            // The angle twists by 0.05 per unit of z, reaching 4.5 radians at 90. Each point's
            // radius, up to 60, stays constant along its path.
            Vector3f p = PlatformDetail.at(P, A, (float) Math.cos(a + z * 0.05f) * rad, B, (float) Math.sin(a + z * 0.05f) * rad, D, z);
            Fx.billboard(p.x, p.y, p.z, 2.5f, 0, Fx.argb(0.9f, (i % 2 == 0) ? L.inner() : L.outer()));
        }
        Fx.end();
        return PlatformDetail.at(P, D, 60, A, 0, B, 0);
    }

    // ============================== COSMIC STRING ==========================
    private static Vector3f string(Fx.Scene s, WeaponLook L, Vector3f P, Vector3f D, Vector3f A, Vector3f B,
                                   float t, float cp) {
        // two orbiters at the ends of a 220-block straight chord
        Vector3f e0 = PlatformDetail.at(P, A, -110, D, 0, B, 0);
        Vector3f e1 = PlatformDetail.at(P, A, 110, D, 0, B, 0);
        Fx.beginSolid(s, false, false);
        for (Vector3f e : new Vector3f[]{e0, e1}) {
            Fx.box(e, A, B, D, 12, 18, 18, L.hullLight(), L.hull());
            Fx.ringColored(e.x, e.y, e.z, A, 22, 4, 48, k -> 0xFF000000 | L.hullLight(), t * 0.02f);
        }
        // A truss offset -30 along B spans from -100 to 100.
        Greebles.truss(PlatformDetail.at(P, A, -100, B, -30, D, 0), PlatformDetail.at(P, A, 100, B, -30, D, 0), 5, L.hull(), L.hullLight());
        Fx.end();
        // the string, vibrating harder and with more nodes as the charge builds
        Fx.beginAdditive(s, FxTextures.BEAM);
        int n = 60;
        Vector3f prev = null;
        // 61 points give 60 beams. prev skips the first pass, as in the binary arch.
        for (int i = 0; i <= n; i++) {
            float u = i / (float) n;
            // The half-wave count rises from 3 at cp 0 to 7 at cp 1, and the amplitude
            // sin(t*0.4)*(4+14cp) reaches up to 18. The near end stays on e0 since sin 0 = 0. The
            // far end is back on e1 only when 3+4cp is a whole number, for example cp = 0, 0.25,
            // 0.5, 0.75 or 1.
            float wave = (float) Math.sin(u * Math.PI * (3 + 4 * cp)) * (float) Math.sin(t * 0.4f) * (4 + 14 * cp);
            Vector3f p = new Vector3f(e0).lerp(e1, u).add(new Vector3f(B).mul(wave)).add(new Vector3f(D).mul(wave * 0.5f));
            if (prev != null) Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, 1.2f, 1.2f, Fx.argb(1, 0xFFFFFF), Fx.argb(1, L.mid()), 1, 0);
            prev = p;
        }
        // rings expanding outward from the centre
        for (int k = 0; k < 4; k++) {
            // The four rings are a quarter cycle apart. Each grows from radius 10 to 130 as its
            // alpha falls from 0.5 to 0, then restarts small.
            float q = (t * 0.01f + k / 4f) % 1f;
            Fx.ring(P.x, P.y, P.z, A, 10 + q * 120, 2, 64, Fx.argb(0.5f * (1 - q), L.mid()), Fx.argb(0, L.outer()), 0);
        }
        Fx.end();
        // The muzzle is P itself, returned as a new vector.
        return PlatformDetail.at(P, D, 0, A, 0, B, 0);
    }

    // ============================ LONGINUS SPEAR ============================
    private static Vector3f spear(Fx.Scene s, WeaponLook L, Vector3f P, Vector3f D, Vector3f A, Vector3f B,
                                  float t, float cp, float fp) {
        // This is the only routine that uses fp. A, B and L are not passed on, and the fixed 0.55f
        // goes through unchanged.
        return SpearLauncher.draw(s, P, D, 0.55f, t, cp, fp);
    }

    // ============================ OMEGA COLLAPSE ============================
    private static Vector3f omega(Fx.Scene s, WeaponLook L, Vector3f P, Vector3f D,
                                  Vector3f A, Vector3f B, float t, float cp) {
        Fx.beginSolid(s, false, false);
        // black core, shrinking as the charge builds
        Fx.sphere(P.x, P.y, P.z, 30 - 12 * cp, 24, 48, (x, y, z) -> 0xFF000000);
        // eight crystals slowly orbiting, pointing outward
        for (int k = 0; k < 8; k++) {
            // Eight crystals sit 45° apart at radius 95 and drift at 0.003 radians per unit of t.
            // The same angle a also sets each crystal's spin.
            double a = k * Math.PI / 4 + t * 0.003f;
            Vector3f c = PlatformDetail.at(P, A, (float) Math.cos(a) * 95, B, (float) Math.sin(a) * 95, D, 0);
            Fx.crystal(c.x, c.y, c.z, new Vector3f(c).sub(P).normalize(), 18, 6, (float) a, 0xFFFFFFFF, 0xFF404050);
        }
        Fx.end();

        Fx.beginAdditive(s, FxTextures.BEAM);
        // tilted rings turning in alternate directions
        for (int r = 0; r < 6; r++) {
            // Ring r's normal is D tilted about A by r*0.5 plus a drift of 0.004(r+1)t, so higher
            // rings tumble faster. It is then tilted about B by a fixed r*1.1. Radius 40+9r spans
            // 40 to 85.
            Vector3f n = new Vector3f(D).rotateAxis(r * 0.5f + t * 0.004f * (r + 1), A.x, A.y, A.z)
                    .rotateAxis(r * 1.1f, B.x, B.y, B.z);
            // The lambda needs an effectively final copy, because the loop variable r changes.
            int ring = r;
            Fx.ringColored(P.x, P.y, P.z, n, 40 + r * 9, 2, 128, k -> Fx.argb(0.8f, ringColor(k, ring, t)),
                    t * 0.01f * (r % 2 == 0 ? 1 : -1));
        }
        // streaks falling inward toward the core
        Random rnd = new Random(77);
        for (int i = 0; i < 80; i++) {
            Vector3f d = new Vector3f((float) rnd.nextGaussian(), (float) rnd.nextGaussian(), (float) rnd.nextGaussian()).normalize();
            // Each streak has its own seeded starting phase, and q then advances at 0.01 per unit
            // of t, wrapping at 1.
            float q = (rnd.nextFloat() + t * 0.01f) % 1;
            // The inner end falls from 300 at q = 0 to 40 as q nears 1, and the outer end is
            // always 40 further out. Alpha equals q, so streaks brighten as they close in and
            // vanish when they wrap back out.
            Vector3f p0 = new Vector3f(d).mul(260 * (1 - q) + 40).add(P);
            Vector3f p1 = new Vector3f(d).mul(260 * (1 - q) + 80).add(P);
            Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 1.5f, 0.5f, Fx.argb(q, 0xFFFFFF), Fx.argb(0, 0xFFFFFF), 1, 0);
        }
        // bright rim around the core, always facing the camera
        Vector3f toCam = new Vector3f(s.camPos).sub(P).normalize();
        // Radius 34 lies just outside the largest core radius of 30. Width grows from 3 to 7 with
        // cp.
        Fx.ring(P.x, P.y, P.z, toCam, 34, 3 + 4 * cp, 128, Fx.argb(1, 0xFFFFFF), Fx.argb(0.5f, L.accent()), 0);
        Fx.end();
        // The muzzle is 40 along D, past the surface of the core at any charge.
        return PlatformDetail.at(P, D, 40, A, 0, B, 0);
    }

    /** Every third ring is white; the others cycle through hues around their circumference. */
    private static int ringColor(float k, int r, float t) {
        // Rings 0 and 3 are white. The others take a hue from the fractional part of k + r*0.17 +
        // t*0.002, so each ring's colours are offset and drift with t. The alpha is masked off
        // because the caller applies 0.8 through Fx.argb.
        return r % 3 == 0 ? 0xFFFFFF : Fx.hue((k + r * 0.17f + t * 0.002f) % 1, 1) & 0xFFFFFF;
    }
}
