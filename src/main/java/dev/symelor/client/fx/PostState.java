package dev.symelor.client.fx;

import dev.symelor.client.ClientConfig;
import dev.symelor.client.ClientStrike;
import dev.symelor.client.cinematic.CameraPath;
import dev.symelor.client.cinematic.CinematicController;
import dev.symelor.client.cinematic.Voyage;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxUniform;
import dev.symelor.client.render.PostFx;
import dev.symelor.client.ui.ScreenGrade;
import dev.symelor.weapon.WeaponType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/**
 * Per-frame computation of the screen's post-processing state, derived from
 * strike state (age, target, phase).
 */
@Environment(EnvType.CLIENT)
public final class PostState {
    private PostState() {}

    /** Palette mode per weapon. */
    private static float paletteMode(WeaponType w) {
        // Modes 0, 1 and 3 are assigned by weapon. Every other weapon uses mode 2.
        return switch (w) {
            case TESSERACT_RIFT, HELIOS_LANCE, PULSAR_LIGHTHOUSE,
                 NEBULA_SHROUD, MAGNETAR_WHIP -> 0;
            case STELLAR_FLARE, METEOR_STORM -> 1;
            case SINGULARITY, DARK_MATTER_HAMMER -> 3;
            default -> 2;
        };
    }

    public static PostFx.Params compute(class_243 cam, Matrix4f view, Matrix4f proj, float td) {
        PostFx.Params p = new PostFx.Params();

        // The voyage: the whole passage rides one full-screen state — chroma and
        // radial blur climb with the warp. Weapon strikes around the voyager
        // step aside.
        ClientStrike cine = CinematicController.strike();
        // During the space passage the voyage owns the screen. No strike effects are added.
        if (cine != null && CameraPath.compute(cine, td).space) {
            float warp = Voyage.warp(cine, td);
            p.set(FxUniform.STRENGTH, 1f)
                    .set(FxUniform.BLOOM, 0.8f)
                    .set(FxUniform.CHROMA, 0.25f + warp * 0.8f)
                    .set(FxUniform.VIGNETTE, 0.45f)
                    .set(FxUniform.SATURATION, 1.15f)
                    .set(FxUniform.CONTRAST, 1.08f)
                    .set(FxUniform.RADIAL, warp * 0.9f);
            return p;
        }

        // Dominant strike = the one strongest at the camera, or the voyager.
        ClientStrike s = null;
        // Starts at 0, so a strike with zero proximity is never chosen. On equal proximity, the
        // first one found stays.
        float bestNear = 0;
        for (ClientStrike c : WorldFx.strikes().values()) {
            // The cinematic strike always counts as full strength.
            float near = (c == cine) ? 1f : WorldFx.proximity(c, cam);
            if (near > bestNear) { bestNear = near; s = c; }
        }
        // With no dominant strike the params stay at their defaults.
        if (s == null) return p;
        WeaponType w = s.weapon;

        ScreenGrade.Grade g = StrikeGrade.compute(cam, td);
        p.set(FxUniform.STRENGTH, bestNear);
        p.tint(g.tint, g.tintStrength);
        p.set(FxUniform.PRISM, g.prism)
                .set(FxUniform.SCAN, g.scanlines)
                .set(FxUniform.VIGNETTE, g.vignette);
        p.set(FxUniform.SATURATION, w == WeaponType.SINGULARITY ? 0.45f
                : w == WeaponType.STELLAR_FLARE ? 1.35f : 1.2f);
        p.set(FxUniform.CONTRAST, 1.12f);
        p.set(FxUniform.PALETTE_MODE, paletteMode(w));
        // Age since impact (-1 before impact) and charge progress.
        float ia = s.impactAge >= 0 ? s.impactAge + td : -1;
        // charge is 1 in every phase after 0.
        float charge = s.phase == 0 ? Math.clamp((s.phaseAge + td) / s.chargeTicks, 0, 1) : 1f;

        p.set(FxUniform.BLOOM, 0.6f * charge);
        // In phase 1 this overrides the charge-based bloom.
        if (s.phase == 1) p.set(FxUniform.BLOOM, 0.7f);
        if (ia >= 0) {
            float fade = 1 - Fx.smooth(ia / 140f);
            // atLeast keeps the bloom floor at 0.25 after impact, even once the flash has fully
            // faded.
            p.atLeast(FxUniform.BLOOM, 0.7f * fade + 0.25f);
            p.set(FxUniform.CHROMA, 1.2f * (1 - Fx.smooth(ia / 60f)));
            p.set(FxUniform.RADIAL, 1f * (1 - Fx.smooth(ia / 25f)));
            p.set(FxUniform.EXPOSURE, 1f + 0.12f * (1 - Fx.smooth(ia / 50f)));
            // Pixel/posterize/palette/dither share one window and one decay.
            float pix = Fx.range(ia, 2f, 8f) * (1 - Fx.smooth(ia / 160f));
            p.set(FxUniform.PIXEL, pix * (w == WeaponType.TESSERACT_RIFT ? 0.85f : 0.55f));
            p.set(FxUniform.POSTERIZE, pix * 0.65f);
            p.set(FxUniform.PALETTE, pix * 0.75f);
            p.set(FxUniform.DITHER, pix * 0.5f);
            p.set(FxUniform.OUTLINE, 0.9f * fade);
            // Pressure front: a soft ring expanding across the field.
            if (ia < 130) {
                // The ring grows by 1.6 every 70 ticks, reaching about 2.97 at tick 130. After
                // that it is no longer set.
                p.set(FxUniform.WAVE_R, ia / 70f * 1.6f);
                p.set(FxUniform.WAVE_W, 0.07f);
            }
            if (w == WeaponType.TESSERACT_RIFT) {
                p.set(FxUniform.GLITCH, 0.9f * fade);
            }
            if (w == WeaponType.GALACTIC_JET || w == WeaponType.QUASAR_CANNON) {
                p.set(FxUniform.GLITCH, 0.3f * fade);
            }
            if (w == WeaponType.PULSAR_LIGHTHOUSE) {
                // sin^6, clipped at 0, gives short flashes about every 7 ticks (2π / 0.9).
                float strobe = (float) Math.pow(Math.max(0, Math.sin(ia * 0.9f)), 6);
                p.set(FxUniform.INVERT, strobe * 0.8f * fade);
            }
            if (w == WeaponType.METEOR_STORM) p.set(FxUniform.HEAT, 0.6f * fade);
            if (w == WeaponType.ANTIMATTER_BLOOM) p.set(FxUniform.HALFTONE, 0.4f * fade);
        }

        // Aftermath tint: lingering scar; optionally the look persists while
        // the strike is known.
        if (s.completeAge >= 0) {
            // Fades out over 600 ticks after completion. With persistentAftermath it never drops
            // below 0.3.
            float after = 1 - Fx.smooth((s.completeAge + td) / 600f);
            if (ClientConfig.get().persistentAftermath) {
                // Keep a floor instead of fading out fully.
                after = Math.max(after, 0.3f);
            }
            p.atLeast(FxUniform.BLOOM, 0.3f * after);
            p.atLeast(FxUniform.OUTLINE, 0.35f * after);
            p.atLeast(FxUniform.PALETTE, 0.12f * after);
        }
        if (w == WeaponType.TESSERACT_RIFT) p.atLeast(FxUniform.CHROMA, 0.35f * charge);
        if (w == WeaponType.STELLAR_FLARE && (s.phase == 1 || ia >= 0)) {
            // Before impact (phase 1) heat holds at 0.6. After impact it starts at 1 and fades
            // over 500 ticks.
            p.set(FxUniform.HEAT, ia < 0 ? 0.6f : 1f * (1 - Fx.smooth(ia / 500f)));
        }

        // The singularity's one trick: the screen around it warps into the void.
        if (w == WeaponType.SINGULARITY) {
            lens(p, s, cam, view, proj, td, ia);
        }

        // A shockwave front washing past the camera adds heat, chroma and a
        // radial pulse.
        float front = ShockwaveFx.hitting(cam, td);
        if (front > 0) p.atLeast(FxUniform.HEAT, front)
                .atLeast(FxUniform.CHROMA, front * 0.8f)
                .atLeast(FxUniform.RADIAL, front * 0.3f);

        // Screen center for radial effects: dominant strike's impact point.
        float[] scr = project(class_243.method_24953(s.target).method_1020(cam), view, proj);
        // When the singularity lens is on, it has already set the centre; the impact point must
        // not overwrite it.
        if (scr != null && p.get(FxUniform.LENS) == 0) {
            p.set(FxUniform.CENTER_X, scr[0]).set(FxUniform.CENTER_Y, scr[1]);
        }
        return p;
    }

