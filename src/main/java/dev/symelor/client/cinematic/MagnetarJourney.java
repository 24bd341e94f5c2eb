/*
 * Builds the magnetar journey's two scenes: a flight around the star's magnetic field, then a
 * starquake seen on its surface. scenes() pairs each scene name and flag with a function from
 * progress p to two points, and with a render method. The render methods redraw everything on each
 * call and animate only through dt; t is not read. Each drawing pass opens with an Fx.begin call
 * and closes with Fx.end before the next pass opens.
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
 * "Magnetar": die Reise fliegt das Magnetfeld ab und endet bei einem
 * Sternenbeben auf der Oberflaeche.
 */
@Environment(EnvType.CLIENT)
final class MagnetarJourney {

    private MagnetarJourney() {
    }

    static List<JourneyScene> scenes() {
        return List.of(
                JourneyScene.of("magnetar", true,
                        p -> {
                            // The first point circles the origin by 1.5 rad over the scene. It
                            // closes in from 6000 to 4000 and sinks from y 1500 to -1000. At
                            // p=0.5, a=0.75, dist=5000 and y=250. The second point stays on the
                            // core at the origin.
                            double a = p * 1.5;
                            float dist = 6000 - 2000 * p;
                            return new Vector3f[] {
                                    v((float) Math.cos(a) * dist, 1500F - 2500F * p,
                                            (float) Math.sin(a) * dist),
                                    v(0F, 0F, 0F) };
                        },
                        MagnetarJourney::magnetar),
                JourneyScene.of("starquake", false,
                        p -> new Vector3f[] {
                                v(0F, 900F - 300F * p, -2600F + 600F * p),
                                v(0F, 0F, 0F) },
                        MagnetarJourney::starquake));
    }

