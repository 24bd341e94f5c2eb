package dev.symelor.crater;

import dev.symelor.weapon.WeaponType;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Deterministic density function for one crater footprint around an impact center.
 *
 * <p>All angular variation is "random harmonic series" based; fissures are random-walk polylines
 * rasterized into a coarse segment grid so per-column sampling stays O(1) amortized.
 */
public final class CraterShape {

    /** {@link Column#craterFloor} sentinel: this column is not inside any bowl. */
    public static final int NONE = Integer.MIN_VALUE;

    private static final double RIM_WIDTH = 0.35; // rim occupies normalized [1, 1+RIM_WIDTH]
    private static final int GRID = 32;           // fissure segment-grid cell size

    public final int centerX;
    public final int centerY;
    public final int centerZ;
    public final int radius;
    public final int depth;
    public final WeaponType weapon;

    private final WeaponType.CraterStyle style;
    private final long seed;
    private final double[] harmonicAmp;
    private final double[] harmonicPhase;
    private final double metricRotCos;
    private final double metricRotSin;
    private final double ridgeFreq;
    private final double ridgePhase;
    private final List<Segment> segments = new ArrayList<>();
    private final Long2ObjectOpenHashMap<List<Segment>> segmentGrid = new Long2ObjectOpenHashMap<>();
    private final List<Cavity> cavities = new ArrayList<>();
    private final int extent;

    // Multi-strike layout: non-center bowls (see CraterLayout). Arrays of satellite bowl data.
    public final CraterLayout layout;
    private final double[] satX, satZ, satR, satD;

    public CraterShape(WeaponType weapon, int cx, int cy, int cz, int radius, int depth, long seed,
                       boolean fissures, boolean cavities) {
        this(weapon, cx, cy, cz, radius, depth, seed, fissures, cavities, CraterLayout.SINGLE);
    }

    public CraterShape(WeaponType weapon, int cx, int cy, int cz, int radius, int depth, long seed,
                       boolean fissures, boolean cavities, CraterLayout layout) {
        this.layout = layout;
        this.weapon = weapon;
        this.style = weapon.style;
        this.centerX = cx;
        this.centerY = cy;
        this.centerZ = cz;
        this.radius = radius;
        this.depth = depth;
        this.seed = seed;

        // All randomness comes from this one generator in a fixed draw order: harmonics, rotation,
        // ridges, fissures, then cavities. Reordering any draw changes every crater for the same
        // seed.
        Random rng = new Random(seed);
        this.harmonicAmp = new double[8];
        this.harmonicPhase = new double[8];
        for (int k = 0; k < 8; k++) {
            // Amplitude ceilings fall with order: 1/1.5 ≈ 0.67 for k=0 down to 1/8.5 ≈ 0.12 for
            // k=7. High harmonics therefore add only small ripples.
            this.harmonicAmp[k] = rng.nextDouble() / (k + 1.5);
            this.harmonicPhase[k] = rng.nextDouble() * Math.PI * 2.0;
        }
        // A quarter turn is enough because the Chebyshev square looks the same after every 90°
        // rotation.
        double rot = rng.nextDouble() * Math.PI / 2.0;
        this.metricRotCos = Math.cos(rot);
        this.metricRotSin = Math.sin(rot);
        // An integer frequency from 5 to 10 keeps the ridge pattern continuous across the ±π seam
        // of atan2.
        this.ridgeFreq = 5 + rng.nextInt(6);
        this.ridgePhase = rng.nextDouble() * Math.PI * 2.0;

        // Fissures draw from rng before cavities do, so toggling fissures moves the cavities of
        // the same seed.
        if (fissures) buildFissures(rng);
        if (cavities) buildCavities(rng);

        // Bounding half-width of the sampled area, covering rim wobble, angular stretch and fissure reach.
        double maxM = 1.0 / (1.0 - style.angularMetric() + style.angularMetric() / Math.sqrt(2.0));
        // The 0.35 floor also covers the rim band, which ends at 1 + RIM_WIDTH.
        double fissureReach = 1.0 + Math.max(0.35, style.fissureReach());
        // For radius 40, irregularity 0.2, no angular metric and reach 0.35: ceil(40 × 1.25 × 1 ×
        // 1.35) + 4 = 72.
        int ext = (int) Math.ceil(radius * (1.0 + style.irregularity() + 0.05) * maxM * fissureReach) + 4;

        // Satellite bowls of the multi-strike layout + grown bounding radius to cover them.
        List<CraterLayout.Satellite> sats = layout.satellites(seed);
        satX = new double[sats.size()];
        satZ = new double[sats.size()];
        satR = new double[sats.size()];
        satD = new double[sats.size()];
        for (int i = 0; i < sats.size(); i++) {
            CraterLayout.Satellite st = sats.get(i);
            // The +0.5 puts satellite centers in the same block-center frame that sample uses.
            satX[i] = cx + 0.5 + st.ox() * radius;
            satZ[i] = cz + 0.5 + st.oz() * radius;
            satR[i] = Math.max(4.0, st.r() * radius);
            // A satellite is never deeper than the main bowl.
            satD[i] = Math.min(depth, satR[i] * Math.max(0.5, weapon.defaultDepthRatio) * 1.1 + 4.0);
            // The 1.35 factor covers the satellite rim band (1.3) plus its outline wobble.
            ext = Math.max(ext, (int) Math.ceil(Math.max(Math.abs(st.ox()), Math.abs(st.oz())) * radius + satR[i] * 1.35) + 4);
        }
        this.extent = ext;
    }

