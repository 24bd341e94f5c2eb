/*
 * Builds the lingering ground marks around a finished strike and draws them each frame after the
 * strike completes. build lays out crack polylines that run outward from the strike shape's rim,
 * plus rotated scorch squares beyond it, and snaps every point to terrain height. The layout comes
 * from a Random seeded by the strike id, so a rebuild gives the same field. render starts 10 ticks
 * after completion and builds the field lazily, retrying on a throttle while too little terrain
 * resolves. It caches the field per strike in a weak map, then draws scorches, glowing cracks,
 * three expanding rim rings and embers.
 */
package dev.symelor.client.fx;

import dev.symelor.client.ClientConfig;
import dev.symelor.client.ClientStrike;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.WeaponLook;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_638;

/**
 * The ground after the beam is gone (scorch field + crack reticle). Seeded
 * by strike id.
 */
@Environment(EnvType.CLIENT)
final class OuterGround {
    private OuterGround() {}

    /**
     * Points per crack; crack c owns the flat indices c*SEG to c*SEG+SEG-1 in the cx/cy/cz arrays.
     */
    private static final int SEG = 10;

    @Environment(EnvType.CLIENT)
    private static final class Field {
        /**
         * Crack points go in cx/cy/cz; scorch centres in sx/sy/sz, half-size in ss and rotation in
         * radians in sr.
         */
        float[] cx, cy, cz, sx, sy, sz, ss, sr;
        int cracks, scorches;
    }

    /**
     * Field keeps no reference to its strike, so an entry can go once the strike itself is
     * collected.
     */
    private static final Map<ClientStrike, Field> FIELDS =
            new WeakHashMap<>();

    private static Field build(class_638 w, ClientStrike s) {
        // The high bits of the strike id are XORed with a constant, so every rebuild draws the
        // same random sequence.
        Random r = new Random(s.id.getMostSignificantBits() ^ 0x5eedL);
        double ox = s.target.method_10263() + 0.5, oz = s.target.method_10260() + 0.5;
        float R = s.radius;
        // Counts scale with density, clamped to 0.25..1: at 1 there are 36 cracks and 70 scorches,
        // and at 0.25 there are 9 and 17.
        float dens = Math.clamp(ClientConfig.get().particleDensity, 0.25f, 1f);
        Field f = new Field();
        f.cracks = (int) (36 * dens);
        f.cx = new float[f.cracks * SEG]; f.cy = new float[f.cracks * SEG]; f.cz = new float[f.cracks * SEG];
        int ok = 0;
        for (int c = 0; c < f.cracks; c++) {
            // Cracks are spread evenly around the circle (10° apart at 36), with up to 0.15 rad of
            // jitter.
            double a = c * Math.PI * 2 / f.cracks + r.nextDouble() * 0.15;
            double d = s.shape().rimDistance(a) * 1.02;
            // Each crack extends between 0.6R and 1.9R past its start.
            double reach = R * (0.6 + r.nextDouble() * 1.3);
            for (int i = 0; i < SEG; i++) {
                // The angle random-walks by up to ±0.06 rad per point, so cracks wander instead of
                // running straight.
                a += (r.nextDouble() - 0.5) * 0.12;
                // Points are evenly spaced, and the last one (i = SEG-1) lands exactly at d +
                // reach.
                double dist = d + reach * i / (SEG - 1);
                double x = ox + Math.cos(a) * dist, z = oz + Math.sin(a) * dist;
                double g = WorldFx.ground(w, x, z);
                // An unresolved column falls back to one block above the target and is left out of
                // the success count.
                if (Double.isNaN(g)) g = s.target.method_10264() + 1; else ok++;
                f.cx[c * SEG + i] = (float) x;
                f.cy[c * SEG + i] = (float) g + 0.08f;
                f.cz[c * SEG + i] = (float) z;
            }
        }
        f.scorches = (int) (70 * dens);
        f.sx = new float[f.scorches]; f.sy = new float[f.scorches]; f.sz = new float[f.scorches];
        f.ss = new float[f.scorches]; f.sr = new float[f.scorches];
        for (int i = 0; i < f.scorches; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            // Scorches land between 1.05 and 2.45 times the rim distance at their angle.
            double dist = s.shape().rimDistance(a) * (1.05 + r.nextDouble() * 1.4);
            double x = ox + Math.cos(a) * dist, z = oz + Math.sin(a) * dist;
            double g = WorldFx.ground(w, x, z);
            if (Double.isNaN(g)) g = s.target.method_10264() + 1;
            f.sx[i] = (float) x; f.sy[i] = (float) g + 0.05f; f.sz[i] = (float) z;
            // Half-size is R*(0.1..0.4)+2; for R = 20 that is 4 to 10 blocks.
            f.ss[i] = R * (0.1f + r.nextFloat() * 0.3f) + 2;
            f.sr[i] = r.nextFloat() * 6.28f;
        }
        // Almost no column resolved → ground we can't see; retry later.
        return ok < f.cracks * SEG / 3 ? null : f;
    }

