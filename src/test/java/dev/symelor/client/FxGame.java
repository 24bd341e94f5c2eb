package dev.symelor.client;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import dev.symelor.Game;
import dev.symelor.client.fx.WorldFx;
import dev.symelor.client.render.PostFx;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_279;
import net.minecraft.class_286;
import net.minecraft.class_332;
import standin.Launcher;

/**
 * Shared helper of the client FX tests (C5-C7, C9, C10, C12-C14): boots one game per test class with
 * the given configs and watches every frame through the same Fabric events the mod renders in.
 * Listeners registered here run after the mod's (they register later), so a frame record sees what
 * the mod's world render and HUD just did.
 */
final class FxGame {
    /** Small strikes carve fast; no cooldown so the tests of one class can each fire. */
    static final String SERVER_CONFIG = "{\"configVersion\": 4, \"cooldownSeconds\": 0, \"craterToBedrock\": false}";

    /**
     * One rendered frame: geometry the world render drew, what the HUD drew after it, whether the
     * post pass ran, and the camera shake the CameraMixin would add at this camera update.
     */
    record Frame(long worldVertices, long hudDraws, List<class_332.Fill> hudFills, boolean postApplied,
                 class_243 shake) {
        /** Highest alpha of a full-screen HUD fill (the impact flash), 0 when none. */
        int flashAlpha() {
            int best = 0;
            for (class_332.Fill f : hudFills) {
                if (f.x1() == 0 && f.y1() == 0 && f.x2() >= 960 && f.y2() >= 540) best = Math.max(best, f.colorTop() >>> 24);
            }
            return best;
        }
    }

    private final Game base;
    final Launcher game;
    private final List<Frame> frames = new ArrayList<>();
    private long worldVertices, worldDraws;
    private class_243 shake = class_243.field_1353;

    private FxGame(Game base) {
        this.base = base;
        this.game = base.launcher;
        WorldRenderEvents.LAST.register(ctx -> {
            worldVertices = class_286.vertices();
            worldDraws = class_286.draws();
            // The call CameraMixin makes at the end of every camera update.
            shake = WorldFx.shake(ctx.camera().method_19326(), ctx.tickCounter().method_60637(false));
        });
        HudRenderCallback.EVENT.register((ctx, counter) -> {
            frames.add(new Frame(worldVertices, class_286.draws() - worldDraws, List.copyOf(ctx.fills()),
                    PostFx.appliedThisFrame(), shake));
            class_286.resetCounts();
        });
    }

    /** Boots the game in a fresh directory; a null config leaves that file to the mod's defaults. */
    static FxGame boot(String clientConfig, String serverConfig, String... extraArgs) throws IOException {
        Path dir = Files.createTempDirectory("cosmic-fx-");
        Path config = Files.createDirectories(dir.resolve("config"));
        if (clientConfig != null) Files.writeString(config.resolve("cosmic_apocalypse_client.json"), clientConfig);
        if (serverConfig != null) Files.writeString(config.resolve("cosmic_apocalypse.json"), serverConfig);
        return new FxGame(Game.boot(dir, extraArgs));
    }

    void run(String... lines) {
        base.run(lines);
    }

    int mark() {
        return base.mark();
    }

    List<String> since(int mark) {
        return base.since(mark);
    }

    /** Runs single ticks until {@code done} holds; false if it never did within {@code max} ticks. */
    boolean tickUntil(BooleanSupplier done, int max) {
        for (int i = 0; i < max; i++) {
            if (done.getAsBoolean()) return true;
            game.turn();
        }
        return done.getAsBoolean();
    }

    /** Forgets the frames recorded so far. */
    void clearFrames() {
        frames.clear();
    }

    List<Frame> frames() {
        return List.copyOf(frames);
    }

    Frame lastFrame() {
        return frames.get(frames.size() - 1);
    }

    /** The mod's post effect processor (the stand-in keeps the uniforms pushed to it). */
    static class_279 postProcessor() {
        try {
            Field f = PostFx.class.getDeclaredField("processor");
            f.setAccessible(true);
            return (class_279) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The only tracked client strike (fails when there is not exactly one). */
    static ClientStrike onlyStrike() {
        if (WorldFx.strikes().size() != 1) throw new AssertionError("tracked strikes: " + WorldFx.strikes().size());
        return WorldFx.strikes().values().iterator().next();
    }
}
