/*
 * Defines a fixed catalogue of weapons as enum constants, each storing a threat level, two hex
 * colour values, default charge and travel tick counts, a depth ratio, a CraterStyle of ten
 * components and a Lining of a chance plus four block values. Callers find a constant by its
 * lowercase name through byId or by a wrapped position through byIndex. id() supplies the lookup
 * name, the string returned by the implemented interface method and the suffix of the translation
 * key. radiusScale adds a per-weapon multiplier that only two constants change from 1.0.
 */
package dev.symelor.weapon;

import java.util.Locale;

import net.minecraft.class_2246;
import net.minecraft.class_2680;
import net.minecraft.class_3542;

/** Every weapon the apocalypse offers, each with its own colours, timings and crater character. */
public enum WeaponType implements class_3542 {
    /**
     * Arguments run threat level, primary colour, secondary colour, charge ticks, travel ticks and
     * depth ratio, then a CraterStyle and a Lining, all by position; here that gives threat 4, 200
     * charge ticks, 40 travel ticks, depth ratio 0.7, bowlExponent 2.6, centralPit 0.30, no
     * terraces and nine cavities.
     */
    HELIOS_LANCE(4, 0x7FF6FF, 0xB45CFF, 200, 40, 0.7D,
            new CraterStyle(2.6D, 0.30D, 0, 0.18D, 0.10D, 14, 0.55D, 9, 0.00D, false),
            new Lining(0.35D, class_2246.field_27114.method_9564(), class_2246.field_27159.method_9564(), class_2246.field_10174.method_9564(), class_2246.field_27159.method_9564())),
    /**
     * At 160 ticks this is the shortest default charge in the table.
     */
    LUNAR_RAILGUN(4, 0xE8F6FF, 0x6FB7FF, 160, 30, 0.6D,
            new CraterStyle(2.0D, 0.10D, 5, 0.22D, 0.14D, 10, 0.35D, 3, 0.00D, false),
            new Lining(0.45D, class_2246.field_27165.method_9564(), class_2246.field_29031.method_9564(), class_2246.field_29032.method_9564(), class_2246.field_29031.method_9564())),
    STELLAR_FLARE(5, 0xFFF2A8, 0xFF7A1A, 220, 50, 0.45D,
            new CraterStyle(1.6D, 0.20D, 0, 0.12D, 0.12D, 12, 0.40D, 4, 0.00D, false),
            new Lining(0.55D, class_2246.field_10092.method_9564(), class_2246.field_23869.method_9564(), class_2246.field_10092.method_9564(), class_2246.field_22091.method_9564())),
    /**
     * Its bowlExponent of 9.0 is the largest in the table, and its lining chance of 0.25 is the
     * smallest.
     */
    GALACTIC_JET(5, 0xD9B8FF, 0x5B2DFF, 240, 60, 1.3D,
            new CraterStyle(9.0D, 0.05D, 0, 0.05D, 0.10D, 16, 0.50D, 4, 0.00D, false),
            new Lining(0.25D, class_2246.field_10540.method_9564(), class_2246.field_22423.method_9564(), class_2246.field_22423.method_9564(), class_2246.field_10540.method_9564())),
    SINGULARITY(6, 0xFFD27A, 0x1A0F24, 260, 70, 0.9D,
            new CraterStyle(1.5D, 0.85D, 0, 0.02D, 0.08D, 8, 0.30D, 6, 0.00D, false),
            new Lining(0.4D, class_2246.field_23869.method_9564(), class_2246.field_23873.method_9564(), class_2246.field_23869.method_9564(), class_2246.field_23880.method_9564())),
    /**
     * Across the table angularFissures is true exactly where angularMetric is nonzero, which holds
     * for this entry, CHRONO_SHATTER, VOID_ZIPPER and QUANTUM_SWARM; a new entry that breaks this
     * pairing would be the first.
     */
    TESSERACT_RIFT(6, 0xFF4FE1, 0x2FE8FF, 240, 45, 0.75D,
            new CraterStyle(2.2D, 0.25D, 7, 0.08D, 0.16D, 12, 0.45D, 7, 0.65D, true),
            new Lining(0.4D, class_2246.field_10286.method_9564(), class_2246.field_10462.method_9564(), class_2246.field_27159.method_9564(), class_2246.field_10505.method_9564())),
    QUASAR_CANNON(6, 0xB8F0FF, 0x3A7CFF, 240, 40, 1.1D,
            new CraterStyle(4.0D, 0.50D, 0, 0.10D, 0.06D, 18, 0.70D, 5, 0.00D, false),
            new Lining(0.4D, class_2246.field_10225.method_9564(), class_2246.field_10384.method_9564(), class_2246.field_10174.method_9564(), class_2246.field_10006.method_9564())),
    METEOR_STORM(5, 0xFFB060, 0xC03A10, 200, 70, 0.35D,
            new CraterStyle(1.4D, 0.00D, 0, 0.25D, 0.18D, 6, 0.30D, 16, 0.00D, false),
            new Lining(0.5D, class_2246.field_10092.method_9564(), class_2246.field_23869.method_9564(), class_2246.field_10092.method_9564(), class_2246.field_10515.method_9564())),
    /**
     * This is the only entry with zero cavities, and it also has no central pit and no terraces.
     */
    ANTIMATTER_BLOOM(6, 0xB0FFC0, 0x20D060, 230, 45, 1.0D,
            new CraterStyle(2.0D, 0.00D, 0, 0.04D, 0.02D, 4, 0.25D, 0, 0.00D, false),
            new Lining(0.7D, class_2246.field_10357.method_9564(), class_2246.field_27115.method_9564(), class_2246.field_37573.method_9564(), class_2246.field_27116.method_9564())),
    PULSAR_LIGHTHOUSE(5, 0xD0FFFF, 0x30C8C8, 220, 40, 0.6D,
            new CraterStyle(2.4D, 0.15D, 9, 0.12D, 0.04D, 12, 0.45D, 2, 0.00D, false),
            new Lining(0.45D, class_2246.field_10135.method_9564(), class_2246.field_10297.method_9564(), class_2246.field_10174.method_9564(), class_2246.field_10235.method_9564())),
    NEBULA_SHROUD(5, 0xFFB8F0, 0x30D8C8, 230, 60, 0.4D,
            new CraterStyle(1.5D, 0.10D, 0, 0.10D, 0.20D, 8, 0.30D, 6, 0.00D, false),
            new Lining(0.55D, class_2246.field_10444.method_9564(), class_2246.field_22115.method_9564(), class_2246.field_37574.method_9564(), class_2246.field_10570.method_9564())),
    /**
     * Its depth ratio of 1.4 is the largest default in the table.
     */
    GAMMA_BURST(6, 0xF0FFB0, 0x70FF30, 210, 25, 1.4D,
            new CraterStyle(7.0D, 0.60D, 0, 0.06D, 0.04D, 20, 0.80D, 3, 0.00D, false),
            new Lining(0.65D, class_2246.field_10157.method_9564(), class_2246.field_10033.method_9564(), class_2246.field_37572.method_9564(), class_2246.field_10014.method_9564())),
    DARK_MATTER_HAMMER(6, 0xB89AFF, 0x1A0A40, 250, 55, 0.85D,
            new CraterStyle(2.2D, 0.35D, 6, 0.04D, 0.10D, 10, 0.40D, 10, 0.00D, false),
            new Lining(0.5D, class_2246.field_37568.method_9564(), class_2246.field_28896.method_9564(), class_2246.field_22423.method_9564(), class_2246.field_28892.method_9564())),
    CHRONO_SHATTER(5, 0xFFE6A0, 0x30C0FF, 220, 45, 0.65D,
            new CraterStyle(2.0D, 0.20D, 4, 0.14D, 0.18D, 22, 0.75D, 5, 0.45D, true),
            new Lining(0.45D, class_2246.field_33510.method_9564(), class_2246.field_27124.method_9564(), class_2246.field_10205.method_9564(), class_2246.field_27135.method_9564())),
    MAGNETAR_WHIP(5, 0xA0D8FF, 0xFF40C0, 200, 35, 0.55D,
            new CraterStyle(1.9D, 0.15D, 0, 0.20D, 0.25D, 26, 0.95D, 4, 0.00D, false),
            new Lining(0.45D, class_2246.field_10085.method_9564(), class_2246.field_10015.method_9564(), class_2246.field_10524.method_9564(), class_2246.field_10325.method_9564())),
    /**
     * Its depth ratio of 0.3 is the smallest default in the table.
     */
    SOLAR_MIRROR(4, 0xFFF6C0, 0xFFB020, 200, 50, 0.3D,
            new CraterStyle(1.3D, 0.05D, 0, 0.08D, 0.08D, 6, 0.25D, 2, 0.00D, false),
            new Lining(0.7D, class_2246.field_10049.method_9564(), class_2246.field_9979.method_9564(), class_2246.field_22122.method_9564(), class_2246.field_10467.method_9564())),
    COMET_HARPOON(5, 0xD8F8FF, 0x40A0FF, 220, 45, 0.7D,
            new CraterStyle(2.1D, 0.20D, 0, 0.18D, 0.15D, 14, 0.65D, 6, 0.00D, false),
            new Lining(0.6D, class_2246.field_10225.method_9564(), class_2246.field_10491.method_9564(), class_2246.field_10384.method_9564(), class_2246.field_27879.method_9564())),
    PLASMA_SERPENT(6, 0xFFA0F0, 0xFF3060, 240, 55, 0.95D,
            new CraterStyle(2.6D, 0.45D, 0, 0.10D, 0.22D, 4, 0.90D, 8, 0.00D, false),
            new Lining(0.55D, class_2246.field_22120.method_9564(), class_2246.field_10541.method_9564(), class_2246.field_22122.method_9564(), class_2246.field_22505.method_9564())),
    AURORA_CURTAIN(4, 0xB0FFD0, 0xB040FF, 210, 50, 0.5D,
            new CraterStyle(1.8D, 0.10D, 5, 0.12D, 0.12D, 10, 0.50D, 3, 0.00D, false),
            new Lining(0.55D, class_2246.field_28681.method_9564(), class_2246.field_10206.method_9564(), class_2246.field_37573.method_9564(), class_2246.field_10421.method_9564())),
    VOID_ZIPPER(6, 0xFFFFFF, 0x101018, 250, 40, 1.1D,
            new CraterStyle(5.0D, 0.30D, 3, 0.04D, 0.05D, 18, 0.85D, 4, 0.85D, true),
            new Lining(0.45D, class_2246.field_10458.method_9564(), class_2246.field_10107.method_9564(), class_2246.field_10455.method_9564(), class_2246.field_10153.method_9564())),
    BINARY_STARS(5, 0xFF7050, 0x50A0FF, 230, 50, 0.7D,
            new CraterStyle(2.0D, 0.25D, 0, 0.14D, 0.12D, 12, 0.50D, 5, 0.00D, false),
            new Lining(0.5D, class_2246.field_10328.method_9564(), class_2246.field_10409.method_9564(), class_2246.field_10092.method_9564(), class_2246.field_10570.method_9564())),
    ORBITAL_RODS(5, 0xE0E8F0, 0x8090A0, 180, 30, 0.8D,
            new CraterStyle(3.0D, 0.15D, 0, 0.16D, 0.10D, 8, 0.40D, 12, 0.00D, false),
            new Lining(0.45D, class_2246.field_10085.method_9564(), class_2246.field_10038.method_9564(), class_2246.field_16541.method_9564(), class_2246.field_10115.method_9564())),
    ROGUE_PLANET(6, 0xFFC080, 0x6A4A3A, 270, 70, 0.6D,
            new CraterStyle(1.7D, 0.15D, 3, 0.35D, 0.25D, 16, 0.70D, 10, 0.00D, false),
            new Lining(0.6D, class_2246.field_10253.method_9564(), class_2246.field_10415.method_9564(), class_2246.field_10092.method_9564(), class_2246.field_10123.method_9564())),
    QUANTUM_SWARM(5, 0x90FFF0, 0xF0F060, 220, 60, 0.75D,
            new CraterStyle(2.3D, 0.20D, 2, 0.06D, 0.28D, 20, 0.60D, 6, 0.40D, true),
            new Lining(0.5D, class_2246.field_27116.method_9564(), class_2246.field_27119.method_9564(), class_2246.field_47072.method_9564(), class_2246.field_27124.method_9564())),
    COSMIC_STRING(6, 0xF8F0FF, 0xD080FF, 240, 35, 1.2D,
            new CraterStyle(6.0D, 0.40D, 0, 0.05D, 0.04D, 2, 1.00D, 2, 0.00D, false),
            new Lining(0.4D, class_2246.field_27114.method_9564(), class_2246.field_27159.method_9564(), class_2246.field_10455.method_9564(), class_2246.field_10286.method_9564())),
    /**
     * radiusScale gives this constant 1.8, the largest multiplier.
     */
    LONGINUS_SPEAR(6, 0xFF3020, 0xFF9A30, 230, 45, 1.0D,
            new CraterStyle(2.4D, 0.55D, 0, 0.20D, 0.10D, 12, 0.60D, 4, 0.00D, false),
            new Lining(0.5D, class_2246.field_10328.method_9564(), class_2246.field_23869.method_9564(), class_2246.field_10002.method_9564(), class_2246.field_9986.method_9564())),
    /**
     * This entry holds the table maxima for threat (7), charge ticks (320) and fissures (32); its
     * semicolon closes the constant list, so new weapons must go before it, and each insertion
     * shifts the positions byIndex resolves.
     */
    OMEGA_COLLAPSE(7, 0xFFFFFF, 0x000000, 320, 60, 1.2D,
            new CraterStyle(1.9D, 0.50D, 4, 0.40D, 0.30D, 32, 1.10D, 20, 0.00D, false),
            new Lining(0.7D, class_2246.field_10540.method_9564(), class_2246.field_10107.method_9564(), class_2246.field_10327.method_9564(), class_2246.field_22423.method_9564()));

