/*
 * Builds, for twelve weapon types, a list of two JourneyScene entries, each pairing a name, a
 * boolean flag, a lambda that maps a progress value u to two points, and a draw routine taking the
 * scene, u and a time value t. Every draw routine rebuilds its geometry on each call. Positions
 * come from java.util.Random instances seeded with constants, so the layout is the same on every
 * call while t drives the motion. Each routine wraps its geometry in Fx.beginSolid or
 * Fx.beginAdditive calls, each closed by Fx.end before the next begin. The shared helpers
 * hexMirror, serpentRibbon, binaryStars, roguePlanet and shapePoint run inside those open batches
 * or open their own.
 */
package dev.symelor.client.cinematic;

import static dev.symelor.client.cinematic.journey.JourneyScene.v;
import static dev.symelor.client.render.Fx.argb;
import static dev.symelor.client.render.Fx.lerpColor;
import static dev.symelor.client.render.Fx.shade;

import dev.symelor.client.cinematic.journey.JourneyScene;
import dev.symelor.client.render.Bodies;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.SpaceScene;
import dev.symelor.client.render.SpearLauncher;
import dev.symelor.client.render.SpearModel;
import dev.symelor.weapon.WeaponType;

import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * Client-side holder of static scene builders; the private constructor below means it is never
 * instantiated.
 */
@Environment(EnvType.CLIENT)
final class JourneysExtra {
    private JourneysExtra() {
    }

    /**
     * Every weapon case listed returns exactly two scenes, the first with the flag set to true and
     * the second with it false; any other weapon type falls to the default and gets an empty list.
     */
    static List<JourneyScene> of(WeaponType w) {
        return switch (w) {
            // For mirror_fleet the first point runs from z = -6000 at u = 0 to z = 3000 at u = 1
            // while the second stays at z = 8000.
            case SOLAR_MIRROR -> List.of(
                    JourneyScene.of("mirror_fleet", true,
                            u -> new Vector3f[] {v(0, 100, -6000 + 9000 * u), v(0, 0, 8000)}, JourneysExtra::mirrorFleet),
                    JourneyScene.of("sunward", false,
                            u -> new Vector3f[] {v(600 * u, 300, -14000 + 3000 * u), v(0, 0, 0)}, JourneysExtra::sunward));
            // The second point of comet_hunt, z = 2000 + 9000u, is the same formula cometHunt uses
            // for the comet's center, so that point tracks the comet.
            case COMET_HARPOON -> List.of(
                    JourneyScene.of("comet_hunt", true,
                            u -> new Vector3f[] {v(-900, 300, -4000 + 9000 * u), v(0, 0, 2000 + 9000 * u)}, JourneysExtra::cometHunt),
                    JourneyScene.of("oort_cloud", false,
                            u -> new Vector3f[] {v(0, 0, -20000 + 20000 * u), v(500, 200, 20000 * u)}, JourneysExtra::oort));
            // The first point of serpent_nest sweeps an arc of radius 5000 at height 800; at u = 1
            // the angle is 1.4 rad, about 80 degrees.
            case PLASMA_SERPENT -> List.of(
                    JourneyScene.of("serpent_nest", true,
                            u -> {
                                double a = u * 1.4;
                                return new Vector3f[] {v((float) Math.cos(a) * 5000, 800, (float) Math.sin(a) * 5000),
                                        v(0, 0, 0)};
                            }, JourneysExtra::serpentNest),
                    JourneyScene.of("coils", false,
                            u -> new Vector3f[] {v(0, 0, -3000 + 4000 * u), v(0, 0, 3000 + 4000 * u)}, JourneysExtra::coils));
            // The aurora_sea first point slides along x from -3000 to 3000 at height 2600, with
            // the second point held at (0, 1800, 0) above the streamers.
            case AURORA_CURTAIN -> List.of(
                    JourneyScene.of("aurora_sea", true,
                            u -> new Vector3f[] {v(-3000 + 6000 * u, 2600, -3000), v(0, 1800, 0)}, JourneysExtra::auroraSea),
                    JourneyScene.of("magnetic_net", false,
                            u -> new Vector3f[] {v(0, 300, -6000 + 5000 * u), v(0, 0, 0)}, JourneysExtra::magneticNet));
            // In seam the first point's x shrinks from 1500 to 0 as u rises, ending on the seam's
            // axis at z = -1500.
            case VOID_ZIPPER -> List.of(
                    JourneyScene.of("seam", true,
                            u -> new Vector3f[] {v(1500 * (1 - u), 0, -8000 + 6500 * u), v(0, 0, 0)}, JourneysExtra::seam),
                    JourneyScene.of("other_side", false,
                            u -> new Vector3f[] {v((float) Math.sin(u * 3.0f) * 800, 0, -4000 + 6000 * u),
                                    v(0, 0, 3000 + 6000 * u)}, JourneysExtra::otherSide));
            // twin_dance orbits at radius 14000 and height 4000 through 1.2 rad; mass_bridge lerps
            // from the star at x = -3200 toward the one at x = 2400, lifted by (0, 500, 400), with
            // its second point fixed on the x = 2400 star.
            case BINARY_STARS -> List.of(
                    JourneyScene.of("twin_dance", true,
                            u -> {
                                double a = u * 1.2;
                                return new Vector3f[] {v((float) Math.cos(a) * 14000, 4000, (float) Math.sin(a) * 14000),
                                        v(0, 0, 0)};
                            }, JourneysExtra::twinDance),
                    JourneyScene.of("mass_bridge", false,
                            u -> {
                                // At u = 0.5 this gives (-400, 500, 400): the midpoint of -3200
                                // and 2400 plus the offset.
                                Vector3f p = new Vector3f(-3200, 0, 0).lerp(new Vector3f(2400, 0, 0), u).add(0, 500, 400);
                                return new Vector3f[] {p, v(2400, 0, 0)};
                            }, JourneysExtra::massBridge));
            // rod_rack's two points stay 3000 apart on the z axis as both advance by 6000u;
            // reentry lowers the first point from y = 3000 to 1800.
            case ORBITAL_RODS -> List.of(
                    JourneyScene.of("rod_rack", true,
                            u -> new Vector3f[] {v(0, 0, -3000 + 6000 * u), v(0, 0, 6000 * u)}, JourneysExtra::rodRack),
                    JourneyScene.of("reentry", false,
                            u -> new Vector3f[] {v(0, 3000 - 1200 * u, -2000), v(0, -1000, 3000)}, JourneysExtra::reentry));
            // wandering_world swings the first point from angle -0.6 to 0.6 rad on a circle of
            // radius 7000 around the planet at the origin.
            case ROGUE_PLANET -> List.of(
                    JourneyScene.of("tugboats", true,
                            u -> new Vector3f[] {v(-3500, 600, -6000 + 5000 * u), v(0, 0, 0)}, JourneysExtra::tugboats),
                    JourneyScene.of("wandering_world", false,
                            u -> {
                                double a = -0.6 + u * 1.2;
                                return new Vector3f[] {v((float) Math.sin(a) * 7000, 1500, (float) -Math.cos(a) * 7000),
                                        v(0, 0, 0)};
                            }, JourneysExtra::wandering));
            // hive descends from (0, 2500, -5000) to (0, 1000, -2000); swarm_shapes orbits at
            // radius 5000 through 1.6 rad.
            case QUANTUM_SWARM -> List.of(
                    JourneyScene.of("hive", true,
                            u -> new Vector3f[] {v(0, 2500 - 1500 * u, -5000 + 3000 * u), v(0, 0, 0)}, JourneysExtra::hive),
                    JourneyScene.of("swarm_shapes", false,
                            u -> {
                                double a = u * 1.6;
                                return new Vector3f[] {v((float) Math.cos(a) * 5000, 1200, (float) Math.sin(a) * 5000),
                                        v(0, 0, 0)};
                            }, JourneysExtra::swarmShapes));
            // primordial keeps the two points 9000 apart along z; string_wave slides x from -4000
            // to 4000 at z = -6000.
            case COSMIC_STRING -> List.of(
                    JourneyScene.of("primordial", true,
                            u -> new Vector3f[] {v(0, 0, -5000 + 9000 * u), v(0, 0, 4000 + 9000 * u)}, JourneysExtra::primordial),
                    JourneyScene.of("string_wave", false,
                            u -> new Vector3f[] {v(-4000 + 8000 * u, 1500, -6000), v(0, 0, 0)}, JourneysExtra::stringWave));
            // In spear_flight the second point, z = 900 + 2400u, matches the z that spearFlight
            // computes before offsetting the spear by -1300.
            case LONGINUS_SPEAR -> List.of(
                    JourneyScene.of("lunar_cradle", true,
                            u -> new Vector3f[] {v(-1500 + 1100 * u, 300 + 500 * u, 2700 - 400 * u),
                                    v(0, 600 + 500 * u, 0)}, JourneysExtra::lunarCradle),
                    JourneyScene.of("spear_flight", false,
                            u -> new Vector3f[] {v(500, 200, -600 + 2400 * u), v(0, 0, 900 + 2400 * u)},
                            JourneysExtra::spearFlight));
            // big_crunch passes u through Fx.smooth before scaling, so the first point's z starts
            // at -12000 when u is 0.
            case OMEGA_COLLAPSE -> List.of(
                    JourneyScene.of("end_of_time", true,
                            u -> new Vector3f[] {v(0, 6000 * (1 - u), -40000 + 20000 * u), v(0, 0, 0)},
                            JourneysExtra::endOfTime),
                    JourneyScene.of("big_crunch", false,
                            u -> new Vector3f[] {v(0, 0, -12000 + 8000 * Fx.smooth(u)), v(0, 0, 0)},
                            JourneysExtra::bigCrunch));
            default -> List.of();
        };
    }