    public int extent() {
        return extent;
    }

    /** Satellite bowl circles for the diorama: {x, z, radius}. */
    public List<double[]> satelliteCircles() {
        List<double[]> out = new ArrayList<>(satX.length);
        for (int i = 0; i < satX.length; i++) out.add(new double[] {satX[i], satZ[i], satR[i]});
        return out;
    }

    /** Overhang cavities for the cross-section diorama. */
    public List<Cavity> cavities() {
        return cavities;
    }

    /** Fissure segments for the diorama: {x0, z0, x1, z1, w0, w1}. */
    public List<double[]> fissureSegments() {
        List<double[]> out = new ArrayList<>(segments.size());
        for (Segment s : segments) out.add(new double[] {s.x0, s.z0, s.x1, s.z1, s.w0, s.w1});
        return out;
    }

    /** Outward metric distance of this crater's rim surface at angle {@code theta} from the center. */
    public double rimDistance(double theta) {
        double wobble = 0.0;
        for (int k = 0; k < harmonicAmp.length; k++) wobble += harmonicAmp[k] * Math.sin((k + 2) * theta + harmonicPhase[k]);
        double eff = radius * (1.0 + style.irregularity() * wobble);
        if (style.angularMetric() <= 0.0) return eff;
        double dx = Math.cos(theta), dz = Math.sin(theta);
        double u = dx * metricRotCos + dz * metricRotSin;
        double v = -dx * metricRotSin + dz * metricRotCos;
        double cheb = Math.max(Math.abs(u), Math.abs(v));
        // This divides by the same blend factor that sample multiplies distances by, for a unit
        // direction.
        return eff / (1.0 + (cheb - 1.0) * style.angularMetric());
    }

    /** Reused per-column result (mutable to avoid allocation in the hot loop). */
    public static final class Column {
        /** Bowl floor Y at this column; {@link CraterShape#NONE} outside all bowls. */
        public int craterFloor;
        /** Extra downward fissure depth at this column (0 outside fissures). */
        public int fissureDepth;
        /** Rim ridge height above ground level (0 outside the rim band). */
        public int rimHeight;
        /** Normalized bowl distance (min across regions); &lt; 1 means inside a bowl. */
        public double normalized;

        void reset() {
            craterFloor = NONE;
            fissureDepth = 0;
            rimHeight = 0;
            normalized = Double.MAX_VALUE;
        }
    }