    /**
     * Values in the table lie between 4 and 7.
     */
    public final int threatLevel;
    /**
     * Written as six-digit hex literals, from 0x000000 to 0xFFFFFF.
     */
    public final int primaryColor;
    public final int secondaryColor;
    public final int defaultChargeTicks;
    public final int defaultTravelTicks;
    /**
     * Defaults in the table range from 0.3 to 1.4.
     */
    public final double defaultDepthRatio;
    public final CraterStyle style;
    public final Lining lining;

    /**
     * Stores every argument as given, with no range checks.
     */
    WeaponType(
        int threatLevel,
        int primaryColor,
        int secondaryColor,
        int defaultChargeTicks,
        int defaultTravelTicks,
        double defaultDepthRatio,
        CraterStyle style,
        Lining lining
    ) {
        this.threatLevel = threatLevel;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.defaultChargeTicks = defaultChargeTicks;
        this.defaultTravelTicks = defaultTravelTicks;
        this.defaultDepthRatio = defaultDepthRatio;
        this.style = style;
        this.lining = lining;
    }

    public String id() {
        // Locale.ROOT keeps the lowercasing independent of the default locale, so HELIOS_LANCE
        // always yields "helios_lance".
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        // For example HELIOS_LANCE gives "weapon.cosmic_apocalypse.helios_lance".
        return "weapon.cosmic_apocalypse." + id();
    }

