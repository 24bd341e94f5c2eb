/*
 * Client setup: loads client preferences, registers two key bindings and the uplink's screen hook,
 * receives strike and spear packets, and drives ticking, world rendering, post effects and HUD
 * drawing. Strike state enters through the StrikeSyncPayload receiver into WorldFx, which the
 * tick, render and HUD callbacks then read. CinematicController.active() decides whether screens
 * may open and whether crater visuals, the screen grade and the flash are drawn. A disconnect
 * clears all of this state.
 */
package dev.symelor.client;

import dev.symelor.client.audio.StrikeAudio;
import dev.symelor.client.cinematic.CinematicController;
import dev.symelor.client.fx.SpearSky;
import dev.symelor.client.fx.StrikeGrade;
import dev.symelor.client.fx.TargetingFx;
import dev.symelor.client.fx.WorldFx;
import dev.symelor.client.ui.HudPanel;
import dev.symelor.client.ui.ScreenGrade;
import dev.symelor.client.ui.WeaponSelectScreen;
import dev.symelor.item.OrbitalUplinkItem;
import dev.symelor.net.SpearsPayload;
import dev.symelor.net.StrikeSyncPayload;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class SymeLorClient implements ClientModInitializer {

    private static class_304 consoleKey;
    private static class_304 effectsKey;
    /**
     * Running sums of per-frame deltas, one for HUD grading and one for post effects; they only
     * grow and are passed on as time values.
     */
    private static float hudTime;
    private static float postTime;

    @Override
    public void onInitializeClient() {
        ClientConfig.load();
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> StrikeAudio.stopAll());
        // Texture setup and PostFx preloading wait for CLIENT_STARTED instead of running in
        // onInitializeClient.
        ClientLifecycleEvents.CLIENT_STARTED.register(client -> {
            dev.symelor.client.render.FxTextures.init();
            dev.symelor.client.render.PostFx.preload();
        });
        consoleKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cosmic_apocalypse.console", class_3675.class_307.field_1668, GLFW.GLFW_KEY_O,
                "key.categories.cosmic_apocalypse"));
        // Instant access to the Strike Effects panel
        effectsKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.cosmic_apocalypse.effects", class_3675.class_307.field_1668, GLFW.GLFW_KEY_K,
                "key.categories.cosmic_apocalypse"));

        // The item holds a plain Runnable, so opening WeaponSelectScreen is reached only through
        // this hook set on the client side.
        OrbitalUplinkItem.clientOpenHook =
                () -> class_310.method_1551().method_1507(new WeaponSelectScreen());

        ClientPlayNetworking.registerGlobalReceiver(StrikeSyncPayload.ID,
                (payload, context) -> {
                    WorldFx.onSync(payload);
                    ClientStrike s = WorldFx.strikes().get(payload.strikeId());
                    // The cinematic starts only on a phase-0 sync, so a resync that carries a
                    // later phase does not replay it.
                    if (s != null && payload.phase() == 0) {
                        CinematicController.maybeStart(s);
                    }
                });

        ClientPlayNetworking.registerGlobalReceiver(SpearsPayload.ID,
                (payload, context) -> SpearSky.set(payload.spears()));

        ClientTickEvents.START_CLIENT_TICK.register(TargetingFx::tick);
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            WorldFx.tick(mc);
            CinematicController.tick(mc);
            dev.symelor.client.cinematic.SpaceRenderer.tick();
            StrikeAudio.tick();
            dev.symelor.client.effects.SelfTest.tick(mc);
            // The loop consumes every queued press even when the guard fails, so presses made
            // during a cinematic or over another screen are dropped, not run later.
            while (effectsKey.method_1436()) {
                if (mc.field_1755 == null && !CinematicController.active()) {
                    mc.method_1507(new dev.symelor.client.effects.EffectsScreen(null));
                }
            }
            // Unlike the effects key, this one also needs field_1724 to be non-null.
            while (consoleKey.method_1436()) {
                // Console only from in-game with no screen open.
                if (mc.field_1755 == null && mc.field_1724 != null && !CinematicController.active()) {
                    mc.method_1507(new WeaponSelectScreen());
                }
            }
        });

        WorldRenderEvents.LAST.register(ctx -> {
            // Crater visuals are drawn unless a cinematic is active and its camera path is in
            // space at this partial tick.
            if (!CinematicController.active() || // (crater visuals are skipped while the cinematic shows space)
                    !SpaceRendererVisible.now(ctx.tickCounter().method_60637(false))) {
                WorldFx.render(ctx);
            }
            float td = ctx.tickCounter().method_60637(false);
            dev.symelor.client.cinematic.SpaceRenderer.render(td);

            // One effect stack per frame.
            postTime += ctx.tickCounter().method_60636();
            // The stack is built from the camera position, both matrices, the partial tick and the
            // frame delta, then applied with the accumulated postTime.
            dev.symelor.client.render.PostFx.apply(
                    dev.symelor.client.effects.EffectStack.compute(
                            ctx.camera().method_19326(),
                            ctx.positionMatrix(), ctx.projectionMatrix(),
                            td, ctx.tickCounter().method_60636()),
                    postTime, td);
        });

        HudRenderCallback.EVENT.register((drawContext, tickCounter) -> {
            class_310 mc = class_310.method_1551();
            hudTime += tickCounter.method_60636();
            // Per-strike screen grade — only when PostFx wasn't already applied this frame.
            if (!CinematicController.active() && mc.field_1773 != null
                    && !dev.symelor.client.render.PostFx.appliedThisFrame()) {
                ScreenGrade.Grade g = StrikeGrade.compute(mc.field_1773.method_19418().method_19326(),
                        tickCounter.method_60637(false));
                ScreenGrade.draw(drawContext, g, hudTime);
            }
            TargetingFx.renderHud(drawContext, mc);
            HudPanel.render(drawContext, mc, tickCounter.method_60636());
            if (!CinematicController.active() && mc.field_1773 != null) {
                int flash = WorldFx.flash(mc.field_1773.method_19418().method_19326(),
                        tickCounter.method_60637(false));
                // flash >>> 24 is the top byte of the colour; the full-screen fill runs only above
                // 2, so 0x03FFFFFF is drawn and 0x02FFFFFF is skipped.
                if (flash >>> 24 > 2) {
                    drawContext.method_25294(0, 0, drawContext.method_51421(),
                            drawContext.method_51443(), flash);
                }
            }
        });

        // Teardown is queued with client.execute so it runs on the client thread, the same thread
        // as the tick and render callbacks that read this state.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> client.execute(() -> {
            CinematicController.stop();
            TargetingFx.cancel();
            StrikeAudio.stopAll();
            WorldFx.clear();
            SpearSky.clear();
        }));
    }

    @Environment(EnvType.CLIENT)
    private static final class SpaceRendererVisible {
        /**
         * True only when the cinematic has a strike and CameraPath at td reports a space shot;
         * with no strike it is false.
         */
        static boolean now(float td) {
            ClientStrike s = CinematicController.strike();
            return s != null && dev.symelor.client.cinematic.CameraPath.compute(s, td).space;
        }
    }
}
