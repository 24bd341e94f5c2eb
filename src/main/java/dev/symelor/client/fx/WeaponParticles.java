/*
 * Spawns the impact particles for a strike. emit looks up a Sig for the strike's weapon and
 * scatters particles over a disc around the target block. Each particle gets a starting velocity
 * chosen by its Motion, is spawned through WorldFx.PARTICLES, and then gets physics or an
 * attractor chosen by the same Motion. Emission is heavy while impactAge is under 200 and then
 * thins to an occasional particle; a negative impactAge emits nothing. All randomness comes from
 * one shared Random.
 */
package dev.symelor.client.fx;

import dev.symelor.client.ClientStrike;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.weapon.WeaponType;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_638;

@Environment(EnvType.CLIENT)
final class WeaponParticles {
    private WeaponParticles() {}

    /**
     * Motion picks the launch velocity in emit's first switch and the physics or attractor in its
     * second; a value with no case in a switch falls to its default (zero velocity, or default
     * physics).
     */
    private enum Motion { RISE, FALL, SPIRAL, IMPLODE, BURST, ORBIT, SWARM, FOUNTAIN, CREEP, STROBE }

    /**
     * kind is passed straight to spawn and c0 and c1 are the start and end colours. size is the
     * base particle size, which grows with radius, and speed scales the launch speed and some
     * attractor arguments.
     */
    private record Sig(int kind, Motion motion, int c0, int c1, float size, float speed) {}

    private static final Random RNG = new Random();

    /**
     * The switch expression has no default, so each WeaponType constant needs a case here or the
     * class no longer compiles. Some colours come from the weapon's WeaponLook and others are
     * fixed values.
     */
    private static Sig sig(WeaponType w) {
        WeaponLook L = WeaponLook.of(w);
        return switch (w) {
            case HELIOS_LANCE -> new Sig(1, Motion.SPIRAL, L.inner(), L.outer(), 0.5f, 1.0f);
            case LUNAR_RAILGUN -> new Sig(4, Motion.BURST, 0xE8ECF4, 0x8A8A90, 0.4f, 1.6f);
            case STELLAR_FLARE -> new Sig(2, Motion.RISE, 0xFFE070, 0xFF3010, 0.5f, 1.2f);
            case GALACTIC_JET -> new Sig(1, Motion.ORBIT, L.inner(), L.accent(), 0.5f, 1.0f);
            case SINGULARITY -> new Sig(3, Motion.IMPLODE, 0x1A1420, 0xFFC24A, 1.2f, 1.0f);
            case TESSERACT_RIFT -> new Sig(4, Motion.STROBE, L.inner(), L.mid(), 0.5f, 0.8f);
            case QUASAR_CANNON -> new Sig(5, Motion.FOUNTAIN, 0xFFFFFF, L.mid(), 0.6f, 2.0f);
            case METEOR_STORM -> new Sig(2, Motion.FALL, 0xFFD070, 0xB02810, 0.5f, 1.5f);
            case ANTIMATTER_BLOOM -> new Sig(0, Motion.BURST, L.inner(), L.mid(), 0.6f, 1.0f);
            case PULSAR_LIGHTHOUSE -> new Sig(0, Motion.STROBE, 0xFFFFFF, L.mid(), 0.6f, 1.0f);
            case NEBULA_SHROUD -> new Sig(3, Motion.CREEP, L.inner(), L.mid(), 1.5f, 0.6f);
            case GAMMA_BURST -> new Sig(5, Motion.FOUNTAIN, 0xF0FFB0, L.mid(), 0.5f, 2.5f);
            case DARK_MATTER_HAMMER -> new Sig(3, Motion.FALL, 0x0A0614, L.mid(), 1.3f, 0.7f);
            case CHRONO_SHATTER -> new Sig(4, Motion.ORBIT, 0xFFE6A0, L.outer(), 0.5f, 0.3f);
            case MAGNETAR_WHIP -> new Sig(2, Motion.SPIRAL, L.mid(), L.outer(), 0.4f, 2.0f);
            case SOLAR_MIRROR -> new Sig(5, Motion.RISE, 0xFFF8E0, 0xFFB020, 0.4f, 0.8f);
            case COMET_HARPOON -> new Sig(1, Motion.FALL, 0xFFFFFF, L.mid(), 0.4f, 0.5f);
            case PLASMA_SERPENT -> new Sig(0, Motion.SPIRAL, L.inner(), L.outer(), 0.6f, 1.4f);
            case AURORA_CURTAIN -> new Sig(0, Motion.CREEP, L.mid(), L.outer(), 0.7f, 0.7f);
            case VOID_ZIPPER -> new Sig(4, Motion.IMPLODE, 0xFFFFFF, L.mid(), 0.4f, 1.2f);
            case BINARY_STARS -> new Sig(1, Motion.ORBIT, 0xFF5030, 0x4080FF, 0.5f, 1.3f);
            case ORBITAL_RODS -> new Sig(2, Motion.BURST, 0xFFFFFF, 0xFF8A30, 0.4f, 2.2f);
            case ROGUE_PLANET -> new Sig(3, Motion.RISE, 0x3A2C24, 0xFF7030, 1.6f, 0.9f);
            case QUANTUM_SWARM -> new Sig(1, Motion.SWARM, L.inner(), L.outer(), 0.3f, 1.5f);
            case COSMIC_STRING -> new Sig(5, Motion.STROBE, 0xFFFFFF, L.mid(), 0.4f, 1.0f);
            case LONGINUS_SPEAR -> new Sig(0, Motion.RISE, 0xFF6040, 0xFFA030, 0.7f, 1.1f);
            case OMEGA_COLLAPSE -> new Sig(1, Motion.IMPLODE, 0xFFFFFF, 0x000000, 0.6f, 2.0f);
        };
    }