    /**
     * Callers may pass the same Column every time; reset runs first, so no field leaks from the
     * previous column.
     */
    public void sample(int x, int z, Column out) {
        out.reset();
        double dx = x + 0.5 - centerX;
        double dz = z + 0.5 - centerZ;
        // Square early-out: a column beyond extent on either axis stays fully reset.
        if (Math.abs(dx) > extent || Math.abs(dz) > extent) return;

        double euclid = Math.sqrt(dx * dx + dz * dz);
        // Angular blend toward a Chebyshev metric in a rotated frame: polygonal outline + straight walls.
        double dist = euclid;
        if (style.angularMetric() > 0.0) {
            double u = dx * metricRotCos + dz * metricRotSin;
            double v = -dx * metricRotSin + dz * metricRotCos;
            double cheb = Math.max(Math.abs(u), Math.abs(v));
            // An angularMetric of 0 gives a circular outline and 1 gives a pure square in the
            // rotated frame.
            dist = euclid + (cheb - euclid) * style.angularMetric();
        }
        double theta = Math.atan2(dz, dx);
        double wobble = 0.0;
        // Orders start at 2 because a first-order term would mostly shift the outline off center
        // instead of deforming it.
        for (int k = 0; k < harmonicAmp.length; k++) {
            wobble += harmonicAmp[k] * Math.sin((k + 2) * theta + harmonicPhase[k]);
        }
        // The noise scale grows with radius, e.g. radius 50 gives 14 blocks per noise unit.
        double rough = Noise.fbm(seed, x / (radius / 5.0 + 4.0), z / (radius / 5.0 + 4.0));
        double effRadius = radius * (1.0 + style.irregularity() * wobble + 0.04 * rough);
        double rn = dist / effRadius;
        out.normalized = rn;

        if (rn < 1.0) {
            // p is 1 at the center and 0 at the bowl edge; bowlExponent sets how flat the floor
            // is.
            double p = 1.0 - Math.pow(rn, style.bowlExponent());
            // Stepped terraces.
            if (style.terraces() > 0) {
                // Example with 4 terraces and p = 0.6: q = 2.4, step 2, frac 0.4, no riser, so p
                // becomes 0.5.
                double q = p * style.terraces();
                double step = Math.floor(q);
                double frac = q - step;
                // Angular styles get a hard riser in the top 15% of each step; the others get a
                // smooth one over 0.7–1.0.
                double riser = style.angularFissures() ? (frac > 0.85 ? 1 : 0) : smoothstep(0.7, 1.0, frac);
                p = (step + riser) / style.terraces();
            }
            // Deeper central pit inside 0.3 of the radius.
            if (style.centralPit() > 0.0 && rn < 0.3) {
                // t is 1 at the center and falls to 0 at rn = 0.3, so the pit merges into the
                // floor without a step.
                double t = 1.0 - rn / 0.3 * (rn / 0.3);
                p += style.centralPit() * Math.pow(t, 1.5);
            }
            // Radial ridges carved into the flank.
            double ridge = Math.pow(Math.abs(Math.sin(theta * ridgeFreq + ridgePhase)), 6.0);
            // The ridge cut scales with rn, so ridges vanish at the center and cut up to 10% at
            // the edge.
            p *= (1.0 - 0.10 * ridge * rn) * (0.9 + 0.1 * rough + 0.08 * Noise.value(seed + 7L, x / 9.0, z / 9.0));
            // A bowl column is always at least 2 blocks deep. The central pit can push p above 1,
            // so the floor can sink below depth.
            out.craterFloor = centerY - (int) Math.round(Math.max(2.0, depth * p));
        } else if (rn < 1.0 + RIM_WIDTH && style.rimUplift() > 0.0) {
            // t falls from 1 at the bowl edge to 0 at the outer edge of the band.
            double t = 1.0 - (rn - 1.0) / RIM_WIDTH;
            // If rough lies in [-1, 1], the last factor varies the rim height between 55% and
            // 100%.
            double h = depth * style.rimUplift() * t * t * (0.55 + 0.45 * (rough * 0.5 + 0.5));
            out.rimHeight = (int) Math.round(h);
        }

        // Satellite bowls of the compound layout (plain round bowls).
        for (int i = 0; i < satX.length; i++) {
            double sx = x + 0.5 - satX[i];
            double sz = z + 0.5 - satZ[i];
            double sr = satR[i] * (1.0 + 0.06 * rough + 0.05 * Math.sin(Math.atan2(sz, sx) * 5.0 + i));
            double sn = Math.sqrt(sx * sx + sz * sz) / sr;
            if (sn < 1.0) {
                double p = (1.0 - sn * sn) * (0.9 + 0.1 * rough);
                int floor = centerY - (int) Math.round(Math.max(2.0, satD[i] * p));
                // Where bowls overlap, the deepest floor wins.
                if (out.craterFloor == NONE || floor < out.craterFloor) out.craterFloor = floor;
                out.rimHeight = 0; // inner rim is buried by the overlap
                out.normalized = Math.min(out.normalized, sn);
            } else if (sn < 1.3 && out.craterFloor == NONE) {
                double t = 1.0 - (sn - 1.0) / 0.3;
                out.rimHeight = Math.max(out.rimHeight, (int) Math.round(satD[i] * 0.12 * t * t));
            }
        }

        // Deepest fissure among the segments registered in this column's grid cell.
        if (!segments.isEmpty()) {
            int gx = Math.floorDiv(x, GRID);
            int gz = Math.floorDiv(z, GRID);
            List<Segment> bucket = segmentGrid.get(gridKey(gx, gz));
            if (bucket != null) {
                double best = 0.0;
                for (Segment s : bucket) {
                    double d = s.fissureDepthAt(x + 0.5, z + 0.5);
                    if (d > best) best = d;
                }
                // The deepest segment wins; overlapping fissures do not add up.
                out.fissureDepth = (int) Math.round(best);
            }
        }
    }

