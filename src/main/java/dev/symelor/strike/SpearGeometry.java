package dev.symelor.strike;

/** Shape arithmetic for the Longinus spear. */
public final class SpearGeometry {
    public static final float BLADES = 0.26f;
    public static final float VEE = 0.30f;
    public static final float KNOT = 0.34f;
    /** Blocks per model unit. */
    public static final float BLOCK_FRACTION = 0.5f;

    private SpearGeometry() {
    }

    /** Length in model units of the span between bottom and top. */
    public static int totalLength(int bottom, int top) {
        // Two model units per block, e.g. bottom 10 and top 30 give 40.
        return Math.round((top - bottom) / BLOCK_FRACTION);
    }

    /** Width scale for a strike radius, kept between 3.5 and 9. */
    public static float scale(int radius) {
        // Radius 49 or less gives 3.5. Radius 126 or more gives 9.
        return Math.clamp(radius / 14.0f, 3.5f, 9.0f);
    }

    /** Gap between parts for the scale above. */
    public static float gap(float sc) {
        return sc * 3.0f;
    }

    /** Shaft radius at position a along the spear: constant up to {@link #KNOT},
     *  then tapering linearly toward the tip. */
    public static float shaftRadius(float sc, float a) {
        float u = Math.clamp((a - KNOT) / (1 - KNOT), 0.0f, 1.0f);
        // Gives 1.05 * sc up to KNOT and 0.10 * sc at the tip (a = 1).
        return sc * (0.95f * (1 - u) + 0.10f);
    }

    /** Angle of strand k at height y; strands are half a turn apart and twist with height. */
    public static double strandAngle(int y, int k) {
        // Twists 0.25 radians per block, a full turn about every 25 blocks.
        return y * 0.25 + k * Math.PI;
    }
}
