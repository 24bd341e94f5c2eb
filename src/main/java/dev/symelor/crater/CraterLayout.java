package dev.symelor.crater;

import dev.symelor.weapon.WeaponType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Where a weapon's warheads strike, as offsets from its aim point.
 *
 * <p>Offsets are in units of the formation radius; {@code r} scales each
 * warhead's own scar. Everything is a deterministic function of the seed.
 *
 * <p>Generic {@code AUTO} resolves to a per-weapon layout, or a seed-varied
 * one (single / twin / triad / chain) for other weapons.
 */
public enum CraterLayout {
    AUTO,
    SINGLE,
    TWIN,
    TRIAD,
    CHAIN,
    RING,
    CLUSTER,
    /** Four-armed cross of warheads. */
    CROSS;

    public String id() { return name().toLowerCase(Locale.ROOT); }

    /** Looks up a layout by index, wrapping out-of-range values. */
    public static CraterLayout byIndex(int i) {
        CraterLayout[] all = values();
        // floorMod wraps both ways over the 8 constants: -1 gives CROSS, 8 gives AUTO.
        return all[Math.floorMod(i, all.length)];
    }

    /** One warhead of a formation: offset {@code (ox,oz)} in formation-radius
     *  units, scar radius {@code r}. */
    public record Satellite(double ox, double oz, double r) {}

    /** Resolve {@code AUTO} to this weapon's signature layout (a deterministic
     *  per-seed variety for other weapons). Non-AUTO layouts are returned as-is. */
    public CraterLayout resolve(WeaponType w, long seed) {
        // Explicit layouts ignore the weapon. The result of resolve is never AUTO.
        if (this != AUTO) return this;
        return switch (w) {
            case METEOR_STORM, ORBITAL_RODS -> CLUSTER;
            case COSMIC_STRING, VOID_ZIPPER, PLASMA_SERPENT -> CHAIN;
            case BINARY_STARS -> TWIN;
            case ROGUE_PLANET -> RING;
            case OMEGA_COLLAPSE -> RING;
            case LONGINUS_SPEAR -> CROSS;
            case MAGNETAR_WHIP -> CHAIN;
            case CHRONO_SHATTER, PULSAR_LIGHTHOUSE -> RING;
            case GAMMA_BURST, SINGULARITY, GALACTIC_JET -> SINGLE;
            case ANTIMATTER_BLOOM, TESSERACT_RIFT -> TRIAD;
            default -> {
                // SINGLE is listed twice, so it gets 2 of 5 picks. Shifting by 7 keeps the seed's
                // low 7 bits out of the choice.
                CraterLayout[] pick = { SINGLE, SINGLE, TWIN, TRIAD, CHAIN };
                yield pick[Math.floorMod(seed >>> 7, pick.length)];
            }
        };
    }

    /** The formation's warheads, excluding the centre. Empty for SINGLE and AUTO. */
    public List<Satellite> satellites(long seed) {
        // A new generator per call means the same seed always gives the same formation. Every
        // layout draws base first, then later draws follow in code order; adding or reordering a
        // draw changes formations for existing seeds.
        Random rng = new Random(seed ^ 0x9E3779B97F4A7C15L);
        double base = rng.nextDouble() * Math.PI * 2.0;
        List<Satellite> out = new ArrayList<>();
        switch (this) {
            case SINGLE -> { /* centre only */ }
            // One warhead 1.15 formation radii out, scar 0.72.
            case TWIN -> out.add(polar(base, 1.15, 0.72));
            case TRIAD -> {
                for (int i = 0; i < 3; i++) {
                    // Three warheads 120° apart at distance 1.2, scar 0.50 to 0.60.
                    out.add(polar(base + i * Math.PI * 2.0 / 3.0, 1.2, 0.50 + rng.nextDouble() * 0.10));
                }
            }
            case CHAIN -> {
                // Four warheads along a jittered line through the centre.
                double[] d = { 1.00, 1.65, -1.00, -1.60 };
                double[] r = { 0.60, 0.38, 0.55, 0.33 };
                for (int i = 0; i < d.length; i++) {
                    // Each warhead gets its own angle jitter in [-0.075, 0.075) radians.
                    out.add(polar(base + (rng.nextDouble() - 0.5) * 0.15,
                        d[i], r[i]));
                }
            }
            case RING -> {
                // A ring of 7–9 smaller warheads around the centre.
                int n = 7 + rng.nextInt(3);
                for (int i = 0; i < n; i++) {
                    out.add(polar(base + i * Math.PI * 2.0 / n, 1.4, 0.24 + rng.nextDouble() * 0.10));
                }
            }
            case CLUSTER -> {
                // 11 warheads scattered around the centre.
                for (int i = 0; i < 11; i++) {
                    // Angles are drawn independently, so warheads may overlap; distance 0.90 to
                    // 1.75, scar 0.12 to 0.37.
                    out.add(polar(rng.nextDouble() * Math.PI * 2.0, 0.90 + rng.nextDouble() * 0.85,
                        0.12 + rng.nextDouble() * 0.25));
                }
            }
            case CROSS -> {
                // Four arms, three warheads each; the last arm reaches farther.
                double[] d = { 1.15, 1.70, 2.15 };
                double[] r = { 0.42, 0.30, 0.20 };
                for (int arm = 0; arm < 4; arm++) {
                    double angle = base + arm * Math.PI / 2.0;
                    // 4 arms of 3 give 12 warheads; the fourth arm's distances become 1.4375,
                    // 2.125 and 2.6875.
                    double reach = (arm == 3) ? 1.25 : 1.00;
                    for (int i = 0; i < d.length; i++) {
                        out.add(polar(angle, d[i] * reach, r[i]));
                    }
                }
            }
            case AUTO -> { /* none */ }
        }
        return out;
    }

    /**
     * Angle is in radians; cos feeds x and sin feeds z. A negative d mirrors the point through the
     * centre.
     */
    private static Satellite polar(double a, double d, double r) {
        return new Satellite(Math.cos(a) * d, Math.sin(a) * d, r);
    }
}
