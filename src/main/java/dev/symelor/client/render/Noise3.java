package dev.symelor.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Smooth deterministic 3-D value noise for the client's procedural surfaces, clouds and
 * flicker. Pure functions of the seed and the coordinates, in the style of the server's 2-D
 * {@code dev.symelor.crater.Noise}.
 */
@Environment(EnvType.CLIENT)
public final class Noise3 {
    private Noise3() {}

    /** Well-mixed hash of (seed, x, y, z), uniform in [0, 1). */
    private static double hash01(int seed, long x, long y, long z) {
        long h = seed * 0x9E3779B97F4A7C15L + x * 0xC2B2AE3D27D4EB4FL + y * 0x165667B19E3779F9L
                + z * 0xD6E8FEB86659FD93L;
        // splitmix64 finaliser: every input bit reaches every output bit, so neighbouring
        // lattice points and neighbouring seeds are unrelated.
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= h >>> 31;
        // The top 53 bits fill a double's mantissa, so the result never reaches 1.
        return (h >>> 11) * 0x1.0p-53;
    }

    /** Smooth 3-D value noise, one lattice cell per unit, in [-1, 1] and centred on 0. */
    public static double value(double x, double y, double z, int seed) {
        // Long lattice coordinates: callers add ever-growing time offsets, which would overflow
        // an int cell index long before a double loses its fraction.
        long x0 = (long) Math.floor(x), y0 = (long) Math.floor(y), z0 = (long) Math.floor(z);
        double fx = x - x0, fy = y - y0, fz = z - z0;
        // Smoothstep weights have zero slope at the cell faces, so the noise has no creases.
        double sx = fx * fx * (3 - 2 * fx), sy = fy * fy * (3 - 2 * fy), sz = fz * fz * (3 - 2 * fz);
        double c000 = hash01(seed, x0, y0, z0), c100 = hash01(seed, x0 + 1, y0, z0);
        double c010 = hash01(seed, x0, y0 + 1, z0), c110 = hash01(seed, x0 + 1, y0 + 1, z0);
        double c001 = hash01(seed, x0, y0, z0 + 1), c101 = hash01(seed, x0 + 1, y0, z0 + 1);
        double c011 = hash01(seed, x0, y0 + 1, z0 + 1), c111 = hash01(seed, x0 + 1, y0 + 1, z0 + 1);
        double x00 = c000 + (c100 - c000) * sx, x10 = c010 + (c110 - c010) * sx;
        double x01 = c001 + (c101 - c001) * sx, x11 = c011 + (c111 - c011) * sx;
        double y0v = x00 + (x10 - x00) * sy, y1v = x01 + (x11 - x01) * sy;
        return (y0v + (y1v - y0v) * sz) * 2 - 1;
    }

    /**
     * {@code octaves} octaves of {@link #value}, each at about twice the frequency and half the
     * weight of the one before; the weights are normalised, so the sum stays in [-1, 1].
     */
    public static double fbm(double x, double y, double z, int seed, int octaves) {
        double sum = 0, amp = 1, norm = 0, freq = 1;
        for (int o = 0; o < octaves; o++) {
            // A different seed per octave keeps the octaves from lining up at the origin, and the
            // 2.03 step (not 2) keeps their lattices from coinciding.
            sum += value(x * freq, y * freq, z * freq, seed + o * 1013) * amp;
            norm += amp;
            amp *= 0.5;
            freq *= 2.03;
        }
        // octaves < 1 leaves norm at 0: answer the mean instead of dividing by zero.
        return norm == 0 ? 0 : sum / norm;
    }
}
