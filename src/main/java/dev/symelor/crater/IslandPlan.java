package dev.symelor.crater;

import dev.symelor.weapon.WeaponType;

/** Layout math for the island effect: a grid of crater cells with per-cell hashed motion parameters. */
public final class IslandPlan {

    /** Cells per side of the island grid. */
    public static final int GRID = 8;
    public static final int LAYERS = 3;
    public static final int SETTLE_TICKS = 120;

    private IslandPlan() {}

    /** Whether the weapon's island cells float. */
    public static boolean floats(WeaponType w) {
        return w == WeaponType.TESSERACT_RIFT;
    }

    /** Whether the weapon lifts island cells. */
    public static boolean lifts(WeaponType w) {
        return w == WeaponType.TESSERACT_RIFT || w == WeaponType.SINGULARITY || w == WeaponType.GALACTIC_JET;
    }

    public static int stride(int radius) {
        // At least 1; for radius 50, ceil(50 / 24) = 3.
        return Math.max(1, (int) Math.ceil(radius / 24.0));
    }

    public static float cellSize(int radius) {
        // GRID cells span the full diameter, so radius 40 gives cells 10 blocks wide.
        return 2 * radius / (float) GRID;
    }

    // --- the cell table (stateless hashes — same for the same seed and cell) ---

    public record Cell(float delay, float height, boolean flipAroundX, float spinDir, float axisX, float axisZ) {}

    /** Grid cell parameters: delay (0..50 ticks), height (0.5..1.3 radii), flip around X,
     * spin direction and spin axis. */
    public static Cell cell(long strikeSeed, int gx, int gz, int radius) {
        // Each parameter hashes with its own seed offset, so delay, height, flip and axis vary
        // independently per cell.
        double h1 = Noise.hash01(strikeSeed, gx, gz);
        double h2 = Noise.hash01(strikeSeed + 1, gx, gz);
        double h3 = Noise.hash01(strikeSeed + 2, gx, gz);
        double h4 = Noise.hash01(strikeSeed + 3, gx, gz);
        double a = h4 * Math.PI * 2;
        return new Cell(
                (float) (h1 * 50),
                radius * (0.5f + (float) h2 * 0.8f),
                h3 < 0.5, // ~half flipped
                h3 < 0.25 || h3 > 0.75 ? 1f : -1f, // ~half spin each way
                (float) Math.cos(a), (float) Math.sin(a));
    }

    /** Final lift fraction for the weapon (0 = none). */
    public static float finalLift(WeaponType w) {
        return switch (w) {
            case TESSERACT_RIFT, QUASAR_CANNON -> 1f;
            case HELIOS_LANCE -> 0.6f;
            case ANTIMATTER_BLOOM -> 0.35f;
            default -> 0f;
        };
    }

    /** Whether the weapon's cells end flipped. */
    public static boolean finalFlip(WeaponType w) {
        return w == WeaponType.TESSERACT_RIFT;
    }
}
