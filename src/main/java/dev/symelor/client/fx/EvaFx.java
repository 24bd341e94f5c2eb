package dev.symelor.client.fx;

import dev.symelor.client.ClientStrike;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

import org.joml.Vector3f;

/** Standalone FX for the Evangelion MAGI summon.
 *
 *  After impact, red crosses rise around the crater inside a ring of AT-fields.
 *  From tick 60 a golden Tree of Life fades in above the crater under a wide
 *  tilted halo. Once the strike completes, an LCL pool rises in the crater. */
@Environment(EnvType.CLIENT)
final class EvaFx {
    private EvaFx() {}

    /** Sephirot positions as {sideways, up}, in tree units. */
    private static final float[][] SEPHIROT = {
            {0, 4.0f},                               // 0 Kether
            {1, 3.3f}, {-1, 3.3f},                   // 1 Chokmah, 2 Binah
            {1, 2.0f}, {-1, 2.0f}, {0, 1.6f},        // 3 Chesed, 4 Gevurah, 5 Tiphereth
            {1, 0.7f}, {-1, 0.7f},                   // 6 Netzach, 7 Hod
            {0, 0.3f},                               // 8 Yesod
            {0, -0.6f}                               // 9 Malkuth
    };
    /** The 22 paths of the Tree of Life. */
    private static final int[][] PATHS = {
            {0, 1}, {0, 2}, {0, 5}, {1, 2}, {1, 3}, {1, 5}, {2, 4}, {2, 5},
            {3, 4}, {3, 5}, {3, 6}, {4, 5}, {4, 7}, {5, 6}, {5, 7}, {5, 8},
            {6, 7}, {6, 8}, {6, 9}, {7, 8}, {7, 9}, {8, 9}
    };

    private static final Vector3f UP = new Vector3f(0, 1, 0);
    private static final int ORANGE = 0xFFA030, AMBER = 0xFFD060, RED = 0xFF2010, LCL = 0xFF5A20;

    static void render(Fx.Scene sc, ClientStrike s, class_243 cam, float t) {
        // impactAge below zero means the strike has not hit yet, so nothing is drawn before
        // impact.
        if (s.impactAge < 0) return;
        float ia = s.impactAge;
        float R = s.radius;
        // Crater center relative to the camera: the middle of the target block in x and z, its top
        // face in y. Every other position in this class builds on c.
        Vector3f c = new Vector3f((float) (s.target.method_10263() + 0.5 - cam.field_1352),
                (float) (s.target.method_10264() + 1 - cam.field_1351),
                (float) (s.target.method_10260() + 0.5 - cam.field_1350));
        // Seeded from the strike id and rebuilt every frame, so each frame replays the same random
        // sequence and the crosses keep their spots from frame to frame.
        Random r = new Random(s.id.getMostSignificantBits());

        // ── crosses and AT-fields first, then the tree traces ──
        if (ia < 320) {
            // The 320 cutoff covers both layers. The last cross starts at 159 and is gone by 299,
            // and the AT-field life reaches zero at 200 + 120 = 320.
            crosses(sc, c, R, ia, t, r);
            atFields(sc, c, R, ia, t);
        }

        // ── the Tree ignites above the crater ──
        float in = Fx.smooth(Math.clamp((ia - 60) / 120f, 0, 1));
        if (in > 0) {
            tree(sc, c, R, t, in);
            halo(sc, c, R, t, in);
        }
        // The LCL pool appears only after completion and takes 200 ticks to reach full opacity.
        if (s.completeAge > 0) lcl(sc, s, c, R, t, Fx.smooth(Math.min(1f, s.completeAge / 200f)));
    }

