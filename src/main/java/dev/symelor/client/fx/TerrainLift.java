package dev.symelor.client.fx;

import dev.symelor.client.ClientStrike;
import dev.symelor.crater.CraterShape;
import dev.symelor.crater.IslandPlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_638;

/**
 * Lifts real blocks out of the impact footprint. The footprint is split into an 8×8 grid;
 * the top few blocks of each crater column in a cell are captured into a fragment, which
 * then moves as one body according to the weapon.
 */
@Environment(EnvType.CLIENT)
public final class TerrainLift {

    /** The footprint is this many times this many fragments. */
    public static final int GRID = 8;
    /** How many blocks down each column is captured. */
    private static final int LAYERS = 3;

    /**
     * One captured piece of terrain. Every block in a fragment moves as one body; each block
     * is stored by its {@link #offsets offset} from the fragment's pivot.
     */
    @Environment(EnvType.CLIENT)
    public static final class Fragment {
        /** The fragment's pivot before it moved. */
        public final double px, py, pz;
        /** Size each block is drawn at (the sampling stride). */
        public final float scale;
        /** Each block's centre offset from the pivot. */
        public final List<float[]> offsets = new ArrayList<>();
        /** Matching block states. */
        public final List<class_2680> states = new ArrayList<>();
        /** Half-extents of its glowing outline, in world units. */
        public float halfX, halfY, halfZ;

        /** Its motion plan — see {@link IslandPlan}. */
        public final float delay, height, axisX, axisZ, spinDir;

        Fragment(double px, double py, double pz, float scale, IslandPlan.Cell c,
                 boolean gridFlip) {
            this.px = px; this.py = py; this.pz = pz; this.scale = scale;
            this.delay = c.delay(); this.height = c.height();
            // With gridFlip the cell's own axis is ignored, and the spin axis becomes unit X or
            // unit Z depending on flipAroundX.
            this.axisX = gridFlip ? (c.flipAroundX() ? 1 : 0) : c.axisX();
            this.axisZ = gridFlip ? (c.flipAroundX() ? 0 : 1) : c.axisZ();
            this.spinDir = c.spinDir();
        }
    }

    /**
     * Keyed by strike id. A new capture for the same id replaces the old list.
     */
    private static final Map<UUID, List<Fragment>> LIFTS = new HashMap<>();

    /** The strike's fragments, or empty. */
    public static List<Fragment> get(ClientStrike s) {
        return LIFTS.getOrDefault(s.id, List.of());
    }

    /** Free a finished strike's fragments. */
    public static void remove(UUID id) { LIFTS.remove(id); }

    /** Drop everything. */
    public static void clear() { LIFTS.clear(); }

    /** Total fragments for this strike. */
    public static int total(ClientStrike s) { return get(s).size(); }

    /** How many fragments are more than 60 ticks past their start delay. */
    public static int raised(ClientStrike s) {
        // Before impact no fragment counts as raised.
        if (s.impactAge < 0f) return 0;
        var fs = get(s);
        int raised = 0;
        for (Fragment f : fs) {
            // Strictly past delay + 60. A fragment with delay 10 counts from impactAge 70.01.
            if (s.impactAge > f.delay + 60f) raised++;
        }
        return raised;
    }

    /**
     * Read the impact footprint into an {@link #GRID}² array of fragments. A no-op for
     * non-lifting weapons; unloaded chunks and cells with nothing to lift are skipped.
     */
    public static void capture(class_638 w, ClientStrike s) {
        // When this returns early no entry is stored, so get() yields an empty list for this
        // strike.
        if (w == null    || !IslandPlan.lifts(s.weapon)) return;
        CraterShape shape = s.shape();
        int R = s.radius;
        int stride = IslandPlan.stride(R);
        float cell = IslandPlan.cellSize(R);
        CraterShape.Column col = new CraterShape.Column();
        List<Fragment> frags = new ArrayList<>();
        // The seed comes from the strike id, so each cell gets the same plan for a given strike.
        long seed = s.id.getMostSignificantBits();
        for (int gx = 0; gx < GRID; gx++) for (int gz = 0; gz < GRID; gz++) {
            // Cell origins start at target − R and step by cell along each axis.
            double cx0 = s.target.method_10263() - R + gx * cell;
            double cz0 = s.target.method_10260() - R + gz * cell;
            double sumY = 0; int n = 0;
            Fragment f = null;
            // First pass: find the surface height, which is also where everything pivots.
            var cols = new java.util.ArrayList<int[]>();
            // Columns are sampled every stride blocks, so larger strides capture fewer,
            // larger-drawn blocks.
            for (double x = cx0; x < cx0 + cell; x += stride) for (double z = cz0; z < cz0 + cell; z += stride) {
                int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
                shape.sample(ix, iz, col);
                // Columns outside the crater (MIN_VALUE floor) or in unloaded chunks are skipped.
                // ix >> 4 floors correctly for negative coordinates.
                if (col.craterFloor == Integer.MIN_VALUE  || !w.method_2935().method_12123(ix >> 4, iz >> 4)) continue;
                int top = w.method_8624(class_2902.class_2903.field_13202, ix, iz) - 1;
                cols.add(new int[]{ix, top, iz});
                sumY += top; n++;
            }
            // A cell with no usable column gets no fragment.
            if (n == 0) continue;
            // The pivot sits at the mean surface height. For example, tops at 64 and 66 give a
            // pivot of 65.
            double pivotY = sumY / n;
            f = new Fragment(cx0 + cell / 2f, pivotY, cz0 + cell / 2f, stride, IslandPlan.cell(seed, gx, gz, R),
                IslandPlan.finalFlip(s.weapon));
            // Second pass: gather the actual blocks, layer by layer down from the surface.
            float maxDy = 0;
            for (int[] c : cols) {
                for (int l = 0; l < LAYERS; l++) {
                    // Layers step down by stride, not by one. With stride 2 they sit at top, top−2
                    // and top−4.
                    class_2338 pos = new class_2338(c[0], c[1] - l * stride, c[2]);
                    class_2680 st = w.method_8320(pos);
                    // A rejected state only leaves a gap; the rest of the column is still
                    // captured.
                    if (st.method_26215() || !st.method_26227().method_15769() || st.method_31709()) continue;
                    // Offsets run from block centres (+0.5) to the pivot. The pivot is the cell
                    // centre, not a block corner.
                    float ox = (float) (c[0] + 0.5 - f.px), oy = (float) (pos.method_10264() + 0.5 - pivotY), oz = (float) (c[2] + 0.5 - f.pz);
                    f.offsets.add(new float[]{ox, oy, oz});
                    f.states.add(st);
                    maxDy = Math.max(maxDy, Math.abs(oy));
                }
            }
            // Cells where every block was rejected are dropped.
            if (!f.states.isEmpty()) {
                f.halfX = cell / 2f; f.halfZ = cell / 2f;
                // The outline pads the tallest offset by one stride so the drawn block sizes fit
                // inside.
                f.halfY = maxDy + stride;
                frags.add(f);
            }
        }
        // Stored even when empty, which marks the strike as captured with nothing to lift.
        LIFTS.put(s.id, frags);
    }

    private TerrainLift() {}
}
