/*
 * Builds three scenes of hyperdimensional line art, each drawn as a batch of beams followed by a
 * batch of billboards. The colours come from the shared four-colour PAL, cycled by plane, cube or
 * tile index. Placements come from fixed-seed Random objects, so the layout repeats on each frame
 * and only t animates it. The corridor also draws rotating tesseracts through Platforms.
 */
package dev.symelor.client.cinematic;

import static dev.symelor.client.cinematic.journey.JourneyScene.of;
import static dev.symelor.client.cinematic.journey.JourneyScene.v;

import dev.symelor.client.cinematic.journey.JourneyScene;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.Platforms;

import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** In, among, and past the fourth dimension: folded grid planes, a corridor of hypercubes, and space tiled by squares. */
@Environment(EnvType.CLIENT)
final class TesseractJourney {
    private TesseractJourney() {}

    static List<JourneyScene> scenes() {
        return List.of(
                of("the_brane", true, u -> new Vector3f[]{v(0, 400 + 600 * u, -5_000 + 9_000 * u),
                        v(0, 0, 2_000 + 9_000 * u)}, TesseractJourney::brane),
                of("hypercube_corridor", true, u -> new Vector3f[]{v(0, 0, -6_000 + 12_000 * u),
                        v(0, 0, -4_000 + 12_000 * u)}, TesseractJourney::corridor),
                of("tiled_space", false, u -> {
                    // a sweeps from 0 to 0.8 radians, swinging the first point sideways to x of
                    // about 1793 at u = 1, while the second point stays at the origin.
                    double a = u * 0.8;
                    return new Vector3f[]{v((float) Math.sin(a) * 2_500, 400, -5_200 + 1_800 * u), v(0, 0, 0)};
                }, TesseractJourney::tiles));
    }

    /**
     * These are plain RGB values; Fx.argb adds the alpha at each use.
     */
    private static final int[] PAL = {0x2FE8FF, 0xFF4FE1, 0xFFE83A, 0x9A4DFF};

