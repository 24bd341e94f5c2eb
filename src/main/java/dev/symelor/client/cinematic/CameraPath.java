package dev.symelor.client.cinematic;

import dev.symelor.client.ClientStrike;
import dev.symelor.client.render.Fx;
import dev.symelor.weapon.WeaponType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;

/**
 * The camera shot for every frame of a strike, derived from the strike's phase and
 * age: during the charge a lock-on beside the player's eye and a climb above the
 * target, then space; during the fire space and then the player's eye watching the
 * target; after impact the player's eye following the blast and finally turning back
 * to the player's starting view direction.
 */
@Environment(EnvType.CLIENT)
public final class CameraPath {
    /** Fraction of the fire phase shown in space; past it the capture is finished
     *  and the shot returns to the player's eye. */
    public static final float FIRE_SPACE_SPLIT = 0.70F;

    /** Age after completion at which the reveal ends. */
    private static final float REVEAL_END = 235.0F;

    // The player's look direction when the strike began.
    private static float startYaw, startPitch;

    private CameraPath() {}

    /** Every value the engine needs to hold this moment's shot. */
    @Environment(EnvType.CLIENT)
    public static final class Shot {
        public boolean space;
        /** True when the shot is the player's own eye. */
        public boolean firstPerson;
        public class_243 pos = class_243.field_1353, look = class_243.field_1353;
        public float fade; // strength of the fade overlay
        /** RGB colour of the fade overlay. */
        public int fadeColor = 0xFFFFFF;
        /** Readout of the current stage: "lock" / "ascent" / "voyage" / "platform" / "charge" / "fire" / "impact" / "reveal". */
        public String status = "";
        /** Charge progress 0..1. */
        public float progress;
    }

    /** Stores the player's look direction at the start of the strike. */
    static void reset(float yaw, float pitch) {
        // Read by the lock-on (yaw only) and by the reveal's last turn.
        startYaw = yaw;
        startPitch = pitch;
    }

    /**
     * True once the capture is over: after impact or completion, or past
     * {@link #FIRE_SPACE_SPLIT} of the fire phase.
     */
    static boolean finished(ClientStrike s) {
        // Once either age is non-negative this stays true. During the fire phase it holds only
        // from the split on.
        return s.impactAge >= 0 || s.completeAge >= 0
                || (s.phase == 1 && s.phaseAge / s.travelTicks >= FIRE_SPACE_SPLIT);
    }

    /** @param td sub-tick partial for smooth ease. */
    public static Shot compute(ClientStrike s, float td) {
        var shot = new Shot();
        var c = class_243.method_24953(s.target).method_1031(0, 0.5, 0);
        double R = s.radius;
        var eye = CinematicController.startEye();
        // Horizontal offset from target to start eye. Under one block it falls back to +X, so it
        // is never normalised at zero length.
        final var toT = eye.method_1020(c).method_18805(1, 0, 1);
        var h = toT.method_1027() < 1 ? new class_243(1, 0, 0) : toT.method_1029();

        // Phase 0 — the lock-on and climb over the ground, then a fade into space.
        if (s.phase == 0) {
            float f = Math.clamp((s.phaseAge + td) / s.chargeTicks, 0, 1);
            shot.progress = f;
            if (f < 0.3F) {
                ground(shot, f, c, h, R, eye);
                // Fades to dark blue over f 0.25–0.30 and clears over 0.30–0.32 in space, hiding
                // the cut under a full fade.
                shot.fade = Fx.range(f, 0.25F, 0.3F);
                shot.fadeColor = 0x0A0E1E;
            } else {
                shot.space = true;
                shot.fade = 1F - Fx.range(f, 0.3F, 0.32F);
                shot.fadeColor = 0x0A0E1E;
                shot.status = f < Voyage.ASCENT_END ? "ascent"
                        : f < Voyage.voyageEnd(s) ? "voyage" : f < Voyage.approachEnd(s) ? "platform" : "charge";
            }
        }
        // Phase 1 — space first, then the player's eye looking down onto the target.
        else if (s.phase == 1) {
            float q = Math.clamp((s.phaseAge + td) / s.travelTicks, 0, 1);
            shot.status = "fire";
            if (q < FIRE_SPACE_SPLIT) {
                shot.space = true;
                // Space fades up to 0.35 just before the split. The eye view then opens fully
                // faded and clears by q 0.78.
                shot.fade = 0.35F * Fx.range(q, 0.63F, FIRE_SPACE_SPLIT);
            } else {
                pov(shot, td);
                float qw = Fx.range(q, FIRE_SPACE_SPLIT, 1f);
                // The look drops from high above the target down onto it.
                var head = c.method_1031(0, 720, 0).method_35590(c, qw);
                shot.look = head.method_35590(c, 0.12);
                shot.fade = 1f - Fx.range(q, FIRE_SPACE_SPLIT, 0.78f);
            }
        }
        // Phase 2 — impact from the player's eye, then the reveal.
        else {
            pov(shot, td);
            shot.status = "impact";
            // The singularity flashes black, every other weapon white.
            int flashColor = s.weapon == WeaponType.SINGULARITY
                    ? 0x000000 : 0xFFFFFF;
            var blast = c.method_1031(0, R * 0.35, 0);
            // Before completion: look up into the blast while the flash fades.
            if (s.completeAge < 0) {
                float ia = s.impactAge + td;
                shot.look = c.method_35590(blast, Fx.smooth(Math.min(1f, ia / 20f)));
                // Solid for 4 ticks, then dropping 1/8 per tick to a floor of 0.12. Example: age 8
                // gives 0.5, and from 11 on it is 0.12.
                shot.fade = s.impactAge < 4f ? 1f
                        : Math.max(0.12f, 1f - (s.impactAge - 4f) / 8f);
                shot.fadeColor = flashColor;
                return shot;
            }
            // After completion the remaining 12% fade clears over 20 ticks.
            float a = s.completeAge + td;
            // Starts at the same 0.12 floor, so completion causes no jump in the fade.
            shot.fade = 0.12f * (1f - Fx.range(a, 0f, 20f));
            shot.fadeColor = flashColor;
            shot.status = "reveal";
            var rising = c.method_1031(0, R * 1.2, 0);
            // Aims 45% of the crater depth below the target centre.
            var floorLook = c.method_1031(0, -s.depth * 0.45, 0);
            // Stages run over 0–110, 110–200 and 200–235 ticks, ending at REVEAL_END.
            if (a < 110f) {
                // Follow the blast upward.
                shot.look = blast.method_35590(rising, Fx.smooth(a / 110f));
            } else if (a < 200f) {
                // Then down into the crater.
                shot.look = rising.method_35590(floorLook, Fx.smooth((a - 110f) / 90f));
            } else {
                // Finally back to the player's starting view direction.
                float u = Fx.smooth((a - 200f) / 35f);
                // A point 10 blocks along the starting look direction from the current eye.
                var playerLook = shot.pos.method_1019(class_243.method_1030(startPitch, startYaw).method_1021(10));
                shot.look = floorLook.method_35590(playerLook, u);
            }
        }
        return shot;
    }

