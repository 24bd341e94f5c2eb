/*
 * Builds the nebula journey's two scenes: a flight through coloured gas past six collecting
 * stations, then an orbit around three gas pillars. scenes() pairs each scene with a function from
 * progress p to two points and with a render method. Each render call redraws everything, and the
 * fixed-seed Random gives the same cloud and star layout every frame. GAS supplies the colours,
 * indexed modulo its five entries.
 */
package dev.symelor.client.cinematic;

import static dev.symelor.client.cinematic.journey.JourneyScene.v;

import dev.symelor.client.cinematic.journey.JourneyScene;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.SpaceScene;

import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * "Sternengebaerende": die Reise fuehrt an Gas-Sammelstationen im Nebel
 * vorbei und danach zu den Schoepfungssaeulen.
 */
@Environment(EnvType.CLIENT)
final class NebulaJourney {

    private static final int[] GAS = { 0xFF6AD0, 0x30D8C8, 0x8A40D0, 0xFFB060, 0x4A8CFF };

    private NebulaJourney() {
    }

    static List<JourneyScene> scenes() {
        // The harvest path runs z from -7000 to 5000, sways x by ±900 and rises from y 300 to 500.
        // Its second point stays 4000 further along z.
        return List.of(
                JourneyScene.of("nebula_harvest", true,
                        p -> new Vector3f[] {
                                v((float) Math.sin(p * 3) * 900, 300F + 200F * p, -7000 + 12000 * p),
                                v(0F, 0F, -3000 + 12000 * p) },
                        NebulaJourney::harvest),
                JourneyScene.of("pillars", false,
                        p -> {
                            // The first point orbits at radius 7000 from angle -0.4 to 0.4 rad
                            // while rising from 1500 to 4000, so at p=0.5 it is at (0, 2750,
                            // -7000). The second point stays at (0, 3500, 0) among the pillars.
                            double a = -0.4 + p * 0.8;
                            return new Vector3f[] {
                                    v((float) Math.sin(a) * 7000, 1500F + 2500F * p, (float) -Math.cos(a) * 7000),
                                    v(0F, 3500F, 0F) };
                        },
                        NebulaJourney::pillars));
    }

