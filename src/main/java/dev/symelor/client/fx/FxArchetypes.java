/*
 * Computes positions, sizes, colors and phases for impact-effect shapes and passes them to Fx's
 * billboard, beam, ring, crystal, box and sphere calls. It also maps each WeaponType to a short
 * list of archetype ordinals. draw derives size, height, element count and animation phase from an
 * FxLibrary.Variant and a radius, then switches on the variant's type. The first 25 Type constants
 * have branches here, and every other one is forwarded unchanged to FxArchetypes2.draw. Each
 * branch brackets its calls with an Fx.begin… call and Fx.end(), and a Random reseeded from the
 * variant on every call replays the same numbers, so a layout holds still between frames while
 * time and age animate it. satelliteImpact is a separate, age-driven strike colored from a
 * WeaponLook.
 */
package dev.symelor.client.fx;

import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.weapon.WeaponType;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * Archetype geometry engine. Every {@link FxLibrary} effect is one of these shapes, drawn from its
 * {@link FxLibrary.Variant} (type = structure, c0/c1/c2 = colors, spin = rotation direction,
 * speed = tempo, seed = layout), so the same kind lands differently for every effect.
 */
@Environment(EnvType.CLIENT)
final class FxArchetypes {
    /**
     * draw switches on this enum, so the 25 constants from SPIRAL_SWIRL through WISPS are drawn in
     * this class and the rest fall to the default branch. themed hands out ordinal() values, so
     * inserting or reordering constants changes the numbers it returns.
     */
    @Environment(EnvType.CLIENT)
    enum Type {
        SPIRAL_SWIRL(false), LIGHT_PILLARS(true), LIGHTNING_DOME(false), RUNE_CIRCLES(true), EMBER_COLUMN(true),
        GROUND_CRACKS(true), AURORA(true), ORBITING_ORBS(true), HEX_SHIELD(false), SHARD_RAIN(false),
        RIPPLES(false), SPARKLE_FIELD(true), TENDRILS(false), SKY_CRACK(true), HALO_CROWN(true),
        GEYSERS(false), SMOKE_RINGS(false), METEOR_SHOWER(false), HOLO_GRID_DOME(false), VORTEX_FUNNEL(false),
        FLOATING_CUBES(true), GOD_RAYS(true), PULSE_SPHERES(false), COMET_TAILS(false), WISPS(true),
        SNOWFALL(true), BUBBLES(true), LASER_FENCE(true), FIRE_TORNADO(false), CRYSTAL_SPIRES(true), LOTUS_PETALS(false),
        LIGHT_STAIRS(true), PLASMA_BALLS(false), GLYPH_RAIN(false), SONAR_SWEEP(true), RAINBOW_ARCS(true), STARBURST(false),
        RISING_STARS(true), MINI_BLACK_HOLES(false), DNA_HELIX(true), BUTTERFLIES(true), CHAIN_RINGS(false), MIRROR_ORBIT(true),
        LAVA_BUBBLES(true), ARC_PYLONS(true), CONSTELLATION(true), MINI_PORTALS(false), SPIKE_FIELD(false), CLOUD_CROWN(true), PRISM_FAN(false);

        /**
         * Set once from the boolean in each constant's declaration and never changed;
         * LIGHT_PILLARS carries true and SPIRAL_SWIRL false, for example.
         */
        final boolean lingers;
        Type(final boolean lingers) {
            this.lingers = lingers;
        }
    }

    private FxArchetypes() {
    }