    private static void brane(Fx.Scene s, float u, float t) {
        Fx.beginAdditive(s, FxTextures.BEAM);
        // four stacked grid planes, each folding back and forth over time
        for (int plane = 0; plane < 4; plane++) {
            // The amplitude scales with plane - 1.5, so planes 0 and 3 fold by up to 0.525 radians
            // and planes 1 and 2 by up to 0.175, with opposite signs for the lower and upper
            // pairs.
            float fold = (float) Math.sin(t * 0.01f + plane) * 0.35f * (plane - 1.5f);
            // The planes sit at y = -900, -200, 500 and 1200.
            Matrix4f m = new Matrix4f().translate(0, -900 + plane * 700, 0).rotateZ(fold).rotateX(fold * 0.5f);
            int col = PAL[plane % PAL.length];
            int lines = 28;
            // step = 18000 / 28, about 643, and i <= lines draws 29 lines each way, edges
            // included.
            float half = 9_000, step = 2 * half / lines;
            for (int i = 0; i <= lines; i++) {
                float a = -half + i * step;
                Vector3f p0 = m.transformPosition(v(a, 0, -half)), p1 = m.transformPosition(v(a, 0, half));
                Vector3f q0 = m.transformPosition(v(-half, 0, a)), q1 = m.transformPosition(v(half, 0, a));
                // Alpha fades from 0.45 on the centre line to 0 at the edges.
                float alpha = 0.45f * (1f - Math.abs(a) / half);
                Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 14, 14, Fx.argb(alpha, col), Fx.argb(alpha, col), 1, 0);
                Fx.beam(q0.x, q0.y, q0.z, q1.x, q1.y, q1.z, 14, 14, Fx.argb(alpha, col), Fx.argb(alpha, col), 1, 0);
            }
        }
        Fx.end();
        // twinkling stars scattered at the heights of the planes
        Fx.beginAdditive(s, FxTextures.STAR);
        Random r = new Random(3);
        for (int i = 0; i < 120; i++) {
            // nextInt(4) * 700 puts each star at one of the four plane heights, and its brightness
            // pulses between 0 and 0.8.
            Fx.billboard((r.nextFloat() - 0.5f) * 16_000, -900 + r.nextInt(4) * 700, (r.nextFloat() - 0.5f) * 16_000,
                    90, t * 0.02f, Fx.argb(0.8f * (0.5f + 0.5f * (float) Math.sin(t * 0.1f + i)), PAL[i % 4]));
        }
        Fx.end();
    }

    private static void corridor(Fx.Scene s, float u, float t) {
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int c = 0; c < 18; c++) {
            // The 18 cubes sit 800 apart along z from -7000 to 6600, with half-sizes cycling
            // through 600, 760 and 920.
            float z = -7_000 + c * 800, h = 600 + (c % 3) * 160;
            // Even cubes spin one way and odd cubes the other, each offset by 0.3 radians.
            float ang = t * 0.01f * (c % 2 == 0 ? 1 : -1) + c * 0.3f;
            Matrix4f m = new Matrix4f().translate(0, 0, z).rotateZ(ang).rotateY(ang * 0.4f);
            Vector3f[] k = new Vector3f[8];
            for (int i = 0; i < 8; i++) {
                // Bits 0, 1 and 2 of the index pick the sign of x, y and z.
                k[i] = m.transformPosition(v((i & 1) == 0 ? -h : h, (i & 2) == 0 ? -h : h, (i & 4) == 0 ? -h : h));
            }
            int col = PAL[c % PAL.length];
            for (int i = 0; i < 8; i++) {
                for (int b = 0; b < 3; b++) {
                    // Flipping one bit gives a vertex that differs along one axis, which makes an
                    // edge, and j > i draws each of the 12 edges once, shading from the cube
                    // colour to the next palette colour.
                    int j = i ^ (1 << b);
                    if (j > i) Fx.beam(k[i].x, k[i].y, k[i].z, k[j].x, k[j].y, k[j].z, 18, 18,
                            Fx.argb(0.75f, col), Fx.argb(0.75f, PAL[(c + 1) % 4]), 1, 0);
                }
            }
            // a smaller rotating tesseract inside every third cube
            if (c % 3 == 1) {
                // Cubes 1, 4, 7, 10, 13 and 16 get one.
                Vector3f center = v(0, 0, z);
                Vector3f[] hv = Platforms.tesseract(center, v(1, 0, 0), v(0, 1, 0), v(0, 0, 1), t * 2 + c * 30, 260);
                Platforms.drawTesseract(hv, 10, Fx.argb(0.9f, 0xFFFFFF), Fx.argb(0.9f, PAL[c % 4]));
            }
        }
        Fx.end();
    }

    private static void tiles(Fx.Scene s, float u, float t) {
        Random r = new Random(11);
        int grid = 7;
        float size = 900;
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < grid; i++) {
            for (int j = 0; j < grid; j++) {
                // grid / 2f = 3.5, so centres sit at -2970 to 2970 in steps of 990, leaving
                // 90-unit gaps between 900-unit squares.
                float cx = (i - grid / 2f + 0.5f) * size * 1.1f, cy = (j - grid / 2f + 0.5f) * size * 1.1f;
                // Each tile draws a direction, a phase and a depth in a fixed order, so adding a
                // draw reshuffles every later tile.
                float spin = t * 0.01f * (r.nextBoolean() ? 1 : -1) + r.nextFloat() * 3;
                Matrix4f m = new Matrix4f().translate(cx, cy, r.nextFloat() * 600).rotateY(spin).rotateX(spin * 0.6f);
                // The corners are listed in winding order, so each edge e to e + 1 mod 4 traces
                // the outline.
                Vector3f[] k = {m.transformPosition(v(-size / 2, -size / 2, 0)),
                        m.transformPosition(v(size / 2, -size / 2, 0)),
                        m.transformPosition(v(size / 2, size / 2, 0)),
                        m.transformPosition(v(-size / 2, size / 2, 0))};
                int col = PAL[(i + j) % 4];
                for (int e = 0; e < 4; e++) {
                    Vector3f a = k[e], b = k[(e + 1) % 4];
                    Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, 16, 16, Fx.argb(0.85f, col), Fx.argb(0.85f, col), 1, 0);
                }
            }
        }
        Fx.end();
        // glowing points scattered over each tile
        Fx.beginAdditive(s, FxTextures.GLOW);
        // Reseeding makes the glow layout repeat each frame. The draws differ from the tile pass,
        // so the values do not match the tiles.
        r.setSeed(11);
        for (int i = 0; i < grid * grid; i++) {
            // i % grid and i / grid give the column and row, reproducing the centres of the nested
            // loop.
            float cx = (i % grid - grid / 2f + 0.5f) * size * 1.1f;
            float cy = (i / grid - grid / 2f + 0.5f) * size * 1.1f;
            for (int k = 0; k < 6; k++) {
                // The first of each six points takes the tile's palette colour and the rest are
                // pale white, at depth 300 to 600 and size 60 to 320.
                Fx.billboard(cx + (r.nextFloat() - 0.5f) * size * 0.8f, cy + (r.nextFloat() - 0.5f) * size * 0.8f,
                        300 + r.nextFloat() * 300, 60 + r.nextFloat() * 260, 0,
                        Fx.argb(0.6f, k == 0 ? PAL[i % 4] : 0xF4F6FF));
            }
        }
        Fx.end();
    }
}
