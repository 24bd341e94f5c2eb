package dev.symelor.strike;

import dev.symelor.SymeLor;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3218;

/**
 * The spear, placed once at landing: a column rising from just below the ground under the
 * target up to the build limit, with twin ribbon-blades at the base, a hilt, a knot of
 * strands and a twisted two-strand shaft above.
 *
 * <p>Construction is analytic and deterministic: a fixed shape sampled along the length
 * and scaled to the strike radius. Each part is built in its own band of the spear's
 * normalised length.
 */
final class SpearMonument {
  private static final class_2680 RED = class_2246.field_10058.method_9564();
  private static final class_2680 DARK = class_2246.field_9986.method_9564();
  private static final class_2680 LIGHT = class_2246.field_10328.method_9564();
  private static final int FLAGS = 2 | 16; // send to clients, skip neighbour shape updates

  /** Fraction of the length where the blade ends and the hilt begins. */
  private static final float BLADES = 0.26f;
  /** Fraction where the hilt ends and the strand knot begins. */
  private static final float VEE = 0.30f;
  /** Fraction where the strands' knot ends and the shaft begins. */
  private static final float KNOT = 0.34f;

  private SpearMonument() {}

  /**
   * Builds the whole column in one call. When there is too little room it returns before
   * SpearRegistry.add, so a skipped spear leaves no saved record and no broadcast.
   */
  static void place(final Strike s) {
    final class_3218 w = s.world;
    final int cx = s.target.method_10263(), cz = s.target.method_10260();

    // Ground level: the first solid block under the target; the spear's base is sunk 12 blocks below it.
    int y = Math.min(s.target.method_10264(), w.method_31600() - 1);
    while (y > w.method_31607() + 1 && w.method_8320(new class_2338(cx, y, cz)).method_26215()) y--;
    // Clamped so the 12-block sink never goes below one above method_31607. A short drop can leave
    // the base less than 12 under ground.
    final int bottom = Math.max(w.method_31607() + 1, y - 12);
    final int top = w.method_31600() - 2; // the tip just shy of the build limit
    final int height = top - bottom;

    // Below 60 blocks the bands would be only a few layers thick.
    if (height < 60) return; // too little room for the spear

    final float sc = SpearGeometry.scale(s.radius);
    final float gap = SpearGeometry.gap(sc);
    final int length = SpearGeometry.totalLength(bottom, top);
    // One mutable position is shared by every slab and disc call, and each call overwrites it.
    final class_2338.class_2339 p = new class_2338.class_2339();
    int placed = 0;

    for (int yy = bottom; yy <= top; yy++) {
      // The bands rely on BLADES < VEE < KNOT. For example, with bottom 40 and length 200, yy 92
      // gives a = 0.26, the first hilt layer.
      final float a = (float) (yy - bottom) / length; // fraction along the spear

      if (a < BLADES) { // ── the ribbon-blades: long flex tapering to thin points
        // Tip ramps over the first 7% of the length and then holds at 1. With sc 4, half grows
        // from 0.41 to 3.4.
        final float tip = Math.min(1f, a / 0.07f);
        final float half = sc * 0.85f * (0.12f + 0.88f * (float) Math.sqrt(tip));
        for (int k = -1; k <= 1; k += 2) {
          placed += slab(w, p, cx + k * gap, yy, cz, half, half * 0.4f);
        }
      } else if (a < VEE) { // ── the short hilt spar, tapering out to nubs
        final float u = (a - BLADES) / (VEE - BLADES);
        // Smoothstep slides both hilt discs from ±gap to the axis by the band's end.
        final float x = gap * (1f - Fx.smooth(u));
        for (int k = -1; k <= 1; k += 2) {
          placed += disc(w, p, cx + k * x, yy, cz, sc * 0.75f, RED);
          // Nubs exist only while u < 0.3. The +0.6 keeps them at least a block wide as the first
          // term shrinks to a quarter.
          if (u < 0.3f) placed += disc(w, p, cx + k * (gap + sc * (1.6f - u * 4f)), yy, cz, sc * 0.45f * (1f - u * 2.5f) + 0.6f, DARK);
        }
      } else if (a < KNOT) { // ── the strand knot
        final float u = (a - VEE) / (KNOT - VEE);
        final float r = sc * (1f + 1.0f * (float) Math.sin(u * Math.PI));
        for (int k = 0; k < 2; k++) {
          // u·4π gives two full turns across the knot. The strands stay half a turn apart, and z
          // is squashed to 0.7.
          final double ang = u * Math.PI * 4 + k * Math.PI;
          placed += disc(w, p, cx + Math.cos(ang) * r, yy, cz + Math.sin(ang) * r * 0.7, sc * 0.6f, k == 0 ? RED : LIGHT);
        }
      } else { // ── THE SHAFT: the samples ARE the taper; two helically twisted strands
        final float r = SpearGeometry.shaftRadius(sc, a);
        for (int k = 0; k < 2; k++) {
          // The twist follows the absolute yy, so it stays continuous with the knot only as far as
          // strandAngle makes it.
          final double ang = SpearGeometry.strandAngle(yy, k);
          // A radius of 0.6 yields a single block, since 1 > 0.36 + 0.3.
          placed += disc(w, p, cx + Math.cos(ang) * r * 0.45, yy, cz + Math.sin(ang) * r * 0.45, Math.max(0.6, r * 0.6), k == 0 ? RED : DARK);
        }
      }
    }

    SymeLor.LOGGER.info("Spear of Longinus impaled at {} {} {}: {} blocks of a {}-block spear, {} blocks",
        cx, bottom, cz, height, length, placed);
    // Recorded so clients can rebuild the spear after reconnecting.
    SpearRegistry.add(w, cx, bottom, cz, s.radius);
  }

