package dev.symelor.crater;

import dev.symelor.SymeLor;
import dev.symelor.api.StrikeEvents;
import dev.symelor.config.CosmicConfig;
import dev.symelor.weapon.WeaponType;

import it.unimi.dsi.fastutil.longs.Long2BooleanOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongArrayFIFOQueue;
import it.unimi.dsi.fastutil.longs.LongArrayList;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.minecraft.class_1923;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2404;
import net.minecraft.class_2672;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_4076;
import net.minecraft.class_7477;

/**
 * Carves one impact across many ticks within a per-tick time budget.
 *
 * The job walks a chunk list sorted by distance from the centre in three phases:
 *
 *   CARVING  – every affected column is carved through {@link CraterShape}; lining
 *              and rim blocks are placed in the same pass.
 *   SEALING  – a second pass over the same chunks finds fluid bordering the carved
 *              runs and clears or seals it (skipped when the fluid mode is NONE).
 *   LIGHTING – heightmaps of the touched chunks are rebuilt, changed section
 *              emptiness and recorded light checks are reported to the light engine,
 *              the touched chunks are relit, and once that finishes (or the wait
 *              limit passes) fresh chunk packets are sent to tracking players.
 */
public final class CraterJob {

    public enum State { CARVING, SEALING, LIGHTING, DONE, FAILED }

    private final class_3218 world;
    private final CraterShape shape;
    private final DestructionPolicy policy;
    private final WeaponType.Lining lining;
    private final FluidMode fluidMode;
    private final int fluidMargin;
    private final boolean liningEnabled;
    private final boolean rimEnabled;
    private final boolean protectSpawn;
    private final List<CosmicConfig.ProtectedRegion> regions;
    private final String dimensionId;
    private final int bottomY;
    private final int topY;

    private final List<class_1923> chunks = new ArrayList<>();
    private final Long2ObjectLinkedOpenHashMap<class_2818> chunkCache = new Long2ObjectLinkedOpenHashMap<>();
    private final Long2ObjectLinkedOpenHashMap<class_2818> dirty = new Long2ObjectLinkedOpenHashMap<>();
    // Emptiness of each touched section before its first edit, so that only sections whose
    // emptiness actually changed are reported to the light engine.
    private final Long2BooleanOpenHashMap sectionWasEmpty = new Long2BooleanOpenHashMap();
    private final LongArrayList lightChecks = new LongArrayList();
    private final Long2IntOpenHashMap surfaceCache = new Long2IntOpenHashMap();
    private final class_2338.class_2339 mutable = new class_2338.class_2339();
    /**
     * This scratch column is overwritten by every sample; line reads fissureDepth from it, so it
     * must still hold the column being carved.
     */
    private final CraterShape.Column column = new CraterShape.Column();
    /**
     * A second scratch column, because sealing needs the carved column and its neighbour sampled
     * at the same time.
     */
    private final CraterShape.Column neighbour = new CraterShape.Column();
    private final int[] range = new int[2];
    /**
     * Room for 32 (lo, hi) pairs; cavities beyond that are silently dropped by intervals.
     */
    private final int[] intervalsA = new int[64];
    private final int[] intervalsB = new int[64];

    private State state = State.CARVING;
    private int cursor;
    private int lightWaitTicks;
    private CompletableFuture<Void> lightFuture;
    private int fluidClearOps;
    private String failure;
    private int ticksUsed;
    private long nanosUsed;
    private long maxTickNanos;
    private final long[] phaseNanos = new long[4]; // carve, seal, light-begin, sync
    public long removedBlocks;
    public long removedFluids;
    public long removedBedrock;
    public long sealedFluids;
    public long linedBlocks;
    public long rimBlocks;
    public long skippedProtected;