    // Fissures: random-walk polylines radiating from the center, widening and deepening toward it.

    private void buildFissures(Random rng) {
        int count = style.fissures();
        double maxR = radius * (1.0 + style.fissureReach());
        double stepLen = Math.max(4.0, radius * 0.07);
        for (int i = 0; i < count; i++) {
            // Angles are evenly spaced, each jittered by up to 0.7 of its slot. With 6 fissures,
            // that is up to 42° within a 60° slot.
            double angle = (i + rng.nextDouble() * 0.7) / count * Math.PI * 2.0;
            double startR = radius * (0.35 + rng.nextDouble() * 0.45);
            double width = Math.max(1.5, radius * (0.02 + rng.nextDouble() * 0.025));
            double fDepth = Math.max(4.0, depth * (0.25 + rng.nextDouble() * 0.25));
            walk(rng, centerX + Math.cos(angle) * startR, centerZ + Math.sin(angle) * startR,
                    angle, maxR, stepLen, width, fDepth, 2);
        }
    }

    private void walk(Random rng, double x, double z, double heading, double maxR,
                      double stepLen, double width, double fDepth, int branchBudget) {
        int steps = 0;
        // Width shrinks by 0.93 per step. A fissure starting 1.5 wide ends after about 11 steps.
        while (steps++ < 64 && width > 0.7) {
            if (style.angularFissures()) {
                if (rng.nextDouble() < 0.35) heading += (rng.nextBoolean() ? 1 : -1) * Math.PI / 4.0;
                // Angular fissures always run along multiples of 45°.
                heading = Math.round(heading / (Math.PI / 4.0)) * (Math.PI / 4.0);
            } else {
                heading += (rng.nextDouble() - 0.5) * 0.6;
            }
            // Steer back outward when the heading turns too far from the radial direction.
            double outward = Math.atan2(z - centerZ, x - centerX);
            // atan2 of sin and cos wraps the difference into (-π, π].
            double diff = Math.atan2(Math.sin(outward - heading), Math.cos(outward - heading));
            // Past about 81° off radial, half of the deviation is removed, so walks drift outward
            // instead of circling.
            if (Math.abs(diff) > Math.PI * 0.45) heading += diff * 0.5;

            double nx = x + Math.cos(heading) * stepLen;
            double nz = z + Math.sin(heading) * stepLen;
            double nextWidth = width * 0.93;
            double nextDepth = fDepth * 0.92;
            addSegment(new Segment(x, z, nx, nz, width, nextWidth, fDepth, nextDepth));
            x = nx;
            z = nz;
            width = nextWidth;
            fDepth = nextDepth;
            // The check comes after the segment is added, so the last segment may extend past
            // maxR.
            if (Math.hypot(x - centerX, z - centerZ) > maxR) break;

            // The budget limits branching to two nested levels. Each branch gets 60% of the width
            // and depth, 80% of the step and 95% of the reach.
            if (branchBudget > 0 && rng.nextDouble() < 0.18) {
                double branchHeading = heading + (rng.nextBoolean() ? 1 : -1)
                        * (style.angularFissures() ? Math.PI / 4.0 : 0.5 + rng.nextDouble() * 0.5);
                walk(rng, x, z, branchHeading, maxR * 0.95, stepLen * 0.8,
                        width * 0.6, fDepth * 0.6, branchBudget - 1);
            }
        }
    }