    /* ─── nine red crosses rising around the crater, one after another ─── */
    private static void crosses(Fx.Scene sc, Vector3f c, float R, float ia, float t, Random r) {
        Fx.beginAdditive(sc, FxTextures.BEAM);
        for (int i = 0; i < 9; i++) {
            // Crosses start at ages 15, 33, ... 159, one every 18 ticks.
            float start = 15 + i * 18;
            float a = ia - start;
            // draw every cross's randoms each frame so its spot stays fixed
            double ang = r.nextDouble() * Math.PI * 2;
            // Each cross stands 1.4R to 3.6R from the crater center.
            float d = R * (1.4f + r.nextFloat() * 2.2f);
            float hs = r.nextFloat();
            // This skip must stay after the three random draws. Moving it earlier would shift the
            // sequence and make the later crosses jump when an earlier one appears or expires.
            if (a < 0 || a > 140) continue;
            float x = c.x + (float) Math.cos(ang) * d, z = c.z + (float) Math.sin(ang) * d;
            // The cross grows in over 15 ticks. It holds full brightness until a = 60, then fades
            // to zero at a = 140, the same limit used by the skip above.
            float e = Fx.smooth(Math.min(1f, a / 15f));
            float fade = 1f - Fx.smooth(Math.max(0, a - 60) / 80f);
            // Full height is 1.6R to 2.6R.
            float h = R * (1.6f + hs) * e;
            // The bar sits at 70% of the height and spans 0.35h to each side.
            float arm = h * 0.35f, y = c.y + h * 0.7f;
            // the shaft: white core, crimson shell
            Fx.beam(x, c.y, z, x, c.y + h, z, R * 0.12f, R * 0.08f, Fx.argb(fade, 0xFFFFFF), Fx.argb(fade * 0.7f, AMBER), 4, -t * 0.05f);
            Fx.beam(x, c.y, z, x, c.y + h, z, R * 0.35f, R * 0.25f, Fx.argb(fade * 0.4f, RED), Fx.argb(fade * 0.2f, ORANGE), 4, -t * 0.03f);
            // the bar of the cross
            Fx.beam(x - arm, y, z, x + arm, y, z, R * 0.1f, R * 0.1f, Fx.argb(fade, 0xFFFFFF), Fx.argb(fade, 0xFFFFFF), 2, 0);
            Fx.beam(x - arm, y, z, x + arm, y, z, R * 0.3f, R * 0.3f, Fx.argb(fade * 0.4f, RED), Fx.argb(fade * 0.4f, RED), 2, 0);
            // small ring at the foot of the cross
            Fx.ring(x, c.y + 0.6f, z, UP, R * 0.9f * e, R * 0.05f, 8, Fx.argb(fade, ORANGE), Fx.argb(0, AMBER), (float) (Math.PI / 8));
        }
        Fx.end();
    }

