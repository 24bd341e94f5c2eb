/*
 * Captures the blocks under a strike's crater footprint and replays them, raised and possibly
 * turned over, as floating islands. capture walks an 8x8 grid of cells around the target and
 * samples columns every stride blocks, keeping those the crater shape reports inside. It lifts
 * each cell by a seeded height and copies the sampled blocks as stride-sized cubes into a Job's
 * parallel lists. schedule adds a non-empty job to a shared static list with a start tick, and
 * tick then places a bounded slice of each started job per call until it is used up.
 */
package dev.symelor.strike;

import dev.symelor.SymeLor;
import dev.symelor.crater.CraterShape;
import dev.symelor.crater.IslandPlan;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2346;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2902;
import net.minecraft.class_3218;

/**
 * Floating islands left by a strike: the blocks inside the crater footprint are
 * captured in an 8x8 grid of cells, each cell lifted (and optionally flipped)
 * and its blocks queued, then placed into air a slice per tick some time after
 * impact.
 */
public final class FloatingIslands {
    private FloatingIslands() {
    }

    /** Blocks captured for one strike, placed a slice per tick. */
    public static final class Job {
        /**
         * positions and states are parallel lists: entry i of each is one block to place, and
         * cursor is the next entry tick will examine.
         */
        final Strike strike;
        final LongArrayList positions = new LongArrayList();
        final List<class_2680> states = new ArrayList<>();
        int cursor;
        /**
         * Counts only entries actually written, so it can end below positions.size() when targets
         * were occupied or unloaded.
         */
        int placed;
        /**
         * Stays at Long.MAX_VALUE until schedule sets a real start, so now < startTick holds for a
         * job that was never scheduled.
         */
        long startTick = Long.MAX_VALUE;

        Job(Strike strike) {
            this.strike = strike;
        }
    }

    /**
     * capture checks this only after each whole cube, so the final count can pass it by less than
     * one cube's worth of entries.
     */
    private static final int MAX_BLOCKS = 800_000;
    /**
     * Entries examined per job per call, placed or skipped; 800,000 entries therefore need at
     * least 20 calls.
     */
    private static final int PER_TICK = 40_000;
    private static final List<Job> JOBS = new ArrayList<>();

    /** Samples the footprint of the strike and builds the lifted island blocks. */
    public static Job capture(Strike s) {
        class_3218 w = s.world;
        CraterShape shape = s.shape;
        int R = s.radius;
        int stride = IslandPlan.stride(R);
        float cell = IslandPlan.cellSize(R);
        // The seed comes from the strike id, so the same strike always yields the same per-cell
        // heights and flip axes.
        long seed = s.id.getMostSignificantBits();
        float lift = IslandPlan.finalLift(s.weapon);
        boolean flip = IslandPlan.finalFlip(s.weapon);
        CraterShape.Column col = new CraterShape.Column();
        Job job = new Job(s);
        for (int gx = 0; gx < 8; gx++) {
            for (int gz = 0; gz < 8; gz++) {
                // Cells start R before the target and step by cell; with target x 100, R 40 and a
                // cell of 10, gx 3 starts at x 90.
                double cx0 = s.target.method_10263() - R + gx * cell;
                double cz0 = s.target.method_10260() - R + gz * cell;
                List<int[]> cols = new ArrayList<>();
                double sumY = 0;
                for (double x = cx0; x < cx0 + cell; x += stride)
                    for (double z = cz0; z < cz0 + cell; z += stride) {
                        int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
                        shape.sample(ix, iz, col);
                        if (col.craterFloor == Integer.MIN_VALUE) continue; // outside the crater
                        // The heightmap value is the first free y, so subtracting one gives the
                        // top block of the column.
                        int top = w.method_8624(class_2902.class_2903.field_13202, ix, iz) - 1;
                        cols.add(new int[]{ix, top, iz});
                        sumY += top;
                    }
                if (cols.isEmpty()) continue; // no crater columns in this cell
                IslandPlan.Cell c = IslandPlan.cell(seed, gx, gz, R);
                double px = cx0 + cell / 2, pz = cz0 + cell / 2;
                // The pivot sits at the cell's horizontal centre and at the mean top height of its
                // kept columns, and flipping mirrors offsets about it.
                double pivotY = sumY / cols.size();
                double dy = c.height() * lift;
                for (int[] column : cols)
                    for (int l = 0; l < 3; l++) {
                        class_2338 pos = new class_2338(column[0], column[1] - l * stride, column[2]);
                        class_2680 st = w.method_8320(pos);
                        // Air, blocks holding a fluid, and blocks with a block entity are not
                        // copied.
                        if (st.method_26215() || !st.method_26227().method_15769() || st.method_31709())
                            continue;
                        double ox = column[0] + 0.5 - px;
                        double oy = pos.method_10264() + 0.5 - pivotY;
                        double oz = column[2] + 0.5 - pz;
                        // optionally turn the island over around the cell's pivot
                        if (flip) {
                            // Negating two offsets is a half turn, about the X axis (y and z) or
                            // the Z axis (x and y), so either choice leaves the cell upside down.
                            if (c.flipAroundX()) {
                                oy = -oy;
                                oz = -oz;
                            } else {
                                ox = -ox;
                                oy = -oy;
                            }
                        }
                        double cxw = px + ox;
                        double cyw = pivotY + dy + oy;
                        double czw = pz + oz;
                        cube(job, w, cxw, cyw, czw, stride, solidify(st));
                        if (job.positions.size() >= MAX_BLOCKS) return job;
                    }
            }
        }
        return job;
    }