    static void emit(class_638 w, ClientStrike s) {
        if (s.impactAge < 0) return;
        Sig g = sig(s.weapon);
        // Centre on the middle of the target block, one block up from its base corner.
        double cx = s.target.method_10263() + 0.5;
        double cy = s.target.method_10264() + 1;
        double cz = s.target.method_10260() + 0.5;
        float R = s.radius;
        // Example: R = 40 gives 10 + 5 = 15 particles per call while impactAge is under 200. After
        // that, each call spawns one particle about a third of the time.
        int n = s.impactAge < 200 ? 10 + (int) (R / 8) : (RNG.nextInt(3) == 0 ? 1 : 0);
        for (int i = 0; i < n; i++) {
            double a = RNG.nextDouble() * Math.PI * 2;
            // The square root spreads points evenly by area over a disc of radius 1.1R instead of
            // bunching them at the centre; for R = 20 the disc reaches 22 blocks out.
            double d = R * Math.sqrt(RNG.nextDouble()) * 1.1;
            double x = cx + Math.cos(a) * d;
            double z = cz + Math.sin(a) * d;
            double y = cy + RNG.nextDouble() * R * 0.3;
            // Example: speed 2.0 gives a base speed of 0.15 × 2.0 = 0.3.
            float sp = 0.15f * g.speed();
            float vx = 0, vy = 0, vz = 0, life = 120;
            switch (g.motion()) {
                case RISE -> { vy = sp * (0.6f + RNG.nextFloat()); vx = (RNG.nextFloat() - 0.5f) * sp * 0.4f; vz = (RNG.nextFloat() - 0.5f) * sp * 0.4f; }
                // Falling particles start R to 2.5R above the centre (20 to 50 for R = 20) and get
                // a longer life.
                case FALL -> { y = cy + R * (1.0 + RNG.nextDouble() * 1.5); vy = -sp * (0.5f + RNG.nextFloat() * 0.5f); life = 200; }
                // Burst and fountain ignore the disc position and launch from the centre outward
                // along angle a; fountain's larger up term throws them more steeply.
                case BURST, FOUNTAIN -> { x = cx; z = cz; y = cy; double up = g.motion() == Motion.FOUNTAIN ? 1.6 : 0.6;
                    vx = (float) Math.cos(a) * sp * (0.5f + RNG.nextFloat()) * 2f;
                    vz = (float) Math.sin(a) * sp * (0.5f + RNG.nextFloat()) * 2f;
                    vy = (float) (sp * (up + RNG.nextFloat()) * 2); life = 90; }
                case CREEP -> { vx = (float) Math.cos(a) * sp * 0.4f; vz = (float) Math.sin(a) * sp * 0.4f; vy = 0.01f; y = cy + RNG.nextDouble() * 2; life = 240; }
                default -> {}
            }
            // Size grows with radius: base 0.5 at R = 40 gives 0.9, paired with 0.15. The colour
            // pair is built from c0 with 0.9 and c1 with 0.
            int id = WorldFx.PARTICLES.spawn(g.kind(), x, y, z, vx, vy, vz, life,
                    g.size() + R * 0.01f, g.size() * 0.3f,
                    Fx.argb(0.9f, g.c0()), Fx.argb(0f, g.c1()));
            switch (g.motion()) {
                case FALL -> { WorldFx.PARTICLES.setPhysics(id, 0, 0.004f, 0.03f); }
                // Spiral particles are pulled toward a point on the axis at half the radius up,
                // with a strength that scales with speed.
                case SPIRAL -> { WorldFx.PARTICLES.setAttractor(id, cx, cy + R * 0.5, cz, 0.01f, 0.6f * g.speed());
                              WorldFx.PARTICLES.setPhysics(id, 0.02f, -0.01f, 0.05f); }
                case IMPLODE -> WorldFx.PARTICLES.setAttractor(id, cx, cy + R * 0.4, cz, 0.04f * g.speed(), 0.2f);
                case BURST, FOUNTAIN -> WorldFx.PARTICLES.setPhysics(id, 0.01f, 0.03f, 0.05f);
                // The attractor sits on the vertical axis at the particle's own spawn height.
                case ORBIT -> WorldFx.PARTICLES.setAttractor(id, cx, y, cz, 0.004f, 0.8f * g.speed());
                // The attractor point circles the centre at 0.5R and 0.6R up, and its angle
                // advances with impactAge, so particles spawned later chase a different point.
                case SWARM -> { WorldFx.PARTICLES.setAttractor(id, cx + Math.sin(s.impactAge * 0.05) * R * 0.5, cy + R * 0.6, cz + Math.cos(s.impactAge * 0.05) * R * 0.5, 0.03f, 1.2f);
                               WorldFx.PARTICLES.setPhysics(id, 0.05f, 0f, 0.1f); }
                case STROBE -> WorldFx.PARTICLES.setPhysics(id, 0.1f, 0f, 0.2f);
                // RISE and CREEP also land here.
                default -> WorldFx.PARTICLES.setPhysics(id, 0.02f, 0f, 0.02f);
            }
        }
    }
}