    // -- shared --------------------------------------------------------------

    private static void hexMirror(Vector3f c, Vector3f n, float r, int col) {
        // Fills a hexagon of radius r around c as six wedges; a and b, filled by Fx.basis from n,
        // serve as the two in-plane axes, so the panel lies across n.
        Vector3f a = new Vector3f(), b = new Vector3f();
        Fx.basis(n, a, b);
        for (int k = 0; k < 6; k++) {
            // Wedge k spans angles k·60° to (k+1)·60°, so the six wedges close the full turn.
            double a0 = k * Math.PI / 3, a1 = (k + 1) * Math.PI / 3;
            Vector3f p0 = new Vector3f(c).add(new Vector3f(a).mul((float) Math.cos(a0) * r))
                    .add(new Vector3f(b).mul((float) Math.sin(a0) * r));
            Vector3f p1 = new Vector3f(c).add(new Vector3f(a).mul((float) Math.cos(a1) * r))
                    .add(new Vector3f(b).mul((float) Math.sin(a1) * r));
            // The center is emitted twice, so each group of four vertices has only three distinct
            // corners: c, p0 and p1.
            Fx.vertex(c.x, c.y, c.z, 0, 0, col);
            Fx.vertex(c.x, c.y, c.z, 0, 0, col);
            Fx.vertex(p0.x, p0.y, p0.z, 0, 0, col);
            Fx.vertex(p1.x, p1.y, p1.z, 0, 0, col);
        }
    }

    // -- SOLAR_MIRROR --------------------------------------------------------

    private static void mirrorFleet(Fx.Scene s, float u, float t) {
        // A single Random seeded with 1 is created on every call, so all 500 panels land in the
        // same places each frame; only t changes their facing and brightness.
        SpaceScene.renderSky(s, t, 0.0f);
        // The Sun behind the fleet.
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(0, 0, 20000, 9000, 0, argb(0.8f, 0xFFF0C0));
        Fx.billboard(0, 0, 20000, 2500, 0, argb(1f, 0xFFFFFF));
        Fx.end();
        // A fleet of hex mirror panels, flashing as they turn.
        Random r = new Random(1);
        Fx.beginSolid(s, false, false);
        for (int i = 0; i < 500; i++) {
            // x and y are Gaussian with spreads 1600 and 700; z is uniform over [-7000, 7000).
            // Adding or reordering draws from r shifts every later panel.
            Vector3f c = v((float) r.nextGaussian() * 1600, (float) r.nextGaussian() * 700,
                    -7000 + r.nextFloat() * 14000);
            // The facing swings with t and is offset by i, so neighbouring panels turn out of
            // step.
            Vector3f n = v((float) Math.sin(t * 0.01f + i), 0.3f, 1).normalize();
            // Raising the clipped sine to the 8th power leaves short flashes: sin = 0.9 gives
            // 0.43, sin = 0.5 gives about 0.004.
            float glint = (float) Math.pow(Math.max(0, Math.sin(t * 0.04f + i * 0.7f)), 8);
            // The blend factor is never below 0.3, so even an unlit panel is 30% of the way to the
            // bright color.
            hexMirror(c, n, 30 + r.nextFloat() * 30,
                    Fx.lerpColor(0xFF6A7080, 0xFFFFFFF0, 0.3f + 0.7f * glint));
        }
        Fx.end();
    }

