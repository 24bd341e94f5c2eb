/*
 * Drives the launch console of one shared game through clicks, keys, drags and scrolls, checking
 * the shown texts and the saved client config. It covers opening by O or by using the uplink, the
 * filter chips over the 27 weapons, right-click favourites, tab switching, option rows and their
 * save points, the radius and depth controls, and the two-press remote handing over to the
 * targeting HUD. The console keeps its filter and tab between openings, so tests click the chip
 * and tab they need before reading rows.
 */
package dev.symelor.client;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import dev.symelor.client.ui.WeaponSelectScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * C2: the launch console (WeaponSelectScreen): opening it, filter chips, selecting by click,
 * right-click favourites, tabs, option rows and the arming remote.
 */
class ConsoleTest {
    @TempDir
    static Path dir;
    private static UiGame ui;

    @BeforeAll
    static void boot() {
        ui = UiGame.boot(dir);
    }

    /** Tests share one game and the console's remembered filter/tab: close it and drop favourites. */
    @AfterEach
    void reset() {
        // Favourites are cleared in memory; holding air and pressing use, then a tick, leaves the
        // player without the uplink in hand for the next test.
        ui.closeScreen();
        ClientConfig.get().favorites.clear();
        ui.run("hold minecraft:air", "key use", "tick");
    }

    /** Opens the console with O and lets its rows slide in. */
    private static void open() {
        // Twenty ticks let the rows finish sliding in, so their positions are final before rows()
        // reads them.
        ui.run("key O", "tick 20");
        assertEquals(WeaponSelectScreen.class.getName(), ui.screenClass());
    }

    /** The weapon names of the visible list rows (each row: a two-digit number, then the name). */
    private static Set<String> rows() {
        List<UiGame.Shown> shown = ui.screen();
        Set<String> names = new LinkedHashSet<>();
        for (UiGame.Shown n : shown) {
            // A row number is two digits at x 40 or less and y 56 or more; any other text, such as
            // headers and chips, is skipped.
            if (!n.text().matches("\\d\\d") || n.x() > 40 || n.y() < 56) continue;
            // The name is the first text on the same line right of the number and left of x 180,
            // skipping a favourite's star.
            shown.stream().filter(s -> s.y() == n.y() && s.x() > n.x() && s.x() < 180 && !s.text().equals("\u2605"))
                    .findFirst().ifPresent(s -> names.add(s.text()));
        }
        // Insertion order follows the screen order, so iterator().next() in the tests picks the
        // top row.
        return names;
    }

    private static JsonArray favorites() {
        // Read from the saved file, so it shows what has been written, not only what the screen
        // holds.
        return ui.clientConfig().getAsJsonArray("favorites");
    }

    @Test
    void keyOOpensConsoleAndClickSelectsWeapon() {
        open();
        // All and Weapon are clicked because the filter and tab may be left over from an earlier
        // test.
        ui.click("All");
        ui.click("Weapon");
        ui.click("Lunar Railgun");
        assertTrue(ui.screenTexts().contains("LUNAR RAILGUN"), ui.screenTexts().toString());
        ui.click("Helios Lance");
        assertTrue(ui.screenTexts().contains("HELIOS LANCE"), ui.screenTexts().toString());

        // Using the uplink (the client's half of the use) opens the same console.
        ui.closeScreen();
        ui.run("hold cosmic_apocalypse:orbital_uplink", "use", "tick");
        assertEquals(WeaponSelectScreen.class.getName(), ui.screenClass());
    }

    @Test
    void filterChipsSplitTheList() {
        open();
        ui.click("Weapon");
        ui.click("All");
        Set<String> all = rows();
        assertEquals(27, all.size(), all.toString());

        ui.click("Direct");
        Set<String> direct = rows();
        // Selecting the first row brings up its route line in the weapon info.
        ui.click(direct.iterator().next());
        assertTrue(ui.screenTexts().contains("Route: direct from orbit"), "a Direct weapon flies direct");

        ui.click("Wormhole");
        Set<String> wormhole = rows();
        ui.click(wormhole.iterator().next());
        assertTrue(ui.screenTexts().contains("Route: through a wormhole"), "a Wormhole weapon goes through one");

        Set<String> both = new HashSet<>(direct);
        both.addAll(wormhole);
        // Equal sizes together with equal sets show that the two filters are disjoint and together
        // cover every weapon.
        assertAll(() -> assertFalse(direct.isEmpty()), () -> assertFalse(wormhole.isEmpty()),
                () -> assertEquals(all.size(), direct.size() + wormhole.size(), "Direct and Wormhole do not overlap"),
                () -> assertEquals(all, both, "Direct and Wormhole together are all weapons"));

        ui.click("Max Yield");
        Set<String> max = rows();
        assertTrue(!max.isEmpty() && max.size() < all.size(), max.toString());
        ui.click(max.iterator().next());
        List<String> shown = ui.screenTexts();
        // MAX or 6 / 6 in the info is taken as a threat of at least 6.
        assertTrue(shown.contains("MAX") || shown.contains("6 / 6"), "a Max Yield weapon has threat 6 or more: " + shown);

        ui.click("Favorites");
        // reset() left no favourites, so this filter must be empty.
        assertEquals(Set.of(), rows());
        assertTrue(ui.screenTexts().contains("No weapons match this filter."));
    }