    /** The curated three or four archetypes that give each weapon its own signature impact. */
    static int[] themed(final WeaponType weapon) {
        // A switch expression with no default must cover every WeaponType, so adding a weapon
        // fails to compile until it gets a case here. Every archetype listed belongs to the group
        // drawn directly by draw, not to the FxArchetypes2 fallback. A fresh array is built on
        // each call.
        return switch (weapon) {
            case STELLAR_FLARE -> new int[]{Type.EMBER_COLUMN.ordinal(), Type.GEYSERS.ordinal(), Type.SMOKE_RINGS.ordinal()};
            case LUNAR_RAILGUN -> new int[]{Type.SHARD_RAIN.ordinal(), Type.RIPPLES.ordinal(), Type.SMOKE_RINGS.ordinal()};
            case HELIOS_LANCE -> new int[]{Type.GOD_RAYS.ordinal(), Type.HALO_CROWN.ordinal(), Type.SPARKLE_FIELD.ordinal()};
            case QUASAR_CANNON -> new int[]{Type.LIGHT_PILLARS.ordinal(), Type.PULSE_SPHERES.ordinal(), Type.GOD_RAYS.ordinal()};
            case GALACTIC_JET -> new int[]{Type.SPIRAL_SWIRL.ordinal(), Type.VORTEX_FUNNEL.ordinal(), Type.ORBITING_ORBS.ordinal()};
            case METEOR_STORM -> new int[]{Type.METEOR_SHOWER.ordinal(), Type.COMET_TAILS.ordinal(), Type.EMBER_COLUMN.ordinal()};
            case SINGULARITY -> new int[]{Type.VORTEX_FUNNEL.ordinal(), Type.TENDRILS.ordinal(), Type.SKY_CRACK.ordinal()};
            case NEBULA_SHROUD -> new int[]{Type.WISPS.ordinal(), Type.AURORA.ordinal(), Type.SPARKLE_FIELD.ordinal()};
            case GAMMA_BURST -> new int[]{Type.LIGHT_PILLARS.ordinal(), Type.SHARD_RAIN.ordinal(), Type.HEX_SHIELD.ordinal()};
            case ANTIMATTER_BLOOM -> new int[]{Type.PULSE_SPHERES.ordinal(), Type.HEX_SHIELD.ordinal(), Type.WISPS.ordinal()};
            case TESSERACT_RIFT -> new int[]{Type.FLOATING_CUBES.ordinal(), Type.HOLO_GRID_DOME.ordinal(), Type.SKY_CRACK.ordinal()};
            case CHRONO_SHATTER -> new int[]{Type.RUNE_CIRCLES.ordinal(), Type.FLOATING_CUBES.ordinal(), Type.HALO_CROWN.ordinal()};
            case PULSAR_LIGHTHOUSE -> new int[]{Type.RIPPLES.ordinal(), Type.LIGHT_PILLARS.ordinal(), Type.HALO_CROWN.ordinal()};
            case MAGNETAR_WHIP -> new int[]{Type.LIGHTNING_DOME.ordinal(), Type.AURORA.ordinal(), Type.ORBITING_ORBS.ordinal()};
            case DARK_MATTER_HAMMER -> new int[]{Type.TENDRILS.ordinal(), Type.SKY_CRACK.ordinal(), Type.RUNE_CIRCLES.ordinal()};
            case SOLAR_MIRROR -> new int[]{Type.GOD_RAYS.ordinal(), Type.HEX_SHIELD.ordinal(), Type.LIGHT_PILLARS.ordinal()};
            case COMET_HARPOON -> new int[]{Type.COMET_TAILS.ordinal(), Type.SHARD_RAIN.ordinal(), Type.SMOKE_RINGS.ordinal()};
            case PLASMA_SERPENT -> new int[]{Type.TENDRILS.ordinal(), Type.GEYSERS.ordinal(), Type.EMBER_COLUMN.ordinal()};
            case AURORA_CURTAIN -> new int[]{Type.AURORA.ordinal(), Type.WISPS.ordinal(), Type.SPARKLE_FIELD.ordinal()};
            case VOID_ZIPPER -> new int[]{Type.SKY_CRACK.ordinal(), Type.HOLO_GRID_DOME.ordinal(), Type.FLOATING_CUBES.ordinal()};
            case BINARY_STARS -> new int[]{Type.ORBITING_ORBS.ordinal(), Type.SPIRAL_SWIRL.ordinal(), Type.HALO_CROWN.ordinal()};
            case ORBITAL_RODS -> new int[]{Type.METEOR_SHOWER.ordinal(), Type.RIPPLES.ordinal(), Type.SHARD_RAIN.ordinal()};
            case ROGUE_PLANET -> new int[]{Type.EMBER_COLUMN.ordinal(), Type.GROUND_CRACKS.ordinal(), Type.SMOKE_RINGS.ordinal()};
            case QUANTUM_SWARM -> new int[]{Type.FLOATING_CUBES.ordinal(), Type.SPARKLE_FIELD.ordinal(), Type.HEX_SHIELD.ordinal()};
            case COSMIC_STRING -> new int[]{Type.SKY_CRACK.ordinal(), Type.RIPPLES.ordinal(), Type.HALO_CROWN.ordinal()};
            case LONGINUS_SPEAR -> new int[]{Type.HEX_SHIELD.ordinal(), Type.GOD_RAYS.ordinal(), Type.RUNE_CIRCLES.ordinal()};
            // The only entry with four archetypes; every other case lists three.
            case OMEGA_COLLAPSE -> new int[]{Type.SKY_CRACK.ordinal(), Type.VORTEX_FUNNEL.ordinal(), Type.PULSE_SPHERES.ordinal(), Type.LIGHTNING_DOME.ordinal()};
        };
    }

    /**
     * Shared up axis for flat rings. A Vector3f is mutable, so HALO_CROWN copies it with new
     * Vector3f(UP) before rotating.
     */
    private static final Vector3f UP = new Vector3f(0, 1, 0);

