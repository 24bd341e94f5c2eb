/*
 * Builds the meteor journey's two scenes: a pass through an icy belt with a distant ice planet,
 * then a flight beside a swarm of glowing rocks. scenes() pairs each scene with a function from
 * progress p to two points and with a render method. Each render call rebuilds all geometry from a
 * fixed-seed Random, so the fields keep their layout between frames and only dt animates them. SUN
 * is the light direction handed to the planet.
 */
package dev.symelor.client.cinematic;

import static dev.symelor.client.cinematic.journey.JourneyScene.v;

import dev.symelor.client.cinematic.journey.JourneyScene;
import dev.symelor.client.render.Bodies;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.SpaceScene;

import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * "Meteorregen": die Reise fuehrt durch den Kuiperguertel und spaeter
 * durch einen gluehenden Meteorschwarm.
 */
@Environment(EnvType.CLIENT)
final class MeteorJourney {

    private static final Vector3f SUN = v(-0.3F, 0.2F, -0.93F).normalize();

    private MeteorJourney() {
    }

    static List<JourneyScene> scenes() {
        // The belt path runs z from -5000 to 5000 and sways x by ±400, with its second point
        // always 3000 further along z at x 200. The swarm path runs z from -2000 to 2000, with its
        // second point 8000 ahead.
        return List.of(
                JourneyScene.of("kuiper_belt", true,
                        p -> new Vector3f[] {
                                v((float) Math.sin(p * 2) * 400, 120F, -5000 + 10000 * p),
                                v(200F, 0F, -2000 + 10000 * p) },
                        MeteorJourney::belt),
                JourneyScene.of("meteor_swarm", false,
                        p -> new Vector3f[] {
                                v(0F, 80F, -2000 + 4000 * p),
                                v(0F, -40F, 6000 + 4000 * p) },
                        MeteorJourney::swarm));
    }

    private static void belt(Fx.Scene s, float t, float dt) {
        SpaceScene.renderSky(s, dt, 0F);
        // The fixed seed gives the same 1300 rocks every frame. Each rock consumes eight draws in
        // the order below, and that order fixes the layout.
        Random rand = new Random(321);
        Fx.beginSolid(s, false, false);
        for (int i = 0; i < 1300; i++) {
            float x = (float) rand.nextGaussian() * 1600;
            float y = (float) rand.nextGaussian() * 400;
            float z = -6000 + rand.nextFloat() * 14000;
            // Example: x=-100, y=50 moves to x=580, outside the -140..540 band.
            if (x > -140 && x < 540 && Math.abs(y) < 120) x += 680; // Band nahe der Bahn frei
            // Cubing skews sizes toward small within 6 to 166; a draw of 0.5 gives 26.
            float size = 6F + (float) Math.pow(rand.nextFloat(), 3) * 160F;
            Vector3f spin = v(rand.nextFloat() - 0.5F, rand.nextFloat() - 0.5F, rand.nextFloat() - 0.5F).normalize();
            float shade = 0.55F + rand.nextFloat() * 0.3F;
            // Red and green are scaled to 85% and 92% of blue, for a cold grey tint.
            int col = Fx.argb(1F, shade * 0.85F, shade * 0.92F, shade);
            Fx.crystal(x, y, z, spin, size, size * 0.75F, dt * 0.005F + i, Fx.shade(col, 0.7F), col);
        }
        Fx.end();
        // einzelne glitzernde Brocken
        Fx.beginAdditive(s, FxTextures.STAR);
        // Reseeding replays the sequence from its start, so the glitter is fixed between frames.
        // This pass makes 186 points, each flickering in alpha from 0 to 1 with phase i.
        rand.setSeed(321);
        for (int i = 0; i < 1300; i += 7) {
            float x = (float) rand.nextGaussian() * 1600;
            float y = (float) rand.nextGaussian() * 400;
            float z = -6000 + rand.nextFloat() * 14000;
            Fx.billboard(x, y, z, 30F, 0F, Fx.argb(0.5F + 0.5F * (float) Math.sin(dt * 0.2F + i), 0xE8F4FF));
        }
        Fx.end();
        // Draws a distant ice planet lit from SUN.
        Bodies.planet(s, v(8000F, -2500F, 18000F), 2600F, Bodies.Kind.ICE, 0x3D, SUN, dt);
    }

    private static void swarm(Fx.Scene s, float t, float dt) {
        SpaceScene.renderSky(s, dt, 0F);
        Random rand = new Random(77);
        // travel pushes each rock along +z by dt·5.25·speed, with speed from 0.8 to 1.2, so rocks
        // stream at slightly different rates.
        float travel = dt * 35F;
        // Positions and sizes are stored so the trail and glow passes reuse them without drawing
        // more random numbers.
        Vector3f[] rocks = new Vector3f[90];
        float[] rsize = new float[90];
        Fx.beginSolid(s, false, false);
        for (int i = 0; i < rocks.length; i++) {
            float speed = 0.8F + rand.nextFloat() * 0.4F;
            float px = (float) rand.nextGaussian() * 700;
            float py = (float) rand.nextGaussian() * 300;
            float pz = -2500 + rand.nextFloat() * 9000 + travel * speed * 0.15F;
            rocks[i] = v(px, py, pz);
            rsize[i] = 14F + rand.nextFloat() * 60F;
            Vector3f spin = v(rand.nextFloat() - 0.5F, rand.nextFloat() - 0.5F, 1F).normalize();
            Fx.crystal(rocks[i].x, rocks[i].y, rocks[i].z, spin, rsize[i], rsize[i] * 0.8F,
                    dt * 0.03F + i, 0xFF4A3020, 0xFF8A5030);
        }
        Fx.end();
        // gluehende Schweife hinter jedem Brocken
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < rocks.length; i++) {
            Vector3f r = rocks[i];
            // The trail runs 12 sizes back along -z and widens from 0.4 to 1.6 sizes at the rock.
            // Its alpha falls to zero at the far end, and a 50-unit rock gets a 600-unit trail.
            Fx.beam(r.x, r.y, r.z - rsize[i] * 12F, r.x, r.y, r.z,
                    rsize[i] * 0.4F, rsize[i] * 1.6F,
                    Fx.argb(0F, 0xB02810), Fx.argb(0.85F, 0xFF7A20), 1F, 0F);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        for (int i = 0; i < rocks.length; i++) {
            // The glow sits 0.3 sizes ahead of the rock, at four times its size.
            Fx.billboard(rocks[i].x, rocks[i].y, rocks[i].z + rsize[i] * 0.3F, rsize[i] * 4F, 0F,
                    Fx.argb(0.6F, 0xFFB060));
        }
        Fx.end();
    }
}