    @Test
    void rightClickTogglesFavouriteSavedToClientConfig() {
        open();
        ui.click("All");
        ui.click("Weapon");
        ui.click("Helios Lance");
        // The second argument picks button 1, the right click.
        ui.click("Comet Harpoon", 1);

        assertTrue(ui.screenTexts().contains("HELIOS LANCE"), "a right click does not select");
        UiGame.Shown row = ui.find("Comet Harpoon");
        assertTrue(ui.screen().stream().anyMatch(s -> s.text().equals("\u2605") && s.y() == row.y()), "starred row");
        // The favourite is saved by its lowercase id right after the click.
        assertEquals(List.of("comet_harpoon"), favorites().asList().stream().map(e -> e.getAsString()).toList());

        ui.click("Favorites");
        assertEquals(Set.of("Comet Harpoon"), rows());
        ui.click("Comet Harpoon", 1);
        assertEquals(0, favorites().size(), "a second right click removes it, saved at once");
        assertTrue(ui.screenTexts().contains("No weapons match this filter."));
    }

    @Test
    void tabsSwitchBetweenWeaponInfoAndOptions() {
        open();
        ui.click("Weapon");
        assertTrue(ui.screenTexts().contains("Open the cover"));
        assertFalse(ui.screenTexts().contains("Camera Shake"));

        ui.click("Options");
        List<String> shown = ui.screenTexts();
        assertTrue(shown.containsAll(List.of("Scale", "Radius", "Depth", "Layout", "FX Intensity", "Particles",
                "Extra Effects", "Screen FX", "Flash", "Style", "Cinematic", "Camera Shake")), shown.toString());
        assertFalse(shown.stream().anyMatch(s -> s.startsWith("Route: ")), "the weapon info is gone");

        // Each TAB press switches to the other tab.
        ui.run("key TAB", "tick");
        assertTrue(ui.screenTexts().stream().anyMatch(s -> s.startsWith("Route: ")), "TAB flips back");
        ui.run("key TAB", "tick");
        assertTrue(ui.screenTexts().contains("Camera Shake"), "and again");
    }

    @Test
    void optionRowsChangeSettingsAndSaveThem() {
        open();
        ui.click("Options");
        // The values are read first, so each click is checked only for a change, whatever state
        // earlier tests left.
        String cinematic = ui.option("Cinematic"), shake = ui.option("Camera Shake"), layout = ui.option("Layout"),
                style = ui.option("Style");
        ui.clickOption("Cinematic", 0.5);
        ui.clickOption("Camera Shake", 0.5);
        ui.clickOption("Layout", 0.5);
        ui.clickOption("Style", 0.5);
        assertAll(() -> assertNotEquals(cinematic, ui.option("Cinematic")),
                () -> assertNotEquals(shake, ui.option("Camera Shake")),
                () -> assertNotEquals(layout, ui.option("Layout")),
                () -> assertNotEquals(style, ui.option("Style")));

        // A slider takes its value from the pointer and saves when released.
        ui.clickOption("Flash", 0.5);
        int flashY = ui.optionLabel("Flash").y() + 4;
        // Dragging to a quarter of the track width sets 25%; the value is saved only on release.
        ui.run("drag " + (UiGame.CONTROL_X + 0.25 * UiGame.CONTROL_W) + " " + flashY, "tick");
        assertEquals("25%", ui.option("Flash"));
        ui.run("release " + (UiGame.CONTROL_X + 0.25 * UiGame.CONTROL_W) + " " + flashY, "tick");
        assertEquals(0.25, ui.clientConfig().get("flashStrength").getAsDouble(), 1e-6);

        // Toggles and cycles are saved when the console closes.
        boolean cinematicNow = ui.option("Cinematic").equals("ON"), shakeNow = ui.option("Camera Shake").equals("ON");
        String styleShown = ui.option("Style");
        ui.closeScreen();
        JsonObject saved = ui.clientConfig();
        assertAll(() -> assertEquals(cinematicNow, saved.get("cinematic").getAsBoolean()),
                () -> assertEquals(shakeNow, saved.get("cameraShake").getAsBoolean()),
                () -> assertEquals(styleShown, net.minecraft.class_2561.method_43471(
                        "cosmic_apocalypse.profile." + saved.get("effectProfile").getAsString()).getString()));
    }

    /** The remote's caption line: "radius  ·  depth" (∞ for down to the floor). */
    private static String remoteCaption() {
        // Gives an empty string when no caption is shown, so the equality checks then fail showing
        // the empty value.
        return ui.screenTexts().stream().filter(t -> t.contains("  \u00b7  ")).findFirst().orElse("");
    }

