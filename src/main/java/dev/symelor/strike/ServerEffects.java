/*
 * Produces the particles and sounds for the charge, firing and impact phases of a strike, driven
 * by the strike's age, chargeTicks, travelTicks, radius, target and weapon. Particles are sent
 * separately to each player within a squared-distance range that grows with the radius, so distant
 * players receive nothing. Sounds are played once per call at the target through the two play
 * overloads, one taking a sound event and one taking a holder that it unwraps. accent supplies the
 * weapon-specific particle used by all three phases.
 */
package dev.symelor.strike;

import dev.symelor.weapon.WeaponType;

import net.minecraft.class_2394;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_3222;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_6880;

/**
 * Server-side particles and sounds for the charge, firing and impact phases of
 * a strike. Particles are sent to each nearby player.
 */
final class ServerEffects {
    private ServerEffects() {
    }

    private static class_2394 accent(Strike s) {
        // The switch expression has no default, so every weapon constant needs a case here or the
        // class will not compile; several weapons share a particle.
        class_2400 particle = switch (s.weapon) {
            case HELIOS_LANCE -> class_2398.field_11207;
            case LUNAR_RAILGUN -> class_2398.field_29644;
            case STELLAR_FLARE -> class_2398.field_11240;
            case GALACTIC_JET -> class_2398.field_11216;
            case SINGULARITY -> class_2398.field_11233;
            case TESSERACT_RIFT -> class_2398.field_23190;
            case QUASAR_CANNON -> class_2398.field_28013;
            case METEOR_STORM -> class_2398.field_11239;
            case ANTIMATTER_BLOOM -> class_2398.field_11211;
            case PULSAR_LIGHTHOUSE -> class_2398.field_28479;
            case NEBULA_SHROUD -> class_2398.field_43379;
            case GAMMA_BURST -> class_2398.field_29642;
            case DARK_MATTER_HAMMER -> class_2398.field_38002;
            case CHRONO_SHATTER -> class_2398.field_29643;
            case MAGNETAR_WHIP -> class_2398.field_29644;
            case SOLAR_MIRROR -> class_2398.field_11240;
            case COMET_HARPOON -> class_2398.field_28013;
            case PLASMA_SERPENT -> class_2398.field_22248;
            case AURORA_CURTAIN -> class_2398.field_28479;
            case VOID_ZIPPER -> class_2398.field_11207;
            case BINARY_STARS -> class_2398.field_11240;
            case ORBITAL_RODS -> class_2398.field_11205;
            case ROGUE_PLANET -> class_2398.field_11239;
            case QUANTUM_SWARM -> class_2398.field_29642;
            case COSMIC_STRING -> class_2398.field_23190;
            case LONGINUS_SPEAR -> class_2398.field_22248;
            case OMEGA_COLLAPSE -> class_2398.field_38908;
        };
        return particle;
    }

    static void charging(Strike s) {
        // progress runs from 0 to 1 over the charge, shrinking the ring from the full radius to
        // 15% of it; with radius 40 and half the charge done, ring = 40 × 0.575 = 23.
        double progress = (double) s.age / s.chargeTicks;
        double ring = s.radius * (1.0 - progress * 0.85);   // ring closes toward the target
        int points = 48;
        double spin = s.age * 0.05;
        for (class_3222 p : s.world.method_18456()) {
            // Compares squared distances to avoid a square root; with radius 40 a player beyond
            // 288 blocks gets no charge particles.
            if (p.method_5707(s.target.method_46558()) > sq(s.radius * 4 + 128)) continue;
            for (int i = 0; i < points; i++) {
                double a = spin + i * Math.PI * 2 / points;
                // Each player gets 48 single particles on a circle 1.5 above the target block,
                // rotated by spin so the ring turns 0.05 radians per tick.
                s.world.method_14166(p, accent(s), true,
                        s.target.method_10263() + 0.5 + Math.cos(a) * ring,
                        s.target.method_10264() + 1.5,
                        s.target.method_10260() + 0.5 + Math.sin(a) * ring,
                        1, 0, 0.2, 0, 0);
            }
        }
        // a pulse every 40 ticks whose pitch rises with the charge
        if (s.age % 40 == 1) {
            play(s, class_3417.field_15045, 6f, 0.5f + (float) progress);
        }
        if (s.age == s.chargeTicks - 20) {
            play(s, class_3417.field_14891, 8f, 0.5f);
        }
    }

    static void firing(Strike s) {
        // t climbs from 0 to 1 over travelTicks after the charge and is clamped, so later ticks
        // keep the head at the target.
        double t = Math.min(1.0, (double) (s.age - s.chargeTicks) / s.travelTicks);
        // The head falls from 300 blocks above the target; the trail above it is 60 tall with an
        // emitter every 1.5 blocks, 40 per player per tick.
        double headY = s.target.method_10264() + 300.0 * (1.0 - t);
        for (class_3222 p : s.world.method_18456()) {
            if (p.method_5707(s.target.method_46558()) > sq(s.radius * 4 + 256)) continue;
            for (double y = headY; y < headY + 60; y += 1.5) {
                s.world.method_14166(p, accent(s), true,
                        s.target.method_10263() + 0.5, y, s.target.method_10260() + 0.5, 2, 0.6, 0.6, 0.6, 0.01);
            }
        }
        // launch sound on the first firing tick
        if (s.age == s.chargeTicks + 1) {
            play(s, s.weapon == WeaponType.LUNAR_RAILGUN
                            ? class_3417.field_14896.comp_349() : class_3417.field_38830,
                    12f, 0.5f);
        }
    }

    static void impact(Strike s) {
        for (class_3222 p : s.world.method_18456()) {
            // Impact uses the widest range; with radius 40 that is 496 blocks.
            if (p.method_5707(s.target.method_46558()) > sq(s.radius * 6 + 256)) continue;
            s.world.method_14166(p, class_2398.field_11221, true,
                    s.target.method_10263() + 0.5, s.target.method_10264() + 2, s.target.method_10260() + 0.5,
                    12, s.radius * 0.3, 4.0, s.radius * 0.3, 0);
            s.world.method_14166(p, class_2398.field_17909, true,
                    s.target.method_10263() + 0.5, s.target.method_10264() + 4, s.target.method_10260() + 0.5,
                    4, 2.0, 2.0, 2.0, 0);
            // 600 accent particles spread over half the radius horizontally and 12 blocks
            // vertically, centred 8 above the target.
            s.world.method_14166(p, accent(s), true,
                    s.target.method_10263() + 0.5, s.target.method_10264() + 8, s.target.method_10260() + 0.5,
                    600, s.radius * 0.5, 12.0, s.radius * 0.5, 0.3);
        }
        play(s, class_3417.field_15152.comp_349(), 40f, 0.35f);
        play(s, class_3417.field_14865, 40f, 0.4f);
    }

    private static void play(Strike s, class_3414 sound, float volume, float pitch) {
        // A null player source makes the sound reach every player in range, including the strike's
        // own user.
        s.world.method_8396(null, s.target, sound, class_3419.field_15252, volume, pitch);
    }

    private static void play(Strike s, class_6880<class_3414> sound, float volume, float pitch) {
        play(s, sound.comp_349(), volume, pitch);
    }

    private static double sq(double v) {
        return v * v;
    }
}
