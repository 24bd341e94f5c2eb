/*
 * Frames and draws the first six voyage stages (moon, gas giant, asteroid belt, nebula, galaxy
 * edge and intergalactic), and both camera and render pass any other stage to VoyageScene2.
 * Callers turn the eye and look-at pair from camera into a matrix with view, then call render with
 * the same stage and phase. Belt rocks and nebula clouds are generated once from a fixed seed into
 * shared static arrays, so every run shows the same field; render triggers that generation before
 * drawing. The two outer stages skip the shared sky and draw a star shell centred on the camera
 * instead.
 */
package dev.symelor.client.cinematic;

import dev.symelor.client.render.Bodies;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.SpaceScene;

import java.util.EnumSet;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Camera framing and set pieces for the voyage stages from the moon out to
 * intergalactic space; all later stages are handed to {@link VoyageScene2}.
 */
@Environment(EnvType.CLIENT)
final class VoyageScene {
    private VoyageScene() {
    }

    private static final Vector3f SUN = new Vector3f(-0.6f, 0.4f, -0.7f).normalize();

    /**
     * Only the galaxy-edge stage draws this one, at the origin with radius 32000, which is the
     * point its camera pulls back from.
     */
    private static final Bodies.Galaxy MILKY = new Bodies.Galaxy(11, 5200, 0x7E9CFF, 0xFFE2B0, 2);
    /**
     * The galaxy-edge stage uses the first three of these, and the intergalactic stage cycles
     * through all five with i % FAR.length.
     */
    private static final Bodies.Galaxy[] FAR = {
            new Bodies.Galaxy(21, 1400, 0xB07CFF, 0xFFD8A8, 2),
            new Bodies.Galaxy(22, 1400, 0x6FD8FF, 0xFFF0C8, 3),
            new Bodies.Galaxy(23, 1400, 0xFF8AB0, 0xFFE0B0, 2),
            new Bodies.Galaxy(24, 1400, 0x9AFFC8, 0xFFFFE0, 4),
            new Bodies.Galaxy(25, 1400, 0xFFB070, 0xFFF0D0, 2)};

    // asteroid belt field
    private static float[] rockX;
    private static float[] rockY;
    private static float[] rockZ;
    private static float[] rockS;

    // nebula clouds
    private static float[] cloudX;
    private static float[] cloudY;
    private static float[] cloudZ;
    private static float[] cloudS;
    private static int[] cloudC;

    private static void ensure() {
        if (rockX != null)
            return;
        // The rocks and the clouds draw from this one seeded generator, so changing the rock count
        // also moves every cloud.
        Random r = new Random(5150);
        int rocks = 900;
        rockX = new float[rocks];
        rockY = new float[rocks];
        rockZ = new float[rocks];
        rockS = new float[rocks];
        for (int i = 0; i < rocks; i++) {
            // scattered around the flight path
            rockX[i] = (float) (r.nextGaussian() * 700);
            rockY[i] = (float) (r.nextGaussian() * 160);
            // Rocks spread along z over ±4500, which covers the belt camera's eye path from -4000
            // to 4000 along the z axis.
            rockZ[i] = (r.nextFloat() - 0.5f) * 9000;
            // This clears a tunnel around the camera's axis: a rock at x = -50, y = 20 is pushed
            // to x = 110.
            if (Math.abs(rockX[i]) < 60 && Math.abs(rockY[i]) < 60)
                rockX[i] += 160; // keep the tunnel clear
            // Cubing the uniform value favours small rocks: sizes run from 4 to 94, and the median
            // is 4 + 0.125 × 90 ≈ 15.
            rockS[i] = (float) (4 + Math.pow(r.nextFloat(), 3) * 90);
        }
        int cloudsN = 700;
        cloudX = new float[cloudsN];
        cloudY = new float[cloudsN];
        cloudZ = new float[cloudsN];
        cloudS = new float[cloudsN];
        cloudC = new int[cloudsN];
        int[] pal = {0xFF3FA8, 0x3FE0D8, 0xFF8A3A, 0x8A5CFF, 0x4A8CFF};
        for (int i = 0; i < cloudsN; i++) {
            // Clouds form a ring around the z axis with radius 250 to 2850, and y is then squashed
            // by 0.6 into an ellipse.
            double a = r.nextDouble() * Math.PI * 2, rad = 250 + r.nextDouble() * 2600;
            cloudX[i] = (float) (Math.cos(a) * rad);
            cloudY[i] = (float) (Math.sin(a) * rad * 0.6);
            cloudZ[i] = (r.nextFloat() - 0.5f) * 12000;
            cloudS[i] = 1600 + r.nextFloat() * 3800;
            // Alpha falls between 0.16 and 0.32, so many overlapping additive clouds build up
            // without saturating.
            cloudC[i] = Fx.argb(0.16f + r.nextFloat() * 0.16f, pal[r.nextInt(pal.length)]);
        }
    }