    @Test
    void sizeSlidersPresetChipsAndKeysSetRadiusAndDepth() {
        open();
        ui.click("Options");
        // At the left end the radius is 16, and depth at 0.01 of the track shows Floor and the
        // infinity sign.
        ui.clickOption("Radius", 0);
        ui.clickOption("Depth", 0.01);
        assertEquals("16  \u00b7  \u221e", remoteCaption(), "left ends: radius 16, depth down to the floor");
        assertEquals("Floor", ui.option("Depth"));
        ui.clickOption("Depth", 0.5);
        // Depth at mid-track shows 256, and radius at 0.999 of the track reaches the top value,
        // 768.
        ui.clickOption("Radius", 0.999);
        assertEquals("768  \u00b7  256", remoteCaption());

        // Scale chips 1-4 are the presets' radii; keys 1-4 and A/D step them, clamped to the four.
        UiGame.Shown scale = ui.optionLabel("Scale");
        // Three eighths of the control width is the middle of the second of four equal chips (its
        // span runs from 1/4 to 1/2), which gives 192.
        ui.run("click " + (UiGame.CONTROL_X + UiGame.CONTROL_W * 3 / 8) + " " + (scale.y() + 4), "tick");
        assertEquals("192  \u00b7  256", remoteCaption(), "chip 2");
        // Chips 1, 2 and 4 give 96, 192 and 768; A and D step one preset down or up and stop at
        // the ends.
        ui.run("key 4", "key D", "tick");
        assertEquals("768  \u00b7  256", remoteCaption(), "key 4, then D stays on the last preset");
        ui.run("key A", "key A", "tick");
        assertEquals("192  \u00b7  256", remoteCaption(), "A twice");
        ui.run("key 1", "key A", "tick");
        assertEquals("96  \u00b7  256", remoteCaption(), "key 1, then A stays on the first");
    }

    @Test
    void scrollingOverASliderStepsItAndClosingSaves() {
        open();
        ui.click("Options");
        String[] sliders = {"Radius", "FX Intensity", "Extra Effects"};
        String[] before = new String[sliders.length];
        for (int i = 0; i < sliders.length; i++) {
            // From mid-track, so a step down has room whatever an earlier test left.
            ui.clickOption(sliders[i], 0.5);
            // The release ends the click on the slider before its value is read.
            ui.run("release " + (UiGame.CONTROL_X + UiGame.CONTROL_W / 2) + " " + (ui.optionLabel(sliders[i]).y() + 4));
            before[i] = ui.option(sliders[i]);
        }
        // Each scroll of -1 lands 10 pixels into a slider's track on its label line, stepping only
        // that slider down once.
        for (String label : sliders) ui.run("scroll " + (UiGame.CONTROL_X + 10) + " " + (ui.optionLabel(label).y() + 4) + " -1");
        ui.run("tick");
        String[] after = new String[sliders.length];
        for (int i = 0; i < sliders.length; i++) after[i] = ui.option(sliders[i]);
        ui.closeScreen();
        JsonObject saved = ui.clientConfig();
        assertAll(java.util.stream.IntStream.range(0, sliders.length).mapToObj(i ->
                () -> assertNotEquals(before[i], after[i], sliders[i] + " moves one scroll step down")));
        // FX Intensity is stored as a fraction, so a saved 0.45 shows as 45%.
        assertEquals(after[1], Math.round(saved.get("fxIntensity").getAsFloat() * 100) + "%", "saved on close");
    }

    @Test
    void remotePressedTwiceArmsThenHandsOverToTargeting() {
        open();
        ui.click("All");
        ui.click("Weapon");
        ui.click("Lunar Railgun");
        ui.click("Open the cover");
        assertTrue(ui.screenTexts().contains("Press to FIRE"), "the first press lifts the cover");
        ui.click("Press to FIRE");
        assertTrue(ui.screenTexts().contains("Arming"));

        // Input is swallowed while arming: the list no longer selects.
        ui.click("Helios Lance");
        // After 28 more ticks the console still shows Arming; one more tick closes it, which the
        // message puts at about 31 ticks after the press.
        ui.run("tick 28");
        List<String> shown = ui.screenTexts();
        assertTrue(shown.contains("Arming") && shown.contains("LUNAR RAILGUN"), shown.toString());

        ui.run("tick");
        assertEquals("none", ui.screenClass(), "about 31 ticks after the press the console closes");
        // The HUD then shows the targeting panel, headed by the armed weapon, with its fire and
        // cancel hints.
        assertTrue(ui.hud().stream().anyMatch(t -> t.startsWith("Lunar Railgun \u2014 ")), "targeting panel: " + ui.hud());
        assertTrue(ui.hud().contains("Attack to fire  \u00b7  Use to cancel"), ui.hud().toString());
    }
}
