/*
 * Boots a game on a temporary folder holding a version 1 client config full of out-of-range
 * values. One test checks what client start sets up: the two key bindings in the mod's category
 * and the screens they open, the eight FX textures, the generated glow image and the logged post
 * shader build. The other checks the config rewritten at start with version 3 and migrated fields,
 * that the screens show the read and clamped values, and that closing them saves the clamped
 * values.
 */
package dev.symelor.client;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import dev.symelor.client.effects.EffectsScreen;
import dev.symelor.client.ui.WeaponSelectScreen;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1044;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * C1: client start, with a client config left by an older version holding out-of-range values:
 * it is migrated, rewritten and clamped; the O/K bindings, the FX textures and the post shader.
 */
class ClientStartTest {
    @TempDir
    static Path dir;
    private static UiGame ui;

    @BeforeAll
    static void boot() throws IOException {
        Path config = dir.resolve("config");
        Files.createDirectories(config);
        // Each value is out of range or changed by migration: a flash of 7.5, a negative volume, a
        // huge aftermath time, a master of 3, a null custom map, one favourite and the cinematic
        // off.
        Files.writeString(config.resolve("cosmic_apocalypse_client.json"), """
                {"configVersion": 1, "persistentAftermath": false, "effectProfile": "psychedelic",
                 "flashStrength": 7.5, "audioVolume": -2, "aftermathSeconds": 99999, "effectMaster": 3,
                 "customEffects": null, "favorites": ["lunar_railgun"], "cinematic": false}
                """);
        ui = UiGame.boot(dir);
    }

    @AfterEach
    void reset() {
        // Both tests open screens on the one shared game, so each ends by closing whatever is left
        // open.
        ui.closeScreen();
    }

    @Test
    void clientStartRegistersKeysTexturesAndBuildsPostShader() {
        Map<String, Integer> keys = new java.util.HashMap<>();
        // Only bindings in the mod's category are gathered, keyed by their name, so the map must
        // hold exactly the O and K bindings.
        for (class_304 k : KeyBindingHelper.registered())
            if (k.category().equals("key.categories.cosmic_apocalypse")) keys.put(k.method_1431(), k.code());
        assertEquals(Map.of("key.cosmic_apocalypse.console", GLFW.GLFW_KEY_O, "key.cosmic_apocalypse.effects", GLFW.GLFW_KEY_K),
                keys);
        ui.run("key O", "tick");
        assertEquals(WeaponSelectScreen.class.getName(), ui.screenClass());
        // Escape closes the console before K opens the effects screen.
        ui.run("key ESCAPE", "key K", "tick");
        assertEquals(EffectsScreen.class.getName(), ui.screenClass());

        Map<class_2960, class_1044> textures = class_310.method_1551().method_1531().textures();
        for (String name : List.of("glow", "star", "ring", "beam", "cloud", "flare", "shard", "smoke")) {
            class_1044 t = textures.get(class_2960.method_60655("cosmic_apocalypse", "fx/" + name));
            assertInstanceOf(class_1043.class, t, name + " registered");
        }
        class_1011 glow = ((class_1043) textures.get(class_2960.method_60655("cosmic_apocalypse", "fx/glow"))).method_4525();
        // The top byte of each pixel is read as alpha: at the centre (32, 32) it must be above
        // 200, at the corner (0, 0) exactly 0.
        assertTrue((glow.method_4315(32, 32) >>> 24) > 200 && (glow.method_4315(0, 0) >>> 24) == 0,
                "glow is generated: opaque centre, clear corner");

        assertTrue(ui.game.output().contains("[log] INFO SymeLor - Cosmic Apocalypse post-processing shader compiled OK"),
                "the post shader's build outcome is logged");
    }

    @Test
    void oldConfigIsMigratedReadAndClamped() {
        // Read before any screen is closed, so it shows the file as it was rewritten during start.
        JsonObject rewritten = ui.clientConfig();
        assertAll("rewritten at start",
                () -> assertEquals(3, rewritten.get("configVersion").getAsInt()),
                () -> assertTrue(rewritten.get("persistentAftermath").getAsBoolean()),
                () -> assertEquals("off", rewritten.get("effectProfile").getAsString()));

        // Read: the favourite is starred, the cinematic is off; clamped: flash 7.5 shows as 100%.
        ui.run("key O", "tick 20");
        ui.click("Favorites");
        ui.click("Options");
        List<String> shown = ui.screenTexts();
        assertTrue(shown.contains("Lunar Railgun") && shown.contains("\u2605"), shown.toString());
        assertEquals("OFF", ui.option("Cinematic"));
        assertEquals("100%", ui.option("Flash"));
        ui.run("key ESCAPE", "key K", "tick");
        // The effects master of 3 is shown clamped to 100%.
        assertTrue(ui.screenTexts().contains("Master: 100%"), ui.screenTexts().toString());

        ui.closeScreen();
        // Closing saves again, this time clamped: flash 7.5 to 1, volume -2 to 0, aftermath 99999
        // to 3600, master 3 to 1, and the null custom map to an empty object.
        JsonObject saved = ui.clientConfig();
        assertAll("clamped values saved",
                () -> assertEquals(1.0, saved.get("flashStrength").getAsDouble()),
                () -> assertEquals(0.0, saved.get("audioVolume").getAsDouble()),
                () -> assertEquals(3600, saved.get("aftermathSeconds").getAsInt()),
                () -> assertEquals(1.0, saved.get("effectMaster").getAsDouble()),
                () -> assertEquals(0, saved.getAsJsonObject("customEffects").size()));
    }
}