    private void addSegment(Segment s) {
        segments.add(s);
        // The padding covers the widest end plus one block, so every point a segment can deepen
        // falls in a registered cell.
        double pad = Math.max(s.w0, s.w1) + 1.0;
        int gx0 = Math.floorDiv((int) Math.floor(Math.min(s.x0, s.x1) - pad), GRID);
        int gx1 = Math.floorDiv((int) Math.ceil(Math.max(s.x0, s.x1) + pad), GRID);
        int gz0 = Math.floorDiv((int) Math.floor(Math.min(s.z0, s.z1) - pad), GRID);
        int gz1 = Math.floorDiv((int) Math.ceil(Math.max(s.z0, s.z1) + pad), GRID);
        for (int gx = gx0; gx <= gx1; gx++) {
            for (int gz = gz0; gz <= gz1; gz++) {
                segmentGrid.computeIfAbsent(gridKey(gx, gz), k -> new ArrayList<>()).add(s);
            }
        }
    }

    // Overhang cavities: subsurface ellipsoid clearings below the surface.

    /**
     * A subsurface ellipsoid clearing used for the overhang/undercut effect.
     *
     * @param x center X
     * @param y center Y
     * @param z center Z
     * @param r horizontal radius
     * @param squash vertical squash factor
     */
    public record Cavity(double x, double y, double z, double r, double squash) {
        /** Writes the cavity's inclusive Y range at column (cx, cz) into {@code out}; false if it misses the column. */
        public boolean range(int cx, int cz, int[] out) {
            double dx = cx + 0.5 - x;
            double dz = cz + 0.5 - z;
            double h2 = r * r - dx * dx - dz * dz;
            // A non-positive h2 means the column lies outside the cavity's horizontal circle.
            if (h2 <= 0.0) return false;
            double h = Math.sqrt(h2) * squash;
            out[0] = (int) Math.floor(y - h);
            out[1] = (int) Math.ceil(y + h);
            return out[1] >= out[0];
        }
    }

    private void buildCavities(Random rng) {
        for (int i = 0; i < style.cavities(); i++) {
            double angle = rng.nextDouble() * Math.PI * 2.0;
            // The distance from center ranges from 0.3 to 1.15 radii.
            double r = radius * (0.3 + rng.nextDouble() * 0.85); // mid-wall to just past the rim
            double cr = Math.max(4.0, radius * (0.06 + rng.nextDouble() * 0.10));
            // The cavity center sits 25% to 85% of depth below centerY; the cast truncates toward
            // zero.
            int y = centerY - (int) (depth * (0.25 + rng.nextDouble() * 0.60));
            cavities.add(new Cavity(centerX + Math.cos(angle) * r, y, centerZ + Math.sin(angle) * r,
                    cr, 0.55 + rng.nextDouble() * 0.40));
        }
    }

    // Packs two grid coordinates into one map key.
    private static long gridKey(int gx, int gz) {
        // Shifts bind tighter than &, and & tighter than ^. gz is masked so a negative value
        // cannot sign-extend over gx, e.g. gx=1, gz=-1 gives 0x00000001FFFFFFFF.
        return (long) gx << 32 ^ gz & 0xffffffffL;
    }

    private static double smoothstep(double a, double b, double x) {
        // Requires a < b; equal bounds would divide by zero.
        double t = Math.clamp((x - a) / (b - a), 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    // One tapered fissure segment; width and depth interpolate linearly along it.
    private record Segment(double x0, double z0, double x1, double z1,
                           double w0, double w1, double d0, double d1) {

        /** Fissure depth at the point (px, pz); 0 outside the fissure. */
        double fissureDepthAt(double px, double pz) {
            double vx = x1 - x0;
            double vz = z1 - z0;
            double len2 = vx * vx + vz * vz;
            // A zero-length segment is treated as a single point at its start.
            double t = len2 == 0.0 ? 0.0 : Math.clamp(((px - x0) * vx + (pz - z0) * vz) / len2, 0.0, 1.0);
            double qx = x0 + vx * t - px;
            double qz = z0 + vz * t - pz;
            double dist = Math.sqrt(qx * qx + qz * qz);
            double w = w0 + (w1 - w0) * t;
            if (dist >= w) return 0.0;
            // Depth falls off quadratically: full depth on the axis, zero at the width edge.
            return (d0 + (d1 - d0) * t) * (1.0 - (dist / w) * (dist / w));
        }
    }

}
