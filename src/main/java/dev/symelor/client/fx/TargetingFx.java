/*
 * Runs the aiming mode for a strike. begin stores the weapon, preset, radius and depth in static
 * state and switches targeting on. Each client tick, tick casts a ray from the player to find the
 * targeted block and then fires or cancels on key presses, while render and renderHud draw the
 * world marker and the text panel from the same state. Targeting ends when a fire request is sent,
 * the cancel key is pressed, a screen opens, or the player or world is absent. Because all state
 * is static, only one targeting session exists at a time.
 */
package dev.symelor.client.fx;

import dev.symelor.client.audio.StrikeAudio;
import dev.symelor.client.audio.Synth;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.config.DestructionPreset;
import dev.symelor.net.FireRequestPayload;
import dev.symelor.weapon.WeaponType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_638;

import org.joml.Vector3f;

/**
 * Weapon-targeting overlay: while the user is aiming a strike, the area
 * under the crosshair is marked in the weapon's colors. The outer ring
 * follows the terrain height where chunks are loaded.
 */
@Environment(EnvType.CLIENT)
public final class TargetingFx {
    private static boolean active;
    private static WeaponType weapon;
    private static DestructionPreset preset;
    /**
     * Holds the block under the crosshair from the latest tick, or null when the ray hit no block;
     * both render and the fire step require it.
     */
    private static class_2338 hit;
    private static int radius, depth;
    /**
     * When this is false, depth still appears in the HUD, but the fire request sends 0 in its
     * place.
     */
    private static boolean exactDepth;
    // Layout sent along with the fire request.
    public static int layout;

    private TargetingFx() {
    }

    public static boolean active() {
        return active;
    }

    /**
     * Behaves like the five-argument form with exact depth turned off.
     */
    public static void begin(WeaponType w, DestructionPreset p, int r, int d) {
        begin(w, p, r, d, false);
    }

    public static void begin(WeaponType w, DestructionPreset p, int r, int d, boolean exact) {
        exactDepth = exact;
        weapon = w;
        preset = p;
        radius = r;
        depth = d;
        // Dropping the previous hit means nothing is drawn or fired until the next tick finds a
        // block.
        hit = null;
        active = true;
    }

    public static void cancel() {
        active = false;
        hit = null;
    }

    public static void tick(class_310 mc) {
        if (!active) return;
        if (mc.field_1724 == null || mc.field_1687 == null) {
            cancel();
            return;
        }
        // Any open screen ends targeting.
        if (mc.field_1755 != null) {
            cancel();
            return;
        }
        // Casts a ray out to 512 from the player, and anything other than a block hit leaves hit
        // null.
        class_239 r = mc.field_1724.method_5745(512, 1f, false);
        hit = r.method_17783() == class_239.class_240.field_1332 ? ((class_3965) r).method_17777() : null;
        // The first attack press with a block under the crosshair fires;
        // presses without a target are dropped.
        while (mc.field_1690.field_1886.method_1436()) {
            if (hit != null) {
                // Weapon and preset are sent as enum ordinals, so the receiving side must use the
                // same constant order.
                ClientPlayNetworking.send(new FireRequestPayload(weapon.ordinal(), hit,
                        preset.ordinal(), false, radius, exactDepth ? depth : 0, layout));
                StrikeAudio.ui(Synth.Kind.UI_CONFIRM);
                cancel();
                return;
            }
        }
        // The cancel key is checked only after the fire loop, so a tick that has both a targeted
        // attack press and this key fires.
        if (mc.field_1690.field_1904.method_1436()) {
            StrikeAudio.ui(Synth.Kind.UI_CANCEL);
            cancel();
        }
    }

