/*
 * Exercises the Orbital Uplink for a player whose client lacks the mod. The /cosmic uplink
 * subcommands write a weapon and preset into the held stack's custom data. Using the item proposes
 * a target with clickable [FIRE] and [Cancel] buttons, and sneak-use cycles weapons. The tests
 * also cover refusals of use and of /cosmic confirm. A proposed target waits for the player until
 * confirm fires it, cancel clears it, another dimension refuses it, or 1200 ticks pass.
 */
package dev.symelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import dev.symelor.strike.StrikeManager;
import dev.symelor.weapon.WeaponType;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2487;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_5251;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * S12 ({@code /cosmic uplink weapon|preset}) and S13 (the Orbital Uplink used by a player whose
 * client lacks the mod, the [FIRE]/[Cancel] buttons and {@code /cosmic confirm}).
 */
class UplinkTest {
    private static final String UPLINK = "cosmic_apocalypse:orbital_uplink";

    @TempDir
    static Path dir;
    private static Game game;

    @BeforeAll
    static void boot() {
        game = Game.boot(dir, "--no-mod-client");
    }

    /** Tests share one game: back to an operator standing in the overworld with nothing pending or in flight. */
    @AfterEach
    void reset() {
        // Restores operator level 4 and stops sneaking, since some tests drop the level or sneak.
        game.run("op 4", "sneak off");
        if (game.launcher.player.method_51469() != game.launcher.server.method_30002()) game.run("dim minecraft:overworld");
        // Recalls any strike a test fired and clears a target left waiting, so the next test
        // starts with nothing pending.
        game.run("/cosmic cancel all");
        StrikeManager.clearPending(game.launcher.player);
    }

    @Test
    void uplinkCommandConfiguresHeldUplink() {
        game.run("hold " + UPLINK);
        // Each answer reports the whole configuration, so the first still shows the Large preset
        // that the stack held before.
        List<String> out = game.run("/cosmic uplink weapon lunar_railgun", "/cosmic uplink preset colossal");

        assertEquals(List.of("[chat] Uplink: Lunar Railgun, preset Large", "[chat] Uplink: Lunar Railgun, preset Colossal"),
                Game.lines(out, "[chat]"));
        class_2487 data = customData(game.launcher.player.method_6047());
        // The weapon is stored as the enum's ordinal and the preset as its lower-case id.
        assertEquals(WeaponType.LUNAR_RAILGUN.ordinal(), data.method_10550("weapon"));
        assertEquals("colossal", data.method_10558("preset"));
    }

    @Test
    void uplinkCommandErrors() {
        game.run("hold minecraft:air");
        // Only the output lines with the given prefix are compared, so other output does not enter
        // the check.
        assertEquals(List.of("[error] Hold an Orbital Uplink in your main hand."),
                Game.lines(game.run("/cosmic uplink weapon helios_lance"), "[error]"));

        game.run("hold " + UPLINK);
        List<String> out = game.run("/cosmic uplink weapon death_star", "/cosmic uplink preset city");
        assertEquals(List.of("[error] Unknown weapon: death_star", "[error] Unknown preset: city"), Game.lines(out, "[error]"));
        assertTrue(customData(game.launcher.player.method_6047()).method_33133(), "a refused id leaves the stack untouched");
    }

