package dev.symelor.client.fx;

import dev.symelor.client.ClientConfig;
import dev.symelor.client.ClientStrike;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.weapon.WeaponType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

import org.joml.Vector3f;

/**
 * The effect library: every archetype in {@link FxArchetypes.Type} crossed with
 * {@link #VARIANTS} color-treatment variants.
 *
 * <p>Each strike draws the set DEDICATED to its weapon — the weapon's own theme
 * first, then the other types in a weapon-seeded shuffle order. The config can add
 * extra random effects, rendered on top of the dedicated set.</p>
 */
@Environment(EnvType.CLIENT)
public final class FxLibrary {
    private FxLibrary() {}

    /** Number of color-treatment variants per archetype. */
    public static final int VARIANTS = 8;
    /**
     * Valid ids run from 0 to COUNT - 1. For an id, the archetype is id / VARIANTS and the
     * treatment is id % VARIANTS.
     */
    public static final int COUNT = FxArchetypes.Type.values().length * VARIANTS;

    /** A variant: which archetype + which treatment, with knobs derived from id. */
    @Environment(EnvType.CLIENT)
    public record Variant(int id, FxArchetypes.Type type, int c0, int c1, int c2,
                          float count, float scale, float speed, float height,
                          float spin, long seed) {}

    /**
     * Weak keys let a strike's cached picks go away once the strike itself is no longer
     * referenced. A config change to extraEffects affects only strikes not yet cached.
     */
    private static final Map<ClientStrike, List<Variant>> PICKS =
            new WeakHashMap<>();

    /** Effects per strike for a regular weapon. */
    public static final int DEDICATED = 70;
    /** Number of leading slots. */
    public static final int CORE = 20;

    /** Decode an id into a variant. Pure function of the id and weapon. */
    public static Variant variant(int id, WeaponType w) {
        FxArchetypes.Type[] types = FxArchetypes.Type.values();
        // floorMod wraps negative or oversized ids into range. For example, id 19 gives type 2,
        // variant 3.
        FxArchetypes.Type type = types[Math.floorMod(id, COUNT) / VARIANTS];
        int v = Math.floorMod(id, VARIANTS);
        var L = WeaponLook.of(w);
        int[] pal = {L.inner(), L.mid(), L.outer(), L.accent()};
        int c0, c1, c2;
        switch (v) {
            // Variant 6 uses three hues a third of the wheel apart, masked to RGB.
            case 6 -> { c0 = Fx.hue(0f, 1f) & 0xFFFFFF; c1 = Fx.hue(0.33f, 1f) & 0xFFFFFF; c2 = Fx.hue(0.66f, 1f) & 0xFFFFFF; }
            case 7 -> { c0 = 0xFFFFFF; c1 = L.inner(); c2 = 0xFFF0D0; }
            // Rotates the weapon palette: v = 0 gives inner, mid, outer; v = 5 gives mid, outer,
            // accent.
            default -> { c0 = pal[v % 4]; c1 = pal[(v + 1) % 4]; c2 = pal[(v + 2) % 4]; }
        }
        float count = new float[]{1.0f, 0.6f, 1.6f, 1.0f, 0.8f, 1.3f, 1.1f, 0.9f}[v];
        float scale = new float[]{1.0f, 1.3f, 0.75f, 1.6f, 0.9f, 1.15f, 1.05f, 1.4f}[v];
        float speed = new float[]{1.0f, 0.6f, 1.5f, 0.8f, 2.0f, 1.2f, 1.0f, 0.7f}[v];
        float height = new float[]{1.0f, 1.4f, 0.7f, 1.8f, 1.0f, 0.5f, 1.2f, 2.2f}[v];
        float spin = (v % 2 == 0) ? 1.0f : -1.0f;
        // The weapon ordinal is mixed in, so the same id seeds differently per weapon.
        return new Variant(id, type, c0, c1, c2, count, scale, speed, height, spin,
                id * 7919L + w.ordinal());
    }

    /** Effects per strike: 170 for the Longinus spear, {@link #DEDICATED} otherwise. */
    public static int count(WeaponType w) {
        return w == WeaponType.LONGINUS_SPEAR ? 170 : DEDICATED;
    }