    public static void render(Fx.Scene sc, class_638 w, class_243 cam, float t) {
        if (!active || hit == null || w == null) return;
        final WeaponLook L = WeaponLook.of(weapon);
        // The marker center sits on top of the hit block, at its horizontal center.
        double cx = hit.method_10263() + 0.5, cy = hit.method_10264() + 1, cz = hit.method_10260() + 0.5;
        // Pulse swings between 0.4 and 1.0 and scales most of the alphas below.
        float pulse = 0.7f + 0.3f * (float) Math.sin(t * 0.3f);
        Vector3f c = new Vector3f((float) (cx - cam.field_1352), (float) (cy - cam.field_1351),
                (float) (cz - cam.field_1350));
        final float floor = c.y - depth;

        // The strike ring follows the terrain height where chunks are loaded.
        final int n = 180;
        float[] xs = new float[n + 1], ys = new float[n + 1], zs = new float[n + 1],
                ws = new float[n + 1];
        int[] cs = new int[n + 1];
        // There are 181 points for 180 segments: the last point repeats angle 2π so the ribbon
        // closes. Columns in unloaded chunks fall back to the hit's top height, and every point is
        // lifted 0.35 above its height. Width grows with radius, giving 2.5 at radius 100.
        for (int i = 0; i <= n; i++) {
            double th = i * Math.PI * 2 / n;
            double x = cx + Math.cos(th) * radius, z = cz + Math.sin(th) * radius;
            int ix = (int) Math.floor(x), iz = (int) Math.floor(z);
            double g = w.method_2935().method_12123(ix >> 4, iz >> 4)
                    ? w.method_8624(class_2902.class_2903.field_13202, ix, iz) : cy;
            xs[i] = (float) (x - cam.field_1352);
            ys[i] = (float) (g + 0.35 - cam.field_1351);
            zs[i] = (float) (z - cam.field_1350);
            ws[i] = 1.5f + radius * 0.01f;
            cs[i] = Fx.argb(0.85f * pulse, L.inner());
        }
        Fx.beginAdditive(sc, FxTextures.BEAM);
        Fx.ribbon(xs, ys, zs, ws, cs, n + 1, 0.4f, -t * 0.04f);

        // Column wall down to the chosen depth plus floor and inner rings.
        for (int i = 0; i < 24; i++) {
            double th = i * Math.PI * 2 / 24;
            float x = c.x + (float) Math.cos(th) * radius;
            float z = c.z + (float) Math.sin(th) * radius;
            // Each of the 24 beams runs from 2 above the center height down to floor, and each is
            // drawn in toward the axis to 70% of the radius at the bottom.
            Fx.beam(x, c.y + 2f, z, x * 0.7f + c.x * 0.3f, floor, z * 0.7f + c.z * 0.3f,
                    0.5f, 0.3f, Fx.argb(0.5f * pulse, L.mid()), Fx.argb(0.2f, L.outer()), 4f, t * 0.02f);
        }
        // The floor ring at 30% of the radius marks the chosen depth, and the ring half a block up
        // at 50% turns with t.
        Fx.ring(c.x, floor, c.z, new Vector3f(0, 1, 0), radius * 0.3f, 1.2f, 64,
                Fx.argb(0.6f, L.mid()), Fx.argb(0.6f, L.outer()), 0f);
        Fx.ring(c.x, c.y + 0.5f, c.z, new Vector3f(0, 1, 0), radius * 0.5f, 0.8f, 64,
                Fx.argb(0.35f * pulse, L.inner()), Fx.argb(0.2f, L.mid()), t * 0.01f);

        // Crosshair + center pillar — the exact point under aim.
        Fx.beam(c.x - radius * 0.15f, c.y + 0.4f, c.z, c.x + radius * 0.15f, c.y + 0.4f, c.z,
                0.6f, 0.6f, Fx.argb(0.9f, L.core() == 0 ? L.inner() : L.core()), Fx.argb(0.9f, L.inner()), 1f, 0f);
        // This draws the second crosshair arm, along z. Both arms reach 0.15 of the radius each
        // way, and they use the inner color when the look's core color is 0.
        Fx.beam(c.x, c.y + 0.4f, c.z - radius * 0.15f, c.x, c.y + 0.4f, c.z + radius * 0.15f,
                0.6f, 0.6f, Fx.argb(0.9f, L.core() == 0 ? L.inner() : L.core()), Fx.argb(0.9f, L.inner()), 1f, 0f);
        // The center pillar rises 120 above the target, fading to zero alpha at its top.
        Fx.beam(c.x, c.y, c.z, c.x, c.y + 120f, c.z, 1.2f, 0.2f,
                Fx.argb(0.8f, L.inner()), Fx.argb(0.0f, L.mid()), 4f, -t * 0.06f);
        // The ribbon, beams and rings all share one additive pass, so Fx.end must come after all
        // of them.
        Fx.end();
    }

    public static void renderHud(class_332 ctx, class_310 mc) {
        if (!active) return;
        // The panel is 340 wide and centered, and its text starts 78 above the bottom of the
        // screen.
        int w = ctx.method_51421(), y = ctx.method_51443() - 78;
        WeaponLook L = WeaponLook.of(weapon);
        ctx.method_25296(w / 2 - 170, y - 6, w / 2 + 170, y + 52, 0xA0000000, 0x60000000);
        // Look colors are ORed with an opaque alpha byte so the top stripe and the title draw
        // fully opaque.
        ctx.method_25294(w / 2 - 170, y - 6, w / 2 + 170, y - 5, 0xFF000000 | L.inner());
        ctx.method_27534(mc.field_1772,
                class_2561.method_43471(weapon.translationKey()).method_27693(" — ")
                        .method_10852(class_2561.method_43471("cosmic_apocalypse.preset." + preset.method_15434())),
                w / 2, y, 0xFF000000 | L.inner());
        if (hit != null) {
            // Area is the disc's area rounded to a whole number; a radius of 50 gives 7854.
            long area = Math.round(Math.PI * radius * radius);
            ctx.method_27534(mc.field_1772,
                    class_2561.method_43469("cosmic_apocalypse.target.coords",
                            hit.method_10263(), hit.method_10264(), hit.method_10260(), radius, depth, area),
                    w / 2, y + 13, 0xFFFFFFFF);
        } else {
            // Without a target, a red notice replaces the coordinates line.
            ctx.method_27534(mc.field_1772,
                    class_2561.method_43471("cosmic_apocalypse.uplink.no_target"), w / 2, y + 13, 0xFFFF6060);
        }
        ctx.method_27534(mc.field_1772,
                class_2561.method_43471("cosmic_apocalypse.target.help"), w / 2, y + 30, 0xFFB0B8C8);
    }
}