    private static void magnetar(Fx.Scene s, float t, float dt) {
        SpaceScene.renderSky(s, dt, 0F);

        // Magnetfeldlinien als Tuben.
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Draws 28 field lines, evenly spread in azimuth and drifting slowly with dt. len cycles
        // through 900, 1350, 1800, 2250 and 2700 by L % 5, and tens (0.2 to 1.0) sets how far each
        // line twists.
        for (int L = 0; L < 28; L++) {
            double phi = L * Math.PI * 2.0 / 28 + dt * 0.02F;
            float len = 900 + (L % 5) * 450;
            float tens = 0.6F + 0.4F * (float) Math.sin(dt * 0.03F + L);
            Vector3f prev = null;
            for (int k = 0; k <= 36; k++) {
                // The polar angle runs from 0.15 to π-0.15 over 37 points, skipping the poles. rr
                // = len·sin²θ is the dipole line shape with y as the axis, so each line leaves
                // near one pole, reaches len at the equator and returns.
                double th = 0.15 + (Math.PI - 0.3) * k / 36;
                float rr = len * (float) (Math.sin(th) * Math.sin(th));
                // The azimuth shifts from phi - tens/2 to phi + tens/2 along the line, which gives
                // the twist.
                double ph = phi + (k / 36.0 - 0.5) * tens;
                Vector3f p = v(rr * (float) (Math.sin(th) * Math.cos(ph)),
                        rr * (float) Math.cos(th),
                        rr * (float) (Math.sin(th) * Math.sin(ph)));
                // The first point only seeds prev, so each line yields 36 segments.
                if (prev != null) {
                    // Brightness runs from 0.3 to 0.8 as a wave travelling along the line. A
                    // negative sine is clamped, so dark stretches stay at 0.3. Even lines are blue
                    // and odd lines magenta.
                    float br = 0.3F + 0.5F * (float) Math.max(0.0, Math.sin(k * 0.5F - dt * 0.3F + L));
                    int c = (L % 2 == 0) ? 0x3A80FF : 0xFF40C0;
                    Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z,
                            18F, 18F,
                            Fx.argb(br, c), Fx.argb(br, 0xA0D8FF), 1F, 0F);
                }
                prev = p;
            }
        }
        // entladene Partikelstroeme nach aussen
        float q = (dt * 0.01F) % 1F;
        Vector3f prev = null;
        // q repeats 0 to 1 every 100 units of dt. The stream stretches from x=400 out to 400+5000q
        // while fading by 1-q, so at q=0.5 it reaches x=2900 at half alpha. Its width tapers from
        // 70 to 10.
        for (int k = 0; k <= 30; k++) {
            float w = k / 30F;
            Vector3f p = v(400 + w * 5000 * q,
                    (float) Math.sin(w * 10 - dt * 0.4F) * 600 * w,
                    (float) Math.cos(w * 8 - dt * 0.3F) * 400 * w);
            if (prev != null) {
                Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z,
                        60F * (1F - w) + 10F, 60F * (1F - w) + 10F,
                        Fx.argb(1F - q, 0xFFFFFF), Fx.argb(1F - q, 0xFF40C0), 1F, 0F);
            }
            prev = p;
        }
        Fx.end();

        // heller Kern des Magnetars
        Fx.beginSolid(s, false, false);
        // The opaque core gets its own solid pass; two additive halos of 1400 and 3500 follow.
        Fx.sphere(0, 0, 0, 200F, 16, 32, (nx, ny, nz) -> 0xFFE8F4FF);
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(0, 0, 0, 1400F, 0F, Fx.argb(0.7F, 0xA0D8FF));
        Fx.billboard(0, 0, 0, 3500F, 0F, Fx.argb(0.25F, 0xFF40C0));
        Fx.end();
    }

    private static void starquake(Fx.Scene s, float t, float dt) {
        SpaceScene.renderSky(s, dt, 0F);
        // The sphere is centred at (0,-R,0), so its top touches y=0, where the cracks, ring and
        // columns sit. h blends two slate tones through a sine pattern over the normal's x and z.
        float R = 1600F;
        Fx.beginSolid(s, false, false);
        Fx.sphere(0, -R, 0, R, 32, 64, (nx, ny, nz) -> {
            float h = (float) (0.5 + 0.5 * Math.sin(nx * 40) * Math.sin(nz * 37));
            return Fx.lerpColor(0xFF2A3048, 0xFF4A5070, h);
        });
        Fx.end();

        // radiale Bruchrisse + Erschuetterungswelle
        Fx.beginAdditive(s, FxTextures.BEAM);
        // The fixed seed makes the 40 cracks identical every frame, and only their lighting moves.
        // Each crack and each of its points draw random numbers in order, so changing a count
        // reshuffles all later cracks.
        Random rand = new Random(5);
        // wave repeats 0 to 1 every 125 units of dt and is the quake front's arc angle in radians.
        float wave = (dt * 0.008F) % 1F;
        for (int b = 0; b < 40; b++) {
            double base = rand.nextDouble() * Math.PI * 2;
            Vector3f prev = null;
            // reach is the crack's arc length in radians (0.2 to 0.8), and d is each point's arc
            // angle from the top. Each direction jitters ±0.15 rad around base, and y = R·cos d -
            // R + 2 keeps the point 2 units above the surface.
            float reach = 0.2F + rand.nextFloat() * 0.6F;
            for (int k = 0; k <= 12; k++) {
                float d = k / 12F * reach;
                double ang = base + (rand.nextFloat() - 0.5F) * 0.3F;
                Vector3f p = v((float) (Math.sin(d) * Math.cos(ang)) * R,
                        (float) Math.cos(d) * R - R + 2F,
                        (float) (Math.sin(d) * Math.sin(ang)) * R);
                // A segment lights up near the front and goes dark beyond 1/6 rad from it. With
                // wave=0.4, d=0.3 gives br=0.4 and d=0.6 gives 0.
                float br = Math.max(0F, 1F - Math.abs(d - wave) * 6F);
                if (prev != null) {
                    Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z,
                            10F + 20F * br, 10F + 20F * br,
                            Fx.argb(0.5F + 0.5F * br, 0xFF40C0),
                            Fx.argb(0.5F + 0.5F * br, 0xA0D8FF), 1F, 0F);
                }
                prev = p;
            }
        }
        // The ring radius follows the front: R·sin(wave) is the horizontal distance at arc wave,
        // scaled by 1.2. The ring fades as wave nears 1.
        Fx.ring(0, 2F, 0, v(0, 1, 0), R * (float) Math.sin(wave) * 1.2F, 60F, 128,
                Fx.argb(1F - wave, 0xFFFFFF), Fx.argb(0F, 0xFF40C0), 0F);

        // pulsierende Lichtsaeulen um das Zentrum
        for (int k = 0; k < 6; k++) {
            // Places six columns at radius 300, 1.05 rad apart, so they almost close the circle.
            // Each height swings from 0 to 900 with its own phase k.
            double ang = k * 1.05 + 0.2;
            Vector3f base = v((float) Math.cos(ang) * 300, 0F, (float) Math.sin(ang) * 300);
            float h = 900F * (0.5F + 0.5F * (float) Math.sin(dt * 0.07F + k));
            Fx.beam(base.x, base.y, base.z, base.x, base.y + h, base.z,
                    40F, 120F, Fx.argb(0.9F, 0xFFFFFF), Fx.argb(0F, 0x3A80FF),
                    6F, -dt * 0.1F);
        }
        Fx.end();
    }
}