    @Test
    void useProposesTargetAndConfirmButtonFiresIt() {
        // The stone pillar at x 20, y 64 to 70, gives the ray a face to hit. The fresh stack's
        // tooltip names Helios Lance and the Large preset.
        List<String> held = game.run("fill 20 64 0 20 70 0 minecraft:stone", "hold " + UPLINK);
        assertEquals(List.of("[tooltip] Orbital Uplink", "[tooltip] Uplink: Helios Lance, preset Large",
                "[tooltip] Use to pick a target. Sneak and use to cycle weapons."), Game.lines(held, "[tooltip]"));

        // The ray meets the pillar's west face at y 66.5.
        game.run("look 20 66.5 0.5");
        int before = game.launcher.player.messages.size();
        List<String> out = game.run("use");
        // The target takes y 66 from the block hit, and radius 96 and depth 67 from the Large
        // preset.
        assertEquals(List.of("[chat] Helios Lance targeted at 20, 66, 0: radius 96, depth 67, about 28953 m² of surface. Confirm?",
                "[chat] [FIRE]   [Cancel]"), Game.lines(out, "[chat]"));

        List<class_2561> sent = game.launcher.player.messages.subList(before, game.launcher.player.messages.size());
        // Children inherit their parent's style, so the line's root and the gap must carry no
        // click event: only [FIRE] fires.
        class_2561 buttons = sent.get(1);
        assertNull(buttons.method_10866().method_10970());
        assertNull(buttons.method_10855().get(1).method_10866().method_10970());
        // Index 0 is [FIRE] and index 2 is [Cancel], with the gap between them at index 1.
        class_2558 fire = buttons.method_10855().get(0).method_10866().method_10970();
        class_2558 cancel = buttons.method_10855().get(2).method_10866().method_10970();
        // Each button's click event carries its own command: /cosmic confirm for [FIRE] and
        // /cosmic cancel for [Cancel].
        assertEquals(new class_2558(class_2558.class_2559.field_11750, "/cosmic confirm"), fire);
        assertEquals(new class_2558(class_2558.class_2559.field_11750, "/cosmic cancel"), cancel);
        assertEquals(class_5251.method_27718(class_124.field_1061), buttons.method_10855().get(0).method_10866().method_10973());

        // Clicking [FIRE] runs its command as the player.
        out = game.run(fire.method_10844(), "/cosmic list");
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[chat] Helios Lance locked on 20, 66, 0 (radius 96, ")), String.join("\n", out));
        // The server log records the scheduling with the weapon id, target and radius.
        assertTrue(out.stream().anyMatch(l -> l.contains("scheduled: helios_lance at 20, 66, 0 r=96")), String.join("\n", out));
        // Exactly one list entry at the target shows that confirm scheduled the strike once.
        assertEquals(1, Game.lines(out, "[chat] Helios Lance at 20, 66, 0: radius 96").size(), "one active strike in /cosmic list: " + out);

        // The target was single use.
        assertEquals(List.of("[error] No target is waiting for confirmation."), Game.lines(game.run("/cosmic confirm"), "[error]"));
    }

    @Test
    void sneakUseCyclesWeaponsAndWraps() {
        game.run("hold " + UPLINK, "sneak on");
        // Sneak-use moves from Helios Lance to Lunar Railgun, keeps the preset, and answers on the
        // action bar, not in chat.
        assertEquals(List.of("[actionbar] Uplink: Lunar Railgun, preset Large"), Game.lines(game.run("use"), "[actionbar]"));
        assertEquals("Uplink: Lunar Railgun, preset Large", tooltip(0).getString());
        // The tooltip's first and second lines carry different colours.
        assertEquals(class_5251.method_27718(class_124.field_1080), tooltip(0).method_10866().method_10973());
        assertEquals(class_5251.method_27718(class_124.field_1063), tooltip(1).method_10866().method_10973());

        game.run("/cosmic uplink weapon omega_collapse");
        // From omega_collapse the next cycle wraps to Helios Lance, and the stack's stored ordinal
        // follows.
        assertEquals(List.of("[actionbar] Uplink: Helios Lance, preset Large"), Game.lines(game.run("use"), "[actionbar]"));
        assertEquals(WeaponType.HELIOS_LANCE.ordinal(), customData(game.launcher.player.method_6047()).method_10550("weapon"));

        // Cycling needs no clearance, and sets no target.
        game.run("op 0");
        // Even at level 0 the cycle still advances, to Lunar Railgun.
        assertEquals(List.of("[actionbar] Uplink: Lunar Railgun, preset Large"), Game.lines(game.run("use"), "[actionbar]"));
        game.run("op 4");
        assertEquals(List.of("[error] No target is waiting for confirmation."), Game.lines(game.run("/cosmic confirm"), "[error]"));
    }

    @Test
    void useAndConfirmRefusals() {
        game.run("hold " + UPLINK, "look ~5 ~-10 ~5");

        game.run("op 0");
        // At level 0, use is refused on the action bar before any target is taken.
        assertEquals(List.of("[actionbar] You are not cleared to command orbital weapons."), Game.lines(game.run("use"), "[actionbar]"));
        game.run("op 4");

        String none = "[error] No target is waiting for confirmation.";
        assertEquals(List.of(none), Game.lines(game.run("/cosmic confirm"), "[error]"));

        // Looking steeply upward finds no block in range, so use sets no target and confirm has
        // nothing to fire.
        List<String> out = game.run("look ~1 ~100 ~1", "use", "/cosmic confirm");
        assertEquals(List.of("[actionbar] No target in range."), Game.lines(out, "[actionbar]"));
        assertEquals(List.of(none), Game.lines(out, "[error]"));

        // The [Cancel] button's command clears the target.
        out = game.run("look ~5 ~-10 ~5", "use", "/cosmic cancel", "/cosmic confirm");
        // Use followed by /cosmic cancel, the [Cancel] button's command, clears the target, so the
        // following confirm finds none.
        assertEquals(List.of("[chat] Target cleared."), Game.lines(out, "[chat] Target"));
        assertEquals(List.of(none), Game.lines(out, "[error]"));

        // A target taken in one world is refused from another, and is gone afterwards.
        out = game.run("use", "dim minecraft:the_nether", "/cosmic confirm", "dim minecraft:overworld", "/cosmic confirm");
        // Confirm in the Nether is refused, and the target is not kept: back in the overworld,
        // confirm finds nothing.
        assertEquals(List.of("[error] That target is in another dimension.", none), Game.lines(out, "[error]"));

        // A target waits 1200 ticks.
        out = game.run("use", "tick 1201", "/cosmic confirm");
        assertEquals(List.of(none), Game.lines(out, "[error]"));
        assertTrue(Game.lines(out, "[log]").stream().noneMatch(l -> l.contains("scheduled")), String.join("\n", out));
    }

    // ------------------------------------------------------------------ helpers

    private static class_2487 customData(class_1799 stack) {
        // Returns the compound held in the stack's custom data, where the uplink commands store
        // weapon and preset.
        return stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
    }

    /** A line of the held stack's tooltip, as the game asks the item for it. */
    private static class_2561 tooltip(int i) {
        return game.launcher.player.method_6047().tooltipLines(class_1836.BASIC).get(i);
    }
}
