/*
 * Boots a game that includes the mod's client and checks the payloads the server sends to it
 * alongside the blocks left in the world. SYNC lines carry a strike's phase, phase ticks and
 * whether the player owns it. SPEARS lines carry the spear list for the player's current world.
 * count filters output lines by a prefix and a substring; the tests compare such counts after
 * marks, rejoins and dimension changes. After each test the player is returned to the overworld if
 * needed, then the game is settled.
 */
package dev.symelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * S7 (floating islands), S8 (spear monument), S15 (resync on join and world change): what the
 * world holds and what the mod's client is sent. Boots with the client, whose receivers let the
 * server send the mod's payloads.
 */
class StrikeSyncTest {
    private static final String SYNC = "[payload] s2c cosmic_apocalypse:strike_sync ";
    private static final String SPEARS = "[payload] s2c cosmic_apocalypse:spears ";

    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void boot() {
        game = Game.boot(dir);
    }

    @AfterEach
    void settle() {
        // A test may end with the player in the Nether; moving back keeps later tests in the
        // overworld.
        if (game.world() != game.launcher.server.method_30002()) game.run("dim minecraft:overworld");
        game.settle();
    }

    private static long count(List<String> lines, String prefix, String part) {
        return lines.stream().filter(l -> l.startsWith(prefix) && l.contains(part)).count();
    }

    @Test
    void tesseractRiftLeavesFloatingIslandsAboveItsCrater() {
        int mark = game.mark();
        game.run("/cosmic strike tesseract_rift 100 64 -100 custom 8 4");
        // The wait ends when a phase 5 sync appears. The phases sent up to then must run 0, 1, 2,
        // 3, 5; phase 4 appears only when strikes are recalled, in the last test.
        game.tickUntil(() -> count(game.since(mark), SYNC, " phase=5 ") > 0, 1500, "islands placed");
        List<String> phases = game.since(mark).stream().filter(l -> l.startsWith(SYNC))
                .map(l -> l.split(" phase=")[1].split(" ")[0]).toList();
        assertEquals(List.of("0", "1", "2", "3", "5"), phases);

        int floating = 0;
        // The box covers 16 blocks either side of 100, -100 and y 66 to 140, above the flat
        // surface, so any non-air block in it floats.
        for (int x = 84; x <= 116; x++) for (int y = 66; y <= 140; y++) for (int z = -116; z <= -84; z++) {
            if (!game.block(x, y, z).equals("minecraft:air")) floating++;
        }
        assertTrue(floating > 0, "no island blocks above the crater");
    }

    @Test
    void longinusSpearStandsAndIsSentOnJoinAndWorldChange() {
        int mark = game.mark();
        game.run("/cosmic strike longinus_spear -100 64 100 custom 6 4");
        game.awaitStrikes();
        game.run("tick 1");
        String spear = Game.line(game.since(mark), SPEARS + "spears=[[");
        // The entry must hold x -100 and z 100; its y may be any value, and the entry ends in 11.
        assertTrue(spear.matches(".*spears=\\[\\[-100, -?\\d+, 100, 11]]"), spear);
        int shaft = 0;
        for (int x = -110; x <= -90; x++) for (int z = 90; z <= 110; z++) {
            if (!game.block(x, 250, z).equals("minecraft:air")) shaft++;
        }
        assertTrue(shaft > 0, "no spear column at y 250");

        // Kept in the world's saved state: after a save it is read back for the next join.
        game.world().method_17983().save();
        assertEquals(spear, Game.line(game.run("rejoin", "tick 1"), SPEARS));
        // The Nether holds no spears, so its payload is an empty list; going back to the overworld
        // sends the saved entry unchanged.
        assertEquals(SPEARS + "spears=[]", Game.line(game.run("dim minecraft:the_nether", "tick 1"), SPEARS));
        assertEquals(spear, Game.line(game.run("dim minecraft:overworld", "tick 1"), SPEARS));
    }

    @Test
    void joinAndWorldChangeResendEveryStrikeOfThatWorld() {
        game.run("/cosmic strike helios_lance 60 64 60 custom 6 4");
        assertTrue(StrikeManager.schedule(game.world(), WeaponType.HELIOS_LANCE, new class_2338(-60, 64, -60), 6, 4, null).error() == null);
        game.run("tick 10");

        List<String> out = game.run("rejoin", "tick 1");
        // The two strikes differ only in owner: the player's is sent with owner=true, the API
        // strike with owner=false.
        assertEquals(1, count(out, SYNC, " phase=0 phaseTicks=230 owner=true "), out.toString());
        assertEquals(1, count(out, SYNC, " phase=0 phaseTicks=230 owner=false "), out.toString());
        assertEquals(1, count(out, SPEARS, ""));
        out = game.run("dim minecraft:the_nether", "tick 1");
        // Leaving the overworld sends no strike sync, but a spear payload is still sent for the
        // new world.
        assertEquals(0, count(out, SYNC, ""));
        assertEquals(1, count(out, SPEARS, ""));
        assertEquals(2, count(game.run("dim minecraft:overworld", "tick 1"), SYNC, " phase=0 "));
        // Recalling both strikes sends each one at phase 4.
        assertEquals(2, count(game.run("/cosmic cancel all", "tick 1"), SYNC, " phase=4 "));
    }
}
