package dev.symelor.client.effects;

import dev.symelor.SymeLor;
import dev.symelor.client.ClientConfig;
import dev.symelor.client.render.PostFx;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_318;

/**
 * Automatic screenshot loop, enabled with {@code -Dcosmicfx.selftest=true}
 * (or {@code -Dcosmicfx.selftest.cinematic=true} for the cinematic variant):
 * closes any open screen, forces every profile and then every single effect at
 * full strength, takes a screenshot for each step, and closes the game when
 * done. Output lands in the run directory as {@code cosmicfx_<step>.png}; each
 * save is logged together with {@link PostFx#appliedThisFrame()}.
 */
@Environment(EnvType.CLIENT)
public final class SelfTest {
    private static final boolean ENABLED = Boolean.getBoolean("cosmicfx.selftest");
    private static final int SETTLE = 30;

    private static List<Runnable> steps;
    private static List<String> names;
    private static int index = -1;
    private static int wait;
    private static int warmup = 160;

    private SelfTest() {
    }

    /**
     * This flag works on its own and does not need cosmicfx.selftest to be set.
     */
    private static final boolean CINEMATIC = Boolean.getBoolean("cosmicfx.selftest.cinematic");

    public static void tick(class_310 mc) {
        // Checked before ENABLED, so the cinematic variant replaces this loop on every tick once
        // both fields are non-null.
        if (CINEMATIC && mc.field_1687 != null && mc.field_1724 != null) {
            CinematicSelfTest.tick(mc);
            return;
        }
        if (!ENABLED || mc.field_1687 == null || mc.field_1724 == null) return;
        if (steps == null) build();
        mc.field_1690.field_1837 = false;
        mc.field_1690.field_1842 = true;
        if (mc.field_1755 != null) mc.method_1507(null);
        // turn slowly so successive screenshots show different views
        mc.field_1724.method_36456(mc.field_1724.method_36454() + 2.5F);
        mc.field_1724.method_36457(8.0F);

        // Runs once for 160 ticks before the first step. After that it keeps counting below zero
        // and never blocks again.
        if (warmup-- > 0) return;
        if (wait-- > 0) return;

        // Saves the result of the step applied earlier, and index -1 means no step has run yet.
        // With wait at 30, the post-decrement check returns 30 times, so each capture lands on the
        // 31st tick after its step.
        if (index >= 0) {
            String file = "cosmicfx_" + names.get(index) + ".png";
            class_318.method_22690(mc.field_1697, file, mc.method_1522(), msg -> {});
            SymeLor.LOGGER.info("[selftest] saved {} (shader applied: {})",
                    file, PostFx.appliedThisFrame());
        }
        index++;
        if (index >= steps.size()) {
            SymeLor.LOGGER.info("[selftest] done, {} screenshots", steps.size());
            mc.method_1592();
            return;
        }
        steps.get(index).run();
        wait = SETTLE;
    }

    private static void build() {
        // Both lists are filled together, so each index pairs a file name with its action.
        steps = new ArrayList<>();
        names = new ArrayList<>();
        ClientConfig cfg = ClientConfig.get();
        cfg.effectMaster = 1F;

        for (EffectProfile p : EffectProfile.values()) {
            // CUSTOM is skipped here because the per-effect steps below drive it.
            if (p == EffectProfile.CUSTOM) continue;
            names.add("profile_" + p.id());
            steps.add(() -> cfg.effectProfile = p.id());
        }
        for (ScreenEffect e : ScreenEffect.values()) {
            names.add("effect_" + e.id());
            steps.add((Runnable) () -> {
                cfg.effectProfile = dev.symelor.client.effects.EffectProfile.CUSTOM.id();
                // Cleared first so each screenshot shows exactly one effect.
                cfg.customEffects.clear();
                cfg.customEffects.put(e.id(), 1F);
            });
        }
    }
}
