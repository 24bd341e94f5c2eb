/*
 * Sets the self-test property, boots with default configs and runs ticks until the mod's self test
 * has saved its screenshots and stopped the game. The log and the screenshots directory must then
 * agree on 28 images, one per profile and one per effect.
 */
package dev.symelor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** C12: the screenshot self test (-Dcosmicfx.selftest=true, read by the mod when its client first ticks). */
class ScreenshotSelfTestTest {
    @Test
    void selfTestSavesEveryProfileAndEffectThenStops() throws Exception {
        // Must be set before boot, since the mod reads it at its first client tick.
        System.setProperty("cosmicfx.selftest", "true");
        FxGame g = FxGame.boot(null, null);
        // 3000 ticks is an upper bound. The final tick runs after the self test has stopped the
        // game, which reports the stop as an error.
        g.run("tick 3000", "tick 1");
        List<String> out = g.game.output();
        assertTrue(out.contains("[error] the game has stopped"), "the self test stopped the game");
        assertTrue(out.contains("[log] INFO SymeLor - [selftest] done, 28 screenshots"));

        Path dir = g.game.dir.resolve("screenshots");
        Set<String> files;
        try (Stream<Path> s = Files.list(dir)) {
            files = s.map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        }
        assertEquals(28, files.size());
        assertTrue(files.contains("cosmicfx_profile_neon_glitch.png") && files.contains("cosmicfx_effect_neon_outlines.png"), "" + files);
        assertTrue(ImageIO.read(dir.resolve("cosmicfx_effect_vignette.png").toFile()).getWidth() > 0, "a readable PNG");

        // Every step but the OFF profile runs the post pass.
        List<String> saved = out.stream().filter(l -> l.contains("[selftest] saved")).toList();
        assertEquals(28, saved.size());
        for (String l : saved) {
            // Only the Off profile's screenshot may log the shader as not applied.
            assertTrue(l.endsWith(l.contains("cosmicfx_profile_off.png") ? "(shader applied: false)" : "(shader applied: true)"), l);
        }
    }
}
