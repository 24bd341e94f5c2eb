/*
 * Turns the client's active strikes into one screen grade. Each strike gets a per-weapon tint and
 * glow color, plus strengths that ramp up while charging, hold in phase 1, peak after impact and
 * fade after completion. compute scores every strike by its summed tint, glow and prism strength
 * times its nearness. It keeps only the top scorer and scales that strike's strengths by its
 * nearness. The strike held by CinematicController counts as fully near whatever its distance.
 */
package dev.symelor.client.fx;

import dev.symelor.client.ClientStrike;
import dev.symelor.client.cinematic.CinematicController;
import dev.symelor.client.render.Fx;
import dev.symelor.client.ui.ScreenGrade;
import dev.symelor.weapon.WeaponType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

/**
 * Maps active strikes to screen-grade settings. Every strike carries a
 * tint and glow derived from its weapon. The strike with the strongest
 * grade, weighted by its proximity, drives the screen.
 */
@Environment(EnvType.CLIENT)
public final class StrikeGrade {
    private StrikeGrade() {
    }

    /**
     * The switch covers every WeaponType constant with no default, so adding a weapon without a
     * case here or in glow is a compile error. Each value has zero in its top byte, so only the
     * color channels are set.
     */
    private static int tint(WeaponType w) {
        return switch (w) {
            case HELIOS_LANCE -> 0x00B4E6FF;
            case LUNAR_RAILGUN -> 0x00C4D6FF;
            case STELLAR_FLARE -> 0x00FFC48A;
            case GALACTIC_JET -> 0x00A48CFF;
            case SINGULARITY -> 0x008A7E9E;
            case TESSERACT_RIFT -> 0x00C6A2FF;
            case QUASAR_CANNON -> 0x00B0D8FF;
            case METEOR_STORM -> 0x00FFB080;
            case ANTIMATTER_BLOOM -> 0x00B8FFC8;
            case PULSAR_LIGHTHOUSE -> 0x00B0FFF4;
            case NEBULA_SHROUD -> 0x00FFC0F0;
            case GAMMA_BURST -> 0x00E0FFB0;
            case DARK_MATTER_HAMMER -> 0x009A88C8;
            case CHRONO_SHATTER -> 0x00FFE0A8;
            case MAGNETAR_WHIP -> 0x00B0C8FF;
            case SOLAR_MIRROR -> 0x00FFF0C0;
            case COMET_HARPOON -> 0x00D0F0FF;
            case PLASMA_SERPENT -> 0x00FFB0E0;
            case AURORA_CURTAIN -> 0x00B8FFD8;
            case VOID_ZIPPER -> 0x00D0D0E0;
            case BINARY_STARS -> 0x00E0B8D8;
            case ORBITAL_RODS -> 0x00E0E4EC;
            case ROGUE_PLANET -> 0x00FFC8A0;
            case QUANTUM_SWARM -> 0x00B0FFF0;
            case COSMIC_STRING -> 0x00E8D8FF;
            case LONGINUS_SPEAR -> 0x00FFB0A0;
            case OMEGA_COLLAPSE -> 0x00E0E0E8;
        };
    }

    private static int glow(WeaponType w) {
        return switch (w) {
            case HELIOS_LANCE -> 0x0058D8FF;
            case LUNAR_RAILGUN -> 0x009AC8FF;
            case STELLAR_FLARE -> 0x00FF8A2A;
            case GALACTIC_JET -> 0x007A44FF;
            case SINGULARITY -> 0x00FFB040;
            case TESSERACT_RIFT -> 0x00FF3FD0;
            case QUASAR_CANNON -> 0x004A90FF;
            case METEOR_STORM -> 0x00FF5A1A;
            case ANTIMATTER_BLOOM -> 0x0030FF70;
            case PULSAR_LIGHTHOUSE -> 0x0040FFF0;
            case NEBULA_SHROUD -> 0x00FF60D0;
            case GAMMA_BURST -> 0x0090FF40;
            case DARK_MATTER_HAMMER -> 0x007A40FF;
            case CHRONO_SHATTER -> 0x00FFB030;
            case MAGNETAR_WHIP -> 0x00FF40C0;
            case SOLAR_MIRROR -> 0x00FFB020;
            case COMET_HARPOON -> 0x0040A0FF;
            case PLASMA_SERPENT -> 0x00FF3080;
            case AURORA_CURTAIN -> 0x0040FF90;
            case VOID_ZIPPER -> 0x00FF60E0;
            case BINARY_STARS -> 0x00FF5030;
            case ORBITAL_RODS -> 0x00FF8A30;
            case ROGUE_PLANET -> 0x00FF7030;
            case QUANTUM_SWARM -> 0x0030E0D0;
            case COSMIC_STRING -> 0x00D080FF;
            case LONGINUS_SPEAR -> 0x00FF3020;
            case OMEGA_COLLAPSE -> 0x00FFFFFF;
        };
    }