    /** Draws one effect instance around {@code center}; size and height scale with {@code radius}. */
    static void draw(final Fx.Scene scene, final FxLibrary.Variant variant, final Vector3f center, final float radius,
                     final float age, final float time, final float alpha) {
        // Reseeded from the variant on every call, so each branch draws an identical sequence each
        // frame and its layout stays fixed. Adding, removing or reordering a draw inside a branch
        // shifts every later value and reshuffles that layout.
        final Random rng = new Random(variant.seed());
        // Branches build horizontal extents from size and vertical reach from height; radius 4
        // with scale 1.5 and height 0.5 gives size 6 and height 2.
        final float size = radius * variant.scale();
        final float height = radius * variant.height();
        final float speed = variant.speed();
        // Where kick appears below it multiplies a rotation or twist term, so its sign sets the
        // direction and zero removes that motion.
        final float kick = variant.spin();
        // Element budget is variant.count() times 40, truncated: 0.5 gives 20, and 0.02 gives
        // (int) 0.8 = 0. That is why many branches floor their own counts with Math.max.
        final int count = (int) (variant.count() * 40f);
        // The time-driven phase is scaled by tempo, so a speed of 2 runs those motions twice as
        // fast. RIPPLES, SMOKE_RINGS and PULSE_SPHERES instead drive from age, multiplied by speed
        // themselves.
        final float pt = time * speed;

        switch (variant.type()) {
            case SPIRAL_SWIRL -> {
                Fx.beginAdditive(scene, FxTextures.GLOW);
                for (int i = 0; i < count * 4; i++) {
                    final float h = rng.nextFloat();
                    // i % 3 gives three interleaved arms 120 degrees apart, and each point is
                    // offset by 6 radians times its random h. The spin term is scaled by (1.5 -
                    // h), so points near the axis, which also sit highest, turn at up to 1.5 times
                    // the base rate while those at h near 1 turn at about half.
                    final double ang = i % 3 * Math.PI * 2 / 3 + h * 6 + kick * pt * 0.03f * (1.5f - h);
                    final float rr = size * 1.8f * h;
                    Fx.billboard(center.x + (float) Math.cos(ang) * rr, center.y + height * 0.3f + height * 0.4f * (1f - h), center.z + (float) Math.sin(ang) * rr, size * 0.04f, 0f,
                            Fx.argb(0.8f * alpha, i % 3 == 0 ? variant.c0() : i % 3 == 1 ? variant.c1() : variant.c2()));
                }
                Fx.end();
            }
            case LIGHT_PILLARS -> {
                Fx.beginAdditive(scene, FxTextures.BEAM);
                // At least four poles; with count 20 that is max(4, 5) = 5, spaced 72 degrees
                // apart on a circle of radius 1.3 * size.
                final int poles = Math.max(4, count / 4);
                for (int i = 0; i < poles; i++) {
                    final double ang = i * Math.PI * 2 / poles + kick * pt * 0.002f;
                    final float x = center.x + (float) Math.cos(ang) * size * 1.3f;
                    final float z = center.z + (float) Math.sin(ang) * size * 1.3f;
                    // Brightness swings between 0.4 and 1.0 of alpha, and + i puts neighbouring
                    // poles out of step.
                    final float pulse = 0.5f + 0.5f * (float) Math.sin(pt * 0.1f + i);
                    Fx.beam(x, center.y, z, x, center.y + height * 4f, z, size * 0.03f, size * 0.08f,
                            Fx.argb(alpha * (0.4f + 0.6f * pulse), variant.c0()), Fx.argb(0f, variant.c1()), 6f, -pt * 0.05f);
                }
                Fx.end();
            }
            case LIGHTNING_DOME -> {
                // A second generator keyed on the 3-unit slot of pt: (long) (pt / 3) is 2 for pt
                // from 6 up to just under 9, so bolt shapes hold for that span and change when pt
                // crosses the next multiple of 3. XOR with the seed keeps variants apart.
                final Random strike = new Random(((long) (pt / 3)) ^ variant.seed());
                Fx.beginAdditive(scene, FxTextures.BEAM);
                for (int b = 0; b < Math.max(3, count / 6); b++) {
                    // The vertical component is forced non-negative, so each bolt's overall
                    // heading is upward or level.
                    final Vector3f dir = new Vector3f((float) strike.nextGaussian(), Math.abs((float) strike.nextGaussian()), (float) strike.nextGaussian()).normalize();
                    final Vector3f a = new Vector3f(center).add(0, height * 0.2f, 0);
                    for (int s = 0; s < 8; s++) {
                        // Each of the 8 segments steps size * 0.22 along the heading plus up to
                        // ±0.075 * size of jitter per axis. Copying dir first keeps mul from
                        // altering the heading used by later segments.
                        final Vector3f b2 = new Vector3f(dir).mul(size * 0.22f).add(a)
                                .add((strike.nextFloat() - 0.5f) * size * 0.15f, (strike.nextFloat() - 0.5f) * size * 0.15f, (strike.nextFloat() - 0.5f) * size * 0.15f);
                        Fx.beam(a.x, a.y, a.z, b2.x, b2.y, b2.z, size * 0.012f, size * 0.008f, Fx.argb(alpha, 0xFFFFFF),
                                Fx.argb(alpha * 0.7f, b % 2 == 0 ? variant.c0() : variant.c1()), 1f, 0f);
                        // The segment end becomes the next start, chaining the 8 pieces into one
                        // continuous bolt.
                        a.set(b2);
                    }
                }
                Fx.end();
            }
            case RUNE_CIRCLES -> {
                Fx.beginAdditive(scene, FxTextures.BEAM);
                final int[] polys = {3, 5, 6, 8, 96};
                for (int i = 0; i < 4; i++) {
                    // Radii step through 0.4, 0.75, 1.1 and 1.45 times size, and each ring sits
                    // height * 0.08 above the one before.
                    final float rr = size * (0.4f + i * 0.35f);
                    // Ring i takes polys[(i + seed % 3) % 5]; with seed 7 the offset is 1, so
                    // rings 0 to 3 get 5, 6, 8 and 96. The final term alternates sign with i, so
                    // neighbouring rings turn in opposite directions.
                    Fx.ring(center.x, center.y + height * 0.05f + i * height * 0.08f, center.z, UP, rr, size * 0.015f,
                            polys[(i + (int) (variant.seed() % 3)) % polys.length], Fx.argb(alpha * 0.8f, i % 2 == 0 ? variant.c0() : variant.c1()),
                            Fx.argb(alpha * 0.5f, variant.c2()), kick * pt * 0.01f * (i % 2 == 0 ? 1 : -1));
                }
                Fx.end();
            }
            case EMBER_COLUMN -> {
                Fx.beginAdditive(scene, FxTextures.GLOW);
                for (int i = 0; i < count * 2; i++) {
                    // Adding pt and taking % 1 wraps each ember back to the bottom once it reaches
                    // the top. A start of 0.9 at pt 50 gives 0.9 + 0.2 = 1.1, which wraps to 0.1.
                    final float h = (rng.nextFloat() + pt * 0.004f) % 1f;
                    final float rr = size * 0.5f * rng.nextFloat();
                    final double ang = rng.nextDouble() * Math.PI * 2 + h * 3 * kick;
                    // Embers in the lowest 30 percent of the column are white, and higher ones
                    // take c0 or c1. Alpha falls linearly to zero at the top, which lies at 3 *
                    // height.
                    Fx.billboard(center.x + (float) Math.cos(ang) * rr, center.y + h * height * 3f, center.z + (float) Math.sin(ang) * rr,
                            size * 0.015f + 0.3f, 0f, Fx.argb(alpha * (1f - h), h < 0.3f ? 0xFFFFFF : i % 2 == 0 ? variant.c0() : variant.c1()));
                }
                Fx.end();
            }
            case GROUND_CRACKS -> {
                Fx.beginAdditive(scene, FxTextures.BEAM);
                // At least five cracks, each a random walk of 10 segments starting on a circle of
                // radius size, 0.4 above center.y.
                final int cracks = Math.max(5, count / 3);
                for (int c = 0; c < cracks; c++) {
                    double ang = rng.nextDouble() * Math.PI * 2;
                    final Vector3f p = new Vector3f(center.x + (float) Math.cos(ang) * size, center.y + 0.4f, center.z + (float) Math.sin(ang) * size);
                    for (int s = 0; s < 10; s++) {
                        // The heading drifts by up to ±0.4 radians per step. Segments are size *
                        // 0.12 long, so a crack reaches at most 1.2 * size from its start.
                        ang += (rng.nextFloat() - 0.5f) * 0.8f;
                        final Vector3f q = new Vector3f(p).add((float) Math.cos(ang) * size * 0.12f, 0, (float) Math.sin(ang) * size * 0.12f);
                        // The -s * 0.6 term delays the phase along the crack, so the glow travels
                        // outward from its start, and + c offsets each crack.
                        final float throb = 0.5f + 0.5f * (float) Math.sin(pt * 0.08f - s * 0.6f + c);
                        Fx.beam(p.x, p.y, p.z, q.x, q.y, q.z, size * 0.02f, size * 0.012f, Fx.argb(alpha * throb, variant.c0()), Fx.argb(alpha * throb, variant.c1()), 1f, 0f);
                        p.set(q);
                    }
                }
                Fx.end();
            }
            case AURORA -> {
                Fx.beginAdditive(scene, FxTextures.BEAM);
                final int seg = 72;
                for (int i = 0; i < seg; i++) {
                    final double ang = i * Math.PI * 2 / seg;
                    // 72 vertical strips stand on a ring of radius 1.6 * size, which wobbles ±0.15
                    // * size in five lobes that drift with pt.
                    final float wob = (float) Math.sin(ang * 5 + pt * 0.01f) * size * 0.15f;
                    final float rr = size * 1.6f + wob;
                    final float x = center.x + (float) Math.cos(ang) * rr;
                    final float z = center.z + (float) Math.sin(ang) * rr;
                    // Eleven brightness lobes move around the ring with pt and kick. ribbon sets
                    // both a strip's alpha and its top, which lies between 1.6 and 2.1 times
                    // height.
                    final float ribbon = 0.5f + 0.5f * (float) Math.sin(ang * 11 - pt * 0.06f * kick);
                    Fx.beam(x, center.y + height * 1.2f, z, x, center.y + height * (1.6f + 0.5f * ribbon), z,
                            size * 0.05f, size * 0.08f, Fx.argb(alpha * 0.5f * ribbon, variant.c0()), Fx.argb(0f, variant.c1()), 1f, 0f);
                }
                Fx.end();
            }
            case ORBITING_ORBS -> {
                Fx.beginAdditive(scene, FxTextures.GLOW);
                final int orbs = Math.max(4, count / 5);
                for (int i = 0; i < orbs; i++) {
                    // Consecutive orbs are 2.399 radians apart, and i % 3 places them on radii of
                    // 0.8, 1.1 and 1.4 times size. They all share one rotation rate.
                    final double ang = i * 2.399 + kick * pt * 0.02f;
                    final float rr = size * (0.8f + i % 3 * 0.3f);
                    final float y = center.y + height * (0.4f + 0.3f * (float) Math.sin(pt * 0.02f + i));
                    final float x = center.x + (float) Math.cos(ang) * rr, z = center.z + (float) Math.sin(ang) * rr;
                    // Two billboards share each spot: a large half-alpha c1 one, then a small
                    // full-alpha white one drawn after it.
                    Fx.billboard(x, y, z, size * 0.12f, 0f, Fx.argb(alpha * 0.5f, variant.c1()));
                    Fx.billboard(x, y, z, size * 0.04f, 0f, Fx.argb(alpha, 0xFFFFFF));
                }
                Fx.end();
            }
            case HEX_SHIELD -> {
                Fx.beginAdditive(scene, FxTextures.BEAM);
                final float shell = size * 1.4f;
                for (int la = 1; la < 6; la++) {
                    // Five latitudes, at 15, 30, 45, 60 and 75 degrees. Each ring sits at
                    // sin(theta) * shell with radius cos(theta) * shell, so all of them lie on a
                    // hemisphere of radius 1.4 * size; la = 0 and 6 are skipped.
                    final float theta = (float) la / 6f * (float) Math.PI / 2f;
                    // This is a hard switch rather than a fade: alpha is full while the sine
                    // exceeds -0.3 and drops to 20 percent otherwise, with each latitude on its
                    // own phase.
                    final float flicker = Math.sin(pt * 0.3f + la * 2) > -0.3f ? 1f : 0.2f;
                    Fx.ring(center.x, center.y + (float) Math.sin(theta) * shell, center.z, UP,
                            (float) Math.cos(theta) * shell, size * 0.01f, 6, Fx.argb(alpha * 0.7f * flicker, variant.c0()),
                            Fx.argb(alpha * 0.3f * flicker, variant.c1()), la * 0.5f + kick * pt * 0.005f);
                }
                Fx.end();
            }
            case SHARD_RAIN -> {
                Fx.beginSolid(scene, true, true);
                for (int i = 0; i < count; i++) {
                    final float h = (rng.nextFloat() + pt * 0.006f) % 1f;
                    // Gaussian scatter leaves about two thirds of the shards within ±size of the
                    // center along each axis.
                    final float x = center.x + (float) rng.nextGaussian() * size, z = center.z + (float) rng.nextGaussian() * size;
                    // h wraps as for the embers, but 1 - h makes the shards fall from 3 * height
                    // down to center.y and then reappear at the top.
                    final float y = center.y + height * 3f * (1f - h);
                    Fx.crystal(x, y, z, new Vector3f(0f, -1f, 0f), size * 0.04f, size * 0.012f, i,
                            Fx.argb(alpha * 0.9f, 0xFFFFFF), Fx.argb(alpha * 0.5f, variant.c0()));
                }
                Fx.end();
            }
            case RIPPLES -> {
                Fx.beginAdditive(scene, FxTextures.BEAM);
                for (int i = 0; i < 6; i++) {
                    // Six rings, 1/6 apart in phase and driven by age, expand from zero to 3 *
                    // size while fading linearly; h = 0.5 gives radius 1.5 * size at half alpha.
                    final float h = (age * 0.008f * speed + i / 6f) % 1f;
                    Fx.ring(center.x, center.y + 0.7f, center.z, UP, size * 3f * h, size * 0.02f, 128,
                            Fx.argb(alpha * (1f - h), i % 2 == 0 ? variant.c0() : variant.c1()), Fx.argb(0f, variant.c2()), 0f);
                }
                Fx.end();
            }
            case SPARKLE_FIELD -> {
                Fx.beginAdditive(scene, FxTextures.STAR);
                for (int i = 0; i < count * 3; i++) {
                    // Negative halves of the sine are clamped to zero, so each sparkle is dark
                    // about half the time, and i * 1.9 staggers them. Size runs from 0.5 to 1.5
                    // times the base as a sparkle brightens, and one in three is white.
                    final float tw = Math.max(0f, (float) Math.sin(pt * 0.15f + i * 1.9f));
                    Fx.billboard(center.x + (float) rng.nextGaussian() * size, center.y + rng.nextFloat() * height * 1.5f,
                            center.z + (float) rng.nextGaussian() * size, size * 0.03f * (0.5f + tw), 0f,
                            Fx.argb(alpha * tw, i % 3 == 0 ? 0xFFFFFF : variant.c0()));
                }
                Fx.end();
            }
            case TENDRILS -> {
                Fx.beginAdditive(scene, FxTextures.BEAM);
                final int arms = Math.max(6, count / 4);
                for (int a = 0; a < arms; a++) {
                    // The arm count is recomputed inline here; it must stay equal to arms, or the
                    // arms no longer span a full circle.
                    final double base = a * Math.PI * 2 / Math.max(6, count / 4);
                    // 13 points make 12 segments. last is null only for the first point, so that
                    // pass just records a start.
                    Vector3f last = null;
                    for (int s = 0; s <= 12; s++) {
                        final float f = s / 12f;
                        // Each arm curls by 2 * kick radians over its length and sways ±0.4
                        // radians with pt.
                        final double ang = base + f * 2 * kick + Math.sin(pt * 0.03f + a) * 0.4;
                        final float rr = size * (0.3f + 0.9f * f);
                        // Height follows sin(f * pi), so an arm rises from center.y to 1.2 *
                        // height at its middle and comes back down as it spirals out from 0.3 to
                        // 1.2 times size.
                        final Vector3f p = new Vector3f(center.x + (float) Math.cos(ang) * rr, center.y + height * 1.2f * (float) Math.sin(f * Math.PI), center.z + (float) Math.sin(ang) * rr);
                        if (last != null) {
                            Fx.beam(last.x, last.y, last.z, p.x, p.y, p.z, size * 0.02f, size * 0.01f, Fx.argb(alpha * (1f - f), variant.c0()), Fx.argb(alpha * (1f - f), variant.c1()), 1f, 0f);
                        }
                        last = p;
                    }
                }
                Fx.end();
            }
            case SKY_CRACK -> {
                Fx.beginAdditive(scene, FxTextures.BEAM);
                final Vector3f apex = new Vector3f(center).add(0, height * 3f, 0);
                for (int f = 0; f < 8; f++) {
                    // Eight fractures start 45 degrees apart at the apex, each nudged by 0 to 0.3
                    // radians. Each is walked outward in seven jagged segments of size * 0.25
                    // horizontally with ±0.05 * size of vertical jitter.
                    double ang = f * Math.PI / 4 + rng.nextDouble() * 0.3;
                    final Vector3f p = new Vector3f(apex);
                    for (int s = 0; s < 7; s++) {
                        ang += (rng.nextFloat() - 0.5f) * 0.6f;
                        final Vector3f q = new Vector3f(p).add((float) Math.cos(ang) * size * 0.25f, (rng.nextFloat() - 0.5f) * size * 0.1f, (float) Math.sin(ang) * size * 0.25f);
                        final float g = 0.6f + 0.4f * (float) Math.sin(pt * 0.1f + s + f);
                        Fx.beam(p.x, p.y, p.z, q.x, q.y, q.z, size * 0.025f, size * 0.015f, Fx.argb(alpha * g, 0xFFFFFF), Fx.argb(alpha * g * 0.7f, variant.c0()), 1f, 0f);
                        p.set(q);
                    }
                }
                Fx.end();
                // The apex glow uses the GLOW texture, so it gets its own begin/end pair once the
                // BEAM pass is closed.
                Fx.beginAdditive(scene, FxTextures.GLOW);
                Fx.billboard(apex.x, apex.y, apex.z, size * 0.8f, 0f, Fx.argb(alpha * 0.5f, variant.c1()));
                Fx.end();
            }
            case HALO_CROWN -> {
                Fx.beginAdditive(scene, FxTextures.BEAM);
                for (int i = 0; i < 3; i++) {
                    // UP is copied because JOML's rotateX and rotateY change the vector in place.
                    // Rings tilt 0.3, 0.55 and 0.8 radians and are turned a further 2.1 radians
                    // apart around the vertical, plus a shared slow spin.
                    final Vector3f normal = new Vector3f(UP).rotateX(0.3f + i * 0.25f).rotateY(i * 2.1f + kick * pt * 0.005f);
                    Fx.ring(center.x, center.y + height * 1.8f, center.z, normal, size * (0.7f + i * 0.2f), size * 0.02f, 128,
                            Fx.argb(alpha, i == 0 ? 0xFFFFFF : variant.c0()), Fx.argb(alpha * 0.5f, variant.c1()), 0f);
                }
                Fx.end();
            }
            case GEYSERS -> {
                Fx.beginAdditive(scene, FxTextures.BEAM);
                final int spouts = Math.max(4, count / 5);
                for (int i = 0; i < spouts; i++) {
                    final double ang = rng.nextDouble() * Math.PI * 2;
                    final float rr = size * (0.4f + rng.nextFloat() * 1.2f);
                    final float x = center.x + (float) Math.cos(ang) * rr, z = center.z + (float) Math.sin(ang) * rr;
                    // Clamping the sine at zero makes each spout rest at half height for half its
                    // cycle and surge up to 2 * height in the other half; i * 1.7 staggers them.
                    final float up = (float) Math.max(0, Math.sin(pt * 0.05f + i * 1.7f));
                    Fx.beam(x, center.y, z, x, center.y + height * (0.5f + 1.5f * up), z, size * 0.04f, size * 0.12f,
                            Fx.argb(alpha, 0xFFFFFF), Fx.argb(0f, variant.c0()), 4f, -pt * 0.1f);
                }
                Fx.end();
            }
            case SMOKE_RINGS -> {
                Fx.beginAdditive(scene, FxTextures.CLOUD);
                for (int i = 0; i < 3; i++) {
                    // Three rings a third of a cycle apart, driven by age, each widen from 0.3 to
                    // 0.9 times size while climbing to 2.5 * height and fading out.
                    final float h = (age * 0.005f * speed + i / 3f) % 1f;
                    final float rr = size * (0.3f + 0.6f * h);
                    final float y = center.y + height * 2.5f * h;
                    for (int s = 0; s < 24; s++) {
                        // 24 puffs spaced pi / 12 close the full circle, and kick * h * 2 twists
                        // each ring further as it rises.
                        final double ang = s * Math.PI / 12 + kick * h * 2;
                        Fx.billboard(center.x + (float) Math.cos(ang) * rr, y, center.z + (float) Math.sin(ang) * rr,
                                size * 0.18f, s, Fx.argb(alpha * 0.18f * (1f - h), variant.c0()));
                    }
                }
                Fx.end();
            }
            case METEOR_SHOWER -> {
                Fx.beginAdditive(scene, FxTextures.BEAM);
                final int meteors = Math.max(8, count / 2);
                for (int i = 0; i < meteors; i++) {
                    // h wraps as for the embers.
                    final float h = (rng.nextFloat() + pt * 0.01f) % 1f;
                    final float ox = center.x + (float) rng.nextGaussian() * size * 2f, oz = center.z + (float) rng.nextGaussian() * size * 2f;
                    // As h goes from 0 to 1, the head slides from an offset of (2 * size, 6 *
                    // height, size) down to the scatter point itself, a diagonal fall.
                    final Vector3f a = new Vector3f(ox + size * 2 * (1f - h), center.y + height * 6f * (1f - h), oz + size * (1f - h));
                    // The other end sits at a fixed offset of (0.4, 1.2, 0.2) * size, up and back
                    // toward where the meteor comes from, and its color has zero alpha.
                    final Vector3f b = new Vector3f(a).add(size * 0.4f, size * 1.2f, size * 0.2f);
                    Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, size * 0.02f, size * 0.002f, Fx.argb(alpha, 0xFFF0D0), Fx.argb(0f, variant.c0()), 1f, 0f);
                }
                Fx.end();
            }
            case HOLO_GRID_DOME -> {
                Fx.beginAdditive(scene, FxTextures.BEAM);
                final float dome = size * 1.7f;
                for (int m = 0; m < 12; m++) {
                    final double ang = m * Math.PI / 6 + kick * pt * 0.003f;
                    // Twelve horizontal normals 30 degrees apart make the rings stand vertically
                    // through the center; m and m + 6 give opposite normals of the same vertical
                    // plane.
                    final Vector3f n = new Vector3f((float) -Math.sin(ang), 0f, (float) Math.cos(ang));
                    // The per-point color gives zero alpha wherever u exceeds 0.5, so only the
                    // part of each ring with u from 0 to 0.5 is lit.
                    Fx.ringColored(center.x, center.y, center.z, n, dome, size * 0.006f, 64,
                            u -> Fx.argb(u > 0.5f ? 0f : alpha * 0.6f, variant.c0()), 0f);
                }
                // The same five latitudes as HEX_SHIELD, on radius 1.7 * size, in a single c1
                // color.
                for (int la = 1; la < 6; la++) {
                    final float theta = (float) la / 6f * (float) Math.PI / 2f;
                    Fx.ring(center.x, center.y + (float) Math.sin(theta) * dome, center.z, UP, (float) Math.cos(theta) * dome,
                            size * 0.006f, 64, Fx.argb(alpha * 0.6f, variant.c1()), Fx.argb(alpha * 0.6f, variant.c1()), 0f);
                }
                Fx.end();
            }
            case VORTEX_FUNNEL -> {
                Fx.beginAdditive(scene, FxTextures.BEAM);
                for (int r = 0; r < 18; r++) {
                    final float f = r / 18f;
                    // Radius grows with f squared, flaring the funnel: the bottom ring is 0.15 *
                    // size and the top one (f = 17/18) about 1.4 * size, while the rings climb to
                    // just under 2.5 * height.
                    final float rr = size * (0.15f + 1.4f * f * f);
                    // The (1.5 - f) factor makes the bottom ring turn about 2.7 times as fast as
                    // the top one, and colors alternate between c0 and c1 by ring.
                    Fx.ring(center.x, center.y + height * 2.5f * f, center.z, UP, rr, size * 0.02f, 64,
                            Fx.argb(alpha * 0.6f * (1f - f * 0.5f), r % 2 == 0 ? variant.c0() : variant.c1()), Fx.argb(0f, variant.c2()),
                            kick * pt * 0.05f * (1.5f - f));
                }
                Fx.end();
            }
            case FLOATING_CUBES -> {
                Fx.beginSolid(scene, false, false);
                final int cubes = Math.max(6, count / 3);
                for (int i = 0; i < cubes; i++) {
                    final double ang = rng.nextDouble() * Math.PI * 2;
                    final float rr = size * (0.5f + rng.nextFloat() * 1.3f);
                    final float y = center.y + height * (0.5f + rng.nextFloat()) + (float) Math.sin(pt * 0.02f + i) * size * 0.05f;
                    final float spinAng = kick * pt * 0.01f + i;
                    // All three axes get the same Y-then-Z rotation, so they stay perpendicular
                    // and each cube turns as a rigid body; + i gives each cube its own starting
                    // angle.
                    final Vector3f ax = new Vector3f(1, 0, 0).rotateY(spinAng).rotateZ(spinAng * 0.5f);
                    final Vector3f ay = new Vector3f(0, 1, 0).rotateY(spinAng).rotateZ(spinAng * 0.5f);
                    final Vector3f az = new Vector3f(0, 0, 1).rotateY(spinAng).rotateZ(spinAng * 0.5f);
                    // One random edge length between 0.03 and 0.08 times size is used on all three
                    // axes.
                    final float e = size * (0.03f + rng.nextFloat() * 0.05f);
                    // ORing in 0xFF000000 sets the top byte to 0xFF whatever c0 or c1 carry there.
                    final int col = 0xFF000000 | (i % 2 == 0 ? variant.c0() : variant.c1());
                    Fx.box(new Vector3f(center.x + (float) Math.cos(ang) * rr, y, center.z + (float) Math.sin(ang) * rr), ax, ay, az, e, e, e, col, Fx.shade(col, 0.6f));
                }
                Fx.end();
            }
            case GOD_RAYS -> {
                Fx.beginAdditive(scene, FxTextures.BEAM);
                // All rays share one origin, 8 * height up and slightly off to the side, and fan
                // down to Gaussian-scattered ground points. Alpha is zero at the origin and
                // reaches 0.35 * alpha * pulse at the ground.
                final Vector3f origin = new Vector3f(center).add(size * 0.5f, height * 8f, -size * 0.3f);
                final int rays = Math.max(5, count / 5);
                for (int r = 0; r < rays; r++) {
                    final float x = center.x + (float) rng.nextGaussian() * size, z = center.z + (float) rng.nextGaussian() * size;
                    final float pulse = 0.5f + 0.5f * (float) Math.sin(pt * 0.03f + r);
                    Fx.beam(origin.x, origin.y, origin.z, x, center.y, z, size * 0.05f, size * 0.3f, Fx.argb(0f, variant.c0()), Fx.argb(alpha * 0.35f * pulse, variant.c1()), 1f, 0f);
                }
                Fx.end();
            }
            case PULSE_SPHERES -> {
                Fx.beginSolid(scene, true, true);
                for (int i = 0; i < 3; i++) {
                    final float h = (age * 0.01f * speed + i / 3f) % 1f;
                    final int col = i % 2 == 0 ? variant.c0() : variant.c1();
                    // Three shells a third of a cycle apart grow from radius 1 to 2 * size + 1;
                    // the + 1 keeps the radius above zero when h wraps back to 0.
                    final float rr = size * 2f * h + 1f;
                    // Points with negative ny get zero alpha, so only those with ny of zero or
                    // more show, and the rest fade as the shell grows.
                    Fx.sphere(center.x, center.y, center.z, rr, 12, 24, (nx, ny, nz) -> Fx.argb(ny < 0 ? 0f : alpha * 0.12f * (1f - h), col));
                }
                Fx.end();
            }
            case COMET_TAILS -> {
                Fx.beginAdditive(scene, FxTextures.BEAM);
                final int comets = Math.max(4, count / 6);
                for (int c = 0; c < comets; c++) {
                    // Same 2.399-radian spacing as ORBITING_ORBS; c % 3 and c % 4 vary radius and
                    // height, spreading the comets over several orbits.
                    final double ang = c * 2.399 + kick * pt * 0.015f;
                    final float rr = size * (1f + c % 3 * 0.4f);
                    final float y = center.y + height * (0.6f + c % 4 * 0.3f);
                    final Vector3f head = new Vector3f(center.x + (float) Math.cos(ang) * rr, y, center.z + (float) Math.sin(ang) * rr);
                    // The tail sits 0.5 * kick radians back along the same circle, behind the head
                    // in the spin direction; with kick = 0 head and tail coincide.
                    final Vector3f tail = new Vector3f(center.x + (float) Math.cos(ang - 0.5 * kick) * rr, y, center.z + (float) Math.sin(ang - 0.5 * kick) * rr);
                    Fx.beam(head.x, head.y, head.z, tail.x, tail.y, tail.z, size * 0.05f, size * 0.01f, Fx.argb(alpha, 0xFFFFFF), Fx.argb(0f, variant.c0()), 1f, 0f);
                }
                Fx.end();
            }
            case WISPS -> {
                Fx.beginAdditive(scene, FxTextures.GLOW);
                for (int i = 0; i < count; i++) {
                    // The only random draw per wisp: a phase from 0 to 100 that sets both its
                    // place on its path and its twinkle timing.
                    final float ph = rng.nextFloat() * 100;
                    // x and z use different rates (0.01 and 0.013) and phase factors, so a wisp
                    // wanders within ±1.5 * size along a path that is not a plain circle.
                    final float x = center.x + (float) Math.sin(pt * 0.01f + ph) * size * 1.5f, z = center.z + (float) Math.cos(pt * 0.013f + ph * 1.3f) * size * 1.5f;
                    // Height bobs between 0.2 and 0.6 times height above the center.
                    final float y = center.y + height * (0.2f + 0.4f * (float) (0.5 + 0.5 * Math.sin(pt * 0.02f + ph)));
                    final float twinkle = 0.5f + 0.5f * (float) Math.sin(pt * 0.2f + ph);
                    Fx.billboard(x, y, z, size * 0.05f * (0.5f + twinkle), 0f, Fx.argb(alpha * twinkle, i % 2 == 0 ? variant.c0() : variant.c2()));
                }
                Fx.end();
            }
            // Every Type after WISPS has no case above and is passed with identical arguments to
            // FxArchetypes2.draw; the rng and derived values here are not passed along.
            default -> FxArchetypes2.draw(scene, variant, center, radius, age, time, alpha);
        }
    }

    /** The signature satellite strike: a swelling glow, an expanding ground ring and a rising beam. */
    static void satelliteImpact(final Fx.Scene scene, final WeaponLook look, final Vector3f pos, final float size,
                                final float age, final float time) {
        // grow ramps over the first 30 units of age and then holds, because age / 30 is clamped at
        // 1 before Fx.smooth.
        final float grow = Fx.smooth(Math.min(1f, age / 30f));
        // fade runs on a 120-unit scale. The glow multiplies it by (1 - age / 120) squared, which
        // is 0.25 at age 60, so the glow dies off sooner than the ring and beam, which use fade
        // alone.
        final float fade = 1f - Fx.smooth(age / 120f);
        Fx.beginAdditive(scene, FxTextures.GLOW);
        Fx.billboard(pos.x, pos.y + size * 0.2f, pos.z, size * (1f + 2f * grow), 0f,
                Fx.argb(fade * (float) Math.pow(1f - age / 120f, 2), look.inner()));
        Fx.end();
        // The ring and beam share the BEAM texture, so one begin/end pair covers both; the ring
        // widens to 2.2 * size and the beam rises to 2 * size as grow reaches 1.
        Fx.beginAdditive(scene, FxTextures.BEAM);
        Fx.ring(pos.x, pos.y + 0.5f, pos.z, UP, size * 2.2f * grow, size * 0.08f, 64, Fx.argb(fade, 0xFFFFFF), Fx.argb(0f, look.mid()), 0f);
        Fx.beam(pos.x, pos.y, pos.z, pos.x, pos.y + size * 2f * grow, pos.z, size * 0.1f, size * 0.4f, Fx.argb(fade, look.inner()), Fx.argb(0f, look.outer()), 4f, -time * 0.1f);
        Fx.end();
    }
}