  /** A thin rectangular slab through the plane y: half-widths half and thick, edges dark. */
  private static int slab(final class_3218 w, final class_2338.class_2339 p, final double x, final int y, final double z,
      final float half, final float thick) {
    int n = 0;
    for (int dx = (int) Math.floor(-half); dx <= Math.ceil(half); dx++) {
      for (int dz = (int) Math.floor(-thick); dz <= Math.ceil(thick); dz++) {
        p.method_10103((int) Math.round(x) + dx, y, (int) Math.round(z) + dz);
        // Cells within 0.6 of the half-width or 0.4 of the thickness turn DARK. With half 3.4, dx
        // of ±3 and ±4 are edge.
        final boolean edge = Math.abs(dx) >= half - 0.6f || Math.abs(dz) >= thick - 0.4f;
        n += set(w, p, edge ? DARK : RED);
      }
    }
    return n;
  }

  /** A horizontal filled disc at the plane y, centred (x, z). */
  private static int disc(final class_3218 w, final class_2338.class_2339 p, final double x, final int y, final double z,
      final double r, final class_2680 st) {
    int n = 0;
    final int ir = (int) Math.ceil(r);
    for (int dx = -ir; dx <= ir; dx++) {
      for (int dz = -ir; dz <= ir; dz++) {
        // The 0.3 slack lets a little more of the rim into each disc.
        if (dx * dx + dz * dz > r * r + 0.3) continue;
        p.method_10103((int) Math.round(x) + dx, y, (int) Math.round(z) + dz);
        n += set(w, p, st);
      }
    }
    return n;
  }

  private static int set(final class_3218 w, final class_2338.class_2339 p, final class_2680 st) {
    // Counts writes issued inside the height range, not blocks that changed.
    if (p.method_10264() <= w.method_31607() || p.method_10264() >= w.method_31600()) return 0;
    w.method_8652(p, st, FLAGS);
    return 1;
  }

  private static final class Fx {
    static float smooth(final float t) {
      final float u = Math.clamp(t, 0f, 1f);
      // Smoothstep: 0→0, 0.5→0.5, 1→1, clamped outside.
      return u * u * (3f - 2f * u);
    }
  }
}
