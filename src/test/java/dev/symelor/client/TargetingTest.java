package dev.symelor.client;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dev.symelor.client.cinematic.CinematicController;
import dev.symelor.client.cinematic.CinematicScreen;
import dev.symelor.client.fx.TargetingFx;
import dev.symelor.client.fx.WorldFx;

import net.minecraft.class_310;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * C3 (targeting and firing after the console arms), C8 (the HUD panel's status) and C11 (leaving the
 * world). The strikes are small (radius 16) and recalled after each test.
 */
class TargetingTest {
    private static final String FIRE_REQUEST = "[payload] c2s cosmic_apocalypse:fire_request ";
    private static final String HELP = "Attack to fire  \u00b7  Use to cancel";

    @TempDir
    static Path dir;
    private static UiGame ui;

    @BeforeAll
    static void boot() {
        ui = UiGame.boot(dir);
    }

    @AfterEach
    void reset() {
        ui.run("/cosmic cancel all", "tick");
        ui.closeScreen();
        ui.run("key use", "hold minecraft:air", "tick");
    }

    /** Sets the console's Cinematic toggle (a flip-flop) to {@code on}. */
    private static void setCinematic(boolean on) {
        if (ui.option("Cinematic").equals("ON") != on) ui.clickOption("Cinematic", 0.5);
    }

    /**
     * Opens the console, picks the Lunar Railgun at radius 16 and the given depth track fraction
     * (0 = down to the floor), the cinematic off, and presses the remote twice: targeting starts.
     */
    private static void arm(double depth) {
        ui.run("key O", "tick 20");
        ui.click("All");
        ui.click("Weapon");
        ui.click("Lunar Railgun");
        ui.click("Options");
        ui.clickOption("Radius", 0);
        ui.clickOption("Depth", depth);
        setCinematic(false);
        ui.click("Open the cover");
        ui.click("Press to FIRE");
        ui.run("tick 31");
        assertTrue(TargetingFx.active(), "armed: " + ui.screenTexts());
    }

    /** Aims at the ground 4 blocks south of the player (spawn stands on the flat world's grass at y 63). */
    private static void aimAtGround() {
        ui.run("look ~ ~-4 ~4", "tick");
    }

    private static long fireRequests(List<String> out) {
        return out.stream().filter(l -> l.startsWith(FIRE_REQUEST)).count();
    }

    @Test
    void attackKeySendsFireRequestAndServerStrikes() {
        arm(0.03);
        aimAtGround();
        String aim = ui.hud().stream().filter(t -> t.startsWith("Target ")).findFirst().orElse("none: " + ui.hud());
        assertTrue(aim.matches("Target -?\\d+, 63, -?\\d+  \u00b7  radius 16  \u00b7  depth 16  \u00b7  804 m\u00b2"), aim);

        List<String> out = ui.run("key attack", "tick 2", "/cosmic list");
        String request = out.stream().filter(l -> l.startsWith(FIRE_REQUEST)).findFirst().orElse("none: " + out);
        assertTrue(request.contains("weapon=1 ") && request.contains(" radius=16 depth=16 "), request);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[payload] s2c cosmic_apocalypse:strike_sync ")
                && l.contains(" owner=true ")), "the server scheduled it: " + out);
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[chat] Lunar Railgun at ")), "/cosmic list: " + out);
        assertFalse(TargetingFx.active(), "firing ends targeting");
        assertFalse(ui.hud().contains(HELP));
    }

    @Test
    void noTargetIgnoresAttackAndUseKeyOrAScreenCancels() {
        arm(0.03);
        ui.run("look ~ ~50 ~1", "tick");
        assertTrue(ui.hud().contains("No target in range."), ui.hud().toString());
        // A request reaches the server on the turn after the client sends it: hence tick 2.
        List<String> out = ui.run("key attack", "tick 2");
        assertEquals(0, fireRequests(out), "nothing under the crosshair: nothing fires");
        assertTrue(ui.hud().contains(HELP), "still aiming");

        aimAtGround();
        out = ui.run("key use", "tick", "key attack", "tick 2");
        assertEquals(0, fireRequests(out), "use cancelled before the attack");
        assertFalse(ui.hud().contains(HELP), ui.hud().toString());

        arm(0.03);
        aimAtGround();
        // K opens the effects panel at the end of a tick; targeting sees it on the next one.
        out = ui.run("key K", "tick 2", "key ESCAPE", "tick", "key attack", "tick 2");
        assertEquals(0, fireRequests(out), "a screen opened while aiming cancels it");
    }

    @Test
    void floorDepthLeavesTheDepthToTheServer() {
        arm(0);
        aimAtGround();
        List<String> out = ui.run("key attack", "tick 2");
        String request = out.stream().filter(l -> l.startsWith(FIRE_REQUEST)).findFirst().orElse("none: " + out);
        assertTrue(request.contains(" radius=16 depth=0 "), "no explicit depth is sent: " + request);
    }

    @Test
    void hudPanelShowsReadyAimingAndOwnStrikeCharging() {
        assertFalse(ui.hudLine().contains("SS-0"), "no uplink, no strike, no targeting: no panel");
        ui.run("hold cosmic_apocalypse:orbital_uplink", "tick");
        assertTrue(ui.hudLine().contains("Uplink ready"), ui.hudLine());
        ui.run("hold minecraft:air", "tick");

        arm(0.03);
        assertTrue(ui.hudLine().contains("SS-02 \u00b7 Lunar Railgun"), ui.hudLine());
        assertTrue(ui.hudLine().contains("Aiming: attack to fire"), ui.hudLine());

        aimAtGround();
        ui.run("key attack", "tick 3");
        int first = charging();
        ui.run("tick 40");
        int later = charging();
        assertTrue(first >= 0 && later > first, "charging rises: " + first + " -> " + later);
        assertTrue(ui.hudLine().contains("SS-02 \u00b7 Lunar Railgun"), "own strike's weapon, without the uplink in hand");
    }

    /** The percentage of the HUD's "Charging N%" status, or -1. */
    private static int charging() {
        Matcher m = Pattern.compile("Charging (\\d+)%").matcher(ui.hudLine());
        return m.find() ? Integer.parseInt(m.group(1)) : -1;
    }

    @Test
    void rejoinStopsCinematicCancelsTargetingAndClearsFx() {
        arm(0.03);
        aimAtGround();
        ui.run("key attack", "tick 2");
        arm(0.03);
        assertFalse(WorldFx.strikes().isEmpty(), "own strike tracked");
        ui.run("rejoin");
        assertAll(() -> assertFalse(TargetingFx.active(), "targeting cancelled"),
                () -> assertTrue(WorldFx.strikes().isEmpty(), "strike FX cleared"));
        ui.run("tick");
        assertFalse(ui.hud().contains(HELP), "no aiming panel after rejoining: " + ui.hud());

        // Own strike with the cinematic on: the cinematic screen runs until the player leaves.
        ui.run("/cosmic cancel all", "key O", "tick 20");
        ui.click("Options");
        setCinematic(true);
        ui.closeScreen();
        ui.run("/cosmic strike LUNAR_RAILGUN ~ ~ ~4 custom 16 16", "tick 2");
        assertEquals(CinematicScreen.class.getName(), ui.screenClass());
        ui.run("rejoin");
        assertFalse(CinematicController.active(), "cinematic stopped");
        assertFalse(class_310.method_1551().field_1690.field_1842, "the HUD the cinematic hid is back");
    }
}
