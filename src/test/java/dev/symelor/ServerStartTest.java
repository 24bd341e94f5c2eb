/*
 * Boots a game with the --server-only option and checks startup, the config file and reload. The
 * tests cover the startup log and registrations, the defaults written to disk, edits merged and
 * reloaded, out-of-range and outdated values rewritten, and a malformed file. After each test,
 * settle deletes the config, cancels strikes and clears cooldowns, so the tests can run in any
 * order.
 */
package dev.symelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.symelor.config.CosmicConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** S1 (mod start), S2 (server config) and the config's sanitizing; S11's error before any crater. */
class ServerStartTest {
    @TempDir
    static Path dir;
    static Game game;

    @BeforeAll
    static void boot() {
        game = Game.boot(dir, "--server-only");
    }

    @AfterEach
    void settle() {
        game.settle();
    }

    @Test
    void startRegistersContentNetworkingAndCommand() {
        // The count 27 matches the size of the weapons object checked in the config tests below.
        assertTrue(game.launcher.output().stream().anyMatch(l -> l.startsWith("[log]")
                && l.endsWith("Cosmic Apocalypse armed: 27 planetary superweapons online")));
        assertTrue(class_7923.field_41178.method_17966(class_2960.method_60654("cosmic_apocalypse:orbital_uplink")).isPresent());
        assertTrue(class_7923.field_44687.method_17966(class_2960.method_60654("cosmic_apocalypse:main")).isPresent());
        assertTrue(PayloadTypeRegistry.playS2C().has(class_2960.method_60654("cosmic_apocalypse:strike_sync")));
        assertTrue(PayloadTypeRegistry.playS2C().has(class_2960.method_60654("cosmic_apocalypse:spears")));
        assertTrue(ServerPlayNetworking.hasReceiver(class_2960.method_60654("cosmic_apocalypse:fire_request")));
        assertEquals(List.of("[chat] No strikes in flight."), game.run("/cosmic list"));
    }

    @Test
    void configIsWrittenWithDefaultsAndReloadAppliesEdits() throws Exception {
        // The file exists here because settle's reload rewrites the defaults after each test, even
        // if an earlier test edited or broke it.
        JsonObject file = JsonParser.parseString(Files.readString(dir.resolve("config/cosmic_apocalypse.json"))).getAsJsonObject();
        assertEquals(4, file.get("configVersion").getAsInt());
        assertEquals(768, file.get("maxRadius").getAsInt());
        assertEquals(27, file.getAsJsonObject("weapons").size());

        game.config("{\"defaultPreset\": \"COLOSSAL\"}");
        String preview = Game.line(game.run("/cosmic preview helios_lance 40 64 40"), "[chat] Preview:");
        // COLOSSAL's radius is 192, the same value NetworkTest gets from preset index 1.
        assertTrue(preview.contains("radius 192,"), preview);
    }

    @Test
    void badConfigFilesAreClampedMigratedOrLeftForRepair() throws Exception {
        // Every top-level value is out of range, of the wrong kind or outdated, and the
        // helios_lance entry has a disallowed policy and lacks depthRatio.
        Files.writeString(CosmicConfig.path(), """
                {"configVersion": 0, "maxRadius": 99999, "maxDepth": 1, "cooldownSeconds": -5,
                 "maxConcurrentStrikes": 0, "fluidMode": null, "rimEnabled": true,
                 "weapons": {"helios_lance": {"policy": "CONVENTIONAL", "chargeTicks": 0}}}""");
        game.run("/cosmic reload");
        JsonObject file = JsonParser.parseString(Files.readString(CosmicConfig.path())).getAsJsonObject();
        assertEquals(4, file.get("configVersion").getAsInt());
        // The reload writes its corrected values back, so the file shows 99999 clamped to 1024, 1
        // raised to 4, -5 raised to 0, 0 raised to 1 and null replaced by SEAL.
        assertEquals(1024, file.get("maxRadius").getAsInt());
        assertEquals(4, file.get("maxDepth").getAsInt());
        assertEquals(0, file.get("cooldownSeconds").getAsInt());
        assertEquals(1, file.get("maxConcurrentStrikes").getAsInt());
        assertEquals("SEAL", file.get("fluidMode").getAsString());
        assertFalse(file.get("rimEnabled").getAsBoolean());
        assertEquals(27, file.getAsJsonObject("weapons").size());
        JsonObject helios = file.getAsJsonObject("weapons").getAsJsonObject("helios_lance");
        assertEquals("ANNIHILATION", helios.get("policy").getAsString());
        assertEquals(0.7, helios.get("depthRatio").getAsDouble());
        // Clamped timings reach the player: 20 charge ticks (x1.2) plus 1 travel tick is 25 ticks.
        List<String> out = game.run("/cosmic strike helios_lance 40 64 40 custom 6 4");
        // 25 ticks at 20 per second is 1.25 s, shown as "1 s".
        assertTrue(out.contains("[chat] Helios Lance locked on 40, 64, 40 (radius 6, depth 4). Impact in 1 s."), out.toString());

        Files.writeString(CosmicConfig.path(), "{ not json");
        game.run("/cosmic reload");
        // The game falls back to defaults in memory (768, not the 1024 loaded before), but leaves
        // the broken file untouched so it can be repaired.
        assertEquals(768, CosmicConfig.get().maxRadius);
        assertEquals("{ not json", Files.readString(CosmicConfig.path()));
    }

    @Test
    void auditBeforeAnyCraterIsAnError() {
        assertEquals(List.of("[error] No strike found."), game.run("/cosmic audit"));
    }
}
