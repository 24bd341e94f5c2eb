package dev.symelor.client.fx;

import dev.symelor.client.ClientConfig;
import dev.symelor.client.ClientStrike;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.weapon.WeaponType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_638;

/**
 * A geometric wireframe of light over the strike zone — orthogonal beam
 * lines criss-crossing in a 3-D grid inside a cube outline, with star nodes
 * on the top layer and at the corners, plus a glowing grid on the ground
 * afterwards. Strength is scaled per weapon.
 */
@Environment(EnvType.CLIENT)
final class LaserGrid {

    private LaserGrid() {}

    /**
     * Per-weapon strength multiplier for both grids. The switch has no default, so every
     * WeaponType constant must be listed here or the code won't compile.
     */
    private static float style(WeaponType w) {
        return switch (w) {
            case TESSERACT_RIFT -> 1.0f;       // hypercube of cosmic rays
            case QUANTUM_SWARM, VOID_ZIPPER -> 1.0f;
            case OMEGA_COLLAPSE -> 1.0f;
            case COSMIC_STRING, SOLAR_MIRROR, AURORA_CURTAIN -> 0.7f;
            case BINARY_STARS, ORBITAL_RODS -> 0.5f;
            case COMET_HARPOON, PLASMA_SERPENT, ROGUE_PLANET -> 0.35f;
            case LONGINUS_SPEAR -> 0.6f;
            case GAMMA_BURST -> 0.6f;
            case GALACTIC_JET -> 0.6f;
            case LUNAR_RAILGUN, STELLAR_FLARE -> 0.4f;
            case NEBULA_SHROUD -> 0.4f;
            case SINGULARITY -> 0.3f;
            case DARK_MATTER_HAMMER -> 0.25f;
            case HELIOS_LANCE, PULSAR_LIGHTHOUSE, QUASAR_CANNON -> 0.8f;
            case MAGNETAR_WHIP, CHRONO_SHATTER -> 0.8f;
            case METEOR_STORM -> 0.35f;
            case ANTIMATTER_BLOOM -> 0.7f;
        };
    }

    static void render(Fx.Scene sc, net.minecraft.class_638 w, ClientStrike s,
                       class_243 cam, float t, float td) {
        WeaponLook L = WeaponLook.of(s.weapon);
        float st = style(s.weapon);

        // Energy field strength by phase.
        float lattice;
        switch (s.phase) {
            case 0 -> lattice = Fx.range((s.phaseAge + td) / s.chargeTicks, 0.15f, 0.6f) * 0.5f;
            case 1 -> lattice = 0.6f;
            // Before impact the lattice is 0. It holds at 0.9 for the first 15 ticks, then fades
            // out over 220.
            default -> lattice = s.impactAge >= 0
                ? (s.impactAge + td < 15 ? 1f : 1f - Fx.smooth((s.impactAge + td - 15) / 220f)) * 0.9f
                : 0;
        }
        // For example, a full 0.9 at strength 0.35 gives 0.315.
        lattice *= st;

        float R = s.radius;
        // Relative to the camera. cy sits one block above the target block's base.
        float cx = (float) (s.target.method_10263() + 0.5 - cam.field_1352);
        float cy = (float) (s.target.method_10264() + 1 - cam.field_1351);
        float cz = (float) (s.target.method_10260() + 0.5 - cam.field_1350);

        if (lattice > 0.01f) {
            float half = R * 1.3f;                 // grid extent
            // The grid sinks below the target by 0.6 × min(depth, R).
            float bottom = cy - Math.min(s.depth, R) * 0.6f;
            float top = cy + R * 1.1f;
            int n = 6;                             // lines per axis
            // n = 6 gives 7 lines per axis, including both faces. For example, R = 20 gives half
            // 26 and a step of about 8.67.
            float step = 2f * half / n;
            // Five height levels, from bottom to top inclusive.
            float ystep = (top - bottom) / 4f;

            // Gridlines as laser beams.
            float width = 0.35f + R * 0.004f;
            Fx.beginAdditive(sc, FxTextures.BEAM);
            int colA = Fx.argb(lattice * 0.55f, 0xFFFFFF);
            int colB = Fx.argb(lattice * 0.4f, L.inner());
            for (int i = 0; i <= n; i++) {
                float a = -half + i * step;
                // Horizontal lines along x and z at each height level.
                for (int j = 0; j <= 4; j++) {
                    float y = bottom + j * ystep;
                    Fx.beam(cx - half, y, cz + a, cx + half, y, cz + a, width, width, colA, colB, 4, t * 0.01f);
                    Fx.beam(cx + a, y, cz - half, cx + a, y, cz + half, width, width, colB, colA, 4, t * 0.01f);
                }
                // Vertical lines at every other grid (x,z) position.
                for (int j = 0; j <= n; j++) {
                    float b = -half + j * step;
                    // Checkerboard: 25 of the 49 positions get a vertical line.
                    if ((i + j) % 2 == 0) {
                        Fx.beam(cx + a, bottom, cz + b, cx + a, top, cz + b, width, width, colB, colA, 4, -t * 0.01f);
                    }
                }
            }

            // Bright cube outline around the grid.
            int edge = Fx.argb(Math.min(1, lattice * 1.4f), L.inner());
            int edge2 = Fx.argb(Math.min(1, lattice * 1.4f), L.mid());
            float[][] c = new float[8][];
            // Corner bits: bit 0 picks x, bit 1 picks y, bit 2 picks z.
            for (int k = 0; k < 8; k++) {
                c[k] = new float[] { cx + ((k & 1) == 0 ? -half : half),
                    (k & 2) == 0 ? bottom : top, cz + ((k & 4) == 0 ? -half : half) };
            }
            for (int k = 0; k < 8; k++) {
                for (int b = 0; b < 3; b++) {     // cube edges: flip one axis
                    // Flipping one bit gives an adjacent corner. Requiring j > k draws each of the
                    // 12 edges once.
                    int j = k ^ (1 << b);
                    if (j > k) Fx.beam(c[k][0], c[k][1], c[k][2], c[j][0], c[j][1], c[j][2],
                        width * 3, width * 3, edge, edge2, 2, t * 0.02f);
                }
            }
            Fx.end();

            // Star nodes on the top layer and at the cube corners.
            Fx.beginAdditive(sc, FxTextures.STAR);
            for (int i = 0; i <= n; i++) for (int j = 0; j <= n; j++) {
                float tw = 0.5f + 0.5f * (float) Math.sin(t * 0.2f + i * 1.7f + j * 2.3f);
                Fx.billboard(cx - half + i * step, top, cz - half + j * step,
                    3 + R * 0.04f, 0, Fx.argb(lattice * tw, 0xFFFFFF));
            }
            for (float[] p : c) {
                Fx.billboard(p[0], p[1], p[2], 8 + R * 0.08f, t * 0.01f,
                    Fx.argb(Math.min(1, lattice * 1.5f), L.core() == 0 ? L.inner() : 0xFFFFFF));
            }
            Fx.end();
        }

        // Aftermath: the same grid faintly glowing on the ground below.
        if (s.completeAge >= 0) floorGrid(sc, w, s, L, cam, t, td, st);
    }