    /** The {@link #count}-id set of a weapon: its themed types first, then the
     *  remaining types in a weapon-seeded shuffle order, one variant each; then
     *  further variants of the same types until the count is reached. */
    public static List<Integer> dedicated(WeaponType w) {
        List<Integer> types = new ArrayList<>();
        // Duplicate themed types are dropped so each type appears once.
        for (int t : FxArchetypes.themed(w)) if (!types.contains(t)) types.add(t);
        // the shuffle is a pure function of the weapon → the same set everywhere
        List<Integer> pool = new ArrayList<>();
        for (int i = 0; i < FxArchetypes.Type.values().length; i++) if (!types.contains(i)) pool.add(i);
        // Seeded only by the weapon ordinal, so every client gets the same order. Reordering
        // WeaponType changes every weapon's set.
        Collections.shuffle(pool,
                new Random(w.ordinal() * 1000003L + 17L));
        types.addAll(pool);
        // one weapon-seeded variant per type
        List<Integer> ids = new ArrayList<>();
        Random vr = new Random(w.ordinal() * 7919L);
        // vr keeps running into the top-up loop below, so the order of these draws decides the
        // whole list.
        for (int t : types) ids.add(t * VARIANTS + vr.nextInt(VARIANTS));
        // top up with further variants, cycling through the types and skipping
        // ids already taken, with a bounded number of attempts
        int want = count(w);
        // Capped at COUNT * 4 attempts, so the list can end up shorter than want. It always does
        // when want exceeds COUNT.
        for (int i = 0; ids.size() < want && i < COUNT * 4; i++) {
            int t = types.get(i % types.size()), id = t * VARIANTS + vr.nextInt(VARIANTS);
            if (!ids.contains(id)) ids.add(id);
        }
        return ids;
    }

    /** The variants a strike renders: the weapon's {@link #dedicated} set plus the
     *  configured extra effects, cached per strike. */
    private static List<Variant> picks(ClientStrike s) {
        return PICKS.computeIfAbsent(s, k -> {
            List<Variant> out = new ArrayList<>();
            // Extras are checked against the dedicated ids so none repeat.
            List<Integer> used = new ArrayList<>(dedicated(s.weapon));
            for (int id : used) out.add(variant(id, s.weapon));
            // extras: strike-seeded random ids not already in use
            int n = Math.clamp(ClientConfig.get().extraEffects, 0, 16);
            // Uses the other half of the strike id than EvaFx's crosses.
            Random r = new Random(s.id.getLeastSignificantBits() ^ 0xC0FFEEL);
            for (int i = 0; i < n; i++) {
                int id = r.nextInt(COUNT);
                while (used.contains(id)) id = (id + 1) % COUNT;
                used.add(id);
                out.add(variant(id, s.weapon));
            }
            return out;
        });
    }

    /**
     * Draw the strike. Each effect has a weight along its own lifecycle
     * (rises → lives → fades), so many different effect types share the screen.
     */
    static void render(Fx.Scene sc, ClientStrike s, class_243 cam, float t) {
        if (s.impactAge < 0) return;
        Vector3f c = new Vector3f((float) (s.target.method_10263() + 0.5 - cam.field_1352),
                (float) (s.target.method_10264() + 1 - cam.field_1351),
                (float) (s.target.method_10260() + 0.5 - cam.field_1350));
        float ia = s.impactAge;
        // overall size (weapon radius × intensity setting)
        float R = s.radius * Math.clamp(ClientConfig.get().fxIntensity, 0.3f, 2.5f);

        var list = picks(s);
        int own = dedicated(s.weapon).size();
        for (int i = 0; i < list.size(); i++) {
            Variant v = list.get(i);
            float k;
            // Dedicated effects past the first 20 enter one after another, each
            // with its own short lifecycle, so the shape builds up layer by layer.
            if (i >= CORE && i < own) {
                float delay = 10 + (i - CORE) * (own > DEDICATED ? 2.5f : 5f), a = ia - delay;
                if (a < 0 || a > 120) continue;
                k = Fx.smooth(Math.min(1f, a / 15f))
                        * (1f - Fx.smooth(Math.max(0f, a - 70) / 50f));
            } else {
                // The first 20 and the extras are on screen from the impact and
                // fade out together; lingering types keep part of their weight.
                boolean lingers = v.type().lingers;
                // These fade in over 25 ticks and out between ages 160 and 260. Lingering types
                // settle at 35%.
                float in = Fx.smooth(Math.min(1f, ia / 25f));
                float out = 1f - Fx.smooth(Math.clamp((ia - 160) / 100f, 0f, 1f));
                k = lingers ? in * (0.35f + 0.65f * out) : in * out;
            }
            // Near-invisible weights are skipped rather than drawn.
            if (k <= 0.005f) continue;
            FxArchetypes.draw(sc, v, c, R, ia, t, k);
        }

        // Satellite circles: each circle gets its own impact burst at its center.
        if (ia < 120) {
            int i = 0;
            for (double[] sat : s.shape().satelliteCircles()) {
                // Delays cycle 0, 6, 12, 18, 24 ticks across every five circles.
                float delay = (i++ % 5) * 6;   // staggered, so they don't read as one dome
                float a = ia - delay;
                if (a < 0) continue;
                // Circle x and z are made camera-relative, and the crater's height is reused for
                // y.
                Vector3f p = new Vector3f((float) (sat[0] - cam.field_1352), c.y,
                        (float) (sat[1] - cam.field_1350));
                FxArchetypes.satelliteImpact(sc, WeaponLook.of(s.weapon), p,
                        (float) sat[2], a, t);
            }
        }
    }
}
