package dev.symelor.client.cinematic;

import dev.symelor.client.ClientStrike;
import dev.symelor.client.cinematic.journey.JourneyScene;
import dev.symelor.client.render.Fx;
import dev.symelor.weapon.WeaponType;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Where the lens is as the payload climbs.
 *
 * <p>{@code fraction} runs from 0 through {@link #ASCENT_END} to {@link #voyageEnd}. Between those the lens travels
 * through a sequence of {@link JourneyScene}s; {@link #current} says which one it is in and how far through it.
 */
@Environment(EnvType.CLIENT)
public final class Voyage {
    private Voyage() {}

    /** Fraction of flight at which the ascent ends and the journey begins. */
    public static final float ASCENT_END = 0.33f;
    /** The whole journey lives in this window of {@code fraction}. */
    private static final float JOURNEY = 0.36f;
    /** Length of the approach that follows the journey. */
    private static final float APPROACH = 0.10f;

    @Environment(EnvType.CLIENT)
    public enum Stage {
        MOON,
        COMETS,
        GIANT,
        BINARY_STAR,
        BELT,
        NEBULA,
        SUPERNOVA,
        BLACK_HOLE,
        GALAXY_EDGE,
        GALAXY_CLUSTER,
        INTERGALACTIC,
        COSMIC_WEB
    }

    /** How loudly the voyage says its piece: logarithmic in radius, plus the weapon's threat level. */
    public static float power(WeaponType w, int radius) {
        // This is log2(radius / 64), floored at 0. Radius 1,024 with threat 6 gives 4 + 1 = 5, and
        // a threat below 4 can make the result negative.
        return (float) Math.max(0, Math.log(radius / 64.0) / Math.log(2)) + (w.threatLevel - 4) * 0.5f;
    }

    /** The lens's itinerary, in order. */
    public static List<JourneyScene> stages(ClientStrike s) {
        return Journeys.of(s.weapon);
    }

    /** {@code fraction} at which the journey ends and the approach begins. */
    public static float voyageEnd(ClientStrike s) {
        // This is always 0.69, and s is not read.
        return ASCENT_END + JOURNEY;
    }

    /** {@code fraction} at which the approach completes. */
    public static float approachEnd(ClientStrike s) {
        return voyageEnd(s) + APPROACH;
    }

    /** Flight progress from 0 to 1; 1 once the strike has left its first phase. */
    public static float fraction(ClientStrike s, float td) {
        if (s.phase != 0) return 1f;
        return Math.clamp((s.phaseAge + td) / s.chargeTicks, 0f, 1f);
    }

    /**
     * Which scene is on-glass right now and how far through it, as {@code {scene, u}}, or {@code null} outside the
     * journey window.
     */
    public static Object[] current(ClientStrike s, float td) {
        float f = fraction(s, td);
        List<JourneyScene> st = stages(s);
        if (st.isEmpty() || f < ASCENT_END || f >= voyageEnd(s)) return null;
        // With three scenes, len is 0.12, and f = 0.5 gives i = 1 and u ≈ 0.42. The min guards
        // against rounding at the top edge.
        float len = JOURNEY / st.size();
        int i = Math.min(st.size() - 1, (int) ((f - ASCENT_END) / len));
        float u = (f - ASCENT_END - i * len) / len;
        // u is boxed as a Float, and callers cast it back.
        return new Object[]{st.get(i), u};
    }

    /**
     * Scene-transition jump-cut strength: peaks around the end of the ascent, at the start of warp-in scenes and at
     * the end of the voyage.
     */
    public static float warp(ClientStrike s, float td) {
        float f = fraction(s, td);
        // These bounds are literals, not derived from ASCENT_END, so moving the ascent end means
        // moving them too. The cut has faded out by 0.34.
        float leave = Fx.range(f, 0.27f, 0.29f) * (1f - Fx.range(f, 0.31f, 0.34f));
        // Warp-in scenes open on a cut that fades over their first tenth.
        float between = 0f;
        Object[] cur = current(s, td);
        if (cur != null && ((JourneyScene) cur[0]).warpIn()) {
            float u = (float) cur[1];
            // With three scenes, a tenth of u is 0.012 of fraction.
            between = 1f - Fx.range(u, 0f, 0.10f);
        }
        // This rises over the last 0.012 before voyageEnd and fades over the following 0.03.
        float back = Fx.range(f, voyageEnd(s) - 0.012f, voyageEnd(s)) * (1f - Fx.range(f, voyageEnd(s), voyageEnd(s) + 0.03f));
        // Scaling by 0.85 keeps cuts inside the journey weaker than the two boundary cuts.
        return Math.max(leave, Math.max(between * 0.85f, back));
    }
}
