package dev.symelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.symelor.api.StrikeEvents;
import dev.symelor.crater.CraterShape;
import dev.symelor.strike.Strike;
import dev.symelor.strike.StrikeManager;
import dev.symelor.weapon.WeaponType;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2672;
import net.minecraft.class_3244;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * S5 (strike lifecycle and crater), S6 (impact on entities, shockwave), S16 (API hooks), and the
 * crater rules they rest on: fluid modes, immune and policy-kept blocks, protected columns.
 * Each test strikes its own area of the flat world (surface block at y 63).
 */
class StrikeWorldTest {
    @TempDir
    static Path dir;
    static Game game;
    /** What the test mod's listeners veto; nothing between tests. */
    static volatile WeaponType vetoedWeapon;
    static volatile int vetoedFromX = Integer.MAX_VALUE;

    @BeforeAll
    static void boot() {
        game = Game.boot(dir, "--server-only");
        // Registered as another mod would.
        StrikeEvents.ALLOW_STRIKE.register((world, target, weapon, radius, source) -> weapon != vetoedWeapon);
        StrikeEvents.ALLOW_COLUMN.register((world, x, z) -> x < vetoedFromX);
    }

    @AfterEach
    void settle() {
        vetoedWeapon = null;
        vetoedFromX = Integer.MAX_VALUE;
        game.world().method_8621().setCenter(0, 0);
        game.world().method_8621().setSize(59_999_968);
        game.world().method_8554(new class_2338(0, 64, 0), 0);
        game.settle();
    }

    /** The strike last fired by {@link #strike}. */
    static Strike fired;

    /** Fires the player's strike and plays until it has landed; returns what was printed meanwhile. */
    private static List<String> strike(String weapon, int x, int z, int radius) {
        int mark = game.mark();
        List<String> out = game.run("/cosmic strike " + weapon + " " + x + " 64 " + z + " custom " + radius + " 4");
        assertTrue(out.stream().anyMatch(l -> l.contains(" locked on ")), out.toString());
        fired = StrikeManager.findOwned(game.launcher.player.method_5667());
        game.awaitStrikes();
        return game.since(mark);
    }

    @Test
    void strikeCarvesACraterAndReportsIt() {
        class_3244 connection = game.launcher.player.field_13987;
        int packets = connection.packetsSent;
        game.run("/cosmic strike helios_lance 100 64 -100 custom 6 4", "tick 20");
        assertTrue(game.world().method_14178().ticketCount() > 0, "charging holds the crater's chunks");
        int mark = game.mark();
        game.awaitStrikes();
        String done = Game.line(game.since(mark), "[chat] Helios Lance strike complete: ");
        assertTrue(done.matches(".*: [1-9]\\d* blocks removed \\(0 fluid, [1-9]\\d* bedrock\\), 0 fluid blocks sealed, [1-9]\\d* ticks of carving\\."), done);

        assertTrue(game.top(100, -100) < 0, "the heightmap follows the carved column");
        assertEquals("minecraft:air", game.block(100, 40, -100));
        assertEquals(64, game.top(150, -100), "far from the crater nothing changes");
        Set<String> lining = Set.of("minecraft:calcite", "minecraft:amethyst_block", "minecraft:sea_lantern");
        boolean lined = false;
        for (int x = 95; x <= 105; x++) for (int z = -105; z <= -95; z++) {
            lined |= lining.contains(game.block(x, game.top(x, z) - 1, z));
        }
        assertTrue(lined, "the crater is lined with the weapon's blocks");
        assertTrue(connection.packetsSent > packets && connection.lastPacket instanceof class_2672, "carved chunks are resent");
        game.run("tick 5");
        assertEquals(0, game.world().method_14178().ticketCount(), "tickets released");
    }

