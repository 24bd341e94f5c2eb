/*
 * Writes a broken client config into a temporary game folder before boot. It then checks that the
 * warning is logged and that the effects screen shows default values. Closing the screen must save
 * a full config holding the new choices and the default flash strength.
 */
package dev.symelor.client;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C1's error path: an unreadable client config leaves the defaults in play and is replaced by the next save. */
class ClientConfigFallbackTest {
    @TempDir
    static Path dir;
    private static UiGame ui;

    @BeforeAll
    static void boot() throws IOException {
        Files.createDirectories(dir.resolve("config"));
        // The JSON is cut off after its first field, so parsing fails and even the 0.5 it holds is
        // not used.
        Files.writeString(dir.resolve("config/cosmic_apocalypse_client.json"), "{ \"flashStrength\": 0.5, oops");
        ui = UiGame.boot(dir);
    }

    @Test
    void unreadableConfigFallsBackToDefaultsAndNextSaveRewritesIt() {
        assertTrue(ui.game.output().contains("[log] WARN SymeLor - Could not read client config, using defaults"));

        ui.run("key K", "tick");
        assertTrue(ui.screenTexts().containsAll(java.util.List.of("Master: 85%", "Events: On")), ui.screenTexts().toString());
        ui.click("Events: On");
        ui.click("Neon Glitch");
        // Closing the screen triggers the save that replaces the broken file.
        ui.closeScreen();

        JsonObject saved = ui.clientConfig();
        assertAll(() -> assertEquals(false, saved.get("effectEvents").getAsBoolean()),
                () -> assertEquals(1.0, saved.get("flashStrength").getAsDouble(), "defaults, not the unreadable 0.5"),
                () -> assertEquals("neon_glitch", saved.get("effectProfile").getAsString()));
    }
}