    public CraterJob(class_3218 world, CraterShape shape, DestructionPolicy policy, CosmicConfig cfg) {
        this.world = world;
        this.shape = shape;
        this.policy = policy;
        this.lining = shape.weapon.lining;
        this.fluidMode = cfg.fluidMode;
        this.fluidMargin = cfg.fluidCleanupMargin;
        this.liningEnabled = cfg.liningEnabled;
        this.rimEnabled = cfg.rimEnabled;
        this.protectSpawn = cfg.protectSpawn;
        // Copied, so config changes made while the job runs do not affect it.
        this.regions = List.copyOf(cfg.protectedRegions);
        this.dimensionId = world.method_27983().method_29177().toString();
        this.bottomY = world.method_31607();
        // The top Y is inclusive; every range check in this class uses <= topY.
        this.topY = world.method_31600() - 1;

        for (class_1923 pos : affectedChunks(shape)) chunks.add(pos);
        // Nearest chunks first, so the centre of the crater appears before its edges.
        chunks.sort((a, b) -> Long.compare(distSq(a), distSq(b)));
    }

    /** Every chunk that could hold an affected column, regardless of load state. */
    public static List<class_1923> affectedChunks(CraterShape shape) {
        int e = shape.extent();
        // The shift floors negative coordinates too, e.g. centerX -5 and extent 10 give chunk
        // columns -1 to 0.
        int minCx = (shape.centerX - e) >> 4, maxCx = (shape.centerX + e) >> 4;
        int minCz = (shape.centerZ - e) >> 4, maxCz = (shape.centerZ + e) >> 4;
        List<class_1923> out = new ArrayList<>();
        for (int cx = minCx; cx <= maxCx; cx++)
            for (int cz = minCz; cz <= maxCz; cz++)
                out.add(new class_1923(cx, cz));
        return out;
    }

    private long distSq(class_1923 p) {
        long dx = p.method_33940() - shape.centerX, dz = p.method_33942() - shape.centerZ;
        // Squared in long so that a large offset does not overflow.
        return dx * dx + dz * dz;
    }

    public State state() { return state; }
    public String failure() { return failure; }
    public int ticksUsed() { return ticksUsed; }

    /**
     * Carving and sealing each count for half. For example, with 10 chunks and sealing at cursor 4
     * the value is 14/20 = 0.7. With fluid mode NONE it jumps from 0.5 to 1, and an empty chunk
     * list reads as complete.
     */
    public float progress() {
        int total = chunks.size() * 2;
        int done = switch (state) {
            case CARVING -> cursor;
            case SEALING -> chunks.size() + cursor;
            case LIGHTING, DONE, FAILED -> total;
        };
        return total == 0 ? 1f : (float) done / total;
    }

    public boolean isFinished() { return state == State.DONE || state == State.FAILED; }

    /** @return true once the job has finished (successfully or not). */
    public boolean tick(long budgetNanos) {
        if (isFinished()) return true;
        // A chunk may unload and reload between ticks, so chunk references are taken afresh.
        chunkCache.clear();
        long started = System.nanoTime(), deadline = started + budgetNanos;
        // Only carving and sealing ticks are counted; lighting ticks are not.
        if (state != State.LIGHTING) ticksUsed++;
        try {
            // The light wait spends no budget, so it is entered even when the deadline has
            // already passed by the time the chunk phases hand over.
            while (System.nanoTime() < deadline || state == State.LIGHTING) {
                switch (state) {
                    case CARVING -> {
                        if (cursor >= chunks.size()) {
                            // The cursor is reset so that sealing walks the same distance-sorted
                            // list from the start; with fluid mode NONE the job goes straight to
                            // lighting.
                            cursor = 0;
                            state = fluidMode == FluidMode.NONE ? beginLighting() : State.SEALING;
                            break;
                        }
                        var next = chunks.get(cursor);
                        // An unloaded chunk ends the tick without advancing the cursor, so the
                        // same chunk is tried again on the next tick and the job waits for it
                        // rather than skipping it.
                        if (!isLoaded(next)) return false;
                        cursor++;
                        long t0 = System.nanoTime();
                        carveChunk(next);
                        long dt = System.nanoTime() - t0;
                        phaseNanos[0] += dt;
                        if (dt > 200_000_000L) SymeLor.LOGGER.warn("Slow crater chunk {}: {} ms (removed so far {})", next, dt / 1_000_000, removedBlocks);
                    }
                    case SEALING -> {
                        if (cursor >= chunks.size()) {
                            state = beginLighting();
                            break;
                        }
                        var next = chunks.get(cursor);
                        if (!isLoaded(next)) return false;
                        cursor++;
                        long t0 = System.nanoTime();
                        sealChunk(next);
                        phaseNanos[1] += System.nanoTime() - t0;
                    }
                    case LIGHTING -> {
                        // Sync when the relight has finished or the wait limit has passed.
                        if (lightFuture.isDone() || ++lightWaitTicks > MAX_LIGHT_WAIT_TICKS) sync();
                        // Lighting does one check per tick and returns, so it never spends the
                        // loop's budget.
                        return isFinished();
                    }
                    case DONE, FAILED -> { return true; }
                }
            }
        } catch (Throwable t) {
            // Relight and resend the chunks carved so far, then abandon the rest of the job.
            SymeLor.LOGGER.error("Crater job failed at {} ({}/{} chunks)", state, cursor, chunks.size(), t);
            failure = t.toString();
            try {
                // If the failure came before lighting began, this rebuilds heightmaps and reports
                // emptiness and light checks first; the packets are then sent without waiting for
                // the relight.
                if (lightFuture == null) beginLighting();
                sync();
            } catch (Throwable t2) {
                SymeLor.LOGGER.error("Could not resync partially carved crater", t2);
            }
            // This is set after sync, which would otherwise leave the state at DONE.
            state = State.FAILED;
        } finally {
            long spent = System.nanoTime() - started;
            nanosUsed += spent;
            maxTickNanos = Math.max(maxTickNanos, spent);
        }
        return isFinished();
    }

