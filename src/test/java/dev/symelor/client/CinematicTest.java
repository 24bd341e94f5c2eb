/*
 * Drives one shared client through its own strikes to check the cinematic. It opens on the
 * player's strike and hands back during the descent. It ends on Esc, cancel or death, stays off
 * when its option is off, and is not replayed after a resync. A render hook records the camera
 * shot for each frame while a strike is under the cinematic, so one test can check the status
 * order and horizontal reach of the path. The last test reads the mod and mixin JSON and the mixin
 * class bytes from the class path, and checks that every injected method exists on its target.
 */
package dev.symelor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.symelor.client.cinematic.CameraPath;
import dev.symelor.client.cinematic.CinematicController;
import dev.symelor.client.cinematic.CinematicScreen;
import dev.symelor.client.fx.WorldFx;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_761;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.Inject;

/** C7: the cinematic of an own strike; C14: the mixins (config, and the camera path CameraMixin follows). */
class CinematicTest {
    /**
     * Booted once for the whole class; every test runs its commands on it, so state left by one
     * test reaches the next unless freshClient() and restore() clear it.
     */
    private static FxGame g;
    /** Each frame of a cinematic: the shot CameraMixin computes at the camera update. */
    private static final List<CameraPath.Shot> SHOTS = new ArrayList<>();

    @BeforeAll
    static void boot() throws Exception {
        g = FxGame.boot(null, FxGame.SERVER_CONFIG);
        // Registered once and fires on every rendered frame for all tests, but adds a shot only
        // while CinematicController.strike() is non-null, so SHOTS grows only during cinematics.
        WorldRenderEvents.LAST.register(ctx -> {
            ClientStrike s = CinematicController.strike();
            if (s != null) SHOTS.add(CameraPath.compute(s, ctx.tickCounter().method_60637(false)));
        });
    }

    /** Leaving and joining again clears the client's strikes (finished ones persist otherwise). */
    @BeforeEach
    void freshClient() {
        g.run("rejoin", "tick 1");
    }

    @AfterEach
    void restore() {
        // Switched back on because the option case turns it off; without this, later tests would
        // open no cinematic.
        ClientConfig.get().cinematic = true;
        // Cancelling first ends any strike, and with it any cinematic, left by a finished or
        // failed test.
        g.run("/cosmic cancel", "tick 2");
        // When the player check fails, as after the death case, a rejoin is needed before the
        // teleport below.
        if (!g.game.player.method_5805()) g.run("rejoin");
        g.run("tp 0.5 ~ 0.5", "tick 1");
        assertFalse(CinematicController.active());
        // Scans the whole output, not just this test's lines, so a failure logged during any
        // earlier test also fails here.
        assertTrue(g.game.output().stream().noneMatch(l -> l.contains("Cinematic failed")), "the cinematic never fails");
    }

    private static class_310 mc() {
        return class_310.method_1551();
    }

    @Test
    void ownStrikeOpensTheCinematicUntilItFinishes() {
        // The mark limits the overlay check below to lines printed after this point.
        int mark = g.mark();
        // The "screen" step prints the open screen's lines, which the overlay check then searches.
        g.run("/cosmic strike HELIOS_LANCE 30 ~ 0 custom 6 4", "tick 2", "screen");
        assertInstanceOf(CinematicScreen.class, mc().field_1755);
        assertTrue(CinematicController.active(), "clouds are hidden meanwhile (CloudsMixin)");
        assertTrue(g.since(mark).stream().anyMatch(l -> l.startsWith("[screen] HELIOS LANCE @")), "the overlay names the weapon");

        // Waits up to 600 ticks; the assertion fails if the cinematic is still active by then.
        assertTrue(g.tickUntil(() -> !CinematicController.active(), 600), "the cinematic finishes");
        assertNull(mc().field_1755, "its screen closed");
        ClientStrike s = FxGame.onlyStrike();
        assertEquals(1, s.phase, "it hands over during the descent, before the impact");
        // The player now looks up at the sky above the target (+x: yaw -90).
        assertEquals(-90f, g.game.player.method_36454(), 1f);
        assertTrue(g.game.player.method_36455() < 0f);
        // Frames are cleared so that lastFrame() is the one drawn right after the handover, where
        // the flash must still show.
        g.clearFrames();
        g.run("tick 1");
        assertTrue(g.lastFrame().flashAlpha() > 2, "with a handover flash");
        // Lets the strike play out before restore() cancels anything left.
        g.run("tick 200");
    }

