/*
 * Drives the strike effects panel in one game booted into a JUnit temp directory and shared by
 * every test. The panel opens with the K key, and the tests click controls by the text they show.
 * Each test then checks both the labels on screen and the client config saved to disk, so every
 * click has to be saved straight away. Only the screen is reset between tests, so any settings a
 * test changes stay in place for the tests that follow.
 */
package dev.symelor.client;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;

import dev.symelor.client.effects.EffectsScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** C4: the strike effects panel (EffectsScreen): profiles, master, quality/events, per-effect sliders, Done. */
class EffectsPanelTest {
    /**
     * JUnit makes one directory for the whole class because the field is static, and the single
     * booted game lives in it.
     */
    @TempDir
    static Path dir;
    private static UiGame ui;

    @BeforeAll
    static void boot() {
        // Booted once, so the saved client config carries over from one test to the next.
        ui = UiGame.boot(dir);
    }

    @AfterEach
    void reset() {
        // Closes the panel so the next open() starts with no screen; config values are left as the
        // test set them.
        ui.closeScreen();
    }

    private static void open() {
        // The key press takes effect during the tick, so the screen class is only checked after
        // it.
        ui.run("key K", "tick");
        assertEquals(EffectsScreen.class.getName(), ui.screenClass());
    }

    /** The shown label that starts with {@code prefix} (buttons and sliders carry their value). */
    private static String label(String prefix) {
        // Takes the first match. For example, prefix "Master: " finds "Master: 85%". A miss fails
        // with every shown text so the cause is visible.
        return ui.screenTexts().stream().filter(t -> t.startsWith(prefix)).findFirst()
                .orElseThrow(() -> new AssertionError("no " + prefix + " on " + ui.screenTexts()));
    }

    @Test
    void keyKOpensPanelProfileButtonsApplyAndSaveDoneCloses() {
        open();
        assertTrue(ui.screenTexts().contains("Strike Effects"));
        // Every percentage slider matches ".+: \d+%" (for example "Fisheye: 0%"). Leaving out
        // Master leaves 22, one per effect.
        assertEquals(22, ui.screenTexts().stream().filter(t -> t.matches(".+: \\d+%") && !t.startsWith("Master")).count(),
                "one slider per effect");

        ui.click("Neon Glitch");
        assertEquals("neon_glitch", ui.clientConfig().get("effectProfile").getAsString());
        List<String> shown = ui.screenTexts();
        assertTrue(shown.containsAll(List.of("Chromatic Aberration: 50%", "Neon Bloom: 80%", "Fisheye: 0%")),
                "the sliders show the profile's mix: " + shown);

        // Off zeroes the mix, checked here through Neon Bloom.
        ui.click("Off");
        assertEquals("off", ui.clientConfig().get("effectProfile").getAsString());
        assertTrue(ui.screenTexts().contains("Neon Bloom: 0%"));

        ui.click("Done");
        // "none" is what screenClass reports once no screen is open.
        assertEquals("none", ui.screenClass());
    }

    @Test
    void masterSliderAndQualityEventsTogglesAreSaved() {
        open();
        // A slider's label sits in its middle: clicking there is half way.
        ui.click(label("Master: "));
        // Clicking the middle gives 50% whatever the value was before.
        assertEquals("Master: 50%", label("Master: "));
        // Saved as a fraction, so 50% is 0.5.
        assertEquals(0.5, ui.clientConfig().get("effectMaster").getAsDouble(), 1e-6);

        // Reads the current state because earlier tests on the shared game may already have
        // flipped these toggles; each click below flips them once.
        boolean high = label("Quality: ").equals("Quality: High"), events = label("Events: ").equals("Events: On");
        ui.click(label("Quality: "));
        ui.click(label("Events: "));
        JsonObject saved = ui.clientConfig();
        // assertAll reports all four checks together instead of stopping at the first failure.
        assertAll(() -> assertEquals(high ? "Quality: Low" : "Quality: High", label("Quality: ")),
                () -> assertEquals(events ? "Events: Off" : "Events: On", label("Events: ")),
                () -> assertEquals(!high, saved.get("effectHighQuality").getAsBoolean()),
                () -> assertEquals(!events, saved.get("effectEvents").getAsBoolean()));
    }

    @Test
    void touchingAnEffectSliderSwitchesToCustomSeededFromTheProfile() {
        open();
        ui.click("Neon Glitch");
        assertEquals("neon_glitch", ui.clientConfig().get("effectProfile").getAsString());
        // Touching any effect slider switches the profile to custom.
        ui.click(label("Fisheye: "));
        assertEquals("Fisheye: 50%", label("Fisheye: "));

        JsonObject saved = ui.clientConfig();
        JsonObject custom = saved.getAsJsonObject("customEffects");
        assertAll(() -> assertEquals("custom", saved.get("effectProfile").getAsString()),
                () -> assertEquals(0.5, custom.get("fisheye").getAsDouble(), 1e-6),
                () -> assertEquals(0.8, custom.get("neon_bloom").getAsDouble(), 1e-6, "seeded from Neon Glitch"),
                () -> assertEquals(10, custom.size(), "Neon Glitch's nine effects plus fisheye: " + custom));

        // Reopened, the panel shows the custom mix; a second edit keeps it instead of reseeding.
        ui.run("key ESCAPE", "tick");
        // Reopening must read the saved custom mix back, not the Neon Glitch preset.
        open();
        assertTrue(ui.screenTexts().containsAll(List.of("Fisheye: 50%", "Neon Bloom: 80%")), ui.screenTexts().toString());
        // If the panel reseeded from Neon Glitch here, fisheye would fall back to 0; it stays at
        // 0.5.
        ui.click(label("Neon Bloom: "));
        JsonObject again = ui.clientConfig().getAsJsonObject("customEffects");
        assertAll(() -> assertEquals(0.5, again.get("neon_bloom").getAsDouble(), 1e-6),
                () -> assertEquals(0.5, again.get("fisheye").getAsDouble(), 1e-6));
    }
}
