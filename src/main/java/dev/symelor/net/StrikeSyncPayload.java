/*
 * Describes one strike's state to a client: id, weapon index, target, radius and depth, current
 * phase and ticks in it, whether the receiver owns it, a seed, shape bits and timing. The PHASE_
 * constants name the phase values. shapeFlags packs two feature bits with a crater layout index
 * shifted above them. The codec writes the fields in declaration order and reads them back in the
 * same order.
 */
package dev.symelor.net;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_4844;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Server -> client: a strike exists / has advanced a phase.
 */
public record StrikeSyncPayload(
        UUID strikeId,
        int weapon,
        class_2338 target,
        int radius,
        int depth,
        int phase,
        int phaseTicks,
        boolean owner,
        long seed,
        int shapeFlags,
        int chargeTicks,
        int travelTicks
) implements class_8710 {

    /**
     * Phases travel as plain ints, so these values, not their names, are what server and client
     * must agree on.
     */
    public static final int PHASE_CHARGING = 0;
    public static final int PHASE_FIRING = 1;
    public static final int PHASE_IMPACT = 2;
    public static final int PHASE_COMPLETE = 3;
    public static final int PHASE_CANCELLED = 4;
    /** Post-impact settle phase. */
    public static final int PHASE_SETTLED = 5;

    /** {@link #shapeFlags} bit values. */
    public static final int FLAG_FISSURES = 1;
    /**
     * With fissures and layout index 3, the flags pack to (3 << 4) | 1 = 49. shapeFlags >> 4
     * recovers the layout, and masking with 1 and 2 recovers the features.
     */
    public static final int FLAG_CAVITIES = 2;
    /** {@link #shapeFlags} stores the layout index in the bits above the two feature flags. */
    public static final int LAYOUT_SHIFT = 4;

    public static final class_8710.class_9154<StrikeSyncPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cosmic_apocalypse", "strike_sync"));

    /**
     * Adding or reordering a field means changing both lambdas identically. Ints go as varints,
     * the seed as a full long, and the id through the UUID codec.
     */
    public static final class_9139<class_9129, StrikeSyncPayload> CODEC = class_9139.method_56438(
            (p, buf) -> {
                class_4844.field_48453.encode(buf, p.strikeId);
                buf.method_10804(p.weapon);
                buf.method_10807(p.target);
                buf.method_10804(p.radius);
                buf.method_10804(p.depth);
                buf.method_10804(p.phase);
                buf.method_10804(p.phaseTicks);
                buf.method_52964(p.owner);
                buf.method_52974(p.seed);
                buf.method_10804(p.shapeFlags);
                buf.method_10804(p.chargeTicks);
                buf.method_10804(p.travelTicks);
            },
            buf -> new StrikeSyncPayload(class_4844.field_48453.decode(buf), buf.method_10816(),
                    buf.method_10811(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
                    buf.method_10816(), buf.readBoolean(), buf.readLong(), buf.method_10816(),
                    buf.method_10816(), buf.method_10816()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