    /**
     * Camera eye and look-at points for a stage at phase u.
     */
    static Vector3f[] camera(Voyage.Stage stage, float u) {
        // Eased phase e drives the moon, giant and galaxy-edge moves, while the belt, nebula and
        // intergalactic stages use raw u for constant speed. Index 0 is the eye and index 1 is the
        // look-at point; for the moon, the eye z goes from -2600 at u=0 to 1200 at u=1.
        float e = Fx.smooth(u);
        return switch (stage) {
            case MOON -> new Vector3f[]{
                    new Vector3f(0, 0, -2600 + 3800 * e),
                    new Vector3f(700 * e, -100, 800 + 2000 * e)};
            case GIANT -> new Vector3f[]{
                    new Vector3f(0, 600, -11000 + 14000 * e),
                    new Vector3f(3000 * e, -300, -2000 + 9000 * e)};
            case BELT -> new Vector3f[]{
                    new Vector3f(0, 0, -4000 + 8000 * u),
                    new Vector3f(0, 0, 2000 + 8000 * u)};
            case NEBULA -> new Vector3f[]{
                    new Vector3f(0, 0, -5500 + 11000 * u),
                    new Vector3f((float) Math.sin(u * 3) * 600, 200, 4000 + 11000 * u)};
            // At e=1 the eye sits at (0, 26400, 48000) and looks at the origin, where the main
            // galaxy is drawn.
            case GALAXY_EDGE -> new Vector3f[]{
                    // pull out over the whole galaxy
                    new Vector3f(0, 400 + 26000 * e, 33000 + 15000 * e),
                    new Vector3f(0, -2000 * (1 - e), 0)};
            // The look-at point stays 180000 ahead of the eye on z, and the eye moves from -260000
            // to 260000, passing the galaxies placed in render.
            case INTERGALACTIC -> new Vector3f[]{
                    // long glide between galaxies
                    new Vector3f(0, 0, -260000 + 520000 * u),
                    new Vector3f(0, 0, -200000 + 520000 * u + 120000)};
            default -> VoyageScene2.camera(stage, u);
        };
    }

    static void render(Fx.Scene s, Voyage.Stage stage, float u, float t) {
        ensure();
        // This set must match the non-default cases in camera, or a stage would be framed here but
        // drawn by VoyageScene2, or the reverse.
        if (!EnumSet.of(Voyage.Stage.MOON, Voyage.Stage.GIANT, Voyage.Stage.BELT, Voyage.Stage.NEBULA, Voyage.Stage.GALAXY_EDGE, Voyage.Stage.INTERGALACTIC).contains(stage)) {
            VoyageScene2.render(s, stage, u, t);
            return;
        }
        boolean outside = stage == Voyage.Stage.GALAXY_EDGE || stage == Voyage.Stage.INTERGALACTIC;
        if (!outside) SpaceScene.renderSky(s, t, 0);
        switch (stage) {
            case MOON -> {
                Bodies.planet(s, new Vector3f(900, -250, 400), 650, Bodies.Kind.ROCKY, 3, SUN, t);
                Bodies.planet(s, new Vector3f(-6000, 1500, 9000), 420, Bodies.Kind.LAVA, 4, SUN, t);
            }
            case GIANT -> {
                Bodies.planet(s, new Vector3f(4600, -900, 1500), 3200, Bodies.Kind.GAS_GIANT, 7, SUN, t);
                Bodies.planet(s, new Vector3f(-2600, 800, 6000), 380, Bodies.Kind.ICE, 8, SUN, t);
            }
            case BELT -> belt(s, t);
            case NEBULA -> nebula(s, t);
            case GALAXY_EDGE -> {
                faintStars(s);
                MILKY.render(s, new Vector3f(0, 0, 0), 32000, new Vector3f(0, 1, 0), t * 0.0004f, 1);
                for (int i = 0; i < 3; i++)
                    FAR[i].render(s, new Vector3f(-90000 + i * 80000, -40000 + i * 25000, -160000), 9000, new Vector3f(0.3f * i, 1, 0.5f).normalize(), t * 0.001f, 0.8f);
            }
            case INTERGALACTIC -> {
                faintStars(s);
                for (int i = 0; i < 10; i++) {
                    Bodies.Galaxy g = FAR[i % FAR.length];
                    // Galaxies alternate sides of the path; for i=1, side = -(26000 + 7919) =
                    // -33919 and y = 3571 - 20000 = -16429, while z steps by 60000 from -240000.
                    float side = (i % 2 == 0 ? 1 : -1) * (26000 + (i * 7919) % 30000);
                    Vector3f c = new Vector3f(side, ((i * 3571) % 40000) - 20000, -240000 + i * 60000);
                    Vector3f n = new Vector3f((i % 3) - 1, 1, (i % 5) * 0.3f).normalize();
                    // Sizes cycle through 14000, 20000 and 26000, and adding i to the spin phase
                    // keeps the galaxies from turning in step.
                    g.render(s, c, 14000 + (i % 3) * 6000, n, t * 0.0015f + i, 1);
                }
            }
            default -> {
            }
        }
    }

