/*
 * Draws five weapon platforms, one static method per WeaponType look, out of solid boxes, trusses
 * and spheres plus additive beams, billboards and rings. Each method takes an origin P and an axis
 * D and lets Fx.basis fill two more axes, A and B. It then places every part with
 * PlatformDetail.at as weights along those three axes, so the whole model follows D. Drawing goes
 * in passes: each Fx.beginSolid or Fx.beginAdditive is closed by Fx.end before the next opens, and
 * each additive pass picks one texture. The time t drives spins, pulses and flicker, while cp
 * scales sizes, alphas and speeds and serves as a lerp fraction, so it is read as running from 0
 * to 1; each method returns one point on the axis a fixed distance along D from P.
 */
package dev.symelor.client.render;

import dev.symelor.weapon.WeaponType;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/** Platforms for Nebula Shroud, Gamma Burst, Dark Matter Hammer, Chrono Shatter, Magnetar Whip. */
@Environment(EnvType.CLIENT)
final class Platforms3 {
    private Platforms3() {
    }

    /**
     * Nebula platform: a twelve-corner truss ring at radius 62, set 10 back along -D, three tilted
     * scoop plates and an axis cap, then a puff shell, intake beams and a hue ring. Returns the
     * point 44 along D, just past the top of the cap stack.
     */
    static Vector3f nebula(Fx.Scene s, Vector3f P, Vector3f D, float t, float cp, float fp, FxParticles ps) {
        WeaponLook L = WeaponLook.of(WeaponType.NEBULA_SHROUD);
        Vector3f A = new Vector3f(), B = new Vector3f();
        Fx.basis(D, A, B);
        // The four palette colours are indexed with i % 4 below, so puffs and beams cycle through
        // them.
        int[] gas = {L.inner(), L.mid(), L.outer(), L.accent()};

        Fx.beginSolid(s, false, false);
        // outer truss ring
        int seg = 12;
        for (int i = 0; i < seg; i++) {
            // seg = 12 gives 30-degree steps, and a1 is the next corner, so consecutive truss
            // pieces close the ring.
            double a0 = i * Math.PI * 2 / seg, a1 = (i + 1) * Math.PI * 2 / seg;
            Vector3f p0 = PlatformDetail.at(P, A, (float) Math.cos(a0) * 62, B, (float) Math.sin(a0) * 62, D, -10);
            Vector3f p1 = PlatformDetail.at(P, A, (float) Math.cos(a1) * 62, B, (float) Math.sin(a1) * 62, D, -10);
            Greebles.truss(p0, p1, 6f, L.hull(), L.hullLight());
            // Unit outward direction at angle a0 with no D part; crossing it with D gives the
            // tangent used as the boxes' third axis.
            Vector3f out = PlatformDetail.at(new Vector3f(), A, (float) Math.cos(a0), B, (float) Math.sin(a0), D, 0);
            Vector3f side = new Vector3f(out).cross(D).normalize();
            // Only even corners get a pod, so 6 of the 12 do: one box 12 behind the ring corner
            // and a wider, thinner plate another 12 behind it.
            if (i % 2 == 0) {
                Vector3f c = new Vector3f(p0).sub(new Vector3f(D).mul(12));
                Fx.box(c, D, out, side, 10, 7, 7, L.hullLight(), L.hull());
                Fx.box(new Vector3f(c).sub(new Vector3f(D).mul(12)), D, out, side, 3, 10, 10, 0xFF5A4A6A, L.hull());
            }
            // Corners 0, 3, 6 and 9 get a strut in from radius 18, giving four spokes from the hub
            // to the ring.
            if (i % 3 == 0) {
                Greebles.strut(PlatformDetail.at(P, A, (float) Math.cos(a0) * 18, B, (float) Math.sin(a0) * 18, D, -6),
                        p0, 1.4f, L.hull(), L.hullLight());
            }
        }
        // three gas-scoop plates, angled outward
        for (int k = 0; k < 3; k++) {
            // Spacing is 120 degrees, offset by 0.5 rad, so the plates do not sit on the A axis.
            double a = k * Math.PI * 2 / 3 + 0.5;
            Vector3f out = PlatformDetail.at(new Vector3f(), A, (float) Math.cos(a), B, (float) Math.sin(a), D, 0);
            Vector3f side = new Vector3f(out).cross(D).normalize();
            Vector3f c = PlatformDetail.at(P, A, (float) Math.cos(a) * 34, B, (float) Math.sin(a) * 34, D, -34);
            // The plate normal mixes 0.5 of outward with 0.86 of -D, so it faces mostly backward
            // and leans out by about 30 degrees; ay completes a frame with side.
            Vector3f n = new Vector3f(out).mul(0.5f).add(new Vector3f(D).mul(-0.86f)).normalize();
            Vector3f ay = new Vector3f(n).cross(side).normalize();
            // 900 + k gives each plate its own seed value.
            Greebles.plating(c, side, ay, n, 12, 22, 22, 900 + k, L.hull(), L.hullLight());
        }
        // command cap
        Fx.box(PlatformDetail.at(P, D, -40, A, 0, B, 0), D, A, B, 24, 6, 6, L.hullLight(), L.hull());
        // Four discs at D = 20, 26, 32 and 38, narrowing from 9 to 6 wide, top the axis.
        for (int i = 0; i < 4; i++) {
            Fx.box(PlatformDetail.at(P, D, 20 + i * 6, A, 0, B, 0), D, A, B, 2, 9 - i, 9 - i,
                    0xFF6A5A7A, L.hull());
        }
        Fx.end();

        // translucent nebula shell (billboard puffs hugging a sphere)
        Fx.beginAdditive(s, FxTextures.CLOUD);
        // The fixed seed 17 makes the same 70 puff directions and sizes come out every frame, so
        // the shell holds its shape and only t and cp move it.
        Random r = new Random(17);
        for (int i = 0; i < 70; i++) {
            // Normalised Gaussian triples give directions spread evenly over a sphere.
            Vector3f d = new Vector3f((float) r.nextGaussian(), (float) r.nextGaussian(), (float) r.nextGaussian())
                    .normalize();
            // Radius ranges 6..20 at cp 0 and shrinks to 6..14.4 at cp 1, pulling the shell in.
            float rad = 6 + r.nextFloat() * 14 * (1 - cp * 0.4f);
            // Even and odd puffs turn in opposite directions; below, the rotated d.x and d.y go
            // along A and B while d.z stays on D, which is a rotation about D by spin.
            double spin = t * 0.01f * (i % 2 == 0 ? 1 : -1);
            // gently rotate around the long axis
            Vector3f p = PlatformDetail.at(P, A, (float) (d.x * Math.cos(spin) - d.y * Math.sin(spin)) * rad, B,
                    (float) (d.x * Math.sin(spin) + d.y * Math.cos(spin)) * rad, D, d.z * rad);
            // Puff sizes run 14..32, and alpha rises from 0.18 to 0.38 with cp.
            Fx.billboard(p.x, p.y, p.z, 14 + r.nextFloat() * 18, i + t * 0.01f,
                    Fx.argb(0.18f + 0.2f * cp, gas[i % 4]));
        }
        Fx.end();

        // gas-drinking rings + intake beams
        Fx.beginAdditive(s, FxTextures.BEAM);
        // A hex glass disc sits just behind P across the A-B plane, with alpha going from 0.35 to
        // 0.65 with cp.
        Greebles.hexGlass(PlatformDetail.at(P, D, -2, A, 0, B, 0), A, B, 22, 22, 4, L.mid(), 0.35f + 0.3f * cp);
        // Step 2 gives six intake beams, one at each pod corner.
        for (int i = 0; i < seg; i += 2) {
            double a0 = i * Math.PI * 2 / seg;
            Vector3f mouth = PlatformDetail.at(P, A, (float) Math.cos(a0) * 62, B, (float) Math.sin(a0) * 62, D, -34);
            // Beams start far out (radius 140, 260 back) with alpha 0 and end at the mouth (radius
            // 62, 34 back), so each fades in toward the ring.
            Vector3f far = PlatformDetail.at(P, A, (float) Math.cos(a0) * 140, B, (float) Math.sin(a0) * 140, D, -260);
            // The start colour gas[i % 4] only hits inner and outer because i is even, while
            // gas[(i / 2) % 4] cycles all four at the mouth end.
            Fx.beam(far.x, far.y, far.z, mouth.x, mouth.y, mouth.z, 30, 6,
                    Fx.argb(0f, gas[i % 4]), Fx.argb(0.4f + 0.4f * cp, gas[(i / 2) % 4]), 6f, t * 0.05f);
        }
        // Hue goes round the wheel three times per lap of the ring and drifts with t; masking to
        // the low 24 bits leaves alpha to Fx.argb.
        Fx.ringColored(P.x, P.y, P.z, D, 62, 3, 96,
                u -> Fx.argb(0.5f + 0.4f * cp, Fx.hue((u * 3f + t * 0.003f) % 1f, 1) & 0xFFFFFF), t * 0.01f);
        Fx.end();

        // inner core glow + nav lights
        Fx.beginAdditive(s, FxTextures.GLOW);
        // The core glow grows from 40 to 90 wide with cp.
        Fx.billboard(P.x, P.y, P.z, 40 + 50 * cp, 0, Fx.argb(0.5f, L.inner()));
        List<Vector3f> lights = new ArrayList<>();
        for (int i = 0; i < seg; i++) {
            double a0 = i * Math.PI * 2 / seg;
            // Lights at radius 66 sit just outside the radius-62 truss, one per corner.
            lights.add(PlatformDetail.at(P, A, (float) Math.cos(a0) * 66, B, (float) Math.sin(a0) * 66, D, -10));
        }
        Greebles.navLights(lights, L.accent(), t, 2);
        Fx.end();
        return PlatformDetail.at(P, D, 44, A, 0, B, 0);
    }

