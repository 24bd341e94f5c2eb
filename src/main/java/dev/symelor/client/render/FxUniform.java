/*
 * Maps each FX shader uniform to the exact string the shader declares and a float default, so a
 * caller can reset every effect by writing each constant's neutral value under its name.
 */
package dev.symelor.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The FX shader's named uniforms, each with the value at which its effect
 * is neutral.
 */
@Environment(EnvType.CLIENT)
public enum FxUniform {
	/**
	 * Scale-style entries such as QUALITY, SATURATION, CONTRAST and EXPOSURE use 1 as their
	 * neutral value, while effect amounts such as STRENGTH use 0.
	 */
	TIME("Time", 0f),
	STRENGTH("Strength", 0f),
	QUALITY("Quality", 1f),
	TINT_R("TintR", 1f), TINT_G("TintG", 1f), TINT_B("TintB", 1f), TINT_AMT("TintAmt", 0f),
	SATURATION("Saturation", 1f),
	CONTRAST("Contrast", 1f),
	EXPOSURE("Exposure", 1f),
	GRADE("Grade", 0f),
	SHADOW_R("ShadowR", 0f), SHADOW_G("ShadowG", 0f), SHADOW_B("ShadowB", 0f),
	HIGH_R("HighR", 0f), HIGH_G("HighG", 0f), HIGH_B("HighB", 0f),
	BLOOM("Bloom", 0f),
	NEON_R("NeonR", 1f), NEON_G("NeonG", 0f), NEON_B("NeonB", 1f), NEON_TINT("NeonTint", 0f),
	CHROMA("Chroma", 0f),
	/**
	 * CENTER_X and CENTER_Y default to 0.5 rather than 0, unlike the amount entries around them.
	 */
	RADIAL("Radial", 0f), CENTER_X("CenterX", 0.5f), CENTER_Y("CenterY", 0.5f),
	LENS("Lens", 0f), LENS_RADIUS("LensRadius", 0.1f),
	HEAT("Heat", 0f), FISHEYE("Fisheye", 0f), SHAKE("Shake", 0f),
	GLITCH("Glitch", 0f), RGB_SPLIT("RgbSplit", 0f),
	PIXEL("Pixel", 0f), PSX("Psx", 0f), POSTERIZE("Posterize", 0f),
	DITHER("Dither", 0f), HALFTONE("Halftone", 0f), DITHER_SHADOWS("DitherShadows", 0f),
	CEL("Cel", 0f), OUTLINE("Outline", 0f), PALETTE("Palette", 0f), PALETTE_MODE("PaletteMode", 0f),
	PRISM("Prism", 0f), INVERT("Invert", 0f), WAVE_R("WaveR", 0f), WAVE_W("WaveW", 0f),
	GRAIN("Grain", 0f), SCAN("Scan", 0f), GHOST("Ghost", 0f),
	VIGNETTE("Vignette", 0f), VIG_R("VigR", 0f), VIG_G("VigG", 0f), VIG_B("VigB", 0f);

	/** Uniform name in the shader. */
	public final String name;
	/** Value at which the effect is a no-op. */
	public final float neutral;

	/**
	 * The name field holds the shader spelling (for example "TintR"), which differs from the
	 * constant's own Enum.name() ("TINT_R"), so uniform lookups need this field rather than
	 * name().
	 */
	FxUniform(String name, float neutral) {
		this.name = name;
		this.neutral = neutral;
	}
}
