package dev.symelor.client.effects;

import dev.symelor.client.ClientConfig;
import dev.symelor.client.fx.PostState;
import dev.symelor.client.render.FxUniform;
import dev.symelor.client.render.PostFx;

import java.util.EnumMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;

import org.joml.Matrix4f;

/**
 * Assembles the per-frame post-processing parameter set: profile + per-effect
 * strengths + master slider + quality mode + state events (damage flash, low
 * health) + the strike-zone effects from {@link PostState}.
 */
@Environment(EnvType.CLIENT)
public final class EffectStack {
    /**
     * The sum of frameTicks over all compute calls. It is never reset, and only the low-health
     * pulse reads it.
     */
    private static float time;

    private EffectStack() {}

    /** The active preset, falling back to OFF for an unknown id. */
    public static EffectProfile profile() {
        EffectProfile p = EffectProfile.byId(ClientConfig.get().effectProfile);
        return p == null ? EffectProfile.OFF : p;
    }

    /** Effect recipe: the preset's, or the CUSTOM effect map. */
    public static Map<ScreenEffect, Float> effects(EffectProfile p) {
        // Presets supply their own new map. For CUSTOM, unknown ids and null values are dropped
        // and each value is clamped to 0..1, so 1.4 becomes 1.
        if (p != EffectProfile.CUSTOM) return p.effects();
        Map<ScreenEffect, Float> m = new EnumMap<>(ScreenEffect.class);
        for (Map.Entry<String, Float> e : ClientConfig.get().customEffects.entrySet()) {
            ScreenEffect fx = ScreenEffect.byId(e.getKey());
            if (fx != null && e.getValue() != null) m.put(fx, Math.clamp(e.getValue(), 0f, 1f));
        }
        return m;
    }

    /** Builds the frame parameters. */
    public static PostFx.Params compute(class_243 cam, Matrix4f view, Matrix4f proj, float td, float frameTicks) {
        // Advanced first, so events() sees this frame's time.
        time += frameTicks;
        ClientConfig cfg = ClientConfig.get();
        EffectProfile prof = profile();
        float master = cfg.effectMaster;

        PostFx.Params p = new PostFx.Params();
        prof.palette(p); // color grade: colors, saturation/contrast/exposure
        // the master slider scales the grade's deviation from neutral too, so
        // lowering it pulls back toward the original image
        p.set(FxUniform.SATURATION, 1f + (p.get(FxUniform.SATURATION) - 1f) * master);
        p.set(FxUniform.CONTRAST, 1f + (p.get(FxUniform.CONTRAST) - 1f) * master);
        p.set(FxUniform.EXPOSURE, 1f + (p.get(FxUniform.EXPOSURE) - 1f) * master);
        for (Map.Entry<ScreenEffect, Float> e : effects(prof).entrySet()) {
            // Expensive effects from the recipe are skipped in low quality. Strike blending can
            // still set them, which the cap below limits.
            if (!cfg.effectHighQuality && e.getKey().expensive) continue;
            p.set(e.getKey().uniform, e.getValue() * master);
        }
        p.set(FxUniform.QUALITY, cfg.effectHighQuality ? 1f : 0f);
        // OFF or master 0 gives STRENGTH 0, but events and strikes below can still raise it.
        p.set(FxUniform.STRENGTH, (prof == EffectProfile.OFF || master <= 0f) ? 0f : 1f);

        if (cfg.effectEvents) events(p);

        // strike-zone effects from PostState, blended on top
        PostFx.Params strike = PostState.compute(cam, view, proj, td);
        // Strikes weaker than 0.001 after scaling by screenFx are ignored.
        float w = strike.get(FxUniform.STRENGTH) * ClientConfig.get().screenFx;
        if (w > 0.001f) {
            p.combine(strike, w);
            // Max rather than overwrite, so a weak strike never lowers a pass that is already at
            // full strength.
            p.set(FxUniform.STRENGTH, Math.max(p.get(FxUniform.STRENGTH), w));
        }

        // Runs last, so the 0.35 cap also applies to values added by strike blending.
        if (!cfg.effectHighQuality) {
            // low quality caps the expensive effects at a moderate strength
            for (ScreenEffect e : ScreenEffect.values())
                if (e.expensive)
                    p.set(e.uniform, Math.min(p.get(e.uniform), 0.35f));
        }
        return p;
    }

    private static void events(PostFx.Params p) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        boolean anyEvent = false;
        if (mc.field_1724.field_6235 > 0) {
            // For example, 5 remaining gives k = 0.5, which makes the glitch floor 0.35.
            float k = mc.field_1724.field_6235 / 10f; // hurt time counts down from ~10
            p.atLeast(FxUniform.GLITCH, 0.7f * k).atLeast(FxUniform.RGB_SPLIT, 0.6f * k)
             .atLeast(FxUniform.CHROMA, 0.8f * k).atLeast(FxUniform.SHAKE, 0.6f * k);
            anyEvent = true;
        }
        // Dividing by at least 1 avoids division by zero; 4 of 20 health gives 0.2.
        float hp = mc.field_1724.method_6032() / Math.max(1f, mc.field_1724.method_6063());
        if (hp < 0.30f && mc.field_1724.method_5805()) {
            float pulse = 0.5f + 0.5f * (float) Math.sin(time * 0.25f);
            // danger rises from 0 at 30% health to 1 at none. At hp 0.15 it is 0.5, so the
            // vignette pulses between 0.55 and 0.725.
            float danger = 1f - (hp / 0.30f);
            p.atLeast(FxUniform.VIGNETTE, 0.55f + 0.35f * pulse * danger);
            // Unlike the atLeast calls, this replaces the profile's vignette color outright.
            p.color(FxUniform.VIG_R, FxUniform.VIG_G, FxUniform.VIG_B, 0x500010);
            p.atLeast(FxUniform.GRAIN, 0.4f * danger).atLeast(FxUniform.DITHER_SHADOWS, 0.4f * danger);
            anyEvent = true;
        }
        // any state event forces the pass on
        if (anyEvent) p.set(FxUniform.STRENGTH, 1f);
    }

    /** Lists the non-neutral parameters as name=value pairs. */
    public static String describe(PostFx.Params p) {
        StringBuilder sb = new StringBuilder();
        for (FxUniform u : FxUniform.values()) {
            float v = p.get(u);
            // TIME is always skipped. Values within 0.01 of neutral count as neutral.
            if (Math.abs(v - u.neutral) > 0.01f && u != FxUniform.TIME)
                sb.append(u.name).append('=').append(String.format("%.2f", v)).append(' ');
        }
        return sb.toString().trim();
    }
}
