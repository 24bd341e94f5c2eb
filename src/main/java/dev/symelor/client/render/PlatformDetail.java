/*
 * Draws the extra firing-stand geometry for three weapons on top of their mounts, positioned from
 * a point P and a facing D. add fills two axes A and B from D, looks up the weapon's colours and
 * hands off to one builder per weapon. Each builder draws in passes, opening each with an Fx.begin
 * call and closing it with Fx.end before the next: solid hull parts first, then additive glass
 * panels with the beam texture, then additive glow lights. Points are placed as offsets along D, A
 * and B from P through at, which returns new vectors. The step t animates the lights, and in the
 * tesseract the rotation and the orbiting sparks.
 */
package dev.symelor.client.render;

import dev.symelor.weapon.WeaponType;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/** Detailed firing stands drawn after a weapon's mount. */
@Environment(EnvType.CLIENT)
final class PlatformDetail {
    private PlatformDetail() {}

    /** Returns a new point P + a·ka + b·kb + c·kc; no argument is modified. */
    static Vector3f at(Vector3f P, Vector3f a, float ka, Vector3f b, float kb, Vector3f c, float kc) {
        return Platforms.at(P, a, ka, b, kb, c, kc);
    }

    /**
     * Draws the stand of weapon {@code w} at P facing D, if it has one. Step {@code t}, charge
     * {@code cp} (0..1). P and D are left unchanged.
     */
    static void add(Fx.Scene s, WeaponType w, Vector3f P, Vector3f D, float t, float cp) {
        // The same basis the mounts build, so the stand lines up with the mount drawn before it.
        Vector3f A = new Vector3f();
        Vector3f B = new Vector3f();
        Fx.basis(D, A, B);
        WeaponLook L = WeaponLook.of(w);
        switch (w) {
            case GALACTIC_JET -> galactic(s, L, P, D, A, B, t);
            case SINGULARITY -> singularity(s, L, P, D, A, B, t);
            case TESSERACT_RIFT -> tesseract(s, L, P, D, A, B, t, cp);
            // Only these three weapons have a detailed stand.
            default -> { }
        }
    }

    /** Galactic stand — a central plate with eight radiating plated vanes. */
    static void galactic(Fx.Scene s, WeaponLook L, Vector3f P, Vector3f D, Vector3f A, Vector3f B, float t) {
        int hull = L.hull(), light = L.hullLight();
        List<Vector3f> tips = new ArrayList<>();
        Fx.beginSolid(s, false, false);
        for (int i = 0; i < 8; i++) {
            // The π/8 offset puts each vane between the axes: i = 0 gives 22.5° and i = 7 gives
            // 337.5°, so no vane lies on A or B.
            double a = i * Math.PI / 4 + Math.PI / 8;
            Vector3f in = at(P, A, (float) Math.cos(a) * 34, B, (float) Math.sin(a) * 34, D, -6);
            // The vane runs from radius 34 at 6 behind P out to radius 118 at 22 behind, so it
            // slopes back against the facing.
            Vector3f out = at(P, A, (float) Math.cos(a) * 118, B, (float) Math.sin(a) * 118, D, -22);
            Greebles.truss(in, out, 5, hull, light);
            Vector3f ax = new Vector3f(out).sub(in).normalize();
            Greebles.plating(new Vector3f(in).lerp(out, 0.45f), ax, new Vector3f(ax).cross(D).normalize(),
                new Vector3f(D).negate(), 18, 5, 24, 500 + i, hull, light);
            Greebles.antenna(out, new Vector3f(D), 12, hull, light);
            // The light point sits 12 along D from the vane end, the same length passed to the
            // antenna.
            tips.add(new Vector3f(out).add(new Vector3f(D).mul(12)));
        }
        // The central plate sits 14 behind P; the glass drawn later sits at 13 behind, one unit in
        // front, and is 25 rather than 26 across.
        Greebles.plating(at(P, D, -14, A, 0, B, 0), A, B, new Vector3f(D).negate(), 26, 26, 160, 77L, hull, light);
        Fx.end();
        Fx.beginAdditive(s, FxTextures.BEAM);
        Greebles.hexGlass(at(P, D, -13, A, 0, B, 0), A, B, 25, 25, 2.6f, L.mid(), 0.35f);
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Greebles.navLights(tips, L.accent(), t, 2.4f);
        Fx.end();
    }

