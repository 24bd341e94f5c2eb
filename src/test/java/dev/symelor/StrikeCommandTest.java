/*
 * Drives the /cosmic command tree through one shared server-only game: scheduling and its bedrock
 * warning, preview, list, cancel and recall, the audit, the admission checks and permission
 * levels. Each test aims at its own coordinates. consoleStrike schedules through StrikeManager
 * directly, so an ownerless strike can stand beside the player's own. After each test the world
 * border size is restored and Game.settle runs before the next test.
 */
package dev.symelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.symelor.strike.Strike;
import dev.symelor.strike.StrikeManager;
import dev.symelor.weapon.WeaponType;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_2338;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * S3 (/cosmic strike), S4 (preview), S9 (cancel), S10 (list), S11 (audit), and the admission,
 * permission and recall rules they rest on.
 */
class StrikeCommandTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void boot() {
        game = Game.boot(dir, "--server-only");
    }

    @AfterEach
    void settle() {
        // One test shrinks the border to 100; this puts back the large size the other tests
        // expect.
        game.world().method_8621().setSize(59_999_968);
        game.settle();
    }

    /** A strike by the console (no player behind it), through the mod's API. */
    private static void consoleStrike(int x, int z) {
        // A null error from schedule means the strike was admitted.
        assertTrue(StrikeManager.schedule(game.world(), WeaponType.HELIOS_LANCE, new class_2338(x, 64, z), 6, 4, null).error() == null);
    }

    @Test
    void strikeIsScheduledWithABedrockWarning() {
        List<String> out = game.run("/cosmic strike helios_lance 60 64 60 custom 6 4");
        // Checked with contains rather than equality, so further lines from the same command do
        // not fail the test.
        assertTrue(out.contains("[chat] Helios Lance locked on 60, 64, 60 (radius 6, depth 134). Impact in 14 s."), out.toString());
        assertTrue(out.contains("[chat] Warning: this crater reaches bedrock, and bedrock will be destroyed."), out.toString());
    }

    @Test
    void previewShowsTheValuesAndFiresNothing() {
        // Without the custom radius and depth, the preview uses radius 96 and depth 67 and reports
        // the floor at y -3. A following /cosmic list that is still empty proves that nothing was
        // scheduled.
        assertEquals(List.of("[chat] Preview: Helios Lance at 60, 64, 60, radius 96, depth 67 (floor at y -3), "
                + "about 3121486 blocks, policy ANNIHILATION. Nothing was fired."),
                game.run("/cosmic preview helios_lance 60 64 60"));
        assertEquals(List.of("[chat] No strikes in flight."), game.run("/cosmic list"));
    }

    @Test
    void listShowsEachStrikeInFlight() {
        // After 100 ticks of the 14 s (280 tick) charge, 180 ticks remain, which is 9 s. The list
        // therefore shows CHARGING, impact in 9 s, and a dash for progress, since carving has not
        // begun.
        game.run("/cosmic strike helios_lance 60 64 -60 custom 6 4", "tick 100");
        assertEquals(List.of("[chat] Helios Lance at 60, 64, -60: radius 6, depth 134, CHARGING, impact in 9 s, progress -"),
                game.run("/cosmic list"));
        // Plain cancel recalls the player's strike, so the list is empty again.
        game.run("/cosmic cancel");
        assertEquals(List.of("[chat] No strikes in flight."), game.run("/cosmic list"));
    }

    @Test
    void cancelClearsThePendingTargetFirstThenRecallsTheStrike() {
        // Cancel works in steps: the first clears the pending target, the second recalls the
        // scheduled strike, and the third finds nothing left.
        game.run("/cosmic strike helios_lance -60 64 60 custom 6 4");
        StrikeManager.setPending(game.launcher.player, new StrikeManager.PendingTarget(WeaponType.HELIOS_LANCE,
                game.world(), new class_2338(-60, 64, 60), 6, 4, Long.MAX_VALUE));
        assertEquals(List.of("[chat] Target cleared."), game.run("/cosmic cancel"));
        assertTrue(game.run("/cosmic cancel").contains("[chat] Strike recalled."));
        assertEquals(List.of("[error] No strike found."), game.run("/cosmic cancel"));
        // 450 ticks runs well past the 280 tick charge, so a strike that had not been recalled
        // would have lowered the top by now.
        game.run("tick 450");
        assertEquals(64, game.top(-60, 60), "a recalled strike carves nothing");

        game.run("/cosmic strike helios_lance -60 64 60 custom 6 4");
        // With the console's strike added, cancel all recalls both, the player's and the ownerless
        // one, and reports 2.
        consoleStrike(60, -60);
        assertTrue(game.run("/cosmic cancel all").contains("[chat] Recalled 2 strike(s)."));
        assertTrue(StrikeManager.active().isEmpty());
    }

    @Test
    void recallAfterImpactIsTooLate() {
        // The smallest carve budget spreads a wide crater over many ticks.
        game.config("{\"carveBudgetMsPerTick\": 5}");
        game.run("/cosmic strike helios_lance -100 64 -100 custom 40 4");
        Strike strike = StrikeManager.findOwned(game.launcher.player.method_5667());
        game.tickUntil(() -> strike.phase() == Strike.Phase.CARVING, 600, "impact");

        // Once carving has started, neither a single cancel nor cancel all recalls the strike, and
        // the list still shows it with impact in 0 s and a percentage for progress.
        assertEquals(List.of("[error] Too late: the strike can no longer be recalled."), game.run("/cosmic cancel"));
        assertTrue(game.run("/cosmic cancel all").contains("[chat] Recalled 0 strike(s)."));
        String entry = Game.line(game.run("/cosmic list"), "[chat] Helios Lance at -100, 64, -100");
        assertTrue(entry.matches(".*radius 40, depth 134, CARVING, impact in 0 s, progress \\d+%"), entry);
        // Waiting for the strike to finish lets the carved column's heightmap drop below 64.
        game.awaitStrikes();
        assertTrue(game.top(-100, -100) < 64, "the strike carved on");
    }

    @Test
    void auditCountsTheLastCrater() {
        game.run("/cosmic strike helios_lance 100 64 100 custom 6 4");
        game.awaitStrikes();
        String audit = Game.line(game.run("/cosmic audit"), "[chat]");
        // At least one position must be carved, and every survivor count must be zero for this
        // small crater.
        assertTrue(audit.matches("\\[chat] Last crater: [1-9]\\d* positions carved; "
                + "survivors: 0 fluid, 0 bedrock, 0 other; 0 exposed fluid\\."), audit);
    }

    @Test
    void admissionRefusesStrikesAgainstTheWorldAndOtherStrikes() {
        String fire = "/cosmic strike helios_lance 60 64 60 custom 6 4";
        game.run(fire);
        // One strike per player: a second one is refused while the first is in flight, even at a
        // distant target.
        assertEquals(List.of("[error] You already have a strike in flight."), game.run("/cosmic strike helios_lance 60 64 -60 custom 6 4"));
        // The console strike brings the count to two, so the player's next strike hits the limit
        // of 2 though it is far from both.
        consoleStrike(-60, -60);
        assertEquals(List.of("[error] Too many strikes in flight (limit 2). Wait for one to land."),
                game.run("/cosmic strike helios_lance 100 64 100 custom 6 4"));
        game.run("/cosmic cancel");
        // Cancel recalls only the player's strike, so the console's strike at -60, -60 stays in
        // flight, and a radius 6 target at -62, -58 overlaps it.
        assertEquals(List.of("[error] The target overlaps a strike already in progress."),
                game.run("/cosmic strike helios_lance -62 64 -58 custom 6 4"));
        // Admission stamped the cooldown even for the operator, who skips it.
        List<String> out = game.run("op 2", fire, "op 4");
        assertTrue(out.contains("[error] Weapons are recharging. Ready again in 31 s."), out.toString());

        // A border of size 100 leaves the target at 60, 64, 60 outside it.
        game.world().method_8621().setSize(100);
        assertEquals(List.of("[error] The target lies outside the world border."), game.run(fire));
        // The command's position argument and radius bounds never let these through; the API checks them too.
        assertEquals("Target height 400 is outside the world.", StrikeManager.schedule(game.world(),
                WeaponType.HELIOS_LANCE, new class_2338(0, 400, 0), 6, 4, null).error().getString());
        assertEquals("Radius 2 is out of range (4 to 768).", StrikeManager.schedule(game.world(),
                WeaponType.HELIOS_LANCE, new class_2338(0, 64, 0), 2, 4, null).error().getString());
    }

    @Test
    void admissionRefusesStrikesOverTheConfiguredLimits() {
        game.config("{\"weapons\": {\"helios_lance\": {\"enabled\": false}}}");
        assertEquals(List.of("[error] Helios Lance is disabled on this server."), game.run("/cosmic strike helios_lance 60 64 60 custom 6 4"));

        game.config("{\"weapons\": {\"helios_lance\": {\"enabled\": true}}, \"craterToBedrock\": false, "
                + "\"maxStrikeChunks\": 64, \"maxBlocksPerStrike\": 10000}");
        // A depth of 600 is refused against the range 2 to 512 before any other limit is checked.
        assertEquals(List.of("[error] Depth 600 is out of range (2 to 512)."), game.run("/cosmic strike helios_lance 60 64 60 custom 6 600"));
        // Radius 80 breaks the 64 chunk limit, and radius 10 breaks the 10000 block limit. Only
        // the message start is matched, because the counts in the rest are not fixed here.
        Game.line(game.run("/cosmic strike helios_lance 60 64 60 custom 80 4"), "[error] The strike would touch ");
        Game.line(game.run("/cosmic strike helios_lance 60 64 60 custom 10 4"), "[error] The strike would remove about ");
        // None of the refused attempts left a strike active.
        assertTrue(StrikeManager.active().isEmpty());
    }

    @Test
    void permissionLevelsGateTheCommandTree() {
        // At level 2 the player may list strikes, but the tree itself rejects the three
        // level-three subcommands.
        game.run("op 2");
        assertEquals(List.of("[chat] No strikes in flight."), game.run("/cosmic list"));
        // Refused by the command tree: none of the mod's own answers (its errors included) comes.
        for (String levelThree : List.of("/cosmic reload", "/cosmic audit", "/cosmic cancel all")) {
            List<String> out = game.run(levelThree);
            assertTrue(out.size() == 1 && out.get(0).startsWith("[error] Incorrect argument"), levelThree + " " + out);
        }
        // At level 1 even /cosmic list is refused, so the first output line is an error.
        game.run("op 1");
        assertTrue(Game.line(game.run("/cosmic list"), "[").startsWith("[error]"));

        // The root's level is read from the config at every use, so a reload applies at once.
        game.config("{\"permissionLevel\": 3}");
        game.run("op 2");
        // With the root raised to level 3, the same level-2 player no longer gets the list answer.
        assertFalse(game.run("/cosmic list").contains("[chat] No strikes in flight."));
    }
}
