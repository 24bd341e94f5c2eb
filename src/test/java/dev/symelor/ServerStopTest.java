/*
 * Checks that stopping the game tears down everything a strike holds. It leaves a wide crater
 * mid-carve, a second strike in flight and a target pending, then quits. Afterwards there must be
 * no active strikes and no chunk tickets, and the carving job must be FAILED with the reason
 * "server stopping". The heightmaps over the carved part must be rebuilt, the pending target gone,
 * and /cosmic commands refused. The config written before boot sets the smallest carve budget, so
 * the carving phase spans many ticks and is still running when quit comes.
 */
package dev.symelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.symelor.crater.CraterJob;
import dev.symelor.strike.Strike;
import dev.symelor.strike.StrikeManager;
import dev.symelor.weapon.WeaponType;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_3215;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** S17: stopping the server aborts the crater jobs, releases the tickets and clears the state. */
class ServerStopTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void boot() throws Exception {
        // The smallest carve budget keeps a wide crater carving over many ticks.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/cosmic_apocalypse.json"), "{\"configVersion\": 4, \"carveBudgetMsPerTick\": 5}");
        game = Game.boot(dir, "--server-only");
    }

    @Test
    void stoppingAbortsJobsReleasesTicketsAndClearsState() {
        // Radius 40 under the 5 ms budget keeps this job in CARVING when quit runs; the null last
        // argument schedules it with no player behind it.
        Strike carving = StrikeManager.schedule(game.world(), WeaponType.HELIOS_LANCE, new class_2338(-100, 64, -100), 40, 4, null).strike();
        game.tickUntil(() -> carving.phase() == Strike.Phase.CARVING, 700, "impact");
        // A second strike, only 5 ticks old, is still in flight at the stop, so the teardown has
        // two strikes to abort.
        game.run("/cosmic strike helios_lance 60 64 60 custom 6 4", "tick 5");
        StrikeManager.setPending(game.launcher.player, new StrikeManager.PendingTarget(WeaponType.HELIOS_LANCE,
                game.world(), new class_2338(60, 64, 60), 6, 4, Long.MAX_VALUE));
        class_3215 chunks = game.world().method_14178();
        assertTrue(chunks.ticketCount() > 0);
        assertEquals("minecraft:air", game.block(-100, 40, -100));
        // Before the stop, y 40 is already air while the top stays 64, so any later drop in the
        // top comes from the abort rebuilding heightmaps.
        assertEquals(64, game.top(-100, -100), "carving writes blocks; heightmaps wait for the job's end");

        game.run("quit");
        assertTrue(StrikeManager.active().isEmpty());
        assertEquals(0, chunks.ticketCount());
        assertEquals(CraterJob.State.FAILED, carving.job().state());
        assertEquals("server stopping", carving.job().failure());
        assertTrue(game.top(-100, -100) < 64, "the aborted job rebuilt the heightmaps of what it carved");
        assertNull(StrikeManager.takePending(game.launcher.player));
        assertEquals(List.of("[error] the game has stopped"), game.run("/cosmic list"));
    }
}