    @Test
    void cinematicEndsOnEscCancelAndDeathAndNeedsItsOption() {
        // Esc is pressed two ticks after firing, while the cinematic screen is open.
        g.run("/cosmic strike HELIOS_LANCE 30 ~ 0 custom 6 4", "tick 2", "key ESCAPE");
        assertFalse(CinematicController.active(), "Esc skips it");
        assertNull(mc().field_1755);
        // Skipping only ends the camera view; the strike itself stays tracked in WorldFx.
        assertEquals(1, WorldFx.strikes().size(), "the strike goes on");
        g.run("/cosmic cancel", "tick 2");

        g.run("/cosmic strike HELIOS_LANCE -30 ~ 0 custom 6 4", "tick 2");
        assertTrue(CinematicController.active());
        g.run("/cosmic cancel", "tick 2");
        assertFalse(CinematicController.active(), "cancelling the strike ends it");
        assertNull(mc().field_1755);

        g.run("/cosmic strike HELIOS_LANCE 0 ~ 30 custom 6 4", "tick 2");
        assertTrue(CinematicController.active());
        // The 1000 damage is meant to kill the player while the cinematic runs, as the assertion
        // below expects.
        g.game.player.method_5643(null, 1000f);
        g.run("tick 2");
        assertFalse(CinematicController.active(), "dying ends it");
        assertNull(mc().field_1755);
        // The rejoin brings the client back to a usable player before the option case.
        g.run("/cosmic cancel", "rejoin", "tick 2");

        // restore() switches this back on after the test.
        ClientConfig.get().cinematic = false;
        g.run("/cosmic strike HELIOS_LANCE 0 ~ -30 custom 6 4", "tick 2");
        // The strike still reaches the client; only the cinematic is skipped.
        assertEquals(1, WorldFx.strikes().size());
        assertFalse(CinematicController.active(), "the cinematic option is off");
        assertNull(mc().field_1755);
    }

    @Test
    void resyncMidStrikeDoesNotReplayTheCinematic() {
        g.run("/cosmic strike HELIOS_LANCE 30 ~ 0 custom 6 4");
        // Waits up to 400 ticks for the strike to reach phase 1, the descent, so the rejoin lands
        // mid-strike.
        assertTrue(g.tickUntil(() -> !WorldFx.strikes().isEmpty() && FxGame.onlyStrike().phase == 1, 400));
        // Rejoining clears the client's strikes, so the strike seen afterwards comes from the
        // resync, and that must not start a second cinematic.
        g.run("rejoin", "tick 2");
        assertEquals(1, FxGame.onlyStrike().phase, "the strike is tracked again from the resync");
        assertFalse(CinematicController.active());
        g.run("tick 200");
    }

