package dev.symelor.strike;

import dev.symelor.SymeLor;
import dev.symelor.config.CosmicConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3481;
import net.minecraft.class_3532;

/**
 * An expanding ring after a strike: the front grows at a constant pace over
 * {@link #DURATION} ticks, throws each entity it passes radially outward once,
 * and, when enabled in the config, strips fragile surface blocks under the band.
 */
public final class Shockwave {
    /**
     * The front stops at radius * REACH, e.g. 160 blocks for radius 50.
     */
    public static final float REACH = 3.2F;              // front extent, x radius
    public static final int DURATION = 70;

    private final class_3218 world;
    private final double cx, cy, cz;
    private final int radius;
    private final float maxR;
    /**
     * An entity is thrown at most once per wave. Players skipped for their game mode are still
     * added, so they count in the logged total.
     */
    private final Set<UUID> pushed = new HashSet<>();
    private final Random rng;
    private final boolean blocks;
    private float r;
    private long stripped;

    private Shockwave(Strike s, boolean blocks) {
        this.world = s.world;
        this.cx = s.target.method_10263() + 0.5;
        this.cy = s.target.method_10264() + 0.5;
        this.cz = s.target.method_10260() + 0.5;
        this.radius = s.radius;
        this.maxR = s.radius * REACH;
        // Seeded from the strike id, so the random jitter and strip rolls follow the same sequence
        // for a given strike.
        this.rng = new Random(s.id.getLeastSignificantBits());
        this.blocks = blocks;
        // Starting at 0.6R leaves 2.6R to travel at 3.2R / 70 per tick, so the wave ends after 57
        // ticks, not DURATION.
        this.r = s.radius * 0.6F; // the front starts at 60% of the radius
    }

    /** Front travel per tick: the whole of the reach crossed in {@link #DURATION} ticks. */
    public static float speed(int radius) {
        // e.g. radius 50 gives 160 / 70, about 2.29 blocks per tick.
        return radius * REACH / DURATION;
    }

    private static final int MAX_COLUMNS_PER_TICK = 40_000;

    private static final List<Shockwave> ACTIVE = new ArrayList<>();

    public static void start(Strike s) {
        CosmicConfig cfg = CosmicConfig.get();
        if (!cfg.shockwaves) return;
        ACTIVE.add(new Shockwave(s, cfg.shockwaveStripsLand));
    }

    public static void tick() {
        var it = ACTIVE.iterator();
        while (it.hasNext()) {
            Shockwave w = it.next();
            float prev = w.r;
            w.r = Math.min(w.maxR, w.r + speed(w.radius));
            w.pushEntities(prev, w.r);
            // Stripping happens only beyond the strike radius. Successive bands [prev, r] meet end
            // to end, so each ring is scanned once.
            if (w.blocks && w.r > w.radius) w.strip(Math.max(prev, w.radius), w.r);
            // r is clamped to maxR, so this equality is always reached.
            if (w.r >= w.maxR) {
                SymeLor.LOGGER.info(
                        "Shockwave from {}, {}, {} finished: {} blocks stripped, {} entities thrown",
                        class_3532.method_15357(w.cx), class_3532.method_15357(w.cy),
                        class_3532.method_15357(w.cz), w.stripped, w.pushed.size());
                it.remove();
            }
        }
    }

    public static void clear() {
        ACTIVE.clear();
    }

    /** Strength at distance d: full at the strike radius, zero at the maximum reach. */
    private float falloff(double d) {
        // e.g. radius 50 and maxR 160: d = 105 gives 0.5. Anything inside the radius is 1.
        return (float) Math.clamp(1.0 - (d - radius) / (maxR - radius), 0.0, 1.0);
    }

