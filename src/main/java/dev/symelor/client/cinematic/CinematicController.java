/*
 * Holds the single client-side cinematic session in static fields. maybeStart records the strike,
 * the world, the starting eye position and a saved option value, then opens CinematicScreen. stop
 * reverses that and closes the screen. tick ends the session when the player, world or strike is
 * lost. When the camera path finishes, tick turns the player toward a point above the target. The
 * screen and guard call back into stop, and the closing flag keeps the screen's removal callback
 * from re-entering stop.
 */
package dev.symelor.client.cinematic;

import dev.symelor.SymeLor;
import dev.symelor.client.ClientConfig;
import dev.symelor.client.ClientStrike;
import dev.symelor.client.fx.WorldFx;
import dev.symelor.client.render.FxParticles;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_638;

/** Lifecycle owner for the client-local cinematic session (at most one at a time). */
@Environment(EnvType.CLIENT)
public final class CinematicController {
    /**
     * Cleared both on start and on stop, so particles never carry over between sessions.
     */
    public static final FxParticles SPACE_PARTICLES = new FxParticles(4000);

    /**
     * A non-null strike is the only marker of an active session, and every early return tests it.
     */
    private static ClientStrike strike;
    /**
     * Compared by identity in tick, so any change of world ends the session.
     */
    private static class_638 world;
    private static boolean savedHud;
    private static boolean closing;
    private static class_243 startEye;

    private CinematicController() {
    }

    public static ClientStrike strike() {
        return strike;
    }

    public static boolean active() {
        return strike != null;
    }

    public static class_243 startEye() {
        return startEye;
    }

    public static void maybeStart(ClientStrike s) {
        class_310 mc = class_310.method_1551();
        // Starts only for the owner's strike, with cinematic enabled, no session running and a
        // player present.
        if (!s.owner || !ClientConfig.get().cinematic || strike != null || mc.field_1724 == null) return;
        strike = s;
        world = mc.field_1687;
        startEye = mc.field_1724.method_33571();
        // The option is forced to true for the whole session and restored from savedHud in stop.
        savedHud = mc.field_1690.field_1842;
        mc.field_1690.field_1842 = true;
        SPACE_PARTICLES.clear();
        CameraPath.reset(mc.field_1724.method_36454(), mc.field_1724.method_36455());
        mc.method_1507(new CinematicScreen());
    }

    /**
     * Calling stop a second time returns at once, because strike is already null.
     */
    public static void stop() {
        if (strike == null) return;
        class_310 mc = class_310.method_1551();
        strike = null;
        world = null;
        mc.field_1690.field_1842 = savedHud;
        SPACE_PARTICLES.clear();
        if (mc.field_1755 instanceof CinematicScreen) {
            // onScreenRemoved checks this flag, so closing the screen from here does not call stop
            // again.
            closing = true;
            mc.method_1507(null);
            closing = false;
        }
    }

    /** Closing the screen from outside ends the cinematic. */
    static void onScreenRemoved() {
        if (!closing) stop();
    }

    public static void tick(class_310 mc) {
        if (strike == null) return;
        SPACE_PARTICLES.tick();
        ClientStrike s = strike;
        // Ends the session if the player or world is gone, the world changed, the player is dead,
        // the strike was cancelled, or WorldFx no longer tracks its id.
        boolean lost = mc.field_1724 == null || mc.field_1687 == null || mc.field_1687 != world
            || !mc.field_1724.method_5805() || s.cancelled || !WorldFx.strikes().containsKey(s.id);
        if (lost) {
            stop();
            return;
        }
        if (CameraPath.finished(s)) {
            // The strike is kept in a local because stop clears the field before the player is
            // aimed.
            ClientStrike done = s;
            stop();
            // Hand the viewpoint over: aim the player at the strike target.
            WorldFx.handoverFlash();
            class_243 eye = mc.field_1724.method_33571();
            // Aims at the target raised by min(260, radius*1.5+60). Radius 40 gives 120, and
            // radius 200 gives 360, capped at 260.
            class_243 look = class_243.method_24953(done.target).method_1031(0, Math.min(260.0, done.radius * 1.5 + 60.0), 0).method_1020(eye);
            double flat = Math.sqrt(look.field_1352 * look.field_1352 + look.field_1350 * look.field_1350);
            // Yaw is atan2(-x, z), so a look along +z gives 0 and along +x gives -90. Pitch is the
            // negated elevation angle, so looking up yields a negative pitch.
            mc.field_1724.method_36456((float) Math.toDegrees(Math.atan2(-look.field_1352, look.field_1350)));
            mc.field_1724.method_36457((float) -Math.toDegrees(Math.atan2(look.field_1351, flat)));
        }
    }

    /** A cinematic failure must never freeze the player: log and return control. */
    static void guard(Runnable r) {
        try {
            r.run();
        } catch (Throwable t) {
            SymeLor.LOGGER.error("Cinematic failed; returning control to the player", t);
            stop();
        }
    }
}
