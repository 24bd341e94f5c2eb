/*
 * Builds the three-scene cinematic for the helios weapon. In the first scene the camera flies
 * along +z through layered colour ribbons. In the second it swings around a ringed blue star. In
 * the third it weaves through a field of tumbling crystals joined by beams. Each camera function
 * returns an eye point and a point to look at for progress u. Each renderer draws the sky first,
 * then opens and closes one Fx batch per texture or blend mode.
 */
package dev.symelor.client.cinematic;

import dev.symelor.client.cinematic.journey.JourneyScene;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.Noise3;
import dev.symelor.client.render.SpaceScene;

import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/** Helios Lance: prism-veil flight → blue-giant reveal → crystal-field zoom. */
@Environment(EnvType.CLIENT)
final class HeliosJourney {

    private HeliosJourney() {
    }

    static List<JourneyScene> scenes() {
        return List.of(
                JourneyScene.of("prism_veil", true, u -> new Vector3f[]{                  // fly THROUGH the colour bands
                        JourneyScene.v((float) Math.sin(u * 3) * 300, 150f, -6000f + 12000f * u),
                        JourneyScene.v(0, 100f, 2000f + 12000f * u)}, HeliosJourney::veil),
                JourneyScene.of("blue_giant", false, u -> {                               // swing in to frame the star
                    // The angle goes from -0.6 rad to 0.8 rad while the distance closes from 9000
                    // to 6500, both eased through Fx.smooth so the swing starts and ends gently.
                    double a = -0.6 + Fx.smooth(u) * 1.4;
                    float d = 9000f - 2500f * Fx.smooth(u);
                    return new Vector3f[]{JourneyScene.v((float) Math.cos(a) * d, 900f, (float) Math.sin(a) * d), JourneyScene.v(0, -400f, 0)};
                }, HeliosJourney::blueGiant),
                JourneyScene.of("crystal_field", true, u -> new Vector3f[]{               // weave between tumbling prisms
                        JourneyScene.v((float) Math.sin(u * 4) * 500f, (float) Math.cos(u * 3) * 200f, -5000f + 10000f * u),
                        JourneyScene.v((float) Math.sin(u * 4 + 0.6) * 500f, 0f, -3000f + 10000f * u)}, HeliosJourney::crystals));
    }