    /** Never null; an empty grade when no strike contributes. */
    public static ScreenGrade.Grade compute(class_243 cam, float td) {
        // Because the search starts from an empty grade at weight zero, only a strike with a
        // positive weight replaces it, and strikes whose strengths are all zero never win.
        ScreenGrade.Grade best = new ScreenGrade.Grade();
        float bestWeight = 0f;
        for (ClientStrike s : WorldFx.strikes().values()) {
            // Strikes with a nearness of zero or below are left out entirely.
            float near = s == CinematicController.strike() ? 1f : WorldFx.proximity(s, cam);
            if (near <= 0f) continue;
            ScreenGrade.Grade g = forStrike(s, td);
            // Scanlines and vignette do not count toward the weight. For example, strengths 0.5,
            // 0.3 and 0 at nearness 0.5 weigh 0.4, and they lose to 0.35, 0.15 and 0 at nearness
            // 1, which weigh 0.5. On a tie the earlier strike stays.
            float weight = (g.tintStrength + g.glowStrength + g.prism) * near;
            if (weight > bestWeight) {
                bestWeight = weight;
                // All five strengths of the winner are scaled by nearness, but its colors are left
                // unchanged.
                g.tintStrength *= near;
                g.glowStrength *= near;
                g.prism *= near;
                g.scanlines *= near;
                g.vignette *= near;
                best = g;
            }
        }
        return best;
    }

    private static ScreenGrade.Grade forStrike(ClientStrike s, float td) {
        ScreenGrade.Grade g = new ScreenGrade.Grade();
        WeaponType w = s.weapon;
        g.tint = tint(w);
        g.glow = glow(w);
        // Only these two weapons get the prism and impact scanline effects below.
        boolean geometric = w == WeaponType.TESSERACT_RIFT || w == WeaponType.HELIOS_LANCE;
        if (s.phase == 0) {
            // While charging, strengths ramp linearly over chargeTicks, with td added to the phase
            // age. Halfway through, tint is 0.175, glow 0.075 and vignette 0.15.
            float k = Math.clamp((s.phaseAge + td) / (float) s.chargeTicks, 0f, 1f);
            g.tintStrength = 0.35f * k;
            g.glowStrength = 0.15f * k;
            g.vignette = 0.3f * k;
            g.scanlines = w == WeaponType.TESSERACT_RIFT ? 0.3f * k : 0f;
        } else if (s.phase == 1) {
            g.tintStrength = 0.5f;
            g.glowStrength = 0.3f;
            g.vignette = 0.45f;
            g.scanlines = w == WeaponType.TESSERACT_RIFT ? 0.35f : 0f;
        }
        // A negative impactAge means no impact has happened yet. Each impact term is combined with
        // Math.max, so impact can raise what the phase set but never lower it, and the terms ease
        // to zero over 160 age units.
        if (s.impactAge >= 0f) {
            float ia = s.impactAge + td;
            float fade = 1f - Fx.smooth(ia / 160f);
            g.tintStrength = Math.max(g.tintStrength, 0.6f * fade);
            g.glowStrength = Math.max(g.glowStrength, 0.55f * fade);
            g.vignette = Math.max(g.vignette, 0.5f * fade);
            if (geometric) {
                // Prism is shaped by Fx.range over ages 4 to 14 and fades out over 170 units.
                g.prism = 0.9f * Fx.range(ia, 4, 14) * (1f - Fx.smooth(ia / 170f));
                g.scanlines = Math.max(g.scanlines, 0.6f * fade);
            }
            if (w == WeaponType.SINGULARITY)
                g.vignette = Math.max(g.vignette, 0.85f * fade);
        }
        if (s.completeAge >= 0f) {
            // After completion a weaker afterglow keeps the grade up, fading over 400 units.
            float after = 1f - Fx.smooth((s.completeAge + td) / 400f);
            g.tintStrength = Math.max(g.tintStrength, 0.35f * after);
            g.glowStrength = Math.max(g.glowStrength, 0.2f * after);
            g.vignette = Math.max(g.vignette, 0.25f * after);
        }
        return g;
    }
}
