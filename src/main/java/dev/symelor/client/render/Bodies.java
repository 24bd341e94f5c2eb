package dev.symelor.client.render;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * Celestial bodies and far-field skies built on {@link Fx}:
 * <ul>
 *   <li>{@link #planet} — a lit, shaded sphere plus optional atmosphere halo and (gas giant) ring disc,
 *       with per-type noise colouring (rocky, gas bands, ice, lava).</li>
 *   <li>{@link #skyGalaxies} / {@link Galaxy} — spiral galaxies rendered as a sprite field
 *       (Gaussian bulge + log-spiral arms).</li>
 * </ul>
 * Each method opens and closes its own {@code Fx} batches.
 */
@Environment(EnvType.CLIENT)
public final class Bodies {
    private Bodies() {}

    @Environment(EnvType.CLIENT)
    public enum Kind { ROCKY, GAS_GIANT, ICE, LAVA }

    /** A lit planet of the given {@code kind} at world position {@code c}, radius {@code r}, lit from {@code sun}. */
    public static void planet(Fx.Scene s, Vector3f c, float r, Kind kind, int seed, Vector3f sun, float time) {
        // Depth test and depth write flags are not shown here; every colour the sphere callback
        // returns is forced opaque below.
        Fx.beginSolid(s, false, false);
        Fx.sphere(c.x, c.y, c.z, r, 48, 96, (nx, ny, nz) -> {
            // With a unit-length sun the factor runs from 0.03 on the night side to 0.98 facing
            // the sun, so unlit areas keep a faint floor.
            float light = Math.max(0f, nx * sun.x + ny * sun.y + nz * sun.z) * 0.95f + 0.03f;
            int base = switch (kind) {
                case ROCKY -> {
                    double n = Noise3.fbm(nx * 3, ny * 3, nz * 3, seed, 5);
                    double crater = Math.abs(Noise3.value(nx * 11, ny * 11, nz * 11, seed + 9));
                    // Spots where the value noise magnitude is under 0.07 are darkened by 0.18 as
                    // craters; the grey is clamped to [0.1, 0.9].
                    float g = (float) Math.clamp(0.5 + n * 0.4 - (crater < 0.07 ? 0.18 : 0.0), 0.1, 0.9);
                    yield Fx.argb(1f, g, g * 0.95f, g * 0.88f);
                }
                case GAS_GIANT -> {
                    // Adding time to x alone makes the turbulence drift along x; the 0.0004 factor
                    // keeps the drift slow.
                    double turb = Noise3.fbm(nx * 2.5 + time * 0.0004, ny * 2.5, nz * 2.5, seed, 4);
                    // The bands follow latitude (ny). The sine is remapped from [-1, 1] to [0, 1],
                    // and turbulence only bends the band edges.
                    float band = (float) (0.5 + 0.5 * Math.sin(ny * 26.0f + turb * 3.0));
                    int col = Fx.lerpColor(0xffe6c89a, 0xff9c6234, band);
                    // The storm is a disc of radius sqrt(0.02) ≈ 0.14 around normal (0.55, -0.25).
                    // The nz > 0 test keeps it from also appearing on the opposite hemisphere.
                    double sx = nx - 0.55, sy = ny + 0.25;
                    if (sx * sx + sy * sy < 0.020 && nz > 0.0)
                        col = Fx.lerpColor(col, 0xffc0442a, 0.75f);
                    yield col;
                }
                case ICE -> {
                    double n = Noise3.fbm(nx * 4, ny * 4, nz * 4, seed, 4);
                    yield Fx.lerpColor(0xffdcf2ff, 0xff6aa6d8, (float) Math.clamp(n + 0.5, 0.0, 1.0));
                }
                case LAVA -> {
                    double n = Noise3.fbm(nx * 5, ny * 5, nz * 5, seed, 5);
                    // Noise above 0.12 is dark crust. Below that the melt turns yellower as noise
                    // falls, and it is fully yellow at n ≤ -1/3, since -n·3 reaches 1 there.
                    yield n > 0.12 ? 0xff2a1c18 : Fx.lerpColor(0xffff6a10, 0xffffd040, (float) Math.clamp(-n * 3.0, 0.0, 1.0));
                }
            };
            if (kind == Kind.LAVA) {
                // Every molten colour has red 0xff and the crust has 0x2a, so only crust is
                // shaded. Melt stays bright on the night side.
                boolean hot = ((base >> 16) & 0xFF) > 200;
                return hot ? base | 0xFF000000 : Fx.shade(base, light) | 0xFF000000;
            }
            return Fx.shade(base, light) | 0xFF000000;
        });
        Fx.end();

        // atmosphere halo + gas-giant ring disc
        int atmo = switch (kind) {
            case ROCKY -> 0;
            case GAS_GIANT -> 0xffd0a0;
            case ICE -> 0x9ad8ff;
            case LAVA -> 0xff5a20;
        };
        if (atmo != 0) {
            Fx.beginAdditive(s, FxTextures.GLOW);
            Fx.billboard(c.x, c.y, c.z, r * 2.6f, 0f, Fx.argb(0.22f, atmo));
            Fx.end();
        }
        if (kind == Kind.GAS_GIANT) {
            // The ring tilt is fixed, so every gas giant shares it regardless of seed.
            Vector3f normal = new Vector3f(0.2f, 1f, 0.3f).normalize();
            Fx.beginAdditive(s, FxTextures.BEAM);
            Fx.ringColored(c.x, c.y, c.z, normal, r * 1.75f, r * 0.85f, 160,
                    u -> Fx.argb(0.22f + 0.12f * (float) Math.sin(u * 220.0f), 0xe8d2aa), 0f);
            Fx.ringColored(c.x, c.y, c.z, normal, r * 2.35f, r * 0.28f, 160,
                    u -> Fx.argb(0.15f, 0xc8b494), 0f);
            Fx.end();
        }
    }

    /**
     * A far-field spiral galaxy: a sprite field (Gaussian bulge + {@code arms} log-spiral arms), built in
     * its own disc basis and drawn around the disc normal passed to {@link #render}, which opens and
     * closes its own additive batch.
     */
    @Environment(EnvType.CLIENT)
    public static final class Galaxy {
        final float[] x, y, z, size;
        final int[] color;

        /** Builds {@code count} stars; the first seventh form the bulge, the rest the spiral arms. */
        public Galaxy(int seed, int count, int armColor, int coreColor, int arms) {
            Random rng = new Random(seed);
            x = new float[count]; y = new float[count]; z = new float[count];
            size = new float[count]; color = new int[count];
            for (int i = 0; i < count; i++) {
                double r, a, h;
                // Integer division: 180 stars give 25 bulge stars, and a count below 7 gives none.
                boolean bulge = i < count / 7;
                if (bulge) {
                    // The radius is half-normal with scale 0.12, so the bulge is dense at the
                    // centre.
                    r = Math.abs(rng.nextGaussian()) * 0.12;
                    a = rng.nextDouble() * Math.PI * 2;
                    h = rng.nextGaussian() * 0.05;
                } else {
                    double t = rng.nextDouble();
                    // Before jitter, arm radii span 0.06 to 1.06.
                    r = 0.06 + t;
                    // Stars are dealt round-robin across arms. The arm count must be positive,
                    // because i % 0 throws.
                    int arm = i % arms;
                    // The log term winds each arm into a logarithmic spiral. Angular scatter
                    // narrows from 0.25 rad at the core to 0.15 at the rim.
                    a = (arm * Math.PI * 2 / arms) + Math.log(r + 0.03) * 2.8 + rng.nextGaussian() * 0.25 * (1 - t * 0.4);
                    r += rng.nextGaussian() * 0.035;
                    h = rng.nextGaussian() * 0.015;
                }
                x[i] = (float) (Math.cos(a) * r);
                z[i] = (float) (Math.sin(a) * r);
                y[i] = (float) h;
                size[i] = bulge ? 0.08f + rng.nextFloat() * 0.08f : 0.02f + rng.nextFloat() * 0.05f;
                // The colour blends from core to arm colour and is fully the arm colour at r ≥
                // 1/1.3 ≈ 0.77. The mask drops alpha because argb takes alpha separately.
                int c = bulge ? coreColor : Fx.lerpColor(0xff000000 | coreColor, 0xff000000 | armColor, (float) Math.min(1.0, r * 1.3)) & 0xffffff;
                // About 7% of arm stars are recoloured as pink knots.
                if (!bulge && rng.nextFloat() < 0.07f) c = 0xff70d0; // H-II knots
                color[i] = Fx.argb(bulge ? 0.25f : 0.10f + rng.nextFloat() * 0.14f, c);
            }
        }

        /** Renders the galaxy at {@code center}, scaled by {@code r}, tipped by {@code n}, spun by {@code rotation}. */
        public void render(Fx.Scene s, Vector3f center, float r, Vector3f n, float rotation, float alpha) {
            Vector3f a = new Vector3f(), b = new Vector3f();
            Fx.basis(n, a, b);
            float cr = (float) Math.cos(rotation), sr = (float) Math.sin(rotation);
            Fx.beginAdditive(s, FxTextures.GLOW);
            // y is height along n, so a non-unit n also stretches the disc thickness.
            for (int i = 0; i < x.length; i++) {
                float lx = x[i] * cr - z[i] * sr;
                float lz = x[i] * sr + z[i] * cr;
                float px = center.x + (a.x * lx + b.x * lz + n.x * y[i]) * r;
                float py = center.y + (a.y * lx + b.y * lz + n.y * y[i]) * r;
                float pz = center.z + (a.z * lx + b.z * lz + n.z * y[i]) * r;
                int c = color[i];
                // Stored alpha is scaled by the alpha argument and is not clamped. With 1.6, a
                // bulge star's 0.25 becomes 0.4.
                Fx.billboard(px, py, pz, size[i] * r, 0f, Fx.argb(((c >>> 24) & 0xFF) / 255f * alpha, c));
            }
            Fx.billboard(center.x, center.y, center.z, r * 0.45f, 0f, Fx.argb(0.4f * alpha, 0xffe8c0)); // nucleus
            Fx.end();
        }
    }

    // --- a populated sky: spiral galaxies scattered over the whole sky sphere ---
    private static Galaxy[] skyGalaxies;
    private static float[][] skyPlacement; // {dx,dy,dz,radius,tipX,tipZ}

    /** A sky of spiral galaxies for space scenes, placed uniformly over the sphere around the camera. */
    public static void skyGalaxies(Fx.Scene s, float time) {
        // Built once, on the first call, from fixed seeds, so the layout is identical every run.
        if (skyGalaxies == null) {
            Random r = new Random(2718);
            int n = 28;
            skyGalaxies = new Galaxy[n];
            skyPlacement = new float[n][];
            int[] arms = {0x9ab0ff, 0xc8a0ff, 0xffb0d0, 0xa0e8ff, 0xffd0a0};
            for (int i = 0; i < n; i++) {
                // Arm counts cycle through 2, 3 and 4, and arm colours cycle through the five
                // entries.
                skyGalaxies[i] = new Galaxy(900 + i, 180, arms[i % arms.length], 0xfff0d8, 2 + (i % 3));
                // uniform direction over the sphere
                double z = r.nextDouble() * 2 - 1, a = r.nextDouble() * Math.PI * 2;
                // Taking z uniform in [-1, 1] with a uniform azimuth gives directions uniform over
                // the sphere. rr is that latitude circle's radius.
                double rr = Math.sqrt(1 - z * z);
                float dx = (float) (rr * Math.cos(a)), dy = (float) z, dz = (float) (rr * Math.sin(a));
                float radius = 5000f + r.nextFloat() * 11000f;
                // Tip values lie in [-0.5, 0.5), so the normal (tipX, 1, tipZ) tilts at most about
                // 35° from world up.
                skyPlacement[i] = new float[] { dx, dy, dz, radius, r.nextFloat() - 0.5f, r.nextFloat() - 0.5f };
            }
        }
        for (int i = 0; i < skyGalaxies.length; i++) {
            float[] p = skyPlacement[i];
            float D = 240000f; // all placed at one far distance, centered on the camera
            Vector3f c = new Vector3f(s.camPos.x + p[0] * D, s.camPos.y + p[1] * D, s.camPos.z + p[2] * D);
            Vector3f n = new Vector3f(p[4], 1f, p[5]).normalize();
            // Adding i offsets each galaxy's spin phase so they do not turn in lockstep.
            skyGalaxies[i].render(s, c, p[3], n, time * 0.0006f + i, 1.6f);
        }
    }
}