    private static void sunward(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        // The Sun, close: a big emissive sphere.
        Fx.beginSolid(s, false, false);
        // The color lambda mixes two oranges by a product of sines in x and y, with t moving the x
        // pattern.
        Fx.sphere(0, 0, 0, 6000, 32, 64, (x, y, z) -> Fx.lerpColor(0xFFFFF0B0, 0xFFFF9020,
                (float) (0.5 + 0.5 * Math.sin(x * 20 + t * 0.03f) * Math.sin(y * 17))));
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(0, 0, 0, 20000, 0, argb(0.5f, 0xFFC060));
        Fx.end();
        // A wall of hex mirrors ahead.
        Random r = new Random(2);
        Fx.beginSolid(s, false, false);
        // 160 dark hexagons all face +z and sit in a slab with z in [-9000, -7500).
        for (int i = 0; i < 160; i++) {
            Vector3f c = v((float) r.nextGaussian() * 3000, (float) r.nextGaussian() * 2000,
                    -9000 + r.nextFloat() * 1500);
            hexMirror(c, v(0, 0, 1), 60, 0xFF101014);
        }
        Fx.end();
    }

    // -- COMET_HARPOON -------------------------------------------------------

    private static void cometHunt(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        // Same formula as the comet_hunt path's second point, so the comet's center follows it.
        Vector3f c = v(0, 0, 2000 + 9000 * u);
        Fx.beginSolid(s, false, false);
        Fx.sphere(c.x, c.y, c.z, 180, 16, 32,
                (x, y, z) -> lerpColor(0xFFD0E0E8, 0xFF6A7A88, (float) (0.5 + 0.5 * Math.sin(x * 9 + y * 6))));
        Fx.end();
        // The comet's tails, and beams from the ships closing in.
        Fx.beginAdditive(s, FxTextures.BEAM);
        // The tail endpoint is a fixed offset from the comet's center, so the tails move with the
        // comet.
        Vector3f tail = new Vector3f(c).add(-3000, 1200, -9000);
        Fx.beam(c.x, c.y, c.z, tail.x, tail.y, tail.z, 600, 3000, argb(0.5f, 0xB0E0FF), argb(0, 0x2060C0), 6, t * 0.02f);
        Fx.beam(c.x, c.y, c.z, tail.x + 2000, tail.y, tail.z, 300, 1600, argb(0.5f, 0xFFFFFF), argb(0, 0xB0FFF0), 6,
                t * 0.03f);
        // Three ships sit 2500 units behind the comet in z, stepped 300 in x and -200 in y, each
        // joined to the comet's center by a thin beam.
        for (int k = 0; k < 3; k++) {
            Vector3f ship = v(-900 + k * 300, 300 - k * 200, c.z - 2500);
            Fx.beam(ship.x, ship.y, ship.z, c.x, c.y, c.z, 12, 12, argb(0.8f, 0x60C0FF), argb(0.8f, 0xB0FFF0), 1,
                    0);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(c.x, c.y, c.z, 1500, 0, argb(0.5f, 0xD8F8FF));
        Fx.end();
    }

    private static void oort(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        // Icy bodies of the cloud, as tumbling crystals.
        Random r = new Random(3);
        Fx.beginSolid(s, false, false);
        // 700 bodies; each loop draws from r six times in fixed order (x, y, z, size, color, two
        // direction values), so adding or reordering a draw changes every later body.
        for (int i = 0; i < 700; i++) {
            float x = (float) r.nextGaussian() * 6000, y = (float) r.nextGaussian() * 4000,
                    z = -22000 + r.nextFloat() * 44000;
            // Cubing the uniform value skews sizes small: a draw of 0.5 gives 20 + 0.125·300 =
            // 57.5, and only draws near 1 approach the maximum of 320.
            float sz = 20 + (float) Math.pow(r.nextFloat(), 3) * 300;
            int c = lerpColor(0xFFD8E8F0, 0xFF8A98A8, r.nextFloat());
            // The spin argument adds i to a slow t term, so bodies turn at the same rate but start
            // at different angles.
            Fx.crystal(x, y, z, v(r.nextFloat() - .5f, r.nextFloat() - .5f, 1).normalize(), sz, sz * 0.7f, i + t * 0.002f,
                    c, shade(c, 0.6f));
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.STAR);
        Fx.billboard(0, 0, 80000, 1200, 0, argb(1, 0xFFF4D0));
        Fx.end();
    }

    // -- PLASMA_SERPENT ------------------------------------------------------

    private static void serpentRibbon(Vector3f c, float scale, float phase, float t, int c0, int c1) {
        // Samples 70 points along a tapering coil around c and passes them to Fx.ribbon; phase
        // separates serpents built from the same formulas.
        int n = 70;
        float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
        int[] cs = new int[n];
        for (int i = 0; i < n; i++) {
            // The local u here runs from 0 at the head to 1 at the tail and is independent of the
            // scene progress.
            float u = i / (float) (n - 1);
            // Over the length the angle advances 8 rad, about 1.27 turns; t slides the coil along.
            double a = phase + u * 8 + t * 0.03f;
            // The horizontal radius shrinks to 70% of scale at the tail, while y oscillates 1.3
            // times as fast at 40% of scale.
            xs[i] = c.x + (float) Math.cos(a) * scale * (1 - u * 0.3f);
            ys[i] = c.y + (float) Math.sin(a * 1.3) * scale * 0.4f;
            zs[i] = c.z + (float) Math.sin(a) * scale * (1 - u * 0.3f);
            // Width tapers from 0.12·scale to 0.012·scale; for scale 600 that is 72 at the head
            // and 7.2 at the tail.
            ws[i] = scale * 0.12f * (1 - u * 0.9f);
            // OR-ing 0xFF000000 gives both inputs to lerpColor a full top byte, and masking with
            // 0xFFFFFF drops that byte again, so argb gets only the RGB bits.
            cs[i] = argb(0.9f, lerpColor(0xFF000000 | c0, 0xFF000000 | c1, u) & 0xFFFFFF);
        }
        Fx.ribbon(xs, ys, zs, ws, cs, n, 0.3f, -t * 0.1f);
    }

    private static void serpentNest(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        Random r = new Random(4);
        Fx.beginAdditive(s, FxTextures.CLOUD);
        for (int i = 0; i < 300; i++) {
            // Scaling the y component by 0.5 before normalizing flattens the spread of directions;
            // the radius then places each cloud between 1500 and 4500 from the origin.
            Vector3f d = v((float) r.nextGaussian(), (float) r.nextGaussian() * 0.5f, (float) r.nextGaussian())
                    .normalize().mul(1500 + r.nextFloat() * 3000);
            Fx.billboard(d.x, d.y, d.z, 900 + r.nextFloat() * 1200, i,
                    argb(0.07f, i % 2 == 0 ? 0xFF3080 : 0x9020C0));
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Six serpents with x from -1750 to 1750 in steps of 700, y alternating -200 and 200, and
        // z cycling -500, 0, 500; each is 80 larger than the last.
        for (int k = 0; k < 6; k++)
            serpentRibbon(v((k - 2.5f) * 700, k % 2 * 400 - 200, k % 3 * 500 - 500), 600 + k * 80, k * 1.3f, t,
                    0xFFA0F0, 0x9020C0);
        Fx.end();
    }

    private static void coils(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        Fx.beginAdditive(s, FxTextures.BEAM);
        int n = 200;
        float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
        int[] cs = new int[n];
        for (int i = 0; i < n; i++) {
            // q goes from 0 to 1 along the 200 samples; the angle q·40 makes about 6.4 turns as z
            // runs from -3000 to 7000.
            float q = i / (float) (n - 1);
            double a = q * 40 - t * 0.05f;
            xs[i] = (float) Math.cos(a) * 700;
            ys[i] = (float) Math.sin(a) * 700;
            zs[i] = -3000 + q * 10000;
            ws[i] = 160;
            // sin(q·30) alternates the color between pink and yellow along the coil; the mask
            // drops the top byte before argb.
            cs[i] = argb(0.8f, lerpColor(0xFFFF3080, 0xFFFFE060, (float) (0.5 + 0.5 * Math.sin(q * 30))) & 0xFFFFFF);
        }
        Fx.ribbon(xs, ys, zs, ws, cs, n, 0.5f, -t * 0.1f);
        Fx.end();
    }

    // -- AURORA_CURTAIN ------------------------------------------------------

    private static void auroraSea(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        Fx.beginSolid(s, false, false);
        // The sphere of radius 6000 centered at y = -6000 reaches up to y = 0, where the streamers
        // below start.
        Fx.sphere(0, -6000, 0, 6000, 32, 64, (x, y, z) -> lerpColor(0xFF0A1830, 0xFF1A2A40,
                (float) (0.5 + 0.5 * Math.sin(x * 30) * Math.sin(z * 28))));
        Fx.end();
        // Curtains of light: streamers rising from the surface.
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Four curtains of 80 streamers; x steps by 125 from -5000 to 4875.
        for (int c = 0; c < 4; c++)
            for (int i = 0; i < 80; i++) {
                // Curtain c is centered at z = -1200, -300, 600 or 1500, and a sine in x and t
                // bends it by up to 500.
                float x = -5000 + i * 125, z = c * 900 - 1200 + (float) Math.sin(x * 0.0008f + t * 0.02f + c) * 500;
                // sh runs from 0 to 1 and sets both height (1500 to 2100) and alpha (0 to 0.4), so
                // tall streamers are also the bright ones.
                float sh = 0.5f + 0.5f * (float) Math.sin(i * 0.4f - t * 0.1f + c);
                Fx.beam(x, 0, z, x, 1500 + 600 * sh, z, 120, 80, argb(0.4f * sh, c % 2 == 0 ? 0x40FF90 : 0x80FFC0),
                        argb(0, 0xB040FF), 1, 0);
            }
        Fx.end();
    }

    private static void magneticNet(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Glowing flux lines forming a net, sparking at crossings.
        for (int i = -10; i <= 10; i++) {
            float wv = (float) Math.sin(t * 0.03f + i * 0.4f) * 200;
            Fx.beam(i * 300, -3000, wv, i * 300, 3000, -wv, 20, 20, argb(0.5f, 0x40FF90),
                    argb(0.5f, 0xB040FF), 1, 0);
            Fx.beam(-3000, i * 300, wv, 3000, i * 300, -wv, 20, 20, argb(0.5f, 0xB040FF),
                    argb(0.5f, 0x40FF90), 1, 0);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Random r = new Random(6);
        for (int i = 0; i < 120; i++) {
            // nextInt(21) - 10 gives -10 to 10, so each spark lands on a crossing of the line grid
            // drawn above.
            float x = (r.nextInt(21) - 10) * 300, y = (r.nextInt(21) - 10) * 300;
            // Clipping the sine at zero keeps a spark dark and at its minimum size of 80 for half
            // of each cycle.
            float blink = Math.max(0, (float) Math.sin(t * 0.2f + i));
            Fx.billboard(x, y, 0, 80 + 120 * blink, 0, argb(blink, i % 2 == 0 ? 0xB0FFD0 : 0xFF70C0));
        }
        Fx.end();
    }

    // -- VOID_ZIPPER ---------------------------------------------------------

    private static void seam(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        // At u = 0 the lips are 50 from the axis; at u = 1 they are 500.
        float open = 50 + 450 * u; // the seam opens between the two skies
        Fx.beginAdditive(s, FxTextures.CLOUD);
        int[] other = {0xFF60E0, 0x40FFE0, 0xFFE040, 0x6040FF};
        Random r = new Random(7);
        for (int i = 0; i < 140; i++) {
            float y = -6000 + r.nextFloat() * 12000;
            // Cloud x stays within ±0.75·open and the size grows with open, so the glow between
            // the lips widens as the seam opens.
            Fx.billboard((r.nextFloat() - .5f) * open * 1.5f, y, 0, open * 1.2f + 200, i + t * 0.01f,
                    argb(0.25f, other[i % 4]));
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.BEAM);
        // sgn takes only -1 and 1, giving one vertical edge at each lip.
        for (int sgn = -1; sgn <= 1; sgn += 2)
            Fx.beam(sgn * open, -6000, 0, sgn * open, 6000, 0, 30, 30, argb(1, 0xFFFFFF), argb(1, 0xFFFFFF), 1, 0);
        // Zipper teeth along the seam's lips.
        for (int i = -60; i <= 60; i++) {
            float y = i * 100;
            // Java's % gives -1 for negative odd i, which still fails the == 0 test, so sides
            // alternate across i = 0 too.
            float side = (i % 2 == 0) ? 1 : -1;
            Fx.beam(side * open, y, 0, side * (open + 120), y, 0, 25, 25, argb(0.9f, 0xE8E8F0),
                    argb(0.9f, 0xA0A0B0), 1, 0);
        }
        Fx.end();
    }

    /**
     * No sky pass is drawn here, so the backdrop is only the clouds and rings below.
     */
    private static void otherSide(Fx.Scene s, float u, float t) {
        // Another universe: nebula clouds of impossible hues and prismatic knots.
        Random r = new Random(8);
        Fx.beginAdditive(s, FxTextures.CLOUD);
        for (int i = 0; i < 500; i++) {
            float x = (float) r.nextGaussian() * 3000, y = (float) r.nextGaussian() * 2000, z = -5000 + r.nextFloat() * 16000;
            Fx.billboard(x, y, z, 800 + r.nextFloat() * 1500, i,
                    argb(0.1f, Fx.hue((i * 0.07f + t * 0.002f) % 1, 1) & 0xFFFFFF));
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.BEAM);
        // The rings keep drawing from the same r as the clouds, so changing the cloud count or its
        // draws moves the rings.
        for (int k = 0; k < 12; k++) {
            Vector3f c = v((float) r.nextGaussian() * 2000, (float) r.nextGaussian() * 1200, -2000 + k * 1100);
            // Ring k sits at z = -2000 + 1100k, widens by 30 per step, and alternate rings turn in
            // opposite directions.
            Fx.ring(c.x, c.y, c.z, v(0, 0, 1), 300 + k * 30, 30, 3 + k % 5, argb(0.8f, Fx.hue(k / 12f, 1) & 0xFFFFFF),
                    argb(0.4f, 0xFFFFFF), t * 0.02f * (k % 2 == 0 ? 1 : -1));
        }
        Fx.end();
    }

    // -- BINARY_STARS --------------------------------------------------------

    private static Vector3f[] binaryPos(float t) {
        // The two stars sit on opposite sides of the origin at radii 3200 and 2400; at t = 0 they
        // are at (3200, 0, 0) and (-2400, 0, 0).
        double a = t * 0.01f;
        return new Vector3f[] {
                v((float) Math.cos(a) * 3200, 0, (float) Math.sin(a) * 3200),
                v((float) -Math.cos(a) * 2400, 0, (float) -Math.sin(a) * 2400)};
    }

    /**
     * Draws the larger red star and the smaller white-blue one, an arched stream of beams between
     * them, a ring around the small star, and glows on both.
     */
    private static void binaryStars(Fx.Scene s, Vector3f red, Vector3f blue, float t) {
        Fx.beginSolid(s, false, false);
        Fx.sphere(red.x, red.y, red.z, 1600, 24, 48,
                (x, y, z) -> lerpColor(0xFFFF7050, 0xFFB02010, (float) (0.5 + 0.5 * Math.sin(x * 8 + t * 0.03f))));
        Fx.sphere(blue.x, blue.y, blue.z, 500, 16, 32, (x, y, z) -> 0xFFE0F0FF);
        Fx.end();
        // The mass bridge between them.
        Fx.beginAdditive(s, FxTextures.BEAM);
        Vector3f prev = null;
        // 41 sample points give 40 segments; prev is null only on the first pass, so no segment
        // starts at a missing point.
        for (int i = 0; i <= 40; i++) {
            float q = i / 40f;
            // The arch height sin(q·π)·900 is 0 at both stars and peaks at 900 halfway.
            Vector3f p = new Vector3f(red).lerp(blue, q).add(0, (float) Math.sin(q * Math.PI) * 900, 0);
            if (prev != null)
                Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, 300 * (1 - q) + 60, 300 * (1 - q) + 60,
                        argb(0.7f, 0xFF8050), argb(0.7f, 0xA0C8FF), 1, 0);
            prev = p;
        }
        Fx.ring(blue.x, blue.y, blue.z, v(0, 1, 0.1f).normalize(), 900, 300, 96, argb(0.7f, 0xFFFFFF),
                argb(0.3f, 0x4080FF), t * 0.02f);
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(red.x, red.y, red.z, 6000, 0, argb(0.4f, 0xFF5030));
        Fx.billboard(blue.x, blue.y, blue.z, 3000, 0, argb(0.5f, 0x4080FF));
        Fx.end();
    }

    private static void twinDance(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        // binaryPos supplies the orbiting positions for this t.
        Vector3f[] p = binaryPos(t);
        binaryStars(s, p[0], p[1], t);
    }

    private static void massBridge(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        // Fixed positions, the mirror image of binaryPos at t = 0, matching the mass_bridge path's
        // endpoints.
        binaryStars(s, v(-3200, 0, 0), v(2400, 0, 0), t);
    }

    // -- ORBITAL_RODS --------------------------------------------------------

    private static void rodRack(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        Fx.beginSolid(s, false, false);
        // 40 rows of 16 rods; rows are 250 apart from z = -3000 to 6750, and rods are spaced 22.5°
        // on a circle of radius 500.
        for (int row = 0; row < 40; row++) {
            for (int k = 0; k < 16; k++) {
                double a = k * Math.PI / 8;
                Vector3f c = v((float) Math.cos(a) * 500, (float) Math.sin(a) * 500, -3000 + row * 250);
                Fx.box(c, v(0, 0, 1), v(1, 0, 0), v(0, 1, 0), 100, 12, 12, 0xFFC8CCD8, 0xFF6A6E78);
            }
            // Support rings between the rods.
            Fx.ringColored(0, 0, -3000 + row * 250, v(0, 0, 1), 560, 30, 32, q -> 0xFF3A3E46, 0);
        }
        Fx.end();
        // Blinking marker lights along the rack.
        Fx.beginAdditive(s, FxTextures.GLOW);
        // A marker on every fourth row gives 10 lights at y = 600; each is at full alpha while its
        // sine is positive and at 0.2 otherwise.
        for (int row = 0; row < 40; row += 4)
            Fx.billboard(0, 600, -3000 + row * 250, 60, 0,
                    argb(Math.sin(t * 0.3f + row) > 0 ? 1 : 0.2f, 0xFF3030));
        Fx.end();
    }

    private static void reentry(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        Fx.beginSolid(s, false, false);
        // A sphere of radius 10000 centered at (0, -12000, 6000) tops out at y = -2000, below the
        // streaks' end height of -1500.
        Fx.sphere(0, -12000, 6000, 10000, 32, 64, (x, y, z) -> lerpColor(0xFF2A5A9A, 0xFF3A7A3A,
                (float) (0.5 + 0.5 * Math.sin(x * 9) * Math.sin(z * 8))));
        Fx.end();
        // Streaks falling through the atmosphere.
        Fx.beginAdditive(s, FxTextures.BEAM);
        Random r = new Random(9);
        for (int i = 0; i < 80; i++) {
            // Each streak cycles from start to end as q grows with t; the random term offsets them
            // so they don't fall together.
            float q = (r.nextFloat() + t * 0.01f) % 1;
            Vector3f start = v((float) r.nextGaussian() * 1500, 2500, (float) r.nextGaussian() * 1500 + 1000);
            // The end pulls x in to 40% and moves 3000 further in z, so streaks converge as they
            // fall from y = 2500 to -1500.
            Vector3f end = v(start.x * 0.4f, -1500, start.z + 3000);
            Vector3f p = new Vector3f(start).lerp(end, q);
            // The tail is 400 units back along the reverse of travel, so the beam trails behind
            // the moving head.
            Vector3f tail = new Vector3f(p).add(new Vector3f(start).sub(end).normalize().mul(400));
            // Color changes when q passes 0.5, halfway down.
            Fx.beam(tail.x, tail.y, tail.z, p.x, p.y, p.z, 4, 30, argb(0, 0xFF8A30), argb(1, q > 0.5f ? 0xFFB060 : 0xFFFFFF), 1, 0);
        }
        Fx.end();
    }

    // -- ROGUE_PLANET --------------------------------------------------------

    private static void roguePlanet(Fx.Scene s, float t) {
        // A dark sphere of radius 2400 at the origin, crossed by 50 crack beams whose glow pulses
        // with t; roguePlanet opens and closes its own batches.
        Fx.beginSolid(s, false, false);
        Fx.sphere(0, 0, 0, 2400, 32, 64, (x, y, z) -> lerpColor(0xFF1A1410, 0xFF3A2C24,
                (float) (0.5 + 0.5 * Math.sin(x * 10 + z * 7) * Math.cos(y * 9))));
        Fx.end();
        // Glowing cracks across the surface.
        Fx.beginAdditive(s, FxTextures.BEAM);
        Random r = new Random(10);
        for (int c = 0; c < 50; c++) {
            Vector3f d = v((float) r.nextGaussian(), (float) r.nextGaussian(), (float) r.nextGaussian()).normalize();
            // Nudging d by Gaussian noise of spread 0.2 and renormalizing picks a nearby
            // direction, so each crack is a short chord.
            Vector3f e = new Vector3f(d).add((float) r.nextGaussian() * 0.2f, (float) r.nextGaussian() * 0.2f,
                    (float) r.nextGaussian() * 0.2f).normalize();
            // Endpoints sit at radius 2410, 10 above the surface.
            Vector3f p0 = new Vector3f(d).mul(2410), p1 = new Vector3f(e).mul(2410);
            float glow = 0.5f + 0.5f * (float) Math.sin(t * 0.05f + c);
            Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 40, 40, argb(glow, 0xFF7030), argb(glow, 0xFFC080), 1, 0);
        }
        Fx.end();
    }

    private static void tugboats(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        roguePlanet(s, t);
        Fx.beginSolid(s, false, false);
        for (int k = 0; k < 4; k++) {
            // Tugs sit at 45°, 135°, 225° and 315° on radius 2200; at z = -2600 they are about
            // 3400 from the center, clear of the 2400 sphere.
            double a = k * Math.PI / 2 + Math.PI / 4;
            Vector3f tug = v((float) Math.cos(a) * 2200, (float) Math.sin(a) * 2200, -2600);
            Fx.box(tug, v(0, 0, 1), v(1, 0, 0), v(0, 1, 0), 600, 160, 160, 0xFF9A8070, 0xFF3A2C24);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int k = 0; k < 4; k++) {
            double a = k * Math.PI / 2 + Math.PI / 4;
            // Exhaust starts at z = -3200 and trails 3500 further back from each tug.
            Vector3f e = v((float) Math.cos(a) * 2200, (float) Math.sin(a) * 2200, -3200);
            Fx.beam(e.x, e.y, e.z, e.x, e.y, e.z - 3500, 200, 40, argb(1, 0xE0F0FF), argb(0, 0x80C0FF), 6, t * 0.1f);
        }
        Fx.end();
    }

    private static void wandering(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        roguePlanet(s, t);
        // A faint glow around the planet.
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(0, 0, 0, 7000, 0, argb(0.15f, 0xFF7030));
        Fx.end();
    }

    // -- QUANTUM_SWARM -------------------------------------------------------

    private static void hive(Fx.Scene s, float u, float t) {
        // Lays out hex-grid towers, then a spiral of sparks rising above them.
        SpaceScene.renderSky(s, t, 0.0f);
        Fx.beginSolid(s, false, false);
        // q and r are axial hex coordinates; skipping |q + r| > 6 leaves a hexagon of 127 cells.
        for (int q = -6; q <= 6; q++)
            for (int r = -6; r <= 6; r++) {
                if (Math.abs(q + r) > 6)
                    continue;
                // Rows are offset by half a cell in x, and 260 is close to 300·√3/2, the row
                // spacing of a packed hex grid.
                float x = (q + r * 0.5f) * 300, z = r * 260;
                // Heights vary smoothly across the grid between 50 and 350.
                float h = 200 + (float) Math.sin(q * 0.8f + r * 1.3f) * 150;
                Fx.ringColored(x, h, z, v(0, 1, 0), 150, 30, 6, k -> 0xFF90B0B0,
                        (float) (Math.PI / 6));
                Fx.box(v(x, h * 0.5f, z), v(1, 0, 0), v(0, 1, 0), v(0, 0, 1), 110, h * 0.5f, 110,
                        0xFF90B0B0, 0xFF1E2A2A);
            }
        Fx.end();
        // Sparks spiralling up from the hive.
        Fx.beginAdditive(s, FxTextures.STAR);
        Random r = new Random(11);
        for (int i = 0; i < 1500; i++) {
            // q cycles from 0 to 1 as t grows; a spark climbs from height 300 to 2800 while its
            // orbit widens from 300 to 2800 and its alpha falls from 1 to 0.5.
            float q = (r.nextFloat() + t * 0.005f) % 1;
            double a = r.nextDouble() * Math.PI * 2 + q * 4;
            float rad = 300 + q * 2500;
            Fx.billboard((float) Math.cos(a) * rad, 300 + q * 2500, (float) Math.sin(a) * rad, 25, 0,
                    argb(1 - q * 0.5f, i % 2 == 0 ? 0x90FFF0 : 0xF0F060));
        }
        Fx.end();
    }

    private static void swarmShapes(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        Random r = new Random(12);
        int n = 3000;
        // phase runs 0 to 3; its whole part picks the current shape and its smoothed fraction the
        // blend. At t = 400, phase is 1.6: the cube morphs toward the helix.
        float phase = (t * 0.004f) % 3, blend = Fx.smooth(phase - (int) phase);
        int shape = (int) phase;
        Fx.beginAdditive(s, FxTextures.STAR);
        for (int i = 0; i < n; i++) {
            Vector3f d = v((float) r.nextGaussian(), (float) r.nextGaussian(), (float) r.nextGaussian()).normalize();
            // three shapes: sphere, cube, helix — morph among them
            Vector3f a = shapePoint(d, shape, i), b = shapePoint(d, (shape + 1) % 3, i);
            // a is not used after this line, so lerp changes it in place; the result is scaled to
            // a radius of 1500.
            Vector3f p = a.lerp(b, blend).mul(1500);
            Fx.billboard(p.x, p.y, p.z, 28, 0, argb(0.9f, i % 3 == 0 ? 0xF0F060 : 0x90FFF0));
        }
        Fx.end();
    }

    /**
     * Maps a particle to one of three unit-sized shapes; the sphere and cube use its random
     * direction d, the helix only its index i.
     */
    private static Vector3f shapePoint(Vector3f d, int shape, int i) {
        return switch (shape) {
            case 0 -> new Vector3f(d); // sphere
            case 1 -> { // cube
                // Dividing by the largest absolute component pushes d out to the cube's surface:
                // (0.707, 0.707, 0) gives m = 0.707 and then (0.8, 0.8, 0) after scaling.
                float m = Math.max(Math.abs(d.x), Math.max(Math.abs(d.y), Math.abs(d.z)));
                yield new Vector3f(d).div(m).mul(0.8f);
            }
            default -> { // helix
                // Angle i·0.05, radius 0.2 to 1.025 from i % 100, height -1 to just under 1 from i
                // % 400; for i = 250 that is a = 12.5, radius about 0.617, y = 0.25.
                double a = i * 0.05;
                yield v((float) Math.cos(a) * (0.2f + (i % 100) / 120f),
                        ((i % 400) / 200f) - 1, (float) Math.sin(a) * (0.2f + (i % 100) / 120f));
            }
        };
    }

    // -- COSMIC_STRING -------------------------------------------------------

    private static void primordial(Fx.Scene s, float u, float t) {
        // No sky pass; one Random feeds the fog first and the strings draw on none of its values.
        Random r = new Random(13);
        // Warm fog with bright strings threading through it.
        Fx.beginAdditive(s, FxTextures.CLOUD);
        for (int i = 0; i < 700; i++) {
            float x = (float) r.nextGaussian() * 3000, y = (float) r.nextGaussian() * 2000, z = -6000 + r.nextFloat() * 20000;
            // f varies smoothly across space and time, moving the fog color between the two
            // oranges.
            float f = (float) (0.5 + 0.5 * Math.sin(x * 0.002f + y * 0.003f + t * 0.01f));
            Fx.billboard(x, y, z, 1200, i, argb(0.08f, lerpColor(0xFFFFB060, 0xFFFF6A30, f) & 0xFFFFFF));
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Five strings with centers 900 apart in x, each from z = -6000 to 14000 in 60 segments,
        // waving in x with t and following a fixed cosine in y.
        for (int k = 0; k < 5; k++) {
            Vector3f prev = null;
            for (int i = 0; i <= 60; i++) {
                float q = i / 60f;
                Vector3f p = v((k - 2) * 900 + (float) Math.sin(q * 12 + t * 0.03f + k) * 300,
                        (float) Math.cos(q * 9 + k) * 600, -6000 + q * 20000);
                if (prev != null)
                    Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, 12, 12, argb(0.9f, 0xFFFFFF), argb(0.9f, 0xD080FF), 1, 0);
                prev = p;
            }
        }
        Fx.end();
    }

    private static void stringWave(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        // A single cosmic string; a wave pulse rides along it.
        Fx.beginAdditive(s, FxTextures.BEAM);
        Vector3f prev = null;
        for (int i = 0; i <= 200; i++) {
            float q = i / 200f;
            float x = -30000 + q * 60000;
            // A Gaussian envelope whose center sweeps from q = 0 to 1 as t grows, times a fast
            // sine; 0.1 away from the center the envelope is exp(-1.44), about 0.24.
            float wave = (float) Math.exp(-Math.pow((q - ((t * 0.01f) % 1)) * 12, 2))
                    * 1200 * (float) Math.sin(q * 80);
            Vector3f p = v(x, wave, 0);
            if (prev != null)
                Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, 10, 10, argb(1, 0xFFFFFF), argb(1, 0xF8F0FF), 1, 0);
            prev = p;
        }
        for (int k = 0; k < 5; k++) {
            // Five rings evenly staggered in phase: each grows from radius 200 to 5200 and fades
            // as q goes from 0 to 1.
            float q = ((t * 0.01f) + k / 5f) % 1;
            // The ring center x, -30000 + frac·60000, is where the envelope center lands on the
            // string, so the rings ride with the pulse.
            Fx.ring(-30000 + ((t * 0.01f) % 1) * 60000, 0, 0, v(1, 0, 0), 200 + q * 5000, 40, 96,
                    argb(0.5f * (1 - q), 0xD080FF), argb(0, 0x6040FF), 0);
        }
        Fx.end();
    }