    private static void belt(Fx.Scene s, float t) {
        // The rocks are drawn as a solid pass first, then a separate additive pass adds glints on
        // top.
        Fx.beginSolid(s, false, false);
        Vector3f axis = new Vector3f();
        for (int i = 0; i < rockX.length; i++) {
            // The spin axis comes from the index alone, so each rock keeps the same axis every
            // frame without stored state.
            axis.set((float) Math.sin(i * 1.3), (float) Math.cos(i * 0.7), (float) Math.sin(i * 2.1)).normalize();
            // Seven grey steps from 0.35 to 0.65 give a slightly warm tint, because green and blue
            // are scaled down.
            float shade = 0.35f + (i % 7) * 0.05f;
            int col = Fx.argb(1f, shade, shade * 0.9f, shade * 0.8f);
            Fx.crystal(rockX[i], rockY[i], rockZ[i], axis, rockS[i], rockS[i] * 0.7f, t * 0.01f + i, Fx.shade(col, 0.8f), col);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.STAR);
        // Every ninth rock gets a glint, 100 of the 900, placed half a rock size above the centre.
        for (int i = 0; i < rockX.length; i += 9)
            Fx.billboard(rockX[i], rockY[i] + rockS[i] * 0.5f, rockZ[i], rockS[i] * 1.5f, 0, Fx.argb(0.5f, 0xDDEEFF));
        Fx.end();
        Bodies.planet(s, new Vector3f(-9000, 3000, 15000), 2200, Bodies.Kind.ICE, 12, SUN, t);
    }

    private static void nebula(Fx.Scene s, float t) {
        // thin volumetric cloud: many additive billboards, slow rotation
        Fx.beginAdditive(s, FxTextures.CLOUD);
        for (int i = 0; i < cloudX.length; i++)
            Fx.billboard(cloudX[i], cloudY[i], cloudZ[i], cloudS[i], i * 0.9f + t * 0.0005f, cloudC[i]);
        Fx.end();
        Fx.beginAdditive(s, FxTextures.FLARE);
        // Every ninth cloud also gets a bright flare pulled to 0.6 of its x and y, closer to the
        // flight axis.
        for (int i = 0; i < cloudX.length; i += 9)
            Fx.billboard(cloudX[i] * 0.6f, cloudY[i] * 0.6f, cloudZ[i], 900, t * 0.002f,
                    Fx.argb(0.55f, 0xFFF4E8));
        Fx.end();
    }

    private static void faintStars(Fx.Scene s) {
        Fx.beginAdditive(s, FxTextures.STAR);
        // The fixed seed rebuilds the same 600 directions each frame, so the stars stay put
        // without being stored.
        Random r = new Random(9);
        for (int i = 0; i < 600; i++) {
            // A uniform z in [-1, 1] with a uniform angle spreads the points evenly over a sphere,
            // and rr is the circle radius at height z.
            double z = r.nextDouble() * 2 - 1, a = r.nextDouble() * Math.PI * 2, rr = Math.sqrt(1 - z * z);
            // The shell is centred on the camera at radius 300000, so it moves with the eye and
            // shows no parallax.
            float d = 300000;
            Fx.billboard(s.camPos.x + (float) (rr * Math.cos(a)) * d, s.camPos.y + (float) z * d,
                    s.camPos.z + (float) (rr * Math.sin(a)) * d, 400, 0, Fx.argb(0.25f, 0xE8ECFF));
        }
        Fx.end();
    }

    static Matrix4f view(Vector3f eye, Vector3f look) {
        Vector3f up = new Vector3f(0, 1, 0);
        // When the view direction is within about 14 degrees of vertical, the (0,1,0) up vector is
        // nearly parallel to it, so z is used as up instead.
        if (Math.abs(new Vector3f(look).sub(eye).normalize().y) > 0.97f)
            up.set(0, 0, 1);
        return new Matrix4f().lookAt(eye, look, up);
    }
}