    public String phaseBreakdown() {
        return String.format("carve=%dms seal=%dms light=%dms sync=%dms",
                phaseNanos[0] / 1_000_000, phaseNanos[1] / 1_000_000,
                phaseNanos[2] / 1_000_000, phaseNanos[3] / 1_000_000);
    }

    public long maxTickMillis() { return maxTickNanos / 1_000_000; }

    private boolean isLoaded(class_1923 pos) {
        return world.method_14178().method_21730(
                pos.field_9181, pos.field_9180) != null;
    }

    public long millisUsed() { return nanosUsed / 1_000_000; }

    /** Rebuilds the heightmaps of whatever was carved so far and marks the job failed. */
    public void abort(String reason) {
        // This only rebuilds heightmaps; no relight is run and no packets are sent, and the dirty
        // chunks stay recorded.
        if (isFinished()) return;
        failure = reason;
        for (var chunk : dirty.values()) {
            class_2902.method_16684(chunk, HEIGHTMAPS);
            chunk.method_12008(true);
        }
        state = State.FAILED;
    }

    // ---------------------------------------------------------------- carving

    private void carveChunk(class_1923 pos) {
        var chunk = chunk(pos.field_9181, pos.field_9180);
        var border = world.method_8621();
        for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
            int x = pos.method_8326() + lx, z = pos.method_8328() + lz;
            shape.sample(x, z, column);
            boolean anyCavity = false;
            for (var c : shape.cavities()) if (c.range(x, z, range)) { anyCavity = true; break; }
            // Columns the shape does not touch are skipped before the protection check, so
            // skippedProtected counts only columns that would have been carved.
            if (column.craterFloor == Integer.MIN_VALUE && column.fissureDepth == 0 && column.rimHeight == 0 && !anyCavity)
                continue;
            if (!border.method_35317(x, z) || isProtected(x, z)) { skippedProtected++; continue; }
            carveColumn(chunk, x, z, lx, lz);
        }
    }

    private void carveColumn(class_2818 chunk, int x, int z, int lx, int lz) {
        int surfaceY = surface(x, z);
        // The crater floor and the fissure are combined into one run from the lowest
        // carved cell up to the top of the world.
        int bottom = mainBottom(column, surfaceY);
        int topRemoved = Integer.MIN_VALUE;
        // A floor above the surface carves nothing in the main run.
        if (bottom != Integer.MIN_VALUE && bottom <= surfaceY) {
            // The run goes to the top of the world, so overhangs above the floor are removed as
            // well.
            topRemoved = carveRange(chunk, x, z, bottom, topY);
        }
        // Cavity removals do not set topRemoved, so a cavity-only column gets no column light
        // check and no lining.
        for (var c : shape.cavities()) {
            if (c.range(x, z, range)) carveRange(chunk, x, z, range[0], range[1]);
        }
        if (topRemoved != Integer.MIN_VALUE) {
            // One light re-check per column, at the highest removed block.
            lightChecks.add(class_2338.method_10064(x, topRemoved, z));
            if (liningEnabled && bottom - 1 >= bottomY) line(chunk, x, bottom - 1, z);
        }
        // The rim is raised only on columns without a main run.
        if (rimEnabled && column.rimHeight > 0 && bottom == Integer.MIN_VALUE) {
            raiseRim(chunk, x, z, surfaceY, column.rimHeight);
        }
    }

    /**
     * The lowest cell of the column's main run (crater floor and fissure combined), or
     * {@code MIN_VALUE} if the column has neither. A fissure inside the crater reaches
     * half its depth below the floor.
     */
    private static int mainBottom(CraterShape.Column col, int surfaceY) {
        // For example, with floor 60, surface 64 and fissure 10 the bottom is min(60, 65) - 5 =
        // 55. With no floor, the same surface and fissure give 65 - 10 = 55.
        int bottom = col.craterFloor;
        if (col.fissureDepth > 0) {
            int f = col.craterFloor != Integer.MIN_VALUE
                    ? Math.min(col.craterFloor, surfaceY + 1) - col.fissureDepth / 2
                    : surfaceY + 1 - col.fissureDepth;
            bottom = bottom == Integer.MIN_VALUE ? f : Math.min(bottom, f);
        }
        return bottom;
    }

    /** Carves a vertical run, honouring the destruction policy, and returns the highest cell removed. */
    private int carveRange(class_2818 chunk, int x, int z, int lo, int hi) {
        // The run is clamped to build height, so callers may pass any Y.
        lo = Math.max(lo, bottomY); hi = Math.min(hi, topY);
        int top = Integer.MIN_VALUE;
        // Iterate section by section so empty sections can be skipped wholesale.
        int lx = x & 15, lz = z & 15;
        // Sections are walked from the top down, so the first removed cell is the highest one
        // returned.
        for (int secY = hi >> 4; secY >= lo >> 4; secY--) {
            class_2826 section = chunk.method_38259(chunk.method_31603(secY));
            if (section.method_38292()) continue;
            // For example, section 3 covers cells 48 to 63, clipped to lo and hi.
            int yMax = Math.min(hi, (secY << 4) + 15), yMin = Math.max(lo, secY << 4);
            for (int y = yMax; y >= yMin; y--) {
                class_2680 old = section.method_12254(lx, y & 15, lz);
                if (old.method_26215() || !canDestroy(old)) continue;
                if (!old.method_26227().method_15769()) removedFluids++;
                if (old.method_27852(class_2246.field_9987)) removedBedrock++;
                write(chunk, x, y, z, AIR);
                removedBlocks++;
                if (top == Integer.MIN_VALUE) top = y;
            }
        }
        return top;
    }

    private boolean canDestroy(class_2680 state) {
        if (state.method_26164(SymeLor.STRIKE_IMMUNE)) return false;
        // The STRIKE_IMMUNE tag protects a block under every policy. Apart from that, ANNIHILATION
        // removes anything, while other policies skip blocks whose method_36555 value is negative.
        return policy == DestructionPolicy.ANNIHILATION || state.method_26204().method_36555() >= 0f;
    }

    private void line(class_2818 chunk, int x, int y, int z) {
        var under = get(chunk, x, y, z);
        // Air, fluid-holding blocks, block entities and blocks that cannot be destroyed are never
        // lined.
        if (under.method_26215() || !under.method_26227().method_15769()) return;
        if (under.method_31709() || !canDestroy(under)) return;
        double roll = Noise.hash01(shape.centerX * 31L + shape.centerZ, x, z * 7919L + y);
        // Fissure columns are always lined. Other columns are lined only when the roll does not
        // exceed the lining chance. The roll depends only on the strike centre and the position,
        // so the pattern repeats for the same impact.
        if (roll > lining.chance() && column.fissureDepth == 0) return;
        class_2680 target;
        if (column.fissureDepth > 0) target = lining.fissure();
        else if (shape.weapon == WeaponType.TESSERACT_RIFT) target = ((x >> 2) + (z >> 2) & 1) == 0 ? lining.primary() : lining.secondary();
        else target = roll < lining.chance() * 0.6 ? lining.primary() : lining.secondary();
        write(chunk, x, y, z, target);
        linedBlocks++;
    }

    private void raiseRim(class_2818 chunk, int x, int z, int surfaceY, int height) {
        for (int i = 1; i <= height && surfaceY + i <= topY; i++) {
            int y = surfaceY + i;
            // Existing blocks are kept but still count toward the rim height.
            if (!get(chunk, x, y, z).method_26215()) continue;
            double roll = Noise.hash01(shape.centerZ * 17L + shape.centerX, x * 13L + y, z);
            // About 70% of rim cells use the rim block and the rest use the secondary block.
            write(chunk, x, y, z, roll < 0.7 ? lining.rim() : lining.secondary());
            rimBlocks++;
        }
    }

    // ---------------------------------------------------------------- sealing

    private void sealChunk(class_1923 pos) {
        for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
            int x = pos.method_8326() + lx, z = pos.method_8328() + lz;
            int n = intervals(x, z, column, intervalsA);
            if (n == 0) continue;
            for (var dir : class_2350.class_2353.field_11062) {
                int nx = x + dir.method_10148(), nz = z + dir.method_10165();
                int m = intervals(nx, nz, neighbour, intervalsB);
                // Neighbour cells are checked only up to one above its cached surface, capped at
                // the top of the world.
                int ceiling = Math.min(topY, surface(nx, nz) + 1);
                for (int i = 0; i < n; i += 2) {
                    int hi = Math.min(intervalsA[i + 1], ceiling);
                    for (int y = intervalsA[i]; y <= hi; y++) {
                        int coveredTo = coveredUntil(intervalsB, m, y);
                        // The check jumps to the end of the neighbour's covering run; the loop's
                        // y++ then moves to the first uncovered cell.
                        if (coveredTo != Integer.MIN_VALUE) { y = coveredTo; continue; }
                        containFluid(nx, y, nz);
                    }
                }
            }
            // The cells directly below and above each carved run.
            for (int i = 0; i < n; i += 2) {
                if (intervalsA[i] - 1 >= bottomY) containFluid(x, intervalsA[i] - 1, z);
                if (intervalsA[i + 1] + 1 <= topY) containFluid(x, intervalsA[i + 1] + 1, z);
            }
        }
    }

    /**
     * Fills {@code out} with this column's carved runs as inclusive (lo, hi) pairs,
     * clipped to the world's build height, and returns how many ints were written.
     */
    private int intervals(int x, int z, CraterShape.Column col, int[] out) {
        // A protected or out-of-border column reports no runs; containFluid leaves its fluid alone.
        if (!world.method_8621().method_35317(x, z) || isProtected(x, z)) return 0;
        shape.sample(x, z, col);
        int n = 0;
        int surfaceY = surface(x, z);
        int bottom = mainBottom(col, surfaceY);
        // The main run always occupies the first pair and reaches topY, which leaves room for up
        // to 31 cavity pairs.
        if (bottom != Integer.MIN_VALUE && bottom <= surfaceY) { out[n++] = Math.max(bottom, bottomY); out[n++] = topY; }
        for (var c : shape.cavities()) {
            if (n + 2 > out.length) break;
            if (c.range(x, z, range)) { out[n++] = Math.max(range[0], bottomY); out[n++] = Math.min(range[1], topY); }
        }
        return n;
    }

    private static int coveredUntil(int[] iv, int n, int y) {
        // This is the highest end among the runs containing y, or MIN_VALUE if none contains it.
        int best = Integer.MIN_VALUE;
        for (int i = 0; i < n; i += 2) if (y >= iv[i] && y <= iv[i + 1]) best = Math.max(best, iv[i + 1]);
        return best;
    }

    private void containFluid(int x, int y, int z) {
        if (!world.method_8621().method_35317(x, z) || isProtected(x, z)) return;
        var s = get(x, y, z);
        if (s.method_26227().method_15769()) return;
        // Only CLEAR_AND_SEAL with a positive margin floods outward; every other mode seals the
        // single cell.
        if (fluidMode == FluidMode.CLEAR_AND_SEAL && fluidMargin > 0) clearFluidBand(x, y, z);
        else sealOne(x, y, z, s);
    }

    /**
     * Clears connected fluid breadth-first up to {@code fluidMargin} steps from the start
     * and seals the fluid found beyond that distance.
     */
    private void clearFluidBand(int sx, int sy, int sz) {
        var queue = new LongArrayFIFOQueue();
        var seen = new LongOpenHashSet();
        long start = class_2338.method_10064(sx, sy, sz);
        // The queue holds (position, distance) pairs as consecutive longs, so every enqueue and
        // dequeue must come in twos.
        queue.enqueue(start); queue.enqueue(0L); seen.add(start);
        while (!queue.isEmpty()) {
            long p = queue.dequeueLong();
            int dist = (int) queue.dequeueLong();
            int x = class_2338.method_10061(p), y = class_2338.method_10071(p), z = class_2338.method_10083(p);
            if (y < bottomY || y > topY) continue;
            if (!world.method_8621().method_35317(x, z) || isProtected(x, z)) continue;
            var s = get(x, y, z);
            if (s.method_26227().method_15769()) continue;
            // fluidClearOps is never reset, so the cap applies to the whole job; once it is
            // passed, all later fluid is only sealed. With a margin of 3, cells at distance 0 to 2
            // are cleared and cells at distance 3 are sealed.
            if (dist >= fluidMargin || ++fluidClearOps > MAX_FLUID_CLEAR_OPS) {
                // Outside the margin (or over budget): just contain what we found.
                sealOne(x, y, z, s);
                continue;
            }
            // Blocks with the field_12508 property have it switched off instead of being removed.
            if (s.method_28498(class_2741.field_12508)) {
                write(x, y, z, s.method_11657(class_2741.field_12508, false));
            } else if (isPureFluid(s)) {
                write(x, y, z, AIR);
            } else {
                // Other fluid-holding blocks are not cleared.
                sealOne(x, y, z, s);
                continue;
            }
            removedFluids++;
            for (var d : class_2350.values()) {
                long np = class_2338.method_10060(p, d);
                // Only cleared cells spread, so sealed cells form the boundary of the fill; seen
                // stops a cell from being queued twice.
                if (seen.add(np)) { queue.enqueue(np); queue.enqueue(dist + 1); }
            }
        }
    }

    private void sealOne(int x, int y, int z, class_2680 s) {
        if (s.method_28498(class_2741.field_12508)) {
            write(x, y, z, s.method_11657(class_2741.field_12508, false));
        } else if (isPureFluid(s)) {
            // Pure fluid is replaced with the lining's secondary block.
            write(x, y, z, lining.secondary());
        } else {
            return; // other fluid-holding blocks are left alone
        }
        sealedFluids++;
    }

    private static boolean isPureFluid(class_2680 s) {
        return s.method_26204() instanceof class_2404
                || s.method_27852(class_2246.field_10422) || s.method_27852(class_2246.field_9993)
                || s.method_27852(class_2246.field_10463) || s.method_27852(class_2246.field_10376)
                || s.method_27852(class_2246.field_10238);
    }

    // ---------------------------------------------------------------- lighting

    private State beginLighting() {
        long t0 = System.nanoTime();
        var light = world.method_14178().method_17293();
        var futures = new ArrayList<CompletableFuture<?>>();
        for (var chunk : dirty.values()) {
            // Rebuild the heightmaps of every carved chunk once.
            class_2902.method_16684(chunk, HEIGHTMAPS);
            chunk.method_12008(true);
        }
        // Each section is compared with its emptiness before its first edit, so a section that
        // emptied and then filled again is not reported.
        for (var it = sectionWasEmpty.long2BooleanEntrySet().iterator(); it.hasNext(); ) {
            var e = it.next();
            var secPos = class_4076.method_18677(e.getLongKey());
            var chunk = chunk(secPos.method_18674(), secPos.method_18687());
            boolean nowEmpty = chunk.method_38259(chunk.method_31603(secPos.method_18683())).method_38292();
            if (nowEmpty != e.getBooleanValue()) {
                light.method_15551(secPos, nowEmpty);
            }
        }
        for (int i = 0; i < lightChecks.size(); i++) {
            light.method_15513(class_2338.method_10092(lightChecks.getLong(i)));
        }
        // Relight every touched chunk and wait for all of them together.
        for (var it = dirty.values().iterator(); it.hasNext(); ) {
            var chunk = it.next();
            futures.add(light.method_53694(chunk.method_12004().field_9181, chunk.method_12004().field_9180));
        }
        // With no dirty chunks this future is already complete, so the next tick syncs at once.
        lightFuture = CompletableFuture.allOf(futures.toArray(CompletableFuture[]::new));
        phaseNanos[2] += System.nanoTime() - t0;
        return State.LIGHTING;
    }

    private void sync() {
        long t0 = System.nanoTime();
        var light = world.method_14178().method_17293();
        for (var chunk : dirty.values()) {
            // Resend the whole chunk with its current light data to every tracking player.
            var packet = new class_2672(chunk, light, null, null);
            for (class_3222 player : PlayerLookup.tracking(world, chunk.method_12004()))
                player.field_13987.method_14364(packet);
        }
        phaseNanos[3] += System.nanoTime() - t0;
        if (state != State.FAILED) state = State.DONE;
        // Release the chunk references the job held.
        chunkCache.clear();
        dirty.clear();
    }

    // ------------------------------------------------------------------- misc

    private boolean isProtected(int x, int z) {
        if (protectSpawn) {
            int r = world.method_8503().method_3841();
            var spawn = world.method_43126();
            // A square of side 2r+1 around spawn; a radius of 0 or less disables it.
            if (r > 0 && Math.abs(x - spawn.method_10263()) <= r && Math.abs(z - spawn.method_10260()) <= r) return true;
        }
        for (var region : regions) if (region.contains(dimensionId, x, z)) return true;
        // A listener on ALLOW_COLUMN can veto any column.
        return !StrikeEvents.ALLOW_COLUMN.invoker().allowColumn(world, x, z);
    }

    private int surface(int x, int z) {
        long key = class_1923.method_8331(x, z);
        // containsKey is used because get returns 0 for a missing key, and 0 is a valid height. A
        // value stays at its first reading, so sealing and audit compute the same runs that
        // carving did.
        if (surfaceCache.containsKey(key)) return surfaceCache.get(key);
        int y = chunk(x >> 4, z >> 4).method_12005(class_2902.class_2903.field_13202, x & 15, z & 15);
        surfaceCache.put(key, y);
        return y;
    }

    public record Audit(long carvedPositions, long survivorsFluid, long survivorsBedrock, long survivorsOther,
                        long exposedFluid) {}

    /** Re-reads the carved volume, counting what survived inside it and the fluid still bordering it. */
    public Audit audit() {
        // The cache is cleared so that audit re-reads chunks rather than reusing references held
        // from carving.
        chunkCache.clear();
        long carved = 0, fluid = 0, bedrock = 0, other = 0, exposed = 0;
        for (var pos : chunks) {
            for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
                int x = pos.method_8326() + lx, z = pos.method_8328() + lz;
                int n = intervals(x, z, column, intervalsA);
                for (int i = 0; i < n; i += 2) {
                    for (int y = intervalsA[i]; y <= intervalsA[i + 1]; y++) {
                        // Cavity runs may overlap the main run: a cell inside an earlier run was
                        // counted there.
                        if (coveredUntil(intervalsA, i, y) != Integer.MIN_VALUE) continue;
                        var s = get(x, y, z);
                        carved++;
                        if (s.method_26215()) continue;
                        if (!s.method_26227().method_15769()) fluid++;
                        else if (s.method_27852(class_2246.field_9987)) bedrock++;
                        else other++;
                    }
                }
                if (n == 0) continue;
                for (var dir : class_2350.class_2353.field_11062) {
                    int nx = x + dir.method_10148(), nz = z + dir.method_10165();
                    int m = intervals(nx, nz, neighbour, intervalsB);
                    int ceiling = Math.min(topY, surface(nx, nz) + 1);
                    for (int i = 0; i < n; i += 2) {
                        for (int y = intervalsA[i]; y <= Math.min(intervalsA[i + 1], ceiling); y++) {
                            int covered = coveredUntil(intervalsB, m, y);
                            if (covered != Integer.MIN_VALUE) { y = covered; continue; }
                            if (!get(nx, y, nz).method_26227().method_15769()) exposed++;
                        }
                    }
                }
                for (int i = 0; i < n; i += 2) {
                    if (intervalsA[i] - 1 >= bottomY && !get(x, intervalsA[i] - 1, z).method_26227().method_15769())
                        exposed++;
                }
            }
        }
        return new Audit(carved, fluid, bedrock, other, exposed);
    }

    private static final EnumSet<class_2902.class_2903> HEIGHTMAPS = EnumSet.of(
            class_2902.class_2903.field_13197, class_2902.class_2903.field_13203,
            class_2902.class_2903.field_13200, class_2902.class_2903.field_13202);

    private class_2818 chunk(int cx, int cz) {
        long key = class_1923.method_8331(cx, cz);
        class_2818 c = chunkCache.get(key);
        if (c == null) { c = world.method_8497(cx, cz); chunkCache.put(key, c); }
        return c;
    }

    private class_2680 get(int x, int y, int z) { return get(chunk(x >> 4, z >> 4), x, y, z); }

    private class_2680 get(class_2818 chunk, int x, int y, int z) {
        // Heights outside the world read as air, so callers do not need to clamp.
        if (y < bottomY || y > topY) return AIR;
        return chunk.method_38259(chunk.method_31602(y)).method_12254(x & 15, y & 15, z & 15);
    }

    private void write(int x, int y, int z, class_2680 state) {
        write(chunk(x >> 4, z >> 4), x, y, z, state);
    }

    private static final class_2680 AIR = class_2246.field_10124.method_9564();

    /** How long a batch relight is given before the job syncs and finishes regardless. */
    private static final int MAX_LIGHT_WAIT_TICKS = 100;

    /** Hard cap on the fluid-clearing flood fill so a large body of water cannot stretch it forever. */
    private static final int MAX_FLUID_CLEAR_OPS = 2_000_000;

    /**
     * Writes a block directly into the section without the regular per-edit updates.
     * It records the section's prior emptiness, removes the old block entity and point of
     * interest, queues a light check where the edit involves a light source, and marks
     * the chunk dirty.
     */
    private void write(class_2818 chunk, int x, int y, int z, class_2680 state) {
        int secY = y >> 4;
        var section = chunk.method_38259(chunk.method_31603(secY));
        long secKey = class_4076.method_18685(x >> 4, secY, z >> 4);
        // Only the emptiness before the first edit is kept; later edits to the same section leave
        // it unchanged.
        if (!sectionWasEmpty.containsKey(secKey)) sectionWasEmpty.put(secKey, section.method_38292());
        var old = section.method_12256(x & 15, y & 15, z & 15, state, false);

        mutable.method_10103(x, y, z);
        if (old.method_31709()) chunk.method_12041(mutable); // drop the replaced block's block entity

        // Remove the point of interest the old block registered.
        if (class_7477.method_43989(old).isPresent()) world.method_19494().method_19112(mutable);

        // A light check is queued whenever either the old state or the new state has a positive
        // method_26213 value.
        if (old.method_26213() > 0 || state.method_26213() > 0) {
            lightChecks.add(mutable.method_10063());
        }

        // The linked map keeps the order of first touch, so heightmaps, relight and packets follow
        // the carving order.
        dirty.put(chunk.method_12004().method_8324(), chunk);
    }
}
