/*
 * Gives each weapon a fixed seven-colour palette from a static table whose row order must match
 * the weapon ordinals. The first five colours are bare 24-bit RGB, so callers such as the HUD OR
 * in 0xFF000000 or pass them through an alpha helper before drawing. The two hull colours already
 * carry full alpha. Both lookups return the shared row instances rather than building new records.
 */
package dev.symelor.client.render;

import dev.symelor.weapon.WeaponType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Per-weapon colour palette shared by the world FX and the HUD, indexed by weapon ordinal.
 */
@Environment(EnvType.CLIENT)
public record WeaponLook(int core, int inner, int mid, int outer, int accent,
                         int hull, int hullLight) {

    //  core       inner      mid        outer      accent     hull        hullLight
    private static final WeaponLook[] LOOKS = {
            new WeaponLook(0xFFFFFF, 0x9FF8FF, 0x8A5CFF, 0xFF4FD8, 0x2FD8FF, 0xFF3A4458, 0xFFB8C8E0),
            new WeaponLook(0xFFFFFF, 0xDDF3FF, 0x7FC8FF, 0x3A6FA8, 0xAEE6FF, 0xFF3C4148, 0xFF9AA4B0),
            new WeaponLook(0xFFFFF0, 0xFFF07A, 0xFFB02E, 0xFF5A14, 0xFFD24A, 0xFF4A3A2A, 0xFFD8B070),
            new WeaponLook(0xFFF4FF, 0xD8B8FF, 0x8A4DFF, 0x3F2BFF, 0x4FA8FF, 0xFF2A2440, 0xFF8A80C0),
            new WeaponLook(0x000000, 0xFFF3D0, 0xFFC24A, 0xB06A10, 0x7A4AA8, 0xFF16141C, 0xFF5A5468),
            new WeaponLook(0xFFFFFF, 0x2FE8FF, 0xFF4FE1, 0xFFE83A, 0x9A4DFF, 0xFF202430, 0xFFA0A8C0),
            new WeaponLook(0xFFFFFF, 0xC8F0FF, 0x5AA8FF, 0x2A4CFF, 0xE0F8FF, 0xFF242C3C, 0xFFA8B8D0),
            new WeaponLook(0xFFF8E0, 0xFFD070, 0xFF7A20, 0xB02810, 0xFFA040, 0xFF3A2A22, 0xFF8A6A50),
            new WeaponLook(0xFFFFFF, 0xC0FFD0, 0x40FF80, 0x0A9040, 0xE0FFB0, 0xFF1C2A22, 0xFF8AB0A0),
            new WeaponLook(0xFFFFFF, 0xD8FFFF, 0x40F0F0, 0x108C9C, 0xA0FFFF, 0xFF1E2A30, 0xFF98B8C0),
            new WeaponLook(0xFFF8FF, 0xFFB8F0, 0x30D8C8, 0x8A40D0, 0xFFE070, 0xFF2A2234, 0xFFB8A8C8),
            new WeaponLook(0xFFFFFF, 0xF0FFB0, 0x90FF40, 0x30A020, 0xFFFF70, 0xFF262A20, 0xFFB0B898),
            new WeaponLook(0x0A0614, 0xD0B8FF, 0x7A40FF, 0x2A0A60, 0xFF40A0, 0xFF120E1C, 0xFF4A4060),
            new WeaponLook(0xFFFFF4, 0xFFE6A0, 0xFFB030, 0x30C0FF, 0xE0F8FF, 0xFF3A3020, 0xFFE0C890),
            new WeaponLook(0xFFFFFF, 0xA0D8FF, 0x3A80FF, 0xFF40C0, 0xE0A0FF, 0xFF1C2030, 0xFF90A0C8),
            new WeaponLook(0xFFFFFF, 0xFFF6C0, 0xFFC040, 0xFF8A10, 0xE8F0FF, 0xFF8A90A0, 0xFFE8ECF4),
            new WeaponLook(0xFFFFFF, 0xD8F8FF, 0x60C0FF, 0x2060C0, 0xB0FFF0, 0xFF2A3040, 0xFF9AB0C8),
            new WeaponLook(0xFFFFFF, 0xFFA0F0, 0xFF3080, 0x9020C0, 0xFFE060, 0xFF2A1420, 0xFFB07090),
            new WeaponLook(0xFFFFFF, 0xB0FFD0, 0x40FF90, 0xB040FF, 0xFF70C0, 0xFF1A2428, 0xFF88A8A8),
            new WeaponLook(0xFFFFFF, 0xFFFFFF, 0xFF60E0, 0x40FFE0, 0xFFE040, 0xFF0C0C10, 0xFF5A5A66),
            new WeaponLook(0xFFFFFF, 0xFFB090, 0xFF5030, 0x4080FF, 0xC0D8FF, 0xFF2A2030, 0xFFA8A0B8),
            new WeaponLook(0xFFFFFF, 0xF0F4FF, 0xB0B8C8, 0xFF8A30, 0xFFD0A0, 0xFF3A3E46, 0xFFB8BEC8),
            new WeaponLook(0xFFF8E0, 0xFFC080, 0xFF7030, 0x6A4A3A, 0x80C0FF, 0xFF3A2C24, 0xFF9A8070),
            new WeaponLook(0xFFFFFF, 0x90FFF0, 0x30E0D0, 0xF0F060, 0xFF80FF, 0xFF1E2A2A, 0xFF90B0B0),
            new WeaponLook(0xFFFFFF, 0xF8F0FF, 0xD080FF, 0x6040FF, 0x80FFFF, 0xFF181424, 0xFF8070A0),
            new WeaponLook(0xFFFFFF, 0xFF6040, 0xFF2010, 0x8A0A08, 0xFFA030, 0xFF2A0C0A, 0xFFB03020),
            new WeaponLook(0x000000, 0xFFFFFF, 0xC0C0FF, 0x202030, 0xFF3060, 0xFF0A0A0E, 0xFF707080)
    };

    /**
     * Looks up the row for a known weapon constant.
     */
    public static WeaponLook of(WeaponType type) {
        // Indexes the table directly with no wrapping, so it only works if every constant has a
        // row. A constant whose ordinal is 27 or more throws ArrayIndexOutOfBoundsException, and a
        // null type throws NullPointerException.
        return LOOKS[type.ordinal()];
    }

    /**
     * Looks up a palette from a raw index, such as one read from elsewhere, without needing the
     * enum constant.
     */
    public static WeaponLook of(int ordinal) {
        // floorMod wraps any int into the 27-row table, including negatives, so this never throws.
        // For example, -1 maps to row 26 and 27 maps to row 0.
        return LOOKS[Math.floorMod(ordinal, LOOKS.length)];
    }
}