    private void pushEntities(float r0, float r1) {
        // The box spans the full world height and extends 2 blocks past the front.
        class_238 box = new class_238(cx - r1 - 2, world.method_31607(), cz - r1 - 2,
                cx + r1 + 2, world.method_31600(), cz + r1 + 2);
        for (class_1297 e : world.method_8335(null, box)) {
            double dx = e.method_23317() - cx;
            double dz = e.method_23321() - cz;
            double d = Math.sqrt(dx * dx + dz * dz);
            // Allows 2 blocks of slack on both sides of the swept band [r0, r1].
            if (d < r0 - 2 || d > r1 + 2) continue; // only when the front swept them
            if (!pushed.add(e.method_5667())) continue;
            if (e instanceof class_3222 p && (p.method_7337() || p.method_7325())) continue;
            // The 0.15 floor still moves entities near the edge. With radius 80 and full falloff,
            // k = 2.5.
            float k = Math.max(0.15f, falloff(d)) * (1.5F + radius / 80.0F);
            // An entity exactly at the center is thrown along +x instead of dividing by zero.
            class_243 out = d < 0.001 ? new class_243(1, 0, 0) : new class_243(dx / d, 0, dz / d);
            e.method_60491(out.method_1021(k).method_1031(0, 0.35 + k * 0.35, 0));
            e.field_6037 = true; // force the motion to the client
        }
    }

    /** Removes fragile blocks under the band, scanning down each sampled column
     *  until a block that stops the scan is reached. */
    private void strip(float r0, float r1) {
        class_2338.class_2339 m = new class_2338.class_2339();
        double band = r1 - r0;
        // Samples about every 1.2 blocks both across and around the band, with at least 16 angles.
        // r1 = 100 gives 523 angles.
        int ringSteps = Math.max(1, (int) Math.ceil(band / 1.2));
        int angSteps = Math.max(16, (int) (2 * Math.PI * r1 / 1.2));
        // The budget is shared by all bands, so once it runs out the outer bands are left
        // unscanned this tick.
        int budget = MAX_COLUMNS_PER_TICK;
        for (int k = 0; k < ringSteps && budget > 0; k++) {
            double rr = r0 + band * (k + 0.5) / ringSteps; // band centers
            float chance = falloff(rr);                    // chance fades outward
            for (int a = 0; a < angSteps && budget-- > 0; a++) {
                // Jitters each sample within its own angular slot.
                double th = (a + rng.nextDouble()) * Math.PI * 2 / angSteps;
                int x = class_3532.method_15357(cx + Math.cos(th) * rr);
                int z = class_3532.method_15357(cz + Math.sin(th) * rr);
                if (!world.method_8393(x >> 4, z >> 4)) continue; // never into unloaded terrain
                int top = world.method_8624(class_2902.class_2903.field_13202, x, z) - 1;
                // Stops 14 blocks down or just above the world bottom, so the bottom layer is
                // never touched.
                for (int y = top; y > top - 14 && y > world.method_31607(); y--) { // at most 14 blocks down
                    m.method_10103(x, y, z);
                    class_2680 st = world.method_8320(m);
                    if (st.method_26215()) continue;          // already air: keep digging down
                    if (fragile(st)) {
                        // Blocks with the first fragile tag are removed at 90% of the ring's
                        // chance.
                        if (rng.nextFloat() < chance * (st.method_26164(class_3481.field_15503) ? 0.9F : 1.0F)) {
                            world.method_8652(m, class_2246.field_10124.method_9564(), 50);
                            stripped++;
                        }
                        continue;                             // rip and keep scanning down the column
                    }
                    if (st.method_26164(class_3481.field_15475)) continue; // this tag doesn't stop the scan
                    break;                                    // anything else stops the scan
                }
            }
        }
    }

    /** Blocks the wave can tear away. */
    private static boolean fragile(class_2680 st) {
        return st.method_26164(class_3481.field_15503)
                || st.method_26164(class_3481.field_20339)
                || st.method_26164(class_3481.field_15490)
                || st.method_27852(class_2246.field_10477)
                || st.method_27852(class_2246.field_10479)
                || st.method_27852(class_2246.field_10214)
                || st.method_27852(class_2246.field_10112)
                || st.method_27852(class_2246.field_10313)
                || st.method_27852(class_2246.field_10428)
                || st.method_27852(class_2246.field_10285)
                || st.method_26164(class_3481.field_20341)
                || st.method_26164(class_3481.field_15462);
    }
}