    // -- LONGINUS_SPEAR ------------------------------------------------------

    private static void lunarCradle(Fx.Scene s, float u, float t) {
        // A sphere of radius 9000 centered at y = -9000 reaches up to y = 0; the launcher is
        // placed 700 above that.
        SpaceScene.renderSky(s, t, 0.0f);
        Fx.beginSolid(s, false, false);
        Fx.sphere(0, -9000, 0, 9000, 40, 80, (x, y, z) -> {
            // gray lunar regolith with faint variation
            float g = (float) (0.55 + 0.25 * Math.sin(x * 40) * Math.sin(z * 37) + 0.1 * Math.sin(x * 120 + z * 90));
            return argb(1, g, g * 0.98f, g * 0.95f);
        });
        Fx.end();
        // The launcher with the spear, charging up above the ground.
        float charge = 0.55f + 0.45f * Fx.smooth(u);
        Vector3f axis = v(0.15f, 0.55f, 1).normalize();
        SpearLauncher.draw(s, v(0, 700, 0), axis, 7, t, charge, 0);
    }

    private static void spearFlight(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0.0f);
        // Chase camera sits behind; the spear punches forward-center.
        float z = 900 + 2400 * u;
        Fx.beginSolid(s, false, false);
        SpearModel.draw(v(0, 0, z - 1300), v(0, 0, 1), v(1, 0, 0), 2400, 45, t);
        Fx.end();
        // Shock rings trailing behind the spear, and its exhaust.
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < 8; i++) {
            // Eight rings staggered by 1/8 of a cycle; each drifts back to 4000 behind the spear
            // while widening from 200 to 1100 and fading out.
            float q = ((t * 0.04f) + i / 8f) % 1;
            Fx.ring(0, 0, z - 1300 - q * 4000, v(0, 0, 1), 200 + q * 900, 25, 8,
                    argb(1 - q, 0xFFA030), argb((1 - q) * 0.5f, 0xFFD060), (float) (Math.PI / 8));
        }
        // The exhaust runs from the spear's position to z - 9000, behind it.
        Fx.beam(0, 0, z - 1300, 0, 0, z - 9000, 120, 600, argb(0.6f, 0xFF3020), argb(0, 0x8A0A08), 4, t * 0.05f);
        Fx.end();
    }

    // -- OMEGA_COLLAPSE ------------------------------------------------------

    private static final Bodies.Galaxy[] OMEGA_GALAXIES = {
            new Bodies.Galaxy(91, 700, 0xFFFFFF, 0xFFF0E0, 2),
            new Bodies.Galaxy(92, 700, 0xC0C0FF, 0xFFFFFF, 3)};

    /**
     * No sky pass here; galaxies and streaks draw from one Random, so the galaxy loop's draws
     * decide where the streaks go.
     */
    private static void endOfTime(Fx.Scene s, float u, float t) {
        // Galaxies racing toward a point; stars streaking inward.
        Random r = new Random(14);
        // 26 galaxies alternate between the two OMEGA_GALAXIES entries by i % 2.
        for (int i = 0; i < 26; i++) {
            Vector3f d = v((float) r.nextGaussian(), (float) r.nextGaussian(), (float) r.nextGaussian()).normalize();
            // At u = 0 distances range from 15000 to 45000; at u = 1 the 0.4 factor brings them to
            // 6000 to 18000.
            float dist = 30000 * (1 - u * 0.6f) * (0.5f + r.nextFloat());
            OMEGA_GALAXIES[i % 2].render(s, new Vector3f(d).mul(dist), 2000,
                    v((float) Math.sin(i), 1, (float) Math.cos(i)).normalize(), t * 0.001f + i, 1 - u * 0.5f);
        }
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < 300; i++) {
            Vector3f d = v((float) r.nextGaussian(), (float) r.nextGaussian(), (float) r.nextGaussian()).normalize();
            float q = (r.nextFloat() + t * 0.004f) % 1;
            // As q goes 0 to 1 each streak moves from radius 40000 to the center while its alpha
            // rises from 0 to 1.
            Vector3f p0 = new Vector3f(d).mul(40000 * (1 - q)), p1 = new Vector3f(d).mul(40000 * (1 - q) + 3000);
            Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 80, 20, argb(q, 0xFFFFFF), argb(0, 0xFFFFFF), 1, 0);
        }
        Fx.end();
        // A bright glow at the center, growing.
        Fx.beginAdditive(s, FxTextures.GLOW);
        // The glow grows from size 3000 and alpha 0.5 at u = 0 to 8000 and alpha 1 at u = 1.
        Fx.billboard(0, 0, 0, 3000 + 5000 * u, 0, argb(0.5f + 0.5f * u, 0xFFFFFF));
        Fx.end();
    }

    private static void bigCrunch(Fx.Scene s, float u, float t) {
        // Matter streams collapsing toward the center.
        Random r = new Random(15);
        Fx.beginAdditive(s, FxTextures.BEAM);
        // 500 streams fall inward from radius 12000 as q cycles; each is 1500 long and brightens
        // as it nears the center.
        for (int i = 0; i < 500; i++) {
            Vector3f d = v((float) r.nextGaussian(), (float) r.nextGaussian(), (float) r.nextGaussian()).normalize();
            float q = (r.nextFloat() + t * 0.01f) % 1;
            float rad = 12000 * (1 - q);
            Vector3f p0 = new Vector3f(d).mul(rad), p1 = new Vector3f(d).mul(rad + 1500);
            Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, 30, 10, argb(q, Fx.hue(i * 0.01f % 1, 1) & 0xFFFFFF),
                    argb(0, 0xFFFFFF), 1, 0);
        }
        // Compression rings around the center.
        Vector3f toCam = new Vector3f(s.camPos).normalize();
        for (int k = 0; k < 6; k++) {
            // q = 1 - frac makes each ring shrink from radius 8200 to 200 while its alpha rises
            // from 0 to 1, so rings brighten as they close in.
            float q = 1 - ((t * 0.02f) + k / 6f) % 1;
            Fx.ring(0, 0, 0, toCam, 200 + q * 8000, 60, 128, argb(1 - q, 0xFFFFFF), argb(0, 0), 0);
        }
        Fx.end();
        // The black core at the heart of everything.
        Fx.beginSolid(s, false, false);
        // The core's radius shrinks from 600 at u = 0 to 180 at u = 1.
        Fx.sphere(0, 0, 0, 600 * (1 - u * 0.7f), 24, 48, (x, y, z) -> 0xFF000000);
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(0, 0, 0, 2500, 0, argb(0.8f, 0xFFFFFF));
        Fx.end();
    }
}
