/*
 * Drives one booted game through strike commands and ticks and checks what the client's world FX
 * do with them: tracking a strike through its phases, drawing world geometry, flashing the HUD,
 * shaking the camera, dropping cancelled or finished strikes and drawing the spear sky. Every test
 * shares the one game in g. Before each test a rejoin clears the client's FX and clearFrames drops
 * the recorded frames. After each test the client options the tests change are put back and the
 * player returns near the origin. The flash and shake checks look only at frames recorded since
 * the last clearFrames.
 */
package dev.symelor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import dev.symelor.client.fx.WorldFx;

import net.minecraft.class_243;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * C6: world FX of a strike (tracking, drawing, HUD flash, camera shake); C10: the spear sky;
 * C14: the shake CameraMixin adds, through WorldFx.shake as the mixin calls it each camera update.
 */
class WorldFxTest {
    /**
     * One game for the whole class, so tests are kept apart by freshClient and restore rather than
     * by a new boot.
     */
    private static FxGame g;

    @BeforeAll
    static void boot() throws Exception {
        g = FxGame.boot("{\"configVersion\": 3, \"cinematic\": false}", FxGame.SERVER_CONFIG);
    }

    /** Leaving and joining again clears the client's FX, so each test starts from an empty sky. */
    @BeforeEach
    void freshClient() {
        g.run("rejoin", "tick 1");
        // Drops the frames drawn during the rejoin, so later checks see only this test's frames.
        g.clearFrames();
    }

    @AfterEach
    void restore() {
        // Puts back the values tests change; strikeIsTrackedDrawnFlashedAndShakes relies on them
        // (shake on, full flash, persistent aftermath), so test order does not matter.
        ClientConfig c = ClientConfig.get();
        c.cameraShake = true;
        c.flashStrength = 1f;
        c.persistentAftermath = true;
        c.aftermathSeconds = 90;
        // Returns the player near the origin, since tests teleport 400 and 3500 blocks away.
        g.run("tp 0.5 ~ 0.5");
    }

    private static boolean impacted() {
        // The emptiness check comes first so onlyStrike is asked only when some strike is tracked.
        return !WorldFx.strikes().isEmpty() && FxGame.onlyStrike().impactAge >= 0;
    }

    private static boolean shaking(List<FxGame.Frame> frames) {
        // An identity check: any frame whose shake is not that exact constant counts as shaking,
        // so no shake must be reported as class_243.field_1353 itself.
        return frames.stream().anyMatch(f -> f.shake() != class_243.field_1353);
    }

    private static int maxFlash(List<FxGame.Frame> frames) {
        // 0 when no frames were recorded.
        return frames.stream().mapToInt(FxGame.Frame::flashAlpha).max().orElse(0);
    }

    @Test
    void strikeIsTrackedDrawnFlashedAndShakes() {
        // Only 5 ticks in, the strike is still in phase 0, charging.
        g.run("/cosmic strike HELIOS_LANCE 30 ~ 0 custom 6 4", "tick 5");
        ClientStrike s = FxGame.onlyStrike();
        assertEquals(0, s.phase);
        assertTrue(g.lastFrame().worldVertices() > 0, "the lock-on is drawn while charging");
        assertFalse(shaking(g.frames()), "no shake before the impact");

        assertTrue(g.tickUntil(WorldFxTest::impacted, 600), "the impact reached the client");
        // Clearing right at the impact makes every one of the next 20 frames post-impact, which is
        // why allMatch can demand shake in each.
        g.clearFrames();
        g.run("tick 20");
        // Above 2, the same threshold the distant case must stay at or under.
        assertTrue(maxFlash(g.frames()) > 2, "the impact flashes the HUD");
        assertTrue(g.frames().stream().allMatch(f -> f.shake() != class_243.field_1353), "the camera shakes");

        // By 100 ticks later the strike is complete and the shake gone; the same instance is still
        // tracked because persistentAftermath is true.
        g.run("tick 100");
        assertEquals(3, s.phase, "complete");
        assertSame(class_243.field_1353, g.lastFrame().shake(), "the shake has died down");
        assertSame(s, FxGame.onlyStrike(), "the aftermath persists by default");
        assertTrue(g.lastFrame().worldVertices() > 0, "the aftermath is drawn");
    }