    @Override
    public String method_15434() {
        // Returning id() means this string round-trips through byId.
        return id();
    }

    public static WeaponType byId(String id) {
        // values() gives a fresh array on each call, so each lookup is a linear scan over all 27
        // constants.
        for (WeaponType type : values()) {
            // The match ignores case, so "Helios_Lance" finds HELIOS_LANCE; since constant names
            // differ, at most one constant can match.
            if (type.id().equalsIgnoreCase(id)) {
                return type;
            }
        }
        // Reached for an unknown name and for a null id, because equalsIgnoreCase returns false
        // for null, so callers must handle a null result.
        return null;
    }

    /** Wraps any index, negative ones included, onto the list of weapons. */
    public static WeaponType byIndex(int index) {
        WeaponType[] values = values();
        // floorMod keeps the result in 0 to 26 even for negative input: byIndex(-1) gives 26,
        // OMEGA_COLLAPSE, and byIndex(27) gives 0, HELIOS_LANCE.
        return values[Math.floorMod(index, values.length)];
    }

    public double radiusScale() {
        // The nested conditional checks OMEGA_COLLAPSE first (1.6), then LONGINUS_SPEAR (1.8), and
        // gives 1.0 to every other constant.
        return this == OMEGA_COLLAPSE ? 1.6D : this == LONGINUS_SPEAR ? 1.8D : 1.0D;
    }

    /**
     * Every constant passes these ten values by position, and most are doubles, so reordering or
     * swapping two same-typed components still compiles but silently changes every crater.
     */
    public record CraterStyle(
        double bowlExponent,
        double centralPit,
        int terraces,
        double rimUplift,
        double irregularity,
        int fissures,
        double fissureReach,
        int cavities,
        double angularMetric,
        boolean angularFissures
    ) {}

    /**
     * The four block values share one type, so swapping their order compiles but swaps the roles
     * in every constant; chance values in the table range from 0.25 to 0.7.
     */
    public record Lining(double chance, class_2680 primary, class_2680 secondary,
            class_2680 fissure, class_2680 rim) {}
}