    /**
     * Gamma platform: a noise-shaded star at P, three tilted field loops, a tapering launch bay
     * along +D and two fins, then glows, prominences and guide rings. Returns the point 114 along
     * D, just past the bay truss end at 112.
     */
    static Vector3f gamma(Fx.Scene s, Vector3f P, Vector3f D, float t, float cp, float fp, FxParticles ps) {
        WeaponLook L = WeaponLook.of(WeaponType.GAMMA_BURST);
        Vector3f A = new Vector3f(), B = new Vector3f();
        Fx.basis(D, A, B);
        // Worked values: cp 0 gives 26, cp 0.5 gives 22.4 and cp 1 gives 11.7; squaring cp keeps
        // early charge from shrinking it much.
        float star = 26f * (1f - 0.55f * cp * cp);   // star shrinks as it burns

        // the star (noise-turbulent) drawn solid
        Fx.beginSolid(s, false, false);
        Fx.sphere(P.x, P.y, P.z, star, 24, 48, (nx, ny, nz) -> {
            // g is a product of three sines mapped into 0..1 and moving with t.
            float g = (float) (0.5 + 0.5 * Math.sin(nx * 9 + t * 0.05f) * Math.sin(ny * 11 - t * 0.04f)
                    * Math.sin(nz * 7));
            // The orange weight g is damped by (1 - cp) and the second lerp pulls toward pale, so
            // at cp 1 the star is one flat colour.
            int c1 = Fx.lerpColor(0xFFFFE8A0, 0xFFFF6A20, g * (1 - cp));
            return Fx.lerpColor(c1, 0xFFE8FFD0, cp);   // near-white at full charge
        });
        // magnetic field loops + accretion structure
        for (int k = 0; k < 3; k++) {
            // Loop k spins at speed k + 1 with alternating sign, so loops 0 and 2 turn one way and
            // loop 1 the other.
            float ang = t * 0.01f * (k + 1) * (k % 2 == 0 ? 1 : -1);
            // The loop normal is D turned about A and then about B, giving each loop its own tilt;
            // Fx.basis then spans its plane.
            Vector3f n = new Vector3f(D).rotateAxis(ang + k * 1.05f, A.x, A.y, A.z).rotateAxis(k * 0.9f, B.x, B.y, B.z);
            Vector3f na = new Vector3f(), nb = new Vector3f();
            Fx.basis(n, na, nb);
            // Radii are 40, 49 and 58, each drawn as 16 truss chords.
            float rr = 40 + k * 9;
            int segs = 16;
            for (int i = 0; i < segs; i++) {
                double a0 = i * Math.PI * 2 / segs, a1 = (i + 1) * Math.PI * 2 / segs;
                Greebles.truss(PlatformDetail.at(P, na, (float) Math.cos(a0) * rr, nb, (float) Math.sin(a0) * rr, n, 0),
                        PlatformDetail.at(P, na, (float) Math.cos(a1) * rr, nb, (float) Math.sin(a1) * rr, n, 0),
                        3.2f, L.hull(), L.hullLight());
            }
        }
        // launch bay
        for (int i = 0; i < 7; i++) {
            // Seven stations run from 55 to 103 along D with radius 18 down to 6, each carrying
            // eight boxes at 45 degrees sized by 0.4 of that radius.
            float z = 55 + i * 8;
            float rad = 18 - i * 2;
            Vector3f c = PlatformDetail.at(P, D, z, A, 0, B, 0);
            for (int q = 0; q < 8; q++) {
                double a = q * Math.PI / 4;
                Vector3f out = PlatformDetail.at(new Vector3f(), A, (float) Math.cos(a), B, (float) Math.sin(a), D, 0);
                Fx.box(new Vector3f(c).add(new Vector3f(out).mul(rad)), D, out, new Vector3f(out).cross(D).normalize(),
                        3, 1.5f, rad * 0.4f, L.hullLight(), L.hull());
            }
        }
        // The spine truss from 30 to 112 runs through the bay stations.
        Greebles.truss(PlatformDetail.at(P, D, 30, A, 0, B, 0), PlatformDetail.at(P, D, 112, A, 0, B, 0), 5f,
                L.hull(), L.hullLight());
        // solar fins
        for (int k = -1; k <= 1; k += 2) {
            // k = -1 and 1 put one fin on each side at 60 along ±A, 30 back, with ±A as its
            // direction.
            Greebles.fins(PlatformDetail.at(P, A, k * 60, D, -30, B, 0), D, new Vector3f(A).mul(k),
                    60, 14, 22, 0xFF6A3A1A, 0xFFC86A2A);
        }
        Fx.end();

        Fx.beginAdditive(s, FxTextures.GLOW);
        // The inner glow, 4 star wide, switches to the look's inner colour once cp passes 0.5; the
        // halo is 9 star wide, and both shrink with the star.
        Fx.billboard(P.x, P.y, P.z, star * 4, 0, Fx.argb(0.6f, cp > 0.5f ? L.inner() : 0xFFB050));
        Fx.billboard(P.x, P.y, P.z, star * 9, 0, Fx.argb(0.25f, L.mid()));
        Fx.end();

        // star prominences + the charging gamma beam precursors
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Eight arches sit 45 degrees apart and slowly turn with t.
        for (int k = 0; k < 8; k++) {
            double a = k * Math.PI / 4 + t * 0.005f;
            Vector3f prev = null;
            // Eleven points give ten beam pieces; prev is null on the first pass so no piece is
            // drawn from nothing.
            for (int i = 0; i <= 10; i++) {
                float u = i / 10f;
                // Height above the surface follows a half sine, from 0.2 star at the ends to 0.9
                // star at u = 0.5.
                float h = star * (0.2f + 0.7f * (float) Math.sin(u * Math.PI));
                // Each arch spans 0.7 rad around its centre angle a, and its tip lifts along D by
                // cp·h·2, so it lies flat at cp 0.
                double aa = a + (u - 0.5) * 0.7;
                Vector3f p = PlatformDetail.at(P, A, (float) Math.cos(aa) * (star + h), B,
                        (float) Math.sin(aa) * (star + h), D, cp * h * 2);
                if (prev != null) {
                    Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, 2.5f, 2.5f,
                            Fx.argb(0.8f, 0xFFC060), Fx.argb(0.8f, L.mid()), 1f, 0);
                }
                prev = p;
            }
        }
        // aiming guide rings lighting up down the bay while charging
        for (int i = 0; i < 7; i++) {
            // Ring i lights once cp·7 passes i: at cp 0.5, rings 0–2 are full, ring 3 is at half
            // and rings 4–6 are off.
            float on = Math.clamp(cp * 7 - i, 0, 1);
            Vector3f c = PlatformDetail.at(P, D, 55 + i * 8, A, 0, B, 0);
            // These rings reuse the bay stations' positions and radii.
            Fx.ring(c.x, c.y, c.z, D, 18 - i * 2, 1.5f, 32, Fx.argb(on, L.inner()), Fx.argb(on, L.mid()), t * 0.1f);
        }
        Fx.end();
        return PlatformDetail.at(P, D, 114, A, 0, B, 0);
    }

    /**
     * Dark matter platform: stacked dark plates, a truss back to a heel block and eight turning
     * pylons, then pulsing coil outlines, debris, a camera-facing halo and arcs. Returns the point
     * 40 along D, beyond the last plate at 35.
     */
    static Vector3f darkMatter(Fx.Scene s, Vector3f P, Vector3f D, float t, float cp, float fp, FxParticles ps) {
        WeaponLook L = WeaponLook.of(WeaponType.DARK_MATTER_HAMMER);
        Vector3f A = new Vector3f(), B = new Vector3f();
        Fx.basis(D, A, B);
        Fx.beginSolid(s, false, false);
        for (int i = 0; i < 6; i++) {
            float z = 10 + i * 5;
            // Six plates run from z 10 to 35; w peaks at 38 for the middle pair (i 2 and 3) and
            // drops to 30 at the ends, with height 0.55 of w.
            float w = 40 - Math.abs(i - 2.5f) * 4;
            Fx.box(PlatformDetail.at(P, D, z, A, 0, B, 0), D, A, B, 2.2f, w, w * 0.55f, 0xFF16121E, 0xFF0C0A12);
        }
        // truss to the heel block
        Greebles.truss(PlatformDetail.at(P, D, 0, A, 0, B, 0), PlatformDetail.at(P, D, -110, A, 0, B, 0),
                8f, L.hull(), L.hullLight());
        // The heel block at -118 caps the truss that ends at -110.
        Fx.box(PlatformDetail.at(P, D, -118, A, 0, B, 0), D, A, B, 8, 14, 14, L.hullLight(), L.hull());
        for (int k = 0; k < 8; k++) {
            // Pylons ring at radius 70 and D 20, rotating with t·0.004; the arc loop below uses
            // the same angles, so the arcs stay attached.
            double a = k * Math.PI / 4 + t * 0.004f;
            Vector3f c = PlatformDetail.at(P, A, (float) Math.cos(a) * 70, B, (float) Math.sin(a) * 70, D, 20);
            Vector3f out = PlatformDetail.at(new Vector3f(), A, (float) Math.cos(a), B, (float) Math.sin(a), D, 0);
            Fx.box(c, out, D, new Vector3f(out).cross(D).normalize(), 3, 14, 3, L.hullLight(), L.hull());
            // Each antenna base sits 14 along D from its box centre, at D 34.
            Greebles.antenna(new Vector3f(c).add(new Vector3f(D).mul(14)), D, 14, L.hull(), L.hullLight());
        }
        Fx.end();

        // mass-driver tube: pulsing electromagnet rings down its length
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < 6; i++) {
            // Same z and w as the plates, shifted 2.4 along D so each outline sits just off its
            // plate face.
            float z = 10 + i * 5 + 2.4f;
            float w = 40 - Math.abs(i - 2.5f) * 4;
            Vector3f c = PlatformDetail.at(P, D, z, A, 0, B, 0);
            // Glow peaks travel through i as t grows because each plate lags one radian; negative
            // sine clamps to the 0.4 floor.
            float glow = 0.4f + 0.6f * (float) Math.max(0, Math.sin(t * 0.15f - i));
            int col = i % 2 == 0 ? L.mid() : L.accent();
            // four field-line edges of the rectangular coil
            for (int e = 0; e < 4; e++) {
                // Bit 0 of e picks the sign: p0–p1 is the edge across B at ±w on A, and q0–q1 is
                // the edge across A at ±0.55w on B.
                float sx = (e & 1) == 0 ? -w : w;
                Vector3f p0 = PlatformDetail.at(c, A, sx, B, -w * 0.55f, D, 0);
                Vector3f p1 = PlatformDetail.at(c, A, sx, B, w * 0.55f, D, 0);
                Vector3f q0 = PlatformDetail.at(c, A, -w, B, (e & 1) == 0 ? -w * 0.55f : w * 0.55f, D, 0);
                Vector3f q1 = PlatformDetail.at(c, A, w, B, (e & 1) == 0 ? -w * 0.55f : w * 0.55f, D, 0);
                Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 0.8f, 0.8f,
                        Fx.argb(glow * (0.4f + 0.6f * cp), col), Fx.argb(glow * (0.4f + 0.6f * cp), col), 1f, 0);
                Fx.beam(q0.x, q0.y, q0.z, q1.x, q1.y, q1.z, 0.8f, 0.8f,
                        Fx.argb(glow * (0.4f + 0.6f * cp), col), Fx.argb(glow * (0.4f + 0.6f * cp), col), 1f, 0);
            }
        }
        // orbiting debris streaks
        Random r = new Random(5);
        // Seed 5 fixes 90 streaks with radius 80..130 and arc length 0.08..0.28 rad, drifting
        // round with t; tail alpha 0 fades each toward its start.
        for (int i = 0; i < 90; i++) {
            double a = r.nextDouble() * Math.PI * 2 + t * 0.002f;
            float rad = 80 + r.nextFloat() * 50;
            double len = 0.08 + r.nextDouble() * 0.2;
            Vector3f p0 = PlatformDetail.at(P, A, (float) Math.cos(a) * rad, B, (float) Math.sin(a) * rad, D, 20);
            Vector3f p1 = PlatformDetail.at(P, A, (float) Math.cos(a + len) * rad, B, (float) Math.sin(a + len) * rad,
                    D, 20);
            Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 0.8f, 0.8f,
                    Fx.argb(0f, 0xFFFFFF), Fx.argb(0.7f, 0xE8E0FF), 1f, 0);
        }
        // camera-facing halo ring
        Vector3f c = PlatformDetail.at(P, D, 20, A, 0, B, 0);
        // The ring normal points from its centre to s.camPos, so the halo faces the camera; its
        // thickness grows from 2 to 5 with cp.
        Vector3f toCam = new Vector3f(s.camPos).sub(c).normalize();
        Fx.ring(c.x, c.y, c.z, toCam, 75, 2f + 3f * cp, 128, Fx.argb(0.7f, 0xFFFFFF), Fx.argb(0.3f, L.mid()), 0);
        // flickering arcs between neighbouring pylons, steadier with charge
        for (int k = 0; k < 8; k++) {
            // a matches the pylon angles and a2 is the next pylon along.
            double a = k * Math.PI / 4 + t * 0.004f;
            double a2 = a + Math.PI / 4;
            // Arcs at D 34 join the antenna bases.
            Vector3f p0 = PlatformDetail.at(P, A, (float) Math.cos(a) * 70, B, (float) Math.sin(a) * 70, D, 34);
            Vector3f p1 = PlatformDetail.at(P, A, (float) Math.cos(a2) * 70, B, (float) Math.sin(a2) * 70, D, 34);
            // The threshold is 0.3(1 - cp): at cp 0 an arc shows only when the sine exceeds 0.3,
            // and at cp 1 whenever it is positive, about half the time.
            if (Math.sin(t * 0.7f + k * 3) > 0.3f * (1 - cp)) {
                Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 0.6f, 0.6f,
                        Fx.argb(0.8f, L.accent()), Fx.argb(0.8f, L.inner()), 1f, 0);
            }
        }
        Fx.end();
        return PlatformDetail.at(P, D, 40, A, 0, B, 0);
    }

    /**
     * Chrono platform: a ticked dial, three gears, two hands, a pendulum and a tower in solid,
     * then a crystal pass, rings, a hand trail and core glow. Returns the point 62 along D, past
     * the tower top at 60.
     */
    static Vector3f chrono(Fx.Scene s, Vector3f P, Vector3f D, float t, float cp, float fp, FxParticles ps) {
        WeaponLook L = WeaponLook.of(WeaponType.CHRONO_SHATTER);
        Vector3f A = new Vector3f(), B = new Vector3f();
        Fx.basis(D, A, B);
        int gold = 0xFFD8A040, goldLight = 0xFFFFE090, bronze = 0xFF8A5A2A;

        Fx.beginSolid(s, false, false);
        // dial face: 60 ticks around a large rim, every fifth one larger
        for (int i = 0; i < 60; i++) {
            double a = i * Math.PI * 2 / 60;
            Vector3f out = PlatformDetail.at(new Vector3f(), A, (float) Math.cos(a), B, (float) Math.sin(a), D, 0);
            Vector3f side = new Vector3f(out).cross(D).normalize();
            // Every fifth tick gets 6 and 2 in place of 2.5 and 0.8, so hour marks stand out.
            float len = i % 5 == 0 ? 6 : 2.5f;
            Fx.box(PlatformDetail.at(P, A, (float) Math.cos(a) * 70, B, (float) Math.sin(a) * 70, D, 0),
                    out, side, D, len, i % 5 == 0 ? 2 : 0.8f, 1.5f, goldLight, gold);
        }
        // three gear wheels (faces at +D)
        float[][] gears = {{0, 0, 52, 1}, {-48, 40, 26, -2}, {50, -42, 20, 2.6f}};
        for (float[] g : gears) {
            Vector3f c = PlatformDetail.at(P, A, g[0], B, g[1], D, -8);
            float rr = g[2];
            // Tooth count follows radius: 52 gives 46, 26 gives 23 and 20 gives 18.
            int teeth = (int) (rr * 0.9f);
            // Above cp 0.95 the angle factor drops to a tenth.
            float rot = t * 0.004f * g[3] * (cp > 0.95f ? 0.1f : 1);   // nearly stop at the shatter
            for (int i = 0; i < teeth; i++) {
                double a = rot + i * Math.PI * 2 / teeth;
                Vector3f out = PlatformDetail.at(new Vector3f(), A, (float) Math.cos(a), B, (float) Math.sin(a), D, 0);
                Vector3f side = new Vector3f(out).cross(D).normalize();
                Fx.box(new Vector3f(c).add(new Vector3f(out).mul(rr)), out, side, D, 2.2f, 1.6f, 2, goldLight, bronze);
            }
            // Six spokes run from hub to rim at 60 degrees, turning with the teeth.
            for (int k = 0; k < 6; k++) {
                double a = rot + k * Math.PI / 3;
                Greebles.strut(c, new Vector3f(c).add(PlatformDetail.at(new Vector3f(), A, (float) Math.cos(a) * rr,
                        B, (float) Math.sin(a) * rr, D, 0)), 1.2f, bronze, gold);
            }
        }
        // hands — slow at idle; near the shatter everything ticks fast.
        float sweep = t * (0.004f + cp * 0.06f);
        // sweep grows at 0.004 per unit of t at cp 0 and 0.064 at cp 1. Hand 0 turns 12 times
        // faster than hand 1, is longer (62 vs 42) and thinner, and each hand sits one unit apart
        // on D.
        for (int h = 0; h < 2; h++) {
            double a = sweep * (h == 0 ? 12 : 1);
            float len = h == 0 ? 62 : 42;
            Vector3f tip = PlatformDetail.at(P, A, (float) Math.cos(a) * len, B, (float) Math.sin(a) * len, D, 4 + h);
            Greebles.strut(PlatformDetail.at(P, D, 4 + h, A, 0, B, 0), tip, h == 0 ? 1.4f : 2.4f, gold, goldLight);
        }
        // swinging pendulum
        float swing = (float) Math.sin(t * 0.05f) * 0.5f;
        // The bob hangs 90 along -B at rest and swings up to 0.5 rad toward ±A with sin(t·0.05),
        // 14 back along -D.
        Vector3f bob = PlatformDetail.at(P, B, -90 * (float) Math.cos(swing), A, 90 * (float) Math.sin(swing), D, -14);
        Greebles.strut(PlatformDetail.at(P, D, -14, A, 0, B, 0), bob, 1, bronze, gold);
        // Shading by 0.7 + 0.3y brightens one side of the bob.
        Fx.sphere(bob.x, bob.y, bob.z, 8, 10, 20, (x, y, z) -> Fx.shade(goldLight, 0.7f + 0.3f * y));
        // tower
        Greebles.truss(PlatformDetail.at(P, D, 6, A, 0, B, 0), PlatformDetail.at(P, D, 60, A, 0, B, 0), 6f,
                L.hull(), L.hullLight());
        Fx.end();

        // central crystal, spinning down as it charges
        Fx.beginSolid(s, true, true);
        // Spin of t·0.01·(1 - cp) stops at cp 1; this pass opens with different beginSolid flags
        // from the structure pass.
        Fx.crystal(P.x, P.y, P.z, D, 16, 9, t * 0.01f * (1 - cp), Fx.argb(0.9f, 0xE0F8FF),
                Fx.argb(0.6f, L.outer()));
        Fx.end();

        // temporal rings + light-fans from the core
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int k = 0; k < 4; k++) {
            // Radii are 20, 34, 48 and 62.
            float rr = 20 + k * 14;
            // Brightness pulses around each ring through sin(u·60 - t·0.2) and rises with cp; ring
            // k turns at -t·0.005·(k+1), so outer rings spin faster.
            Fx.ringColored(P.x, P.y, P.z, D, rr, 1.2f, 96,
                    u -> Fx.argb((0.3f + 0.5f * cp) * (0.5f + 0.5f * (float) Math.sin(u * 60 - t * 0.2f)),
                            ringColor(u)),
                    -t * 0.005f * (k + 1));
        }
        // fading trail behind the big hand
        for (int e = 1; e <= 5; e++) {
            // Each trail step lags 0.05 of sweep, which is 0.6 rad at the big hand's ×12 rate;
            // alpha 0.5/e gives 0.5, 0.25, 0.17, 0.125 and 0.1.
            double a = (sweep - e * 0.05f) * 12;
            Vector3f tip = PlatformDetail.at(P, A, (float) Math.cos(a) * 62, B, (float) Math.sin(a) * 62, D, 4);
            Fx.beam(P.x, P.y, P.z, tip.x, tip.y, tip.z, 1, 1, Fx.argb(0.5f / e, L.outer()),
                    Fx.argb(0.5f / e, L.inner()), 1f, 0);
        }
        Fx.end();

        Fx.beginAdditive(s, FxTextures.GLOW);
        // The outer glow widens from 30 to 90 and brightens, while the inner core stays at full
        // alpha and widens from 10 to 20.
        Fx.billboard(P.x, P.y, P.z, 30 + 60 * cp, 0, Fx.argb(0.4f + 0.4f * cp, L.inner()));
        Fx.billboard(P.x, P.y, P.z, 10 + 10 * cp, 0, Fx.argb(1, 0xE8FAFF));
        Fx.end();
        return PlatformDetail.at(P, D, 62, A, 0, B, 0);
    }

    /**
     * Mixes a warm and a cool colour by 0.5 + 0.5·sin(k·12), about two cycles as k runs 0..1, and
     * masks the result to RGB so Fx.argb adds alpha.
     */
    private static int ringColor(float k) {
        return Fx.lerpColor(0xFFFFE6A0, 0xFF30C0FF,
                (float) (0.5 + 0.5 * Math.sin(k * 12))) & 0xFFFFFF;
    }

    /**
     * Magnetar platform: a core sphere inside seven coil rings, four pylons with junctions and a
     * barrel truss, then rotating dipole field lines, random arcs between pylons, and glows.
     * Returns the point 72 along D, past the barrel truss end at 70.
     */
    static Vector3f magnetar(Fx.Scene s, Vector3f P, Vector3f D, float t, float cp, float fp, FxParticles ps) {
        WeaponLook L = WeaponLook.of(WeaponType.MAGNETAR_WHIP);
        Vector3f A = new Vector3f(), B = new Vector3f();
        Fx.basis(D, A, B);
        // emitter: glowing core inside a stack of coil rings
        Fx.beginSolid(s, false, false);
        Fx.sphere(P.x, P.y, P.z, 7, 16, 32, (x, y, z) -> 0xFFE8F4FF);
        // Seven rings sit at D -27..27 in steps of 9, with radius 30 in the middle down to 21 at
        // the ends and 16 blocks each at 22.5 degrees.
        for (int i = -3; i <= 3; i++) {
            Vector3f c = PlatformDetail.at(P, D, i * 9, A, 0, B, 0);
            float rr = 30 - Math.abs(i) * 3;
            for (int q = 0; q < 16; q++) {
                double a = q * Math.PI / 8;
                Vector3f out = PlatformDetail.at(new Vector3f(), A, (float) Math.cos(a), B, (float) Math.sin(a), D, 0);
                // Even blocks are copper and odd ones hull; shade 1.4 gives the lighter first
                // colour.
                int col = q % 2 == 0 ? 0xFFB06A30 : L.hull();
                Fx.box(new Vector3f(c).add(new Vector3f(out).mul(rr)), out, D,
                        new Vector3f(out).cross(D).normalize(), 2.5f, 3, 5, Fx.shade(col, 1.4f), col);
            }
        }
        // four coil pylons around the core
        for (int k = 0; k < 4; k++) {
            // Pylons stand at 45, 135, 225 and 315 degrees, radius 60, from D -20 to 40; the arcs
            // below use the same angles and top height.
            double a = k * Math.PI / 2 + Math.PI / 4;
            Vector3f base = PlatformDetail.at(P, A, (float) Math.cos(a) * 60, B, (float) Math.sin(a) * 60, D, -20);
            Vector3f top = PlatformDetail.at(P, A, (float) Math.cos(a) * 60, B, (float) Math.sin(a) * 60, D, 40);
            Greebles.truss(base, top, 6f, L.hull(), L.hullLight());
            for (int j = 0; j < 4; j++) {
                // Junction blocks sit at 0.2, 0.4, 0.6 and 0.8 of the pylon height.
                Vector3f c = new Vector3f(base).lerp(top, 0.2f + j * 0.2f);
                Fx.box(c, D, A, B, 2, 6, 6, 0xFFD8DCE8, 0xFF8A90A8);   // coil junction blocks
            }
            // A foot strut runs from each pylon base to the axis at -20.
            Greebles.strut(base, PlatformDetail.at(P, D, -20, A, 0, B, 0), 1.5f, L.hull(), L.hullLight());
        }
        // mag-rails along the barrel
        Greebles.truss(PlatformDetail.at(P, D, 30, A, 0, B, 0), PlatformDetail.at(P, D, 70, A, 0, B, 0), 6f,
                L.hull(), L.hullLight());
        Fx.end();

        // dipole field lines + lightning arcs between the pylons
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int l = 0; l < 16; l++) {
            // one dipole field line (r = L sin^2 theta), rotating around the axis
            double phi = l * Math.PI / 8 + t * 0.03f;
            // The size L cycles through 40, 58 and 76 with l % 3.
            float radius = 40 + (l % 3) * 18;
            Vector3f prev = null;
            for (int k = 0; k <= 28; k++) {
                // θ runs from 0.2 to π - 0.2 in 28 steps, skipping the poles where sin² is 0 and
                // the points would collapse onto P.
                double th = 0.2 + (Math.PI - 0.4) * k / 28;
                float rr = radius * (float) (Math.sin(th) * Math.sin(th));
                // Along D goes r·cosθ and off axis goes r·sinθ, split by phi onto A and B, so each
                // line loops from one side of the core to the other and reaches its widest, L, at
                // θ = π/2.
                Vector3f p = PlatformDetail.at(P, D, rr * (float) Math.cos(th), A,
                        rr * (float) (Math.sin(th) * Math.cos(phi)), B, rr * (float) (Math.sin(th) * Math.sin(phi)));
                if (prev != null) {
                    // A brightness wave runs along each line with t, offset by l, plus 0.3·cp.
                    float glow = 0.3f + 0.4f * (float) Math.max(0, Math.sin(k * 0.6f - t * 0.3f + l))
                            + 0.3f * cp;
                    Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, 1, 1,
                            Fx.argb(glow, l % 2 == 0 ? L.mid() : L.outer()), Fx.argb(glow, L.inner()), 1f, 0);
                }
                prev = p;
            }
        }
        // jagged arcs flickering in/out, more frequent with charge
        Random r = new Random((long) (t / 2));
        // The seed (long)(t/2) repeats the same random draws for each 2-unit span of t, so the
        // arcs hold a shape briefly and then jump to a new one.
        for (int k = 0; k < 4; k++) {
            // Arc k is drawn when the draw is at most 0.4 + 0.6cp: about 40% of spans at cp 0 and
            // every span at cp 1.
            if (r.nextFloat() > 0.4f + 0.6f * cp) {
                continue;
            }
            // Each arc runs from the top of pylon k to the top of the next pylon, a quarter turn
            // on.
            double a0 = k * Math.PI / 2 + Math.PI / 4, a1 = a0 + Math.PI / 2;
            Vector3f p = PlatformDetail.at(P, A, (float) Math.cos(a0) * 60, B, (float) Math.sin(a0) * 60, D, 40);
            Vector3f end = PlatformDetail.at(P, A, (float) Math.cos(a1) * 60, B, (float) Math.sin(a1) * 60, D, 40);
            for (int i = 1; i <= 8; i++) {
                // Lerping by 1/(9-i) covers an equal share of what is left (1/8 at i 1, 1/2 at i
                // 7, all of it at i 8), and jitter of up to ±5 on world x, y and z bends the path.
                Vector3f n = new Vector3f(p).lerp(end, 1f / (9 - i))
                        .add((r.nextFloat() - 0.5f) * 10, (r.nextFloat() - 0.5f) * 10, (r.nextFloat() - 0.5f) * 10);
                // The last point is reset to end, so the jitter never leaves the arc short of the
                // pylon.
                if (i == 8) {
                    n.set(end);
                }
                Fx.beam(p.x, p.y, p.z, n.x, n.y, n.z, 1.2f, 1.2f, Fx.argb(1f, 0xFFFFFF),
                        Fx.argb(0.8f, k % 2 == 0 ? L.mid() : L.outer()), 1f, 0);
                p = n;
            }
        }
        Fx.end();

        Fx.beginAdditive(s, FxTextures.GLOW);
        // Two glows widen with cp, from 40 to 80 and from 90 to 180.
        Fx.billboard(P.x, P.y, P.z, 40 + 40 * cp, 0, Fx.argb(0.7f, L.inner()));
        Fx.billboard(P.x, P.y, P.z, 90 + 90 * cp, 0, Fx.argb(0.25f, L.outer()));
        Fx.end();
        return PlatformDetail.at(P, D, 72, A, 0, B, 0);
    }
}