    /** Singularity stand — a hexagonal double ring with glass panels between its vertices. */
    static void singularity(Fx.Scene s, WeaponLook L, Vector3f P, Vector3f D, Vector3f A, Vector3f B, float t) {
        int hull = L.hull(), light = L.hullLight();
        List<Vector3f> verts = new ArrayList<>();
        Fx.beginSolid(s, false, false);
        for (int i = 0; i < 6; i++) {
            // Neighbouring vertices are 60° apart at radius 78; for i = 5, a1 is 2π, which closes
            // the ring back at vertex 0.
            float a0 = (float) (i * Math.PI / 3), a1 = (float) ((i + 1) * Math.PI / 3);
            Vector3f p0 = at(P, A, (float) Math.cos(a0) * 78, B, (float) Math.sin(a0) * 78, D, 0);
            Vector3f p1 = at(P, A, (float) Math.cos(a1) * 78, B, (float) Math.sin(a1) * 78, D, 0);
            Greebles.truss(p0, p1, 7, hull, light);
            Greebles.truss(new Vector3f(p0).add(new Vector3f(D).mul(16)), new Vector3f(p1).add(new Vector3f(D).mul(16)), 4, hull, light);
            Greebles.strut(p0, new Vector3f(p0).add(new Vector3f(D).mul(16)), 1.2f, hull, light);
            Fx.box(p0, A, B, D, 5, 5, 5, light, hull);
            Greebles.antenna(p0, new Vector3f(p0).sub(P).normalize(), 14, hull, light);
            verts.add(p0);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < 6; i++) {
            float a = (float) (i * Math.PI / 3 + Math.PI / 6);
            // The 30° offset and radius 67.5 (about 78 · cos 30°) put each panel on an edge
            // midpoint, at 8 along D, halfway between the rings at 0 and 16.
            Vector3f c = at(P, A, (float) Math.cos(a) * 67.5f, B, (float) Math.sin(a) * 67.5f, D, 8);
            // (−sin a, cos a) is the tangent at angle a, so each panel lies along its edge.
            Vector3f along = new Vector3f(A).mul((float) -Math.sin(a)).add(new Vector3f(B).mul((float) Math.cos(a)));
            Greebles.hexGlass(c, along, new Vector3f(D), 36, 7, 2.4f, L.mid(), 0.3f);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Greebles.navLights(verts, 0xFFB040, t, 3);
        Fx.end();
    }

    /** Tesseract stand — a rotating cube frame: corner blocks, glowing edges, inner faces. */
    static void tesseract(Fx.Scene s, WeaponLook L, Vector3f P, Vector3f D, Vector3f A, Vector3f B,
                          float t, float cp) {
        int hull = 0xFF3A3E4A, light = 0xFF8A90A0;
        // At 0.004 radians per step, the cube makes one full turn about every 1571 steps.
        float h = 58, ang = t * 0.004f;
        Vector3f ca = new Vector3f(A).rotateAxis(ang, D.x, D.y, D.z);
        Vector3f cb = new Vector3f(B).rotateAxis(ang, D.x, D.y, D.z);
        Vector3f[] c = new Vector3f[8];
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i choose the sign along ca, cb and D; for example, i = 5 (binary
            // 101) is (+h, −h, +h).
            c[i] = at(P, ca, (i & 1) == 0 ? -h : h, cb, (i & 2) == 0 ? -h : h,
                D, (i & 4) == 0 ? -h : h);
        }
        Fx.beginSolid(s, false, false);
        for (int i = 0; i < 8; i++) {
            for (int b = 0; b < 3; b++) {
                // Flipping one bit gives the three corners that share an edge with i; requiring j
                // > i draws each of the 12 edges once, for example 0–1, 0–2 and 0–4.
                int j = i ^ (1 << b);
                if (j > i) Greebles.truss(c[i], c[j], 8, hull, light);
            }
            Fx.box(c[i], ca, cb, D, 7, 7, 7, light, hull);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < 8; i++) for (int b = 0; b < 3; b++) {
            int j = i ^ (1 << b);
            if (j > i) {
                int col = ((i + b) & 1) == 0 ? 0xFF4FA8 : 0xFF8A30;
                // Each beam is pushed 4.5 outward from P, toward its edge's midpoint, so it runs
                // outside the truss.
                Vector3f off = new Vector3f(c[i]).add(c[j]).mul(0.5f).sub(P).normalize().mul(4.5f);
                Fx.beam(c[i].x + off.x, c[i].y + off.y, c[i].z + off.z,
                    c[j].x + off.x, c[j].y + off.y, c[j].z + off.z,
                    0.9f, 0.9f, Fx.argb(0.9f, col), Fx.argb(0.9f, col), 6, -t * 0.05f);
            }
        }
        // Glass panels on the six faces of the cube.
        Vector3f[][] faces = {{ca, cb, D}, {ca, D, cb}, {cb, D, ca}};
        // Each triple gives the face's two in-plane axes and its normal; sgn −1 and +1 give the
        // two opposite faces, six faces in all.
        for (Vector3f[] f : faces) for (int sgn = -1; sgn <= 1; sgn += 2) {
            Vector3f center = new Vector3f(P).add(new Vector3f(f[2]).mul(sgn * h));
            // Opacity goes from 0.16 with no charge to 0.26 at full charge.
            Greebles.hexGlass(center, f[0], f[1], h - 6, h - 6, 5.5f, L.inner(), 0.16f + 0.1f * cp);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        for (int i = 0; i < 5; i++) {
            float a = t * 0.01f + i * 1.3f;
            // Five sparks, 1.3 radians apart in phase, wander within 0.6·h (34.8) of the centre
            // along each axis.
            Vector3f o = at(P, ca, (float) Math.sin(a) * h * 0.6f, cb,
                (float) Math.cos(a * 1.3f) * h * 0.6f, D, (float) Math.sin(a * 0.7f) * h * 0.6f);
            // Each spark is a dim orange halo of size 14 with a brighter core of size 5.
            Fx.billboard(o.x, o.y, o.z, 14, 0, Fx.argb(0.85f, 0xFF7A20));
            Fx.billboard(o.x, o.y, o.z, 5, 0, Fx.argb(1f, 0xFFE0A0));
        }
        Fx.end();
    }
}