    private static void harvest(Fx.Scene s, float t, float dt) {
        SpaceScene.renderSky(s, dt, 0F);
        // One Random feeds the clouds and then the smoke, so the smoke layout depends on how many
        // numbers the cloud loop draws.
        Random rand = new Random(808);
        Fx.beginAdditive(s, FxTextures.CLOUD);
        for (int i = 0; i < 900; i++) {
            float x = (float) rand.nextGaussian() * 3500;
            float y = (float) rand.nextGaussian() * 1500;
            float z = -9000 + rand.nextFloat() * 22000;
            // Clouds are 900 to 3500 wide with alpha 0.07 to 0.13, rotated by their index plus a
            // slow spin driven by dt.
            Fx.billboard(x, y, z, 900F + rand.nextFloat() * 2600F, i + dt * 0.002F,
                    Fx.argb(0.07F + rand.nextFloat() * 0.06F, GAS[i % GAS.length]));
        }
        Fx.end();

        // The dark smoke is alpha-blended rather than added, so it dims the glow behind it.
        Fx.beginAlpha(s, FxTextures.SMOKE);
        for (int i = 0; i < 120; i++) {
            float x = (float) rand.nextGaussian() * 3000;
            float y = (float) rand.nextGaussian() * 1200;
            float z = -9000 + rand.nextFloat() * 22000;
            Fx.billboard(x, y, z, 1400F + rand.nextFloat() * 2000F, i, Fx.argb(0.25F, 0x0A0612));
        }
        Fx.end();

        // Sechs Sammelstationen entlang der Flugbahn.
        for (int k = 0; k < 6; k++) {
            // Stations alternate sides and move outward, upward and forward with k; k=3 sits at
            // (1800, 0, 5600).
            Vector3f c = v((k % 2 == 0 ? -1 : 1) * (1200 + k * 200), (k - 3) * 250, -4000 + k * 3200);
            Fx.beginSolid(s, false, false);
            // Rumpf + Auffangscheibe
            Fx.box(c, v(1, 0, 0), v(0, 1, 0), v(0, 0, 1), 60F, 25F, 140F, 0xFFB8A8C8, 0xFF2A2234);
            // Uses a copy of c, because JOML's add changes the vector in place and c is reused for
            // the streams and lights.
            Fx.box(new Vector3f(c).add(0, 0, -160), v(1, 0, 0), v(0, 1, 0), v(0, 0, 1),
                    110F, 110F, 12F, 0xFF5A4A6A, 0xFF2A2234);
            Fx.end();
            // spiralfoermige Gasstroeme zur Scheibe + Leuchten
            Fx.beginAdditive(s, FxTextures.BEAM);
            // Draws three spirals per station, offset 2.1 rad apart.
            for (int sIdx = 0; sIdx < 3; sIdx++) {
                Vector3f prev = null;
                for (int i = 0; i <= 20; i++) {
                    // q runs from 0 to 1 toward the disk. Over that run the radius shrinks from
                    // 960 to 60 and the z offset from -2560 to -160, the disk's plane. Alpha grows
                    // from 0 to 0.5, width shrinks from 48 to 8, and colours blend between
                    // consecutive GAS entries.
                    float q = i / 20F;
                    double ang = q * 8 + dt * 0.05F + sIdx * 2.1;
                    float rr = 900F * (1F - q) + 60F;
                    Vector3f p = new Vector3f(c).add((float) Math.cos(ang) * rr,
                            (float) Math.sin(ang) * rr, (-160F - 2400F * (1F - q)));
                    if (prev != null) {
                        Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z,
                                40F * (1F - q) + 8F, 40F * (1F - q) + 8F,
                                Fx.argb(0.5F * q, GAS[(k + sIdx) % GAS.length]),
                                Fx.argb(0.5F * q, GAS[(k + sIdx + 1) % GAS.length]), 1F, 0F);
                    }
                    prev = p;
                }
            }
            Fx.end();
            Fx.beginAdditive(s, FxTextures.GLOW);
            // A glow in the station's colour sits on the disk. The red light at the hull's front
            // switches between full and 0.2 alpha with the sign of a sine, offset per station.
            Fx.billboard(c.x, c.y, c.z - 160F, 500F, 0F, Fx.argb(0.6F, GAS[k % GAS.length]));
            // blinkendes Positionslicht
            Fx.billboard(c.x, c.y, c.z + 150F, 90F, 0F,
                    Fx.argb(Math.sin(dt * 0.2F + k) > 0 ? 1F : 0.2F, 0xFF3030));
            Fx.end();
        }
    }

    private static void pillars(Fx.Scene s, float t, float dt) {
        // Drei Saeulen als Gasbaender, die zur Spitze duenner werden.
        SpaceScene.renderSky(s, dt, 0.3F);
        Random rand = new Random(4242);
        // Each row holds one pillar's x position, height and base width.
        float[][] pil = { { -1800F, 7000F, 900F }, { 0F, 9000F, 1200F }, { 1700F, 5500F, 800F } };
        Fx.beginAlpha(s, FxTextures.SMOKE);
        for (float[] p : pil) {
            for (int i = 0; i < 160; i++) {
                float q = i / 160F;
                // Width narrows to 40% at the top, so the middle pillar goes from 1200 at the base
                // to about 480 near y 9000. Billboards scatter by 0.4 widths around the pillar's
                // axis.
                float w = p[2] * (1F - q * 0.6F);
                // Masking with 0xFFFFFF drops the blended colour's alpha, so argb alone sets it to
                // 0.55. The colour lightens with height q.
                Fx.billboard(p[0] + (float) rand.nextGaussian() * w * 0.4F, q * p[1],
                        (float) rand.nextGaussian() * w * 0.4F, w * (1.2F + rand.nextFloat()), i,
                        Fx.argb(0.55F, Fx.lerpColor(0xFF3A2010, 0xFF6A3A2A, q) & 0xFFFFFF));
            }
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.CLOUD);
        for (float[] p : pil) {
            for (int i = 0; i < 70; i++) {
                // Highlights sit at random heights, pushed 0.3 widths toward +z. They are gold
                // above 70% of the height and teal below.
                float q = rand.nextFloat();
                float w = p[2] * (1F - q * 0.6F);
                Fx.billboard(p[0] + (float) rand.nextGaussian() * w * 0.6F, q * p[1],
                        (float) rand.nextGaussian() * w * 0.6F + w * 0.3F, w * 1.6F, i,
                        Fx.argb(0.12F, q > 0.7F ? 0xFFC070 : 0x40D8C8));
            }
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        for (float[] p : pil) {
            // Pulsierender heller Kern an der Spitze.
            float pulse = 0.7F + 0.3F * (float) Math.sin(dt * 0.1F + p[0]);
            // The top glow pulses between 0.4 and 1.0 of 1.6 widths. Its phase comes from the
            // pillar's x, so the pillars pulse out of step, and a small white core sits on top.
            Fx.billboard(p[0], p[1], 0F, p[2] * 1.6F * pulse, 0F, Fx.argb(0.6F, 0xFFE0B0));
            Fx.billboard(p[0], p[1], 0F, p[2] * 0.3F, 0F, Fx.argb(1F, 0xFFFFFF));
        }
        // Verstreute junge Sterne.
        for (int i = 0; i < 300; i++) {
            // Adds 300 stars in the same glow pass, spread up to y 10000; every third one is blue.
            float x = (float) rand.nextGaussian() * 4000;
            float y = rand.nextFloat() * 10000;
            float z = (float) rand.nextGaussian() * 3000;
            Fx.billboard(x, y, z, 30F + rand.nextFloat() * 60F, 0F,
                    Fx.argb(0.7F, i % 3 == 0 ? 0xA8C8FF : 0xFFF0D8));
        }
        Fx.end();
    }
}
