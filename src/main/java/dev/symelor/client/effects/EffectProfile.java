/*
 * Defines the effect presets, keyed by lowercase ids stored in the client config. effects() turns
 * each preset into a fresh map from ScreenEffect to intensity. OFF and CUSTOM give empty maps;
 * CUSTOM's real mix is read from config elsewhere. palette() writes the matching color grade into
 * a PostFx.Params, starting from baseline values that each case partly overrides.
 */
package dev.symelor.client.effects;

import dev.symelor.client.render.FxUniform;
import dev.symelor.client.render.PostFx;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Named presets plus CUSTOM. Each builds an effect-intensity map. */
@Environment(EnvType.CLIENT)
public enum EffectProfile {
    OFF,
    NEON_GLITCH,
    PSYCHEDELIC,
    DARK_HORROR,
    PSX_RETRO,
    EXTREME_DISTORTION,
    CUSTOM;

    /**
     * Lowercase constant name, e.g. NEON_GLITCH gives "neon_glitch". byId and the config rely on
     * this form.
     */
    public String id() { return name().toLowerCase(Locale.ROOT); }

    public String translationKey() { return "cosmic_apocalypse.profile." + id(); }

    /**
     * Case-insensitive, so both "psx_retro" and "PSX_RETRO" resolve. Unknown or null input returns
     * null, which callers must handle.
     */
    public static EffectProfile byId(String id) {
        for (EffectProfile p : values())
            if (p.id().equalsIgnoreCase(id) || p.name().equalsIgnoreCase(id)) return p;
        return null;
    }

    /** The effect recipe for a preset (empty = neutral). CUSTOM is data-driven
     * and handled in {@link EffectStack}. */
    public Map<ScreenEffect, Float> effects() {
        // A new map on every call, so callers may change it freely. EnumMap iterates in
        // ScreenEffect declaration order.
        Map<ScreenEffect, Float> m = new EnumMap<>(ScreenEffect.class);
        switch (this) {
            case NEON_GLITCH -> {
                m.put(ScreenEffect.CHROMATIC_ABERRATION, 0.5f);
                m.put(ScreenEffect.NEON_BLOOM, 0.8f);
                m.put(ScreenEffect.SCREEN_GLITCH, 0.22f);
                m.put(ScreenEffect.RGB_SPLIT, 0.18f);
                m.put(ScreenEffect.SCANLINES, 0.35f);
                m.put(ScreenEffect.FILM_GRAIN, 0.2f);
                m.put(ScreenEffect.COLOR_GRADING, 0.65f);
                m.put(ScreenEffect.VIGNETTE, 0.5f);
                m.put(ScreenEffect.NEON_OUTLINES, 0.25f);
            }
            case PSYCHEDELIC -> {
                m.put(ScreenEffect.CHROMATIC_ABERRATION, 0.65f);
                m.put(ScreenEffect.NEON_BLOOM, 0.75f);
                m.put(ScreenEffect.FISHEYE, 0.35f);
                m.put(ScreenEffect.HEAT_HAZE, 0.5f);
                m.put(ScreenEffect.TEMPORAL_GHOSTING, 0.55f);
                m.put(ScreenEffect.RGB_SPLIT, 0.3f);
                m.put(ScreenEffect.COLOR_GRADING, 0.4f);
                m.put(ScreenEffect.HALFTONE, 0.15f);
                m.put(ScreenEffect.NEON_OUTLINES, 0.35f);
            }
            case DARK_HORROR -> {
                m.put(ScreenEffect.COLOR_GRADING, 0.9f);
                m.put(ScreenEffect.VIGNETTE, 0.65f);
                m.put(ScreenEffect.FILM_GRAIN, 0.55f);
                m.put(ScreenEffect.DITHERED_SHADOWS, 0.45f);
                m.put(ScreenEffect.CHROMATIC_ABERRATION, 0.25f);
                m.put(ScreenEffect.CAMERA_DISTORTION, 0.2f);
                m.put(ScreenEffect.SCREEN_GLITCH, 0.08f);
                m.put(ScreenEffect.SCANLINES, 0.2f);
            }
            case PSX_RETRO -> {
                m.put(ScreenEffect.PSX_RETRO, 0.9f);
                m.put(ScreenEffect.PIXELATION, 0.2f);
                m.put(ScreenEffect.POSTERIZATION, 0.4f);
                m.put(ScreenEffect.DITHERING, 0.5f);
                m.put(ScreenEffect.DITHERED_SHADOWS, 0.4f);
                m.put(ScreenEffect.SCANLINES, 0.25f);
                m.put(ScreenEffect.FILM_GRAIN, 0.15f);
                m.put(ScreenEffect.VIGNETTE, 0.35f);
                m.put(ScreenEffect.FISHEYE, 0.15f);
            }
            case EXTREME_DISTORTION -> {
                m.put(ScreenEffect.SCREEN_GLITCH, 0.75f);
                m.put(ScreenEffect.RGB_SPLIT, 0.65f);
                m.put(ScreenEffect.CHROMATIC_ABERRATION, 1.0f);
                m.put(ScreenEffect.FISHEYE, 0.6f);
                m.put(ScreenEffect.RADIAL_BLUR, 0.3f);
                m.put(ScreenEffect.HEAT_HAZE, 0.6f);
                m.put(ScreenEffect.TEMPORAL_GHOSTING, 0.45f);
                m.put(ScreenEffect.POSTERIZATION, 0.4f);
                m.put(ScreenEffect.HALFTONE, 0.25f);
                m.put(ScreenEffect.NEON_BLOOM, 0.9f);
                m.put(ScreenEffect.FILM_GRAIN, 0.5f);
                m.put(ScreenEffect.SCANLINES, 0.5f);
                m.put(ScreenEffect.CAMERA_DISTORTION, 0.5f);
                m.put(ScreenEffect.COLOR_GRADING, 0.6f);
            }
            // OFF and CUSTOM land here and return an empty map.
            default -> {}
        }
        return m;
    }