    /** Places the shot at the player's own eye. */
    private static void pov(Shot shot, float td) {
        var mc = class_310.method_1551();
        shot.firstPerson = true;
        // Falls back to the starting eye when there is no player.
        shot.pos = mc.field_1724 != null ? mc.field_1724.method_5836(td) : CinematicController.startEye();
    }

    /** Surface lock → ascent, every step ground-horizontal; clamped to loaded terrain. */
    private static void ground(Shot shot, float f, class_243 c, class_243 h, double R, class_243 eye) {
        // Orbits to 0.6 rad by f 0.12, exactly where the ascent's start point sits, so the
        // handover does not jump. It is 1.4R out and 0.7R up.
        var lock = c.method_1019(rotate(h, f / 0.12 * 0.6).method_1021(R * 1.4)).method_1031(0, R * 0.7, 0);
        if (f < 0.12F) {
            // Start just beside the player's eye and swing out to the lock-on point above the target.
            var fwd = class_243.method_1030(0, startYaw);
            var side = new class_243(-fwd.field_1350, 0, fwd.field_1352);
            var close = eye.method_1019(fwd.method_1021(2.4)).method_1019(side.method_1021(0.9)).method_1031(0, 0.1, 0);
            var closeLook = eye.method_1031(0, -0.3, 0);
            // Holds beside the eye until f 0.05, then swings out by 0.12.
            float blend = Fx.smooth(Fx.range(f, 0.05F, 0.12F));
            shot.pos = close.method_35590(lock, blend);
            shot.look = closeLook.method_35590(c, blend);
            shot.status = "lock";
        } else {
            // The ascent spans f 0.12 to 0.30.
            float u = Fx.smooth((f - 0.12F) / 0.18F);
            var start = c.method_1019(rotate(h, 0.6).method_1021(R * 1.4)).method_1031(0, R * 0.7, 0);
            var top = c.method_1019(rotate(h, 0.9).method_1021(R * 0.3)).method_1031(0, R * 0.7 + 260, 0);
            shot.pos = start.method_35590(top, u);
            shot.look = c;
            shot.status = "ascent";
        }
        clampToLoaded(shot, eye);
    }

    /**
     * Pulls the shot horizontally back toward the player so it stays over loaded
     * terrain; its height is kept.
     */
    private static void clampToLoaded(Shot shot, class_243 eye) {
        var mc = class_310.method_1551();
        // The client's chunk distance in blocks, inset by 24, never under 48.
        double max = Math.max(48, mc.field_1690.method_38521() * 16 - 24);
        var d = shot.pos.method_1020(eye).method_18805(1, 0, 1);
        if (d.method_1033() > max) {
            var clamped = eye.method_1019(d.method_1029().method_1021(max));
            shot.pos = new class_243(clamped.field_1352, shot.pos.field_1351, clamped.field_1350);
        }
    }

    static class_243 rotate(class_243 v, double ang) {
        double cs = Math.cos(ang), sn = Math.sin(ang);
        // Rotates in the horizontal plane only; the y of v is dropped.
        return new class_243(v.field_1352 * cs - v.field_1350 * sn, 0, v.field_1352 * sn + v.field_1350 * cs);
    }

    /**
     * Yaw/pitch (degrees) that turn {@code from} to look at {@code to}. Vanilla yaw 0 =
     * facing +Z; forward = (-sin yaw, -sin pitch, cos yaw).
     */
    public static float[] yawPitch(class_243 from, class_243 to) {
        var d = to.method_1020(from);
        // The length floor avoids dividing by zero when the points coincide. The clamp keeps asin
        // in range despite rounding.
        double len = Math.max(1.0E-6, d.method_1033());
        float yaw = (float) Math.toDegrees(Math.atan2(-d.field_1352, d.field_1350));
        float pitch = (float) Math.toDegrees(Math.asin(Math.clamp(-d.field_1351 / len, -1.0, 1.0)));
        return new float[]{yaw, pitch};
    }
}