    /** A grid painted on the terrain under the strike. */
    private static void floorGrid(Fx.Scene sc, net.minecraft.class_638 w, ClientStrike s,
                                  WeaponLook L, class_243 cam, float t, float td, float st) {
        float age = s.completeAge + td;
        // Fades over 900. With persistentAftermath the brightness never drops below 0.35.
        float fadeOut = 1f - Fx.smooth(age / 900f);
        if (ClientConfig.get().persistentAftermath) fadeOut = Math.max(fadeOut, 0.35f);
        // Strength maps to 0.4..1.0 here. For example, 0.25 gives 0.55.
        float a = Fx.range(age, 10, 40) * fadeOut * (0.4f + 0.6f * st);
        if (a <= 0.01f) return;
        int R = s.radius;
        int lines = 10;                             // along each axis
        float spacing = 2f * R / lines;
        int samples = 48;
        int[] palette = { L.inner(), L.mid(), L.outer(), L.accent() };

        Fx.beginAdditive(sc, FxTextures.BEAM);
        // Two families of lines: constant-x and constant-z, clipped to roughly
        // the strike circle; each line takes one palette color and pulses in
        // brightness along its length.
        for (int dir = 0; dir < 2; dir++) {
            // Only interior lines 1..9, so the lines at ±R are never drawn.
            for (int i = 1; i < lines; i++) {
                float off = -R + i * spacing;
                float[] xs = new float[samples], ys = new float[samples], zs = new float[samples];
                float[] ws = new float[samples]; int[] cs = new int[samples];
                int n = 0;
                for (int k = 0; k < samples; k++) {
                    // 48 evenly spaced samples from -R to +R, with both ends included.
                    float along = -R + k * (2f * R / (samples - 1));
                    double x = s.target.method_10263() + 0.5 + (dir == 0 ? along : off);
                    double z = s.target.method_10260() + 0.5 + (dir == 0 ? off : along);
                    double dx = x - s.target.method_10263(), dz = z - s.target.method_10260();
                    // Drops samples beyond about 1.05 × R, the square root of 1.1.
                    if (dx * dx + dz * dz > R * R * 1.1) continue; // inside circle mostly
                    double g = WorldFx.ground(w, x, z);
                    // Kept points are packed together, so the ribbon bridges over any dropped
                    // samples.
                    if (Double.isNaN(g)) continue;
                    xs[n] = (float) (x - cam.field_1352);
                    // Raised 0.15 so it sits above the terrain surface.
                    ys[n] = (float) (g + 0.15 - cam.field_1351);
                    zs[n] = (float) (z - cam.field_1350);
                    ws[n] = 0.5f + R * 0.006f;
                    cs[n] = Fx.argb(a * (0.6f + 0.4f * (float) Math.sin(t * 0.1f + i + k * 0.2f)),
                        palette[(i + dir) % palette.length]);
                    n++;
                }
                // A ribbon needs at least two points.
                if (n > 1) Fx.ribbon(xs, ys, zs, ws, cs, n, 0.2f, t * 0.01f);
            }
        }
        Fx.end();
    }
}
