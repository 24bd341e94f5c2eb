/*
 * Lists the post-processing effects, each bound to one FxUniform and marked as expensive or not.
 * Each effect's id is its constant name in lowercase. That id builds the translation key and is
 * matched again in byId.
 */
package dev.symelor.client.effects;

import dev.symelor.client.render.FxUniform;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Atomic post-processing effect types. The 22 custom toggle effects. */
@Environment(EnvType.CLIENT)
public enum ScreenEffect {
    CHROMATIC_ABERRATION(FxUniform.CHROMA, false),
    POSTERIZATION(FxUniform.POSTERIZE, false),
    DITHERING(FxUniform.DITHER, false),
    HALFTONE(FxUniform.HALFTONE, false),
    NEON_BLOOM(FxUniform.BLOOM, true),
    SCREEN_GLITCH(FxUniform.GLITCH, false),
    CEL_SHADING(FxUniform.CEL, false),
    COLOR_GRADING(FxUniform.GRADE, false),
    FISHEYE(FxUniform.FISHEYE, false),
    PSX_RETRO(FxUniform.PSX, false),
    TEMPORAL_GHOSTING(FxUniform.GHOST, false),
    VIGNETTE(FxUniform.VIGNETTE, false),
    FILM_GRAIN(FxUniform.GRAIN, false),
    SCANLINES(FxUniform.SCAN, false),
    CAMERA_DISTORTION(FxUniform.SHAKE, false),
    RGB_SPLIT(FxUniform.RGB_SPLIT, false),
    DITHERED_SHADOWS(FxUniform.DITHER_SHADOWS, false),
    HEAT_HAZE(FxUniform.HEAT, false),
    NEGATIVE(FxUniform.INVERT, false),
    RADIAL_BLUR(FxUniform.RADIAL, true),
    PIXELATION(FxUniform.PIXEL, false),
    NEON_OUTLINES(FxUniform.OUTLINE, false);

    public final FxUniform uniform;
    /**
     * True only for NEON_BLOOM and RADIAL_BLUR.
     */
    public final boolean expensive;

    ScreenEffect(FxUniform u, boolean expensive) {
        this.uniform = u;
        this.expensive = expensive;
    }

    /**
     * Locale.ROOT keeps the lowercase form from depending on the default locale, so ids match on
     * every system.
     */
    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "cosmic_apocalypse.effect." + id();
    }

    /**
     * Matching ignores case, so "NEON_BLOOM" and "neon_bloom" both give NEON_BLOOM. An unknown id
     * or a null id falls through the loop and returns null.
     */
    public static ScreenEffect byId(String id) {
        for (ScreenEffect e : values()) {
            if (e.id().equalsIgnoreCase(id)) return e;
        }
        return null;
    }
}
