/*
 * Draws four client-side firing-stand models. Each is a static method that takes a scene, a centre
 * P, an aim direction D, a time t and a charge level cp. Each method builds two perpendicular axes
 * A and B from D with Fx.basis, then places every part as offsets along D, A and B through
 * PlatformDetail.at. Drawing happens in passes bracketed by Fx.begin… and Fx.end: solid hull
 * first, then additive beam, glow and flare passes whose size and alpha grow with cp. Each method
 * returns a world point derived from P, and the methods share no state.
 */
package dev.symelor.client.render;

import dev.symelor.weapon.WeaponType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/** Firing stands: Quasar, Meteor, Antimatter and Pulsar. */
@Environment(EnvType.CLIENT)
final class Platforms2 {
    /**
     * The private constructor stops instantiation, so the class is only a holder for static draw
     * methods.
     */
    private Platforms2() {}

    /** Quasar Cannon — twin rails carrying rings that light up with charge, around a banded disc. */
    static Vector3f quasar(Fx.Scene s, Vector3f P, Vector3f D, float t, float cp, float fp, FxParticles ps) {
        WeaponLook L = WeaponLook.of(WeaponType.QUASAR_CANNON);
        Vector3f A = new Vector3f(), B = new Vector3f();
        // A and B are filled here and used by every later offset, so this call must come before
        // any geometry.
        Fx.basis(D, A, B);
        float tower = 70;

        Fx.beginSolid(s, false, false);
        // sgn takes only -1 and 1, which mirrors each rail to both sides of P along D.
        for (int sgn = -1; sgn <= 1; sgn += 2) {
            Greebles.truss(PlatformDetail.at(P, D, sgn * 10, A, 0, B, 0),
                PlatformDetail.at(P, D, sgn * tower, A, 0, B, 0), 9, L.hull(), L.hullLight());
            for (int i = 1; i <= 5; i++) {
                // The ring offset is 10 + i * 60 / 6 = 10 + 10i, so the five rings sit at 20, 30,
                // 40, 50 and 60 between the truss ends at 10 and 70.
                Vector3f c = PlatformDetail.at(P, D, sgn * (10 + i * (tower - 10) / 6f), A, 0, B, 0);
                Fx.ringColored(c.x, c.y, c.z, D, 9, 3, 32, u -> L.hull(), 0);
            }
        }
        for (int i = 0; i < 6; i++) { // radial struts around the centre
            // Six struts 60° apart run from radius 16 to 58 in the A–B plane.
            double a = i * Math.PI / 3;
            Greebles.truss(
                PlatformDetail.at(P, A, (float) Math.cos(a) * 16, B, (float) Math.sin(a) * 16, D, 0),
                PlatformDetail.at(P, A, (float) Math.cos(a) * 58, B, (float) Math.sin(a) * 58, D, 0),
                3.5f, L.hull(), L.hullLight());
        }
        Fx.end();

        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int band = 0; band < 7; band++) {
            // Band radii run 14, 21 … 56. Alpha is scaled by (1 - b/8), so outer bands are dimmer.
            // The colour reaches the full outer colour at band 6. Spin speed is divided by band+1,
            // so inner bands turn fastest.
            float r = 14 + band * 7;
            int b = band;
            Fx.ringColored(P.x, P.y, P.z, D, r, 7, 96,
                u -> Fx.argb((0.35f + 0.55f * cp) * (1f - b / 8f) * (0.6f + 0.4f * (float) Math.sin(u * 40 + b)),
                    Fx.lerpColor(0xFFFFFFFF, 0xFF000000 | L.outer(), b / 6f)), t * (0.02f + cp * 0.08f) / (band + 1));
        }
        // Rail rings light up one after another as the charge builds.
        for (int sgn = -1; sgn <= 1; sgn += 2) {
            for (int i = 1; i <= 5; i++) {
                // Ring i starts lighting at cp = i/6 and is fully on at (i+1)/6. For example, at
                // cp = 0.5 rings 1 and 2 are on (values 2 and 1, clamped to 1), and ring 3 gets 0.
                float on = Math.clamp(cp * 6 - i, 0, 1);
                Vector3f c = PlatformDetail.at(P, D, sgn * (10 + i * (tower - 10) / 6f), A, 0, B, 0);
                Fx.ring(c.x, c.y, c.z, D, 8, 1.6f, 32,
                    Fx.argb(on, L.inner()), Fx.argb(on, L.mid()), 0);
            }
            if (cp > 0.85f) {
                // k ramps from 0 to 1 as cp goes from 0.85 to 1. At cp = 0.925, k = 0.5, so the
                // beam is half width and half alpha.
                float k = (cp - 0.85f) / 0.15f;
                Vector3f e = PlatformDetail.at(P, D, sgn * 900, A, 0, B, 0);
                Fx.beam(P.x, P.y, P.z, e.x, e.y, e.z, 3 * k, 6 * k,
                    Fx.argb(k, L.core()), Fx.argb(0, L.mid()), 20, -t * 0.2f);
            }
        }
        Fx.end();

        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(P.x, P.y, P.z, 30 + 70 * cp, 0, Fx.argb(0.5f + 0.4f * cp, L.mid()));
        Fx.billboard(P.x, P.y, P.z, 10 + 20 * cp, 0, Fx.argb(1, L.core()));
        Fx.end();
        Fx.beginAdditive(s, FxTextures.FLARE);
        Fx.billboard(P.x, P.y, P.z, 60 + 200 * cp, t * 0.004f, Fx.argb(0.6f * cp, L.inner()));
        Fx.end();
        // Returns the far end of the positive rail, 70 along D.
        return PlatformDetail.at(P, D, tower, A, 0, B, 0);
    }

    /** Meteor Storm — segmented ring with struts and orbiting rocks. */
    static Vector3f meteor(Fx.Scene s, Vector3f P, Vector3f D, float t, float cp, float fp, FxParticles ps) {
        WeaponLook L = WeaponLook.of(WeaponType.METEOR_STORM);
        Vector3f A = new Vector3f(), B = new Vector3f();
        Fx.basis(D, A, B);
        int seg = 12;
        float ringR = 70;

        Fx.beginSolid(s, false, false);
        for (int i = 0; i < seg; i++) { // segmented outer ring
            // Each truss is one 30° chord of the radius-70 ring.
            double a0 = i * Math.PI * 2 / seg, a1 = (i + 1) * Math.PI * 2 / seg;
            Greebles.truss(
                PlatformDetail.at(P, A, (float) Math.cos(a0) * ringR, B, (float) Math.sin(a0) * ringR, D, 0),
                PlatformDetail.at(P, A, (float) Math.cos(a1) * ringR, B, (float) Math.sin(a1) * ringR, D, 0),
                6, L.hull(), L.hullLight());
        }
        for (int i = 0; i < 4; i++) { // paired struts rising from the ring
            // The 0.4 rad offset keeps the struts off the ring's segment joints.
            double a = i * Math.PI / 2 + 0.4;
            Vector3f base = PlatformDetail.at(P, A, (float) Math.cos(a) * ringR, B, (float) Math.sin(a) * ringR, D, 0);
            Greebles.strut(base, PlatformDetail.at(base, D, 46, A, 0, B, 0), 2.2f, L.hull(), L.hullLight());
            // The second strut is shifted 4 along A to pair with the first. Both rise 46 along D.
            Greebles.strut(PlatformDetail.at(base, A, 4, B, 0, D, 0), PlatformDetail.at(base, D, 46, A, 4, B, 0),
                2.2f, L.hull(), L.hullLight());
        }

        // The fixed seed gives the same 22 rocks every frame; only the orbit angle moves with t.
        Random r = new Random(66);
        for (int i = 0; i < 22; i++) {
            // Orbit speed scales by (1 + 3cp), so it is four times faster at full charge.
            double a = r.nextDouble() * Math.PI * 2 + t * 0.004f * (1 + cp * 3);
            float rr = 20 + r.nextFloat() * 42, size = 3 + r.nextFloat() * 7;
            Vector3f p = PlatformDetail.at(P, A, (float) Math.cos(a) * rr, B, (float) Math.sin(a) * rr,
                D, (r.nextFloat() - 0.5f) * 20);
            Vector3f axis = new Vector3f(r.nextFloat() - 0.5f, r.nextFloat() - 0.5f, r.nextFloat() - 0.5f).normalize();
            // The blend uses cp², so rocks stay dark until late in the charge. At cp = 0.5 the
            // blend is only 0.25.
            int rock = Fx.lerpColor(0xFF4A4038, 0xFFFF8A30, cp * cp);
            Fx.crystal(p.x, p.y, p.z, axis, size, size * 0.8f, t * 0.02f + i,
                Fx.shade(rock, 0.8f), rock);
        }
        Fx.end();

        Fx.beginAdditive(s, FxTextures.GLOW);
        // Reseeding to 66 and repeating the same draw order reproduces each rock's position in
        // this glow pass.
        r.setSeed(66);
        for (int i = 0; i < 22; i++) { // glow around each rock; replays the same random sequence
            double a = r.nextDouble() * Math.PI * 2 + t * 0.004f * (1 + cp * 3);
            float rr = 20 + r.nextFloat() * 42, size = 3 + r.nextFloat() * 7;
            Vector3f p = PlatformDetail.at(P, A, (float) Math.cos(a) * rr, B, (float) Math.sin(a) * rr,
                D, (r.nextFloat() - 0.5f) * 20);
            // These three draws match the axis components taken in the solid pass. Without them
            // the next rock's values would shift out of step.
            r.nextFloat();
            r.nextFloat();
            r.nextFloat();
            // Both size and alpha are zero at cp = 0, so the glows appear only while charging.
            Fx.billboard(p.x, p.y, p.z, size * 4 * cp, 0, Fx.argb(0.7f * cp, L.mid()));
        }
        List<Vector3f> lights = new ArrayList<>();
        for (int i = 0; i < seg; i++) {
            double a = i * Math.PI * 2 / seg;
            // Navigation lights sit on the twelve segment joints, raised 4 along D.
            lights.add(PlatformDetail.at(P, A, (float) Math.cos(a) * ringR, B, (float) Math.sin(a) * ringR, D, 4));
        }
        Greebles.navLights(lights, L.inner(), t, 3);
        Fx.end();
        // Returns the strut-top height, 46 along D.
        return PlatformDetail.at(P, D, 46, A, 0, B, 0);
    }

    /** Antimatter Bloom — containment cage, pulsing core, escaping arcs. */
    static Vector3f antimatter(Fx.Scene s, Vector3f P, Vector3f D, float t, float cp, float fp, FxParticles ps) {
        WeaponLook L = WeaponLook.of(WeaponType.ANTIMATTER_BLOOM);
        Vector3f A = new Vector3f(), B = new Vector3f();
        Fx.basis(D, A, B);
        float cage = 32;

        Fx.beginSolid(s, false, false);
        for (int i = 0; i < 6; i++) {
            // Rotating A about D in 30° steps covers 180°. A ring at angle x coincides with one at
            // x + π, so six rings give twelve evenly spaced meridians.
            Vector3f n = new Vector3f(A).rotateAxis((float) (i * Math.PI / 6), D.x, D.y, D.z);
            Fx.ringColored(P.x, P.y, P.z, n, cage, 1.6f, 64, u -> L.hull(), 0);
        }
        Vector3f[] axes = {D, A, B};
        for (Vector3f ax : axes) {
            // Three thicker rings at radius 40 lie around the three orthogonal axes D, A and B.
            Fx.ringColored(P.x, P.y, P.z, ax, cage + 8, 5, 64, u -> L.hullLight(), 0);
        }
        for (int i = 0; i < 4; i++) { // support arms ending in blocks
            // The arms sit at 45°, 135°, 225° and 315°, between the A and B axes. Each truss runs
            // from radius 40 to 75, set back slightly along -D.
            double a = i * Math.PI / 2 + Math.PI / 4;
            Vector3f arm = PlatformDetail.at(P, A, (float) Math.cos(a) * 75, B, (float) Math.sin(a) * 75, D, -10);
            Greebles.truss(PlatformDetail.at(P, A, (float) Math.cos(a) * 40, B, (float) Math.sin(a) * 40, D, -6),
                arm, 5, L.hull(), L.hullLight());
            Fx.box(arm, A, B, D, 9, 9, 16, 0xFFD8E0E8, 0xFF8A98A8);
        }
        Fx.end();

        // pulse swings between 0.6 and 1.0, and its frequency rises with cp. The core radius
        // therefore peaks at 6 when cp = 0 and at 14 when cp = 1.
        float pulse = 0.8f + 0.2f * (float) Math.sin(t * (0.2f + cp * 0.8f));
        float coreR = (6 + 8 * cp) * pulse;
        Fx.beginSolid(s, true, true);
        Fx.sphere(P.x, P.y, P.z, coreR, 16, 32,
            (x, y, z) -> Fx.argb(1, Fx.lerpColor(0xFF000000 | L.mid(), 0xFFFFFFFF,
                (float) (0.5 + 0.5 * Noise3.value(x * 4 + t * 0.05, y * 4, z * 4, 6)))));
        Fx.end();

        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(P.x, P.y, P.z, coreR * 6, 0, Fx.argb(0.5f + 0.3f * cp, L.mid()));
        Fx.billboard(P.x, P.y, P.z, coreR * 2.5f, 0, Fx.argb(0.9f, L.core()));
        Fx.end();

        Fx.beginAdditive(s, FxTextures.BEAM);
        // The seed is t/2 truncated, so the arc directions hold steady for two time units and then
        // jump to a new set.
        Random r = new Random((long) (t / 2));
        // The bound is compared as a float. At cp = 0.55 it is 9.5, which gives 10 arcs.
        for (int i = 0; i < 4 + cp * 10; i++) { // arcs from the core out to the cage
            Vector3f d = new Vector3f(r.nextFloat() - 0.5f, r.nextFloat() - 0.5f, r.nextFloat() - 0.5f).normalize();
            // Each arc runs along a random unit direction, from the core surface out to the cage
            // radius.
            Platforms.zigzag(new Vector3f(P).add(new Vector3f(d).mul(coreR)),
                new Vector3f(P).add(new Vector3f(d).mul(cage)), 5, 2, 0.6f, Fx.argb(0.8f, L.inner()));
        }
        Fx.end();
        // Returns a point 38 along D, just outside the cage.
        return PlatformDetail.at(P, D, cage + 6, A, 0, B, 0);
    }

    /** Pulsar Lighthouse — pylons, field arcs and a rotating twin beam. */
    static Vector3f pulsar(Fx.Scene s, Vector3f P, Vector3f D, float t, float cp, float fp, FxParticles ps) {
        WeaponLook L = WeaponLook.of(WeaponType.PULSAR_LIGHTHOUSE);
        Vector3f A = new Vector3f(), B = new Vector3f();
        Fx.basis(D, A, B);

        Fx.beginSolid(s, false, false);
        for (int i = 0; i < 4; i++) { // pylons
            double a = i * Math.PI / 2;
            // The pylons lean inward: radius 44 at -60 along D, narrowing to 26 at +60.
            Vector3f top = PlatformDetail.at(P, A, (float) Math.cos(a) * 26, B, (float) Math.sin(a) * 26, D, 60);
            Vector3f bottom = PlatformDetail.at(P, A, (float) Math.cos(a) * 44, B, (float) Math.sin(a) * 44, D, -60);
            Greebles.truss(bottom, top, 6, L.hull(), L.hullLight());
        }
        for (int k = -1; k <= 1; k++) { // structural rings
            Vector3f c = PlatformDetail.at(P, D, k * 45, A, 0, B, 0);
            // Rings sit at -45, 0 and 45 along D, with radii 42, 36 and 30, so the frame narrows
            // toward +D.
            Fx.ringColored(c.x, c.y, c.z, D, 36 - k * 6, 4, 48, u -> L.hull(), 0);
        }
        Fx.end();

        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int f = 0; f < 8; f++) { // field arcs sweeping with the pulsar
            int n = 20;
            float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
            int[] cs = new int[n];
            // Eight arcs 45° apart, all turning together with t.
            double ang = f * Math.PI / 4 + t * 0.03f;
            for (int i = 0; i < n; i++) {
                // th runs from 0 to π over 20 points. With radius 30·sin(th) and axial offset
                // 30·cos(th), each ribbon is a radius-30 half circle from the +D pole to the -D
                // pole.
                double th = Math.PI * i / (n - 1);
                float rr = 30 * (float) Math.sin(th);
                Vector3f p = PlatformDetail.at(P, A, (float) Math.cos(ang) * rr, B, (float) Math.sin(ang) * rr,
                    D, 30 * (float) Math.cos(th));
                xs[i] = p.x; ys[i] = p.y; zs[i] = p.z; ws[i] = 1.2f;
                cs[i] = Fx.argb(0.25f + 0.5f * cp, L.mid());
            }
            Fx.ribbon(xs, ys, zs, ws, cs, n, 0.1f, -t * 0.05f);
        }

        float spin = t * (0.05f + cp * 0.5f);
        // Tilting D by 0.5 rad about A and then spinning it about D makes the beam axis sweep a
        // cone around D.
        Vector3f tilt = new Vector3f(D).rotateAxis(0.5f, A.x, A.y, A.z).rotateAxis(spin, D.x, D.y, D.z);
        for (int sgn = -1; sgn <= 1; sgn += 2) { // twin lobes of the rotating beam
            // The two lobes point in opposite directions. Their length grows from 200 at cp = 0 to
            // 600 at cp = 1.
            Vector3f e = new Vector3f(tilt).mul(sgn * (200 + 400 * cp)).add(P);
            Fx.beam(P.x, P.y, P.z, e.x, e.y, e.z, 2, 30, Fx.argb(0.8f, L.core()),
                Fx.argb(0, L.mid()), 6, -t * 0.2f);
        }
        Fx.end();

        // strobe rests at 0.5 for half of each cycle of sin(2·spin) and peaks at 1.
        float strobe = 0.5f + 0.5f * (float) Math.max(0, Math.sin(spin * 2));
        Fx.beginAdditive(s, FxTextures.STAR);
        Fx.billboard(P.x, P.y, P.z, 30 + 60 * cp * strobe, spin, Fx.argb(1, L.core()));
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(P.x, P.y, P.z, 50 + 80 * cp, 0, Fx.argb(0.4f * strobe + 0.2f, L.inner()));
        Fx.end();
        // Returns a new vector, so a caller changing the result does not change P.
        return new Vector3f(P);
    }
}