    /** The profile's color grade: shadow, highlight, neon accent and vignette
     * colors as 0xRRGGBB ints, plus saturation, contrast, exposure and neon
     * tint. */
    public void palette(PostFx.Params p) {
        // Baseline grade shared by NEON_GLITCH and CUSTOM. Each other case overrides only the
        // fields it lists.
        int shadow = 0x1A2A8C, high = 0xFF3AD8, neon = 0xFF4FE8, vig = 0x0A0018;
        float sat = 1.30f, con = 1.15f, exposure = 1.0f, neonTint = 0.7f;
        // Every constant has a case, so each one gets a full set of eight uniforms.
        switch (this) {
            // OFF neutralizes saturation, contrast and neon tint, and exposure is already 1. The
            // baseline colors are still written.
            case OFF -> { sat = con = 1f; neonTint = 0f; }
            case NEON_GLITCH -> {} // the baseline
            case PSYCHEDELIC -> { shadow = 0x3A10A0; high = 0x40FFE0; neon = 0x8A5CFF; sat = 1.7f; con = 1.10f; neonTint = 0.4f; }
            // DARK_HORROR keeps the baseline neon tint of 0.7 but darkens the exposure to 0.95.
            case DARK_HORROR -> { shadow = 0x10204A; high = 0xC0306A; neon = 0xC02040; vig = 0x000000; sat = 0.55f; con = 1.35f; exposure = 0.95f; }
            case PSX_RETRO -> { shadow = 0x203048; high = 0xE0C0A0; neon = 0xFFB060; sat = 1.10f; con = 1.05f; neonTint = 0.3f; }
            case EXTREME_DISTORTION -> { shadow = 0x1000A0; high = 0xFF20A0; neon = 0x30C0FF; sat = 1.50f; con = 1.25f; }
            case CUSTOM -> {}
        }
        // Each color is passed as one 0xRRGGBB int, together with the three channel uniforms it
        // fills.
        p.color(FxUniform.SHADOW_R, FxUniform.SHADOW_G, FxUniform.SHADOW_B, shadow);
        p.color(FxUniform.HIGH_R, FxUniform.HIGH_G, FxUniform.HIGH_B, high);
        p.color(FxUniform.NEON_R, FxUniform.NEON_G, FxUniform.NEON_B, neon);
        p.color(FxUniform.VIG_R, FxUniform.VIG_G, FxUniform.VIG_B, vig);
        p.set(FxUniform.NEON_TINT, neonTint);
        p.set(FxUniform.SATURATION, sat);
        p.set(FxUniform.CONTRAST, con);
        p.set(FxUniform.EXPOSURE, exposure);
    }
}