    /**
     * Singularity lens: project the event horizon, offset along the view's
     * right axis so the screen-space radius is exact at any distance.
     * Window = the pull build-up and the collapse; dormant otherwise.
     */
    private static void lens(PostFx.Params p, ClientStrike s, class_243 cam, Matrix4f view,
                             Matrix4f proj, float td, float ia) {
        class_243 c = class_243.method_24953(s.target).method_1031(0, 1, 0);
        class_243 where;
        float size;
        float k;
        if (s.phase == 1) {
            // In phase 1 the horizon falls from 720 blocks above c down to c over travelTicks.
            float q = Math.clamp((s.phaseAge + td) / s.travelTicks, 0, 1);
            where = c.method_1031(0, 720, 0).method_35590(c, q);
            // Never smaller than 2.5 × 2.2 = 5.5 blocks.
            size = Math.max(2.5f, s.radius * 0.07f) * 2.2f;
            k = 1f;
        } else if (ia >= 0 && s.completeAge >= 0) {
            // Over the 1200 ticks after completion, life runs from 1 to 0, shrinking the size to
            // 40%.
            float life = 1 - Math.clamp((s.completeAge + td) / 1200f, 0, 1);
            where = c.method_1031(0, s.radius * 0.45, 0);
            size = s.radius * 0.18f * (0.4f + 0.6f * life);
            k = life;
        } else return;

        class_243 rel = where.method_1020(cam);
        float[] a = project(rel, view, proj);
        if (a == null) return;
        // The first row of the view matrix is the camera's right axis in world space. A sideways
        // offset keeps the projected radius from depending on view angle.
        class_243 side = new class_243(view.m00(), view.m10(), view.m20()).method_1029().method_1021(size);
        float[] b = project(rel.method_1019(side), view, proj);
        if (b == null) return;
        p.set(FxUniform.CENTER_X, a[0]).set(FxUniform.CENTER_Y, a[1]);
        p.set(FxUniform.LENS_RADIUS, Math.max(0.01f,
                (float) Math.hypot((b[0] - a[0]) * 16f / 9f, b[1] - a[1]) * 2.2f));
        p.set(FxUniform.LENS, k);
    }

    /** Project a camera-relative point to {u, v} in [0,1]; null if behind the camera. */
    private static float[] project(class_243 rel, Matrix4f view, Matrix4f proj) {
        Vector4f v = new Vector4f(
                (float) rel.field_1352, (float) rel.field_1351, (float) rel.field_1350, 1);
        view.transform(v);
        proj.transform(v);
        // Points behind or nearly at the camera plane are rejected before the divide by w.
        if (v.w <= 0.01f) return null;
        // Maps normalized device coordinates from -1..1 to 0..1.
        return new float[] { v.x / v.w * 0.5f + 0.5f, v.y / v.w * 0.5f + 0.5f };
    }
}