    /** The prismatic veil: layered colour ribbons, rainbow-shifting, hanging ahead. */
    private static void veil(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0);
        Fx.beginAdditive(s, FxTextures.BEAM);
        // One set of per-point arrays is refilled for every band and passed to Fx.ribbon with a
        // count of pts.
        int pts = 48;
        float[] xs = new float[pts], ys = new float[pts], zs = new float[pts], ws = new float[pts];
        int[] cs = new int[pts];
        for (int c = 0; c < 14; c++) {                              // layered veils at increasing depth
            // The 14 veils sit from z = -7000 to 7300 in steps of 1100. The camera travels from z
            // = -6000 to 6000, so it passes through most of them.
            float z = -7000 + c * 1100;
            // Base heights cycle through -1600, -1300 and -1000 across successive veils.
            float baseY = -1600 + (c % 3) * 300;
            for (int band = 0; band < 6; band++) {                  // stacked colour bands per veil
                for (int i = 0; i < pts; i++) {
                    // x spans -5000 to 5000 across 48 points, about 213 units apart.
                    float x = -5000f + i * (10000f / (pts - 1));
                    float wave = (float) (Math.sin(x * 0.0009 + t * 0.03 + c) * 500
                            + Noise3.value(x * 0.0006, c, t * 0.01, 4) * 400);
                    // Each band sits 520 above the previous one, and every point is 560 wide.
                    xs[i] = x; ys[i] = baseY + band * 520; zs[i] = z + wave; ws[i] = 560f;
                    // Hue runs across most of the colour wheel along each ribbon, is offset per
                    // veil and drifts with t.
                    float hue = ((float) i / pts * 0.8f + c * 0.07f + t * 0.002f) % 1.0f;   // shifts over time
                    // Alpha drops for upper bands, from 0.22 at band 0 to about 0.037 at band 5.
                    // The sine envelope is 0 at both ends and peaks mid-ribbon, so each ribbon
                    // fades out at its tips.
                    float a = 0.22f * (1 - band / 6.0f) * (float) Math.sin(Math.PI * i / (pts - 1));
                    cs[i] = Fx.hue(hue, a);
                }
                Fx.ribbon(xs, ys, zs, ws, cs, pts, 0.1f, t * 0.01f);
            }
        }
        Fx.end();
    }

    /** The blue-giant colossus: white-hot ringed star with flares hanging to either side. */
    private static void blueGiant(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0);
        float R = 3200f;
        Fx.beginSolid(s, false, false);
        Fx.sphere(0, 0, 0, R, 40, 80, (nx, ny, nz) -> {              // white-blue surface, faint plasma motion
            double g = Noise3.fbm(nx * 8 + t * 0.002, ny * 8, nz * 8, 31, 3);
            // Math.clamp keeps the blend factor in [0, 1] when the noise pushes 0.55 + g outside
            // that range.
            int col = Fx.lerpColor(0xFF9CC8FF, 0xFFFFFFFF, (float) Math.clamp(0.55 + g, 0.0, 1.0));
            return Fx.argb(1f, col);
        });
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(0, 0, 0, R * 3.2f, 0, Fx.argb(0.55f, 0x9CC8FF));
        Fx.billboard(0, 0, 0, R * 6.0f, 0, Fx.argb(0.2f, 0x5A8CFF));
        Fx.end();
        // belts facing the camera, rainbow rims
        Vector3f toCam = new Vector3f(s.camPos).normalize();
        Fx.beginAdditive(s, FxTextures.BEAM);
        Fx.ringColored(0, 0, 0, toCam, R * 2.4f, R * 0.25f, 160,
                k -> Fx.hue((k * 3 + t * 0.002f) % 1f, 0.45f), 0);
        Fx.ringColored(0, 0, 0, toCam, R * 3.4f, R * 0.12f, 160,
                k -> Fx.hue((k * 3 + 0.5f) % 1f, 0.22f), 0);
        Fx.end();
        // flares hanging to either side of the star
        Vector3f side = new Vector3f(toCam).cross(0, 1, 0).normalize().mul(R * 2.4f);
        Fx.beginAdditive(s, FxTextures.FLARE);
        Fx.billboard(side.x, side.y, side.z, R * 1.4f, t * 0.003f, Fx.argb(0.7f, 0xFFF4E8));
        Fx.billboard(-side.x, -side.y, -side.z, R * 1.4f, -t * 0.003f, Fx.argb(0.7f, 0xFFF4E8));
        Fx.end();
    }

    private static void crystals(Fx.Scene s, float u, float t) {
        SpaceScene.renderSky(s, t, 0);
        // A fixed seed rebuilds the same crystal layout every frame, so positions, sizes and tilts
        // stay put while only the rotation advances with t.
        Random r = new Random(888);
        Vector3f[] pos = new Vector3f[40]; float[] size = new float[40];
        Fx.beginSolid(s, true, false);
        for (int i = 0; i < pos.length; i++) {
            // Crystals are spread along z from -7000 onward, about 380 apart, following the
            // camera's path.
            pos[i] = JourneyScene.v((float) r.nextGaussian() * 1800f, (float) r.nextGaussian() * 900f, -7000 + i * 380 + r.nextFloat() * 200f);
            // Any crystal that lands inside the 250-unit box around the z axis is pushed 600 along
            // x, leaving a corridor near the centre line.
            if (Math.abs(pos[i].x) < 250 && Math.abs(pos[i].y) < 250) pos[i].x += 600;   // keep the wake-line clear
            size[i] = 120f + r.nextFloat() * 520f;
            Vector3f axis = JourneyScene.v(r.nextFloat() - 0.5f, 1, r.nextFloat() - 0.5f).normalize();   // leaning, irregular
            // Each crystal's rotation is offset by its index, so they tumble out of step.
            Fx.crystal(pos[i].x, pos[i].y, pos[i].z, axis, size[i], size[i] * 0.35f, t * 0.004f + i,
                    Fx.argb(0.85f, 0xE8F8FF), Fx.argb(0.55f, (i % 2 == 0) ? 0x9FE8FF : 0xD0A8FF));
        }
        Fx.end();
        // lasers probe from crystal to crystal; stars crown every crystal
        Fx.beginAdditive(s, FxTextures.BEAM);
        // The target index is (i * 7 + 3) % 40, so i = 0 links to 3 and i = 5 links to 38. 6i can
        // never equal 37 mod 40, so no crystal links to itself.
        for (int i = 0; i < pos.length - 1; i++) {
            Vector3f a = pos[i], b = pos[(i * 7 + 3) % pos.length];
            // flick stays in [0, 1] and is phase-shifted per beam, scaling both end alphas.
            float flick = 0.5f + 0.5f * (float) Math.sin(t * 0.08f + i);
            Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, 30, 30, Fx.hue((i * 0.13f) % 1f, 0.5f * flick), Fx.hue((i * 0.13f + 0.3f) % 1f, 0.5f * flick), 3f, t * 0.02f);
        }
        Fx.end();
        Fx.beginAdditive(s, FxTextures.STAR);
        for (int i = 0; i < pos.length; i++)
            Fx.billboard(pos[i].x, pos[i].y + size[i] * 0.9f, pos[i].z, size[i] * 0.6f, t * 0.01f, Fx.argb(0.8f, 0xFFFFFF));
        Fx.end();
    }
}
