/*
 * Checks the post pass frame by frame in one game booted with the cinematic off and FxGame's
 * server config, which has no cooldown. FxGame records, for each frame, whether the pass ran and
 * how many HUD draws happened. Uniform values are read from the post processor by each FxUniform's
 * name. Tests change ClientConfig fields directly and then run ticks. restore() puts the booted
 * settings back and clears strikes, so every test starts with the profile off and nothing
 * charging.
 */
package dev.symelor.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import dev.symelor.client.fx.WorldFx;
import dev.symelor.client.render.FxUniform;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** C5: post effects each frame (EffectStack + PostState, PostFx's pass, the HUD's ScreenGrade fallback). */
class PostEffectsTest {
    private static FxGame g;

    @BeforeAll
    static void boot() throws Exception {
        g = FxGame.boot("{\"configVersion\": 3, \"cinematic\": false}", FxGame.SERVER_CONFIG);
    }

    /** Every test leaves the effect settings as booted and no strike behind. */
    @AfterEach
    void restore() {
        // These are the booted values; effectEvents is not reset here, which is why the events
        // test restores it itself.
        ClientConfig c = ClientConfig.get();
        c.screenFx = 1f;
        c.effectProfile = "off";
        c.effectMaster = 0.85f;
        c.effectHighQuality = true;
        // Undoes the 3f set by playerStateEventsForceThePass, so a later frame does not count as a
        // low-health event.
        g.game.player.method_6033(20f);
        // The extra ticks let the cancel reach the client and drop its tracked strike before the
        // check below.
        g.run("/cosmic cancel", "tick 3");
        assertTrue(WorldFx.strikes().isEmpty(), "a strike was left behind");
    }

    private static float uniform(FxUniform u) {
        // The value last pushed under the uniform's name.
        return FxGame.postProcessor().uniform(u.name);
    }

    @Test
    void nearStrikeRunsThePostPassWithEveryUniform() {
        g.run("tick 5");
        // The baseline: with no profile and no strike the pass must stay off.
        assertFalse(g.lastFrame().postApplied(), "profile off and no strike: nothing to post-process");

        // Counted before the strike so the check below measures only the frames of this test.
        int rendersBefore = FxGame.postProcessor().renders();
        g.run("/cosmic strike HELIOS_LANCE 30 ~ 0 custom 6 4", "tick 100");
        FxGame.Frame f = g.lastFrame();
        assertTrue(f.postApplied(), "the pass runs while a strike charges near the camera");
        // At least 90 passes over 100 ticks, which leaves a margin of 10 frames.
        assertTrue(FxGame.postProcessor().renders() >= rendersBefore + 90, "one pass per frame");
        Set<String> names = Arrays.stream(FxUniform.values()).map(u -> u.name).collect(Collectors.toSet());
        // Exact set equality: no uniform is missing and none is extra.
        assertEquals(names, FxGame.postProcessor().uniforms().keySet(), "every uniform is pushed by name");
        assertTrue(FxGame.postProcessor().declaredUniforms().containsAll(names), "the shader program declares them all");
        assertTrue(uniform(FxUniform.STRENGTH) > 0.5f);
        assertTrue(uniform(FxUniform.TINT_AMT) > 0.05f, "the charging strike tints the screen");
        assertTrue(uniform(FxUniform.TIME) > 0f);
    }

    @Test
    void skippedPassFallsBackToScreenGrade() {
        g.run("/cosmic strike HELIOS_LANCE -30 ~ 0 custom 6 4", "tick 100");
        FxGame.Frame graded = g.lastFrame();
        assertTrue(graded.postApplied());
        // The screen-effects option at 0 keeps the strike out of the post pass...
        ClientConfig.get().screenFx = 0f;
        // A single tick is enough for the changed option to show in the next frame.
        g.run("tick 1");
        FxGame.Frame fallback = g.lastFrame();
        assertFalse(fallback.postApplied());
        // ...so the HUD grades the screen itself (on top of what the HUD panel draws anyway).
        assertTrue(fallback.hudDraws() > graded.hudDraws(),
                "ScreenGrade draws on the HUD: " + fallback.hudDraws() + " vs " + graded.hudDraws());
    }

    @Test
    void profileMasterAndQualityShapeThePass() {
        ClientConfig c = ClientConfig.get();
        // Neon Glitch's mix has bloom at 0.8 and chroma at 0.5, the values the panel shows as 80%
        // and 50%. With master at 1 the uniforms carry those values unscaled.
        c.effectProfile = "neon_glitch";
        c.effectMaster = 1f;
        g.run("tick 2");
        assertTrue(g.lastFrame().postApplied(), "a profile alone runs the pass");
        assertEquals(0.8f, uniform(FxUniform.BLOOM), 1e-4f);
        assertEquals(0.5f, uniform(FxUniform.CHROMA), 1e-4f);

        c.effectHighQuality = false;
        g.run("tick 2");
        // In low quality the QUALITY uniform drops to 0.
        assertEquals(0f, uniform(FxUniform.QUALITY));
        assertEquals(0f, uniform(FxUniform.BLOOM), 1e-4f, "expensive effects leave the recipe in low quality");
        assertEquals(0.5f, uniform(FxUniform.CHROMA), 1e-4f, "cheap ones stay");

        c.effectMaster = 0f;
        g.run("tick 2");
        // Master 0 scales the whole mix to zero, so with no strike or event nothing runs the pass.
        assertFalse(g.lastFrame().postApplied(), "master 0 turns the profile off");
    }

    @Test
    void playerStateEventsForceThePass() {
        // Low health with the profile off: the danger vignette in its dark red.
        g.game.player.method_6033(3f);
        g.run("tick 2");
        assertTrue(g.lastFrame().postApplied());
        assertTrue(uniform(FxUniform.VIGNETTE) >= 0.55f);
        // The red channel 0x50 given as a 0 to 1 fraction, about 0.314.
        assertEquals(0x50 / 255f, uniform(FxUniform.VIG_R), 1e-4f);

        // Events off: the same state leaves the screen alone.
        ClientConfig.get().effectEvents = false;
        // The finally block puts events back on even if the assertion fails, because restore()
        // does not touch this field.
        try {
            g.run("tick 2");
            assertFalse(g.lastFrame().postApplied());
        } finally {
            ClientConfig.get().effectEvents = true;
        }
    }
}