    @Test
    void cameraFollowsTheCinematicPath() {
        // SHOTS may still hold frames from earlier cinematics in this class.
        SHOTS.clear();
        g.run("/cosmic strike HELIOS_LANCE 30 ~ 0 custom 6 4");
        // The eye position is taken before any tick, as the point the first shot must start
        // beside.
        class_243 eye = g.game.player.method_33571();
        g.run("tick 1");
        // Aimed at the middle of the target block's top half, as the path does.
        class_243 target = class_243.method_24953(FxGame.onlyStrike().target).method_1031(0, 0.5, 0);
        assertTrue(g.tickUntil(() -> !CinematicController.active(), 600));

        LinkedHashSet<String> statuses = new LinkedHashSet<>();
        SHOTS.forEach(s -> statuses.add(s.status));
        // The LinkedHashSet keeps first-seen order and drops repeats, so this checks the order in
        // which the statuses first appear.
        assertEquals(List.of("lock", "ascent", "voyage", "platform", "charge", "fire"), List.copyOf(statuses));

        CameraPath.Shot first = SHOTS.get(0);
        assertFalse(first.space);
        assertTrue(first.pos.method_1022(eye) < 3, "it starts beside the player's eye");
        // Horizontal reach allowed for a ground shot: the option value times 16 minus 24, never
        // below 48, plus a tiny tolerance; a value of 12 gives 168, while 4 gives 40 and so 48.
        double maxReach = Math.max(48, mc().field_1690.method_38521() * 16 - 24) + 1e-6;
        for (CameraPath.Shot s : SHOTS) {
            // Space shots are skipped, since the camera is not placed over terrain for them.
            if (s.space) continue;
            // CameraMixin moves the camera to these shots: over loaded ground, aimed by yawPitch.
            class_243 flat = s.pos.method_1020(eye).method_18805(1, 0, 1);
            assertTrue(flat.method_1033() <= maxReach, "shot over loaded terrain");
            if (s.status.equals("ascent")) {
                // Turns the shot's yaw and pitch back into an aim vector and compares it with the
                // direction to the target; a dot product above 0.999 means an angle under about
                // 2.6 degrees.
                float[] yp = CameraPath.yawPitch(s.pos, s.look);
                class_243 aim = class_243.method_1030(yp[1], yp[0]);
                class_243 toTarget = target.method_1020(s.pos).method_1029();
                double dot = aim.field_1352 * toTarget.field_1352 + aim.field_1351 * toTarget.field_1351
                        + aim.field_1350 * toTarget.field_1350;
                assertTrue(dot > 0.999, "the ascent keeps the target in view");
            }
        }
        assertTrue(SHOTS.stream().anyMatch(s -> s.space), "space shots leave the camera to the space renderer");
        g.run("tick 200");
    }

    @Test
    void mixinConfigNamedByTheModListsCameraAndClouds() throws IOException, ReflectiveOperationException {
        // fabric.mod.json must name exactly one mixin config; that config supplies the package and
        // the client mixin list.
        JsonObject mod = json("fabric.mod.json");
        JsonArray configs = mod.getAsJsonArray("mixins");
        assertEquals(1, configs.size());
        JsonObject config = json(configs.get(0).getAsString());
        String pkg = config.get("package").getAsString();
        List<String> client = new ArrayList<>();
        config.getAsJsonArray("client").forEach(e -> client.add(e.getAsString()));
        assertTrue(client.containsAll(List.of("CameraMixin", "CloudsMixin")), "listed: " + client);
        // Each names the game class it mixes into: Camera and WorldRenderer.
        assertTrue(classFile(pkg, "CameraMixin").contains("net/minecraft/class_4184"));
        assertTrue(classFile(pkg, "CloudsMixin").contains("net/minecraft/class_761"));
        // With no refmap, each @Inject must name a method of the target as the game's intermediary
        // names have it, taking the handler's parameters before its CallbackInfo.
        for (String mixin : client) {
            // A mixin whose class bytes name the camera class is checked against class_4184; every
            // other mixin is checked against class_761.
            Class<?> target = classFile(pkg, mixin).contains("net/minecraft/class_4184") ? class_4184.class : class_761.class;
            int injects = 0;
            for (Method handler : Class.forName(pkg + "." + mixin).getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject == null) continue;
                // A handler that takes only its CallbackInfo yields an empty array, which matches
                // a target method with no parameters.
                Class<?>[] params = Arrays.copyOf(handler.getParameterTypes(), handler.getParameterCount() - 1);
                // getDeclaredMethod throws NoSuchMethodException when a name or parameter list
                // does not match, which fails the test.
                for (String name : inject.method()) target.getDeclaredMethod(name, params);
                injects++;
            }
            assertTrue(injects > 0, mixin + " injects");
        }
    }

    /**
     * Loads a class path resource as a JSON object; a missing resource fails the assertion before
     * any parsing.
     */
    private static JsonObject json(String resource) throws IOException {
        try (InputStream in = CinematicTest.class.getClassLoader().getResourceAsStream(resource)) {
            assertTrue(in != null, resource + " on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String classFile(String pkg, String name) throws IOException {
        String path = pkg.replace('.', '/') + "/" + name + ".class";
        try (InputStream in = CinematicTest.class.getClassLoader().getResourceAsStream(path)) {
            assertTrue(in != null, path + " on the class path");
            // ISO-8859-1 maps each byte to exactly one char, so the raw class bytes can be
            // searched for ASCII class names.
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