    @Test
    void flashAndShakeFollowDistanceAndOptions() {
        // Watched from beyond the strike's reach (radius 6: 6 + 5 * 6 + 160 blocks): tracked and
        // drawn, but neither flash nor shake.
        g.run("/cosmic strike HELIOS_LANCE 30 ~ 0 custom 6 4", "tp 400.5 ~ 0.5");
        // The player at x 400.5 is about 370 blocks from the strike at x 30, z 0, past the 196
        // blocks the reach gives for radius 6.
        assertTrue(g.tickUntil(WorldFxTest::impacted, 600));
        g.clearFrames();
        g.run("tick 20");
        assertTrue(g.lastFrame().worldVertices() > 0);
        assertTrue(maxFlash(g.frames()) <= 2, "no flash from afar");
        assertFalse(shaking(g.frames()), "no shake from afar");
        // The strike plays out, then the return and rejoin leave the next strike as the only one
        // tracked.
        g.run("tick 40", "tp 0.5 ~ 0.5", "rejoin", "tick 1");

        // Close by, with camera shake off and the flash at 0.
        ClientConfig.get().cameraShake = false;
        ClientConfig.get().flashStrength = 0f;
        g.run("/cosmic strike HELIOS_LANCE -30 ~ 0 custom 6 4");
        assertTrue(g.tickUntil(WorldFxTest::impacted, 600));
        g.clearFrames();
        g.run("tick 20");
        // Exactly 0 here, stricter than the distant case's 2.
        assertEquals(0, maxFlash(g.frames()), "flash strength 0");
        assertFalse(shaking(g.frames()), "camera shake off");
        g.run("tick 40");
    }

    @Test
    void cancelAndAftermathEndTheStrikeOnTheClient() {
        g.run("/cosmic strike HELIOS_LANCE 0 ~ 30 custom 6 4", "tick 20");
        FxGame.onlyStrike();
        // Two ticks let the cancel reach the client.
        g.run("/cosmic cancel", "tick 2");
        assertTrue(WorldFx.strikes().isEmpty(), "a cancelled strike is dropped");

        // Without persistent aftermath a finished strike leaves after aftermathSeconds.
        ClientConfig.get().persistentAftermath = false;
        ClientConfig.get().aftermathSeconds = 5;
        g.run("/cosmic strike HELIOS_LANCE 0 ~ -30 custom 6 4");
        // Waits until the strike is complete, so the aftermath clock starts here.
        assertTrue(g.tickUntil(() -> !WorldFx.strikes().isEmpty() && FxGame.onlyStrike().completeAge >= 0, 700));
        // With aftermathSeconds 5, or 100 ticks at 20 per second, the strike is still tracked
        // after 90 ticks and gone after 110.
        g.run("tick 90");
        FxGame.onlyStrike();
        g.run("tick 20");
        assertTrue(WorldFx.strikes().isEmpty(), "dropped once its aftermath has passed");
    }

    @Test
    void spearSkyDrawsTheSpearsOfTheWorld() {
        g.run("tick 2");
        // After a rejoin with no strikes and no spears, nothing at all is drawn in the world.
        assertEquals(0, g.lastFrame().worldVertices(), "an empty sky draws nothing");

        // since(mark) then reads only lines printed after the strike command.
        int mark = g.mark();
        g.run("/cosmic strike LONGINUS_SPEAR 30 ~ 30 custom 6 4");
        assertTrue(g.tickUntil(() -> g.since(mark).stream().anyMatch(l -> l.startsWith("[payload] s2c cosmic_apocalypse:spears")
                && !l.endsWith("spears=[]")), 800), "the spear monument was announced");
        // Joining again drops the strike's FX; the spears come back with the join.
        g.run("rejoin", "tick 2");
        // The rejoin dropped the strike, so any vertices drawn now come from the spear sky alone.
        assertTrue(WorldFx.strikes().isEmpty());
        assertTrue(g.lastFrame().worldVertices() > 0, "SpearSky draws the spear");

        // The spear at x 30, z 30 is about 3470 blocks from x 3500, beyond the 3000 block cut-off.
        g.run("tp 3500 ~ 0", "tick 2");
        assertEquals(0, g.lastFrame().worldVertices(), "spears over 3000 blocks away are skipped");
    }
}