    @Test
    void impactKillsWhatIsInTheBowlAndThrowsTheRest() {
        // Gamma Burst makes a single round bowl, so two radii out is outside it but within the push.
        int cx = -100, cz = 100;
        game.run("fill -125 64 75 -75 64 125 minecraft:short_grass", "fill -112 64 88 -88 64 112 minecraft:air");
        class_1309 inBowl = game.summon(cx + 0.5, 64, cz + 0.5);
        class_1309 outside = game.summon(cx + 12.5, 64, cz + 0.5);
        class_1309 farther = game.summon(cx + 17.5, 64, cz + 0.5); // beyond the impact's push, within the shockwave's

        int mark = game.mark();
        strike("gamma_burst", cx, cz, 6);
        assertFalse(inBowl.method_5805());
        assertTrue(inBowl.lastDamage().method_5506(inBowl).getString().endsWith(" was erased by an orbital strike"));
        assertTrue(outside.method_5805());
        assertTrue(outside.method_18798().field_1352 > 0.1, "thrown outward by the impact: " + outside.method_18798());
        game.run("tick 80"); // the shockwave's whole run
        assertTrue(farther.method_23317() > cx + 18, "thrown outward by the shockwave, now at x " + farther.method_23317());
        Game.line(game.since(mark), "[log] INFO SymeLor - Shockwave from -100, 64, 100 finished: ");
        assertTrue(plantsGoneBeyondTheCrater(cx, cz) > 0, "the shockwave strips plants beyond the crater");
    }

    /** Plants of the ring around (cx, cz) gone from columns the crater's plan leaves alone. */
    private static int plantsGoneBeyondTheCrater(int cx, int cz) {
        int n = 0;
        CraterShape.Column column = new CraterShape.Column();
        for (int x = cx - 25; x <= cx + 25; x++) for (int z = cz - 25; z <= cz + 25; z++) {
            if (Math.abs(x - cx) <= 12 && Math.abs(z - cz) <= 12) continue;
            fired.shape.sample(x, z, column);
            if (column.craterFloor == Integer.MIN_VALUE && column.fissureDepth == 0
                    && !game.block(x, 64, z).equals("minecraft:short_grass")) n++;
        }
        return n;
    }

    @Test
    void fluidBesideTheCraterIsSealedClearedOrLeftByMode() {
        // SEAL (the default): water bordering the crater becomes the lining's block.
        String done = Game.line(strikeBesidePool(100, 100), "[chat] Helios Lance strike complete:");
        assertTrue(done.matches(".* [1-9]\\d* fluid blocks sealed.*"), done);
        assertFalse(exposedWater(100, 100));

        // CLEAR_AND_SEAL: a band of water is cleared away, then the rest sealed.
        game.config("{\"fluidMode\": \"CLEAR_AND_SEAL\"}");
        strikeBesidePool(-100, -100);
        assertFalse(exposedWater(-100, -100));
        boolean cleared = false;
        CraterShape.Column column = new CraterShape.Column();
        for (int x = -100 + 4; x <= -100 + 24; x++) for (int z = -104; z <= -96; z++) {
            fired.shape.sample(x, z, column);
            boolean carved = column.craterFloor != Integer.MIN_VALUE || column.fissureDepth > 0;
            cleared |= !carved && game.block(x, 61, z).equals("minecraft:air");
        }
        assertTrue(cleared, "water beyond the carved columns was cleared");

        // NONE: the water stays, open to the crater, and the audit says so.
        game.config("{\"fluidMode\": \"NONE\"}");
        strikeBesidePool(140, 0);
        assertTrue(exposedWater(140, 0));
        assertTrue(Game.line(game.run("/cosmic audit"), "[chat]").matches(".*; [1-9]\\d* exposed fluid\\."));
    }

    /** A pool 4 deep from inside the crater to beyond any of its satellite bowls. */
    private static List<String> strikeBesidePool(int cx, int cz) {
        game.run("fill " + (cx + 4) + " 60 " + (cz - 4) + " " + (cx + 24) + " 63 " + (cz + 4) + " minecraft:water");
        return strike("helios_lance", cx, cz, 8);
    }

