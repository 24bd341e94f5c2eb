package dev.symelor.crater;

/**
 * Deterministic 2-D noise for crater and island shapes. Pure functions of the seed and the
 * coordinates: the client rebuilds the same CraterShape and IslandPlan from the strike seed, so
 * nothing here may depend on state or on the platform.
 */
public final class Noise {
    private Noise() {}

    /** Well-mixed hash of (seed, x, z), uniform in [0, 1). */
    public static double hash01(long seed, long x, long z) {
        long h = seed * 0x9E3779B97F4A7C15L + x * 0xC2B2AE3D27D4EB4FL + z * 0x165667B19E3779F9L;
        // splitmix64 finaliser: every input bit reaches every output bit.
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= h >>> 31;
        // The top 53 bits fill a double's mantissa, so the result never reaches 1.
        return (h >>> 11) * 0x1.0p-53;
    }

    /** Smooth 2-D value noise, one lattice cell per unit, in [-1, 1]. */
    public static double value(long seed, double x, double z) {
        long x0 = (long) Math.floor(x), z0 = (long) Math.floor(z);
        double fx = x - x0, fz = z - z0;
        double sx = fx * fx * (3 - 2 * fx), sz = fz * fz * (3 - 2 * fz);
        double a = hash01(seed, x0, z0), b = hash01(seed, x0 + 1, z0);
        double c = hash01(seed, x0, z0 + 1), d = hash01(seed, x0 + 1, z0 + 1);
        double top = a + (b - a) * sx, bottom = c + (d - c) * sx;
        return (top + (bottom - top) * sz) * 2 - 1;
    }

    /** Four octaves of {@link #value}; the weights are normalised, so the sum stays in [-1, 1]. */
    public static double fbm(long seed, double x, double z) {
        double sum = 0, amp = 1, norm = 0, freq = 1;
        for (int o = 0; o < 4; o++) {
            sum += value(seed + o * 1013L, x * freq, z * freq) * amp;
            norm += amp;
            amp *= 0.5;
            freq *= 2.03;
        }
        return sum / norm;
    }
}