    private static void cube(Job job, class_3218 w, double cx, double cy, double cz, int s, class_2680 st) {
        // Rounds the corner so the cube is centred on the point: with s 4 and cx 10.5, x0 =
        // floor(9.0) = 9, covering x 9 to 12.
        int x0 = (int) Math.floor(cx - s / 2.0 + 0.5);
        int y0 = (int) Math.floor(cy - s / 2.0 + 0.5);
        int z0 = (int) Math.floor(cz - s / 2.0 + 0.5);
        for (int x = x0; x < x0 + s; x++)
            for (int y = y0; y < y0 + s; y++) {
                // A y outside the world's height drops that whole z row of the cube.
                if (y < w.method_31607() || y >= w.method_31600()) continue; // stay inside the world's height
                for (int z = z0; z < z0 + s; z++) {
                    job.positions.add(class_2338.method_10064(x, y, z));
                    job.states.add(st);
                }
            }
    }

    /** Falling blocks become their stone so the islands hold; persistent-capable blocks are made persistent. */
    private static class_2680 solidify(class_2680 st) {
        if (st.method_26204() instanceof class_2346) {
            if (st.method_27852(class_2246.field_10102)) return class_2246.field_9979.method_9564();
            if (st.method_27852(class_2246.field_10534)) return class_2246.field_10344.method_9564();
            return class_2246.field_10340.method_9564();
        }
        if (st.method_28498(class_2741.field_12514)) return st.method_11657(class_2741.field_12514, true);
        return st;
    }

    /** Queues the job to start placing 130 ticks after impact. */
    public static void schedule(Job job, long impactTick) {
        if (job == null || job.positions.isEmpty()) return;
        // Starts 130 ticks after impact, so an impact at tick 1000 begins placing at 1130.
        job.startTick = impactTick + 120 + 10;
        JOBS.add(job);
    }

    public static void tick(long now) {
        Iterator<Job> it = JOBS.iterator();
        while (it.hasNext()) {
            Job job = it.next();
            if (now < job.startTick) continue;
            class_3218 w = job.strike.world;
            int end = Math.min(job.positions.size(), job.cursor + PER_TICK);
            class_2338.class_2339 m = new class_2338.class_2339();
            while (job.cursor < end) {
                m.method_16363(job.positions.getLong(job.cursor));
                // Writes only when the chunk (block coordinates shifted right by 4) is loaded and
                // the target is air, so existing blocks are never replaced; skipped entries still
                // advance the cursor and are not retried.
                if (w.method_8393(m.method_10263() >> 4, m.method_10260() >> 4) && w.method_8320(m).method_26215()) {
                    job.placed++;
                    w.method_8652(m, job.states.get(job.cursor), 50);
                }
                job.cursor++;
            }
            // Once every entry has been visited, the strike's tickets are released, a broadcast is
            // sent and the job is removed through the iterator, which is safe during iteration.
            if (job.cursor >= job.positions.size()) {
                StrikeManager.releaseTickets(job.strike);
                StrikeManager.broadcast(job.strike, 5, 0);
                SymeLor.LOGGER.info("Strike {}: {} of {} floating island blocks placed",
                    job.strike.id, job.placed, job.positions.size());
                it.remove();
            }
        }
    }

    /**
     * Drops pending jobs without calling releaseTickets for their strikes.
     */
    public static void clear() {
        JOBS.clear();
    }
}