    /** Whether any water of the pool touches open air beside or below it (only the crater is open). */
    private static boolean exposedWater(int cx, int cz) {
        for (int x = cx + 4; x <= cx + 24; x++) for (int y = 60; y <= 63; y++) for (int z = cz - 4; z <= cz + 4; z++) {
            if (!game.block(x, y, z).equals("minecraft:water")) continue;
            if (game.block(x + 1, y, z).equals("minecraft:air") || game.block(x - 1, y, z).equals("minecraft:air")
                    || game.block(x, y, z + 1).equals("minecraft:air") || game.block(x, y, z - 1).equals("minecraft:air")
                    || game.block(x, y - 1, z).equals("minecraft:air")) return true;
        }
        return false;
    }

    @Test
    void immuneBlocksAndPolicyKeptBedrockSurvive() {
        // command_block is in the mod's strike_immune tag: it stands while even bedrock goes.
        game.run("fill 0 -64 140 0 70 140 minecraft:command_block");
        String done = Game.line(strike("helios_lance", 0, 140, 6), "[chat] Helios Lance strike complete:");
        assertTrue(done.matches(".*\\(0 fluid, [1-9]\\d* bedrock\\).*"), done);
        for (int y : new int[] {-64, 0, 63, 70}) assertEquals("minecraft:command_block", game.block(0, y, 140));
        assertEquals("minecraft:air", game.block(1, 20, 140));
        // Each surviving cell counts once, even where a cavity run overlaps the main run.
        String kept = Game.line(game.run("/cosmic audit"), "[chat]");
        assertTrue(kept.contains(", 135 other;"), kept);

        // CONVENTIONAL keeps what cannot be broken (bedrock), and says so.
        game.config("{\"weapons\": {\"helios_lance\": {\"policy\": \"CONVENTIONAL\"}}}");
        List<String> out = strike("helios_lance", 0, -140, 6);
        assertTrue(Game.line(out, "[chat] Helios Lance strike complete:").contains("(0 fluid, 0 bedrock)"));
        assertTrue(out.contains("[chat] This crater reaches bedrock; bedrock is left in place."), out.toString());
        assertEquals("minecraft:bedrock", game.block(0, -64, -140));
        assertEquals(-63, game.top(0, -140));
        String audit = Game.line(game.run("/cosmic audit"), "[chat]");
        assertTrue(audit.matches(".*survivors: 0 fluid, [1-9]\\d* bedrock, 0 other;.*"), audit);
    }

    @Test
    void protectedSpawnRegionsAndTheBorderAreLeftUncarved() {
        int cx = -118, cz = 0;
        // Spawn protection (radius 16) covers x up to -124, the region x from -112; the border ends at z 0.
        game.world().method_8554(new class_2338(-140, 64, 0), 0);
        game.config("{\"protectSpawn\": true, \"protectedRegions\": [{\"dimension\": \"minecraft:overworld\", "
                + "\"minX\": -112, \"minZ\": -30, \"maxX\": -90, \"maxZ\": 30}]}");
        game.world().method_8621().setCenter(0, 1000);
        game.world().method_8621().setSize(2000);
        game.run("fill -112 60 1 -110 63 4 minecraft:water");

        strike("helios_lance", cx, cz, 8);
        // Water in a protected column beside the crater is neither sealed nor cleared.
        for (int y = 60; y <= 63; y++) assertEquals("minecraft:water", game.block(-112, y, 2));
        assertTrue(game.top(cx, 3) < 64 && game.top(cx - 4, 3) < 64, "the open part is carved");
        for (int x = cx - 20; x <= cx + 20; x++) for (int z = cz - 20; z <= cz + 20; z++) {
            if (x <= -124 || x >= -112 || z < 0) assertEquals(64, game.top(x, z), "protected column " + x + " " + z);
        }
    }

    @Test
    void listenersVetoStrikesAndColumns() {
        vetoedWeapon = WeaponType.GAMMA_BURST;
        assertEquals(List.of("[error] The strike was blocked by another mod."),
                game.run("/cosmic strike gamma_burst 50 64 50 custom 6 4"));

        vetoedFromX = 50;
        strike("helios_lance", 50, 50, 6);
        assertTrue(game.top(47, 50) < 64);
        for (int x = 50; x <= 70; x++) for (int z = 30; z <= 70; z++) assertEquals(64, game.top(x, z), "vetoed column " + x + " " + z);
    }
}