    /* ─── AT-fields: six golden octagonal wardings around the impact ─── */
    private static void atFields(Fx.Scene sc, Vector3f c, float R, float ia, float t) {
        // Rises over the first 20 ticks and fades out between ages 200 and 320.
        float life = Fx.smooth(Math.min(1f, ia / 20f)) * (1f - Fx.smooth(Math.max(0f, ia - 200) / 120f));
        if (life <= 0) return;
        Fx.beginAdditive(sc, FxTextures.BEAM);
        for (int f = 0; f < 6; f++) {   // rippling rings
            // Six fields 60 degrees apart, turned 0.3 rad. The sheet loop below repeats this
            // placement and must stay in step with it.
            double a = f * Math.PI / 3 + 0.3;
            Vector3f n = new Vector3f((float) Math.cos(a), 0, (float) Math.sin(a));
            // Each field is centered 1.7R out along its facing direction and 0.9R above the
            // crater.
            Vector3f p = new Vector3f(n).mul(R * 1.7f).add(c).add(0, R * 0.9f, 0);
            float size = R * 0.9f;
            for (int k = 0; k < 6; k++) {
                // Ripple phase in [0,1) that repeats every 50 ticks. The six rings are a sixth
                // apart, and the 0.13 per-field offset keeps the fields out of step. A ring grows
                // as q rises while its alpha falls.
                float q = (ia * 0.02f + k / 6f + f * 0.13f) % 1f;
                Fx.ring(p.x, p.y, p.z, n, size * q, R * 0.02f, 8, Fx.argb(life * (1 - q) * 0.8f, k % 2 == 0 ? ORANGE : AMBER), Fx.argb(0, ORANGE), (float) (Math.PI / 8));
            }
            Fx.ring(p.x, p.y, p.z, n, size, R * 0.05f, 8, Fx.argb(life, AMBER), Fx.argb(life * 0.5f, ORANGE), (float) (Math.PI / 8));
        }
        Fx.end();
        // the faint octagonal sheet itself (fan facets)
        Fx.beginSolid(sc, true, true);
        for (int f = 0; f < 6; f++) {
            double a = f * Math.PI / 3 + 0.3;
            Vector3f n = new Vector3f((float) Math.cos(a), 0, (float) Math.sin(a));
            Vector3f p = new Vector3f(n).mul(R * 1.7f).add(c).add(0, R * 0.9f, 0);
            Vector3f u = new Vector3f(), v = new Vector3f();
            Fx.basis(n, u, v);
            float size = R * 0.9f;
            int col = Fx.argb(life * 0.12f, ORANGE);
            for (int k = 0; k < 8; k++) {
                // The sheet uses the same 8 corners, offset by pi/8, that are passed to the rings,
                // so the outline and the sheet line up.
                double b0 = k * Math.PI / 4 + Math.PI / 8, b1 = (k + 1) * Math.PI / 4 + Math.PI / 8;
                Vector3f e0 = new Vector3f(p).add(new Vector3f(u).mul((float) Math.cos(b0) * size)).add(new Vector3f(v).mul((float) Math.sin(b0) * size));
                Vector3f e1 = new Vector3f(p).add(new Vector3f(u).mul((float) Math.cos(b1) * size)).add(new Vector3f(v).mul((float) Math.sin(b1) * size));
                // The center is sent twice, so each four-vertex facet collapses to the triangle
                // center, e0, e1.
                Fx.vertex(p.x, p.y, p.z, 0, 0, col);
                Fx.vertex(p.x, p.y, p.z, 0, 0, col);
                Fx.vertex(e0.x, e0.y, e0.z, 0, 0, col);
                Fx.vertex(e1.x, e1.y, e1.z, 0, 0, col);
            }
        }
        Fx.end();
    }

