/*
 * Models a strike's blast front as a ring that grows from 0.6 times the strike radius at
 * Shockwave.speed. The front counts as finished at 3.2 times the radius, and its strength falls
 * linearly across that span. hitting rates how strongly any live front is passing the camera, for
 * screen effects. render samples terrain around the ring and stacks seven ribbon bands into a
 * fading wall. emit sprays dust particles at random points on the front.
 */
package dev.symelor.client.fx;

import dev.symelor.client.ClientStrike;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.strike.Shockwave;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_638;

/**
 * The blast front racing across the terrain. The front travels at
 * {@link Shockwave#speed} and is drawn as a pressure wall following the
 * terrain, with dust kicked up along it.
 */
@Environment(EnvType.CLIENT)
final class ShockwaveFx {
    private ShockwaveFx() {}

    /**
     * This Random is shared and unseeded, so dust differs on every call.
     */
    private static final Random RNG = new Random();
    /**
     * The arrays hold POINTS+1 samples, and the last one repeats angle 2π so the ribbon closes.
     */
    private static final int POINTS = 220;

    /** Front radius for a strike at the current time, or -1 = finished. */
    static float radius(ClientStrike s, float td) {
        if (s.impactAge < 0) return -1;
        // For R = 40 the front starts at 24 blocks at impact and is dropped at 128.
        float r = s.radius * 0.6f // from the rim the beam laid down
                + (s.impactAge + td) * Shockwave.speed(s.radius);
        return r >= s.radius * 3.2f ? -1 : r;
    }

    /** 0..1 fade: strong at the rim, gone by 3.2x radius. */
    static float strength(ClientStrike s, float r) {
        float max = s.radius * 3.2f;
        // At 0.6R this gives 1 and at 3.2R it gives 0; for R = 40 and r = 76 it gives 1 - 52/104 =
        // 0.5.
        return Math.clamp(1f - (r - s.radius * 0.6f) / (max - s.radius * 0.6f), 0, 1);
    }

    /** 0..1 incidence of the strongest front passing the camera. */
    static float hitting(class_243 cam, float td) {
        float best = 0;
        for (ClientStrike s : WorldFx.strikes().values()) {
            float r = radius(s, td);
            if (r < 0) continue;
            // Distance is horizontal only; camera height is ignored.
            double d = Math.hypot(cam.field_1352 - s.target.method_10263() - 0.5,
                    cam.field_1350 - s.target.method_10260() - 0.5);
            // This is 1 when the camera sits on the front and reaches 0 at a half-width of
            // 6+0.08R, which is 10 blocks for R = 50.
            float near = (float) Math.max(0, 1 - Math.abs(d - r) / (6 + s.radius * 0.08));
            // A weak front still contributes at least 40% of its nearness.
            best = Math.max(best, near * (0.4f + 0.6f * strength(s, r)));
        }
        // The strongest front wins; fronts are not summed.
        return best;
    }

    static void render(Fx.Scene sc, class_638 w, ClientStrike s, class_243 cam, float t, float td) {
        float r = radius(s, td);
        if (r < 0 || w == null) return;
        WeaponLook L = WeaponLook.of(s.weapon);
        float k = strength(s, r);
        double cx = s.target.method_10263() + 0.5, cz = s.target.method_10260() + 0.5;
        // Wall height is 6 blocks plus a part that shrinks as the front weakens.
        float wall = s.radius * 0.3f * k + 6;

        float[] ground = new float[POINTS + 1], xs = new float[POINTS + 1], zs = new float[POINTS + 1];
        for (int i = 0; i <= POINTS; i++) {
            double th = i * Math.PI * 2 / POINTS;
            double x = cx + Math.cos(th) * r, z = cz + Math.sin(th) * r;
            double g = WorldFx.ground(w, x, z);
            // Unresolved ground falls back to the target's y, and all values are made
            // camera-relative.
            ground[i] = (float) ((Double.isNaN(g) ? s.target.method_10264() : g) - cam.field_1351);
            xs[i] = (float) (x - cam.field_1352); zs[i] = (float) (z - cam.field_1350);
        }

        // These arrays are reused and refilled for every band.
        float[] ys = new float[POINTS + 1], ws = new float[POINTS + 1];
        int[] cs = new int[POINTS + 1];
        Fx.beginAdditive(sc, FxTextures.BEAM);
        // Layered wall: thin bright front + fat faint body, top fading out.
        for (int band = 0; band < 7; band++) {
            float h = band / 6f;
            for (int i = 0; i <= POINTS; i++) {
                // Bands stack evenly from 0.4 above the ground up to the wall top.
                ys[i] = ground[i] + 0.4f + h * wall;
                ws[i] = band == 0 ? 2.5f + s.radius * 0.03f : 1.5f + s.radius * 0.02f * (1 + h);
                // The front band is white. Higher bands blend inner to mid by height; alpha is
                // forced opaque for the blend, then stripped because argb supplies it.
                int col = (band == 0) ? 0xFFFFFF : (Fx.lerpColor(0xFF000000 | L.inner(), 0xFF000000 | L.mid(), h) & 0xFFFFFF);
                // The top band (h = 1) gets zero alpha, so the wall fades out upward.
                cs[i] = Fx.argb(k * (band == 0 ? 0.95f : 0.45f * (1 - h)), col);
            }
            Fx.ribbon(xs, ys, zs, ws, cs, POINTS + 1, 0.3f, -t * 0.08f);
        }
        Fx.end();
    }

    /** Feed the particle memory: dust kicked up along the front. */
    static void emit(class_638 w, ClientStrike s) {
        // Uses td 0, so the radius is taken at the current whole tick.
        float r = radius(s, 0);
        if (r < 0 || w == null) return;
        float k = strength(s, r);
        double cx = s.target.method_10263() + 0.5, cz = s.target.method_10260() + 0.5;
        // Spawns between 6 and 24 particles, more while the front is strong.
        int n = (int) (6 + 18 * k);
        for (int i = 0; i < n; i++) {
            double th = RNG.nextDouble() * Math.PI * 2;
            double x = cx + Math.cos(th) * r, z = cz + Math.sin(th) * r;
            double g = WorldFx.ground(w, x, z);
            // Dust is skipped, with no fallback, where the ground is unresolved.
            if (Double.isNaN(g)) continue;
            // Dust drifts outward at half the front's speed.
            float out = Shockwave.speed(s.radius) * 0.5f;
            // Particles spawn up to 3 blocks above the ground and live 60 to 109 ticks, growing
            // with the strike radius.
            int id = WorldFx.PARTICLES.spawn(3, x, g + RNG.nextDouble() * 3, z,
                    (float) Math.cos(th) * out, 0.15f + RNG.nextFloat() * 0.25f,
                    (float) Math.sin(th) * out, 60 + RNG.nextInt(50),
                    3 + s.radius * 0.04f, 8 + s.radius * 0.12f,
                    Fx.argb(0.45f * k, 0x8A8070), Fx.argb(0, 0x6A6458));
            WorldFx.PARTICLES.setPhysics(id, 0.06f, 0f, 0.01f);
        }
    }
}