    static void render(Fx.Scene sc, class_638 w, ClientStrike s, class_243 cam, float t) {
        // Negative completeAge also returns here, so nothing is drawn before completion.
        if (s.completeAge < 10) return;
        Field f = FIELDS.get(s);
        if (f == null) {
            // Column resolution needs chunks loaded; retry on a throttle.
            if ((int) t % 10 != 0) return;
            f = build(w, s);
            if (f == null) return;
            // Only a successful build is cached, so failed builds keep retrying.
            FIELDS.put(s, f);
        }
        WeaponLook L = WeaponLook.of(s.weapon);
        // Fades in over 60 ticks and reaches full at completeAge 70.
        float in = Fx.smooth(Math.min(1f, (s.completeAge - 10) / 60f));
        // hot eases from its full value after completeAge 600 and stops changing at 1800, leaving
        // the cracks at no less than 0.4 of their glow.
        float hot = 0.4f + 0.6f * (1f - Fx.smooth(Math.clamp((s.completeAge - 600) / 1200f, 0, 1)));
        float k = in * hot;
        float camx = (float) cam.field_1352, camy = (float) cam.field_1351, camz = (float) cam.field_1350;

        Fx.beginAlpha(sc, FxTextures.SMOKE);
        for (int i = 0; i < f.scorches; i++) {
            float x = f.sx[i] - camx, y = f.sy[i] - camy, z = f.sz[i] - camz;
            // c and sn are the rotated half-extent vector; the four corners are its ± combinations
            // and its perpendicular.
            float h = f.ss[i], c = (float) Math.cos(f.sr[i]) * h, sn = (float) Math.sin(f.sr[i]) * h;
            // Scorch alpha follows only the fade-in, not the cooling.
            int col = Fx.argb(0.55f * in, 0x0E0A08);
            Fx.vertex(x - c + sn, y, z - sn - c, 0, 0, col);
            Fx.vertex(x + c + sn, y, z + sn - c, 1, 0, col);
            Fx.vertex(x + c - sn, y, z + sn + c, 1, 1, col);
            Fx.vertex(x - c - sn, y, z - sn + c, 0, 1, col);
        }
        Fx.end();

        Fx.beginAdditive(sc, FxTextures.BEAM);
        float R = s.radius;
        for (int c = 0; c < f.cracks; c++) {
            for (int i = 0; i < SEG - 1; i++) {
                int a = c * SEG + i, b = a + 1;
                // Brightness drops along the crack, from 1 at the first segment to 0.2 at the last
                // (i = 8).
                float fade = 1f - (float) i / (SEG);
                // The phase shifts per point and per crack, so light appears to travel along each
                // crack.
                float pulse = 0.5F + 0.5F * (float) Math.sin(t * 0.08f - i * 0.7f + c);
                // Width grows with radius, for example 1.4 blocks at the crack start for R = 50.
                float wdt = (0.4f + R * 0.02f) * fade;
                Fx.beam(f.cx[a] - camx, f.cy[a] - camy, f.cz[a] - camz,
                        f.cx[b] - camx, f.cy[b] - camy, f.cz[b] - camz,
                        wdt, wdt * 0.8f,
                        Fx.argb(k * fade * (0.4f + 0.6f * pulse), L.inner()),
                        Fx.argb(k * fade * 0.6f, L.mid()), 1f, 0f);
            }
        }
        // The frontier: slow expanding shock ring along the rim — reads as
        // the impact still advancing across the ground.
        double ox = s.target.method_10263() + 0.5 - cam.field_1352;
        double oz = s.target.method_10260() + 0.5 - cam.field_1350;
        // The rings sit at a fixed height above the target and do not follow the terrain.
        float gy = (float) (s.target.method_10264() + 1.2 - cam.field_1351);
        for (int i = 0; i < 3; i++) {
            // The three rings are offset by a third of a cycle, and q wraps every 400 ticks. Each
            // ring grows from 1.05R to 2.85R and fades out as q nears 1.
            float q = ((t * 0.0025f) + i / 3f) % 1f;
            Fx.ring((float) ox, gy, (float) oz, Blasts.UP, R * (1.05f + 1.8f * q),
                    R * 0.02f + 0.5f, 128,
                    Fx.argb(k * 0.5f * (1f - q), L.mid()), Fx.argb(0, L.outer()), 0f);
        }
        Fx.end();

        // Lingering embers in the cracks.
        Fx.beginAdditive(sc, FxTextures.GLOW);
        for (int c = 0; c < f.cracks; c++) {
            // Only odd points carry embers, which gives 5 per crack.
            for (int i = 1; i < SEG; i += 2) {
                int a = c * SEG + i;
                float flick = 0.5F + 0.5F * (float) Math.sin(t * 0.35f + a * 2.3f);
                // Points whose flat index is a multiple of 3 use a fixed colour instead of the
                // weapon's inner colour.
                Fx.billboard(f.cx[a] - camx, f.cy[a] - camy + 0.4f, f.cz[a] - camz,
                        0.8f + R * 0.015f * flick, 0, Fx.argb(k * flick,
                                (a % 3 == 0) ? 0xFFB040 : L.inner()));
                // A spark climbs 6 blocks and fades over a 100-tick loop, offset per point.
                float rise = ((t * 0.01f) + a * 0.37f) % 1f;
                Fx.billboard(f.cx[a] - camx, f.cy[a] - camy + rise * 6, f.cz[a] - camz,
                        0.25f, 0, Fx.argb(k * (1f - rise), 0xFFD080));
            }
        }
        Fx.end();
    }
}