    /* ─── the Tree of Life in golden light ─── */
    private static void tree(Fx.Scene sc, Vector3f c, float R, float t, float in) {
        float unit = R * 0.9f;
        // unit is 0.9R and the base sits 4.5R up. With Kether at 4.0 units, the top reaches 4.5R +
        // 3.6R = 8.1R.
        Vector3f base = new Vector3f(c).add(0, R * 4.5f, 0);
        // The tree faces the player: its plane spans the camera-perpendicular
        // axis, so every sephira + path is visible at once.
        Vector3f toCam = new Vector3f(sc.camPos).sub(base);
        // Only the horizontal direction counts, so the tree always stands upright.
        toCam.y = 0;
        // When the camera is within one block of the tree's axis, a fixed direction is used so a
        // zero vector is never normalized.
        if (toCam.lengthSquared() < 1f) toCam.set(0, 0, 1);
        toCam.normalize();
        // toCam turned 90 degrees about Y. Its dot product with toCam is zero, so the tree's
        // sideways axis is horizontal and faces the camera.
        Vector3f right = new Vector3f(toCam.z, 0, -toCam.x);
        Vector3f[] pos = new Vector3f[SEPHIROT.length];
        for (int i = 0; i < pos.length; i++)
            pos[i] = new Vector3f(base).add(new Vector3f(right).mul(SEPHIROT[i][0] * unit))
                    .add(0, SEPHIROT[i][1] * unit, 0);

        // paths: thin pulsing threads between the sephirot
        Fx.beginAdditive(sc, FxTextures.BEAM);
        for (int[] p : PATHS) {
            Vector3f a = pos[p[0]], b = pos[p[1]];
            // Pulse runs from 0.2 to 1.0. The phase comes from the endpoint indices, so paths
            // whose endpoints sum the same pulse together.
            float pulse = 0.6f + 0.4f * (float) Math.sin(t * 0.05f + p[0] + p[1]);
            Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, R * 0.03f, R * 0.03f,
                    Fx.argb(in * pulse, 0xFFE0C0), Fx.argb(in * pulse, AMBER), 1, 0);
        }
        Fx.end();
        // sephirot: white-hot cores with colored halos
        Fx.beginAdditive(sc, FxTextures.GLOW);
        for (int i = 0; i < pos.length; i++) {
            float pulse = 0.7f + 0.3f * (float) Math.sin(t * 0.08f + i * 0.7f);
            Fx.billboard(pos[i].x, pos[i].y, pos[i].z, unit * 0.7f * pulse, 0,
                    Fx.argb(in * 0.6f, i == 9 ? RED : ORANGE));
            Fx.billboard(pos[i].x, pos[i].y, pos[i].z, unit * 0.25f, 0, Fx.argb(in, 0xFFFFFF));
        }
        Fx.end();
    }

    /* ─── the halo: two slow counter-rotating rings high above the crater ─── */
    private static void halo(Fx.Scene sc, Vector3f c, float R, float t, float in) {
        Fx.beginAdditive(sc, FxTextures.BEAM);
        // The halo sits 10R above the crater. Both rings share one tilted axis and turn in
        // opposite directions.
        Vector3f p = new Vector3f(c).add(0, R * 10, 0);
        Fx.ring(p.x, p.y, p.z, new Vector3f(0.15f, 1, 0.05f).normalize(), R * 6.0f, R * 0.25f, 192,
                Fx.argb(in * 0.7f, 0xFFF0E0), Fx.argb(in * 0.3f, RED), t * 0.001f);
        Fx.ring(p.x, p.y, p.z, new Vector3f(0.15f, 1, 0.05f).normalize(), R * 6.6f, R * 0.08f, 192,
                Fx.argb(in * 0.5f, ORANGE), Fx.argb(0, RED), -t * 0.001f);
        Fx.end();
    }

    /* ─── the LCL sea: a rising pool of entry plug fluid ─── */
    private static void lcl(Fx.Scene sc, ClientStrike s, Vector3f c, float R, float t, float in) {
        // the surface level follows the depth of the mined-out floor
        float level = (float) (s.floorY() - s.target.method_10264()) * 0.75f;
        float y = c.y + level;
        float rad = R * 0.55f;
        Fx.beginSolid(sc, true, false);
        // 48 wedges, each with its center vertex repeated to form a triangle as in the AT-field
        // sheet.
        int seg = 48;
        for (int i = 0; i < seg; i++) {
            double a0 = i * Math.PI * 2 / seg, a1 = (i + 1) * Math.PI * 2 / seg;
            int mid = Fx.argb(0.8f * in, 0xC81808), edge = Fx.argb(0.6f * in, LCL);
            Fx.vertex(c.x, y, c.z, 0, 0, mid);
            Fx.vertex(c.x, y, c.z, 0, 0, mid);
            Fx.vertex(c.x + (float) Math.cos(a0) * rad, y, c.z + (float) Math.sin(a0) * rad, 0, 0, edge);
            Fx.vertex(c.x + (float) Math.cos(a1) * rad, y, c.z + (float) Math.sin(a1) * rad, 0, 0, edge);
        }
        Fx.end();
        Fx.beginAdditive(sc, FxTextures.BEAM);
        for (int k = 0; k < 4; k++) {
            // Four ripples a quarter cycle apart. Each cycle lasts about 167 ticks.
            float q = (t * 0.006f + k / 4f) % 1f;
            // The 0.3 term keeps the ripple line visible even when R is small.
            Fx.ring(c.x, y + 0.2f, c.z, UP, rad * q, R * 0.01f + 0.3f, 64,
                    Fx.argb(in * (1 - q) * 0.7f, 0xFF8A50), Fx.argb(0, LCL), 0);
        }
        Fx.end();
        Fx.beginAdditive(sc, FxTextures.GLOW);
        Fx.billboard(c.x, y + 1.0f, c.z, rad * 2.2f, 0, Fx.argb(0.25f * in, RED));
        Fx.end();
    }
}
