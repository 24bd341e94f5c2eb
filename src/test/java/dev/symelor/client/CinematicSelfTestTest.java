/*
 * Boots a game with the cinematic self test switched on for one weapon through system properties
 * and ticks until the self test stops the game. It then checks the fired and done log lines, and
 * that the number of screenshots with the weapon's prefix equals the shot count the recording line
 * reports.
 */
package dev.symelor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** C13: the cinematic self test, one weapon (-Dcosmicfx.selftest.cinematic=true, -Dcosmicfx.selftest.weapons). */
class CinematicSelfTestTest {
    @Test
    void cinematicSelfTestFiresRecordsAndStops() throws Exception {
        // Set before boot so the game sees both properties when it starts.
        System.setProperty("cosmicfx.selftest.cinematic", "true");
        System.setProperty("cosmicfx.selftest.weapons", "helios_lance");
        FxGame g = FxGame.boot(null, null);
        g.run("tick 6000", "tick 1");
        List<String> out = g.game.output();
        assertTrue(out.contains("[error] the game has stopped"), "the self test stopped the game");
        assertTrue(out.contains("[log] INFO SymeLor - [selftest] helios_lance fired: ok"));
        assertTrue(out.contains("[log] INFO SymeLor - [selftest] cinematic run done for 1 weapons"));

        // Takes the first output line carrying the recording count; group 1 is the number, so
        // "recorded (37 shots)" gives 37.
        Matcher m = out.stream().map(Pattern.compile("\\[selftest] helios_lance recorded \\((\\d+) shots\\)")::matcher)
                .filter(Matcher::find).findFirst().orElseThrow(() -> new AssertionError("no recording line"));
        int shots = Integer.parseInt(m.group(1));
        // It moves on when the cinematic has finished, long before the 240-shot timeout.
        assertTrue(shots > 0 && shots < 240, "shots: " + shots);
        // Each recorded shot should leave one file with the weapon's prefix, numbered from 001, so
        // the file count must equal the reported shots.
        try (Stream<Path> s = Files.list(g.game.dir.resolve("screenshots"))) {
            assertEquals(shots, s.filter(p -> p.getFileName().toString().startsWith("cosmiccine_helios_lance_")).count());
        }
        assertTrue(Files.exists(g.game.dir.resolve("screenshots/cosmiccine_helios_lance_001.png")));
    }
}
