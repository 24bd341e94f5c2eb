package dev.symelor.client.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import dev.symelor.SymeLor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Procedurally generated sprite textures for the FX render types. Each
 * texture is a white image whose alpha is sampled from a field function,
 * uploaded as a {@link class_1043} with bilinear filtering and clamped
 * wrapping (BEAM additionally repeats along V so it can be scrolled).
 */
@Environment(EnvType.CLIENT)
public final class FxTextures {
	public static final class_2960 GLOW = SymeLor.id("fx/glow");
	public static final class_2960 STAR = SymeLor.id("fx/star");
	public static final class_2960 RING = SymeLor.id("fx/ring");
	public static final class_2960 BEAM = SymeLor.id("fx/beam");
	public static final class_2960 CLOUD = SymeLor.id("fx/cloud");
	public static final class_2960 FLARE = SymeLor.id("fx/flare");
	public static final class_2960 SHARD = SymeLor.id("fx/shard");
	public static final class_2960 SMOKE = SymeLor.id("fx/smoke");

	private FxTextures() {
	}

	/** Generates and registers every Fx texture. */
	public static void init() {
		// A Gaussian core; smoothFade forces alpha to 0 before the edge.
		register(GLOW, gen(64, 64, (u, v) -> {
			double r2 = u * u + v * v;
			return Math.exp(-r2 * 5.5) * smoothFade(Math.sqrt(r2));
		}), false);
		register(STAR, gen(64, 64, (u, v) -> {
			double r = Math.sqrt(u * u + v * v);
			double core = Math.exp(-r * r * 60.0);
			double halo = Math.exp(-r * r * 9.0) * 0.35;
			// Narrow exponentials along each axis, tapering linearly to 0 at the borders.
			double spikes = Math.exp(-Math.abs(u) * 70.0) * Math.max(0, 1 - Math.abs(v)) * 0.9
					+ Math.exp(-Math.abs(v) * 70.0) * Math.max(0, 1 - Math.abs(u)) * 0.9;
			return Math.min(1.0, (core + halo + spikes * 0.6) * smoothFade(r));
		}), false);
		register(RING, gen(128, 128, (u, v) -> {
			double r = Math.sqrt(u * u + v * v);
			// A sharp band peaking at r = 0.82 plus a wider, quarter-strength halo at the same
			// radius.
			double dd = (r - 0.82) / 0.07;
			return Math.exp(-dd * dd) + Math.exp(-((r - 0.82) / 0.22) * ((r - 0.82) / 0.22)) * 0.25;
		}), false);
		register(BEAM, gen(64, 256, (u, v) -> {
			// bright axial core + soft skirt, modulated along the ribbon by
			// tiling noise
			double across = Math.exp(-u * u * 7.0) * 0.8 + Math.exp(-u * u * 60.0) * 0.6;
			double vv = (v + 1) * 0.5; // 0..1 along the ribbon after remap
			// Each noise frequency equals its period, so vv from 0 to 1 spans whole periods and
			// the texture tiles seamlessly along V. The u offset shifts only the second layer
			// across the ribbon.
			double streak = 0.65 + 0.35 * tileNoise1(vv * 9.0, 9)
					* (0.6 + 0.4 * tileNoise1(vv * 23.0 + u * 3.0, 23));
			return Math.min(1.0, across * streak) * smoothFade(Math.abs(u));
		}), true);
		register(CLOUD, gen(128, 128, (u, v) -> {
			double r = Math.sqrt(u * u + v * v);
			// fbm2 can be negative, so s is clamped below.
			double n = fbm2((u + 1) * 3.1, (v + 1) * 3.1);
			double s = (n * 0.9 + 0.35) * Math.exp(-r * r * 2.8);
			return Math.max(0, Math.min(1.0, s)) * smoothFade(r);
		}), false);
		register(FLARE, gen(128, 128, (u, v) -> {
			double r = Math.sqrt(u * u + v * v);
			double a = Math.atan2(v, u);
			double rays = Math.pow(Math.abs(Math.cos(a * 6.0)), 30.0) * Math.exp(-r * 2.2) * 0.6
					+ Math.pow(Math.abs(Math.cos(a * 11.0 + 0.4)), 60.0) * Math.exp(-r * 3.0) * 0.4;
			return Math.min(1.0, Math.exp(-r * r * 30.0) + rays) * smoothFade(r);
		}), false);
		register(SHARD, gen(64, 64, (u, v) -> {
			// flat-top hexagon, bright rim over a dimmer centre
			double a = Math.atan2(v, u);
			double r = Math.sqrt(u * u + v * v);
			// The angle is folded into [0, pi/3); the double modulo handles negative atan2. hex is
			// 1 at a vertex (a = 0) and cos(pi/6) mid-edge.
			double hex = Math.cos(Math.PI / 6) / Math.cos(
					((a % (Math.PI / 3) + Math.PI / 3) % (Math.PI / 3)) - Math.PI / 6);
			double edge = r / (hex * 0.9);
			if (edge > 1) return 0;
			// The rim (edge = 1) gives 1.0; the centre gives 0.55.
			double s = 0.25 + 0.75 * Math.pow(edge, 6.0) + 0.3 * (1 - edge);
			return s;
		}), false);
		register(SMOKE, gen(128, 128, (u, v) -> {
			double r = Math.sqrt(u * u + v * v);
			double n = fbm2((u + 1) * 2.3 + 7, (v + 1) * 2.3 + 3);
			// (1 - r) goes negative in the corners where r > 1; the clamp removes that.
			double s = (0.55 + n * 0.6) * (1 - r);
			return Math.max(0, Math.min(1.0, s)) * smoothFade(r);
		}), false);
	}

	@Environment(EnvType.CLIENT)
	private interface Field {
		/** Alpha in [0,1] at normalised coords u,v in [-1,1]. */
		double at(double u, double v);
	}

	/** Builds a white image whose alpha is sampled from {@code f}. */
	private static class_1011 gen(int w, int h, Field f) {
		class_1011 img = new class_1011(w, h, false);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Sampling at pixel centres: for w = 64, x = 0 gives u = -0.984, so u never
				// reaches exactly ±1.
				double u = ((x + 0.5) / w) * 2 - 1;
				double v = ((y + 0.5) / h) * 2 - 1;
				int a = (int) Math.round(Math.clamp(f.at(u, v), 0.0, 1.0) * 255);
				// With all colour bytes 0xFF, only the alpha byte's position matters.
				img.method_4305(x, y, (a << 24) | 0xFFFFFF);
			}
		}
		return img;
	}

	/** Uploads the image under {@code id} and sets its filtering and wrap modes. */
	private static void register(class_2960 id, class_1011 img, boolean repeatV) {
		class_1043 tex = new class_1043(img);
		class_310.method_1551().method_1531().method_4616(id, tex);
		tex.method_4527(true, false); // bilinear
		// Binding is required so the texParameter calls below apply to this texture.
		RenderSystem.bindTexture(tex.method_4624());
		// GL_TEXTURE_2D: WRAP_S = GL_CLAMP_TO_EDGE, WRAP_T = GL_REPEAT or GL_CLAMP_TO_EDGE
		GlStateManager._texParameter(3553, 10242, 33071);
		GlStateManager._texParameter(3553, 10243, repeatV ? 10497 : 33071);
	}

	/** Smooth radial falloff onset so sprites never clip as a hard square. */
	private static double smoothFade(double r) {
		// Smoothstep from 0 at r = 1 to 1 at r = 0.75; r = 0.875 gives 0.5.
		double t = Math.clamp((1.0 - r) / 0.25, 0.0, 1.0);
		return t * t * (3 - 2 * t);
	}

	// --- value noise ---

	private static double hash(int x, int y) {
		// Multiplying in long avoids int overflow. The result keeps 16 bits, scaled to [0, 1].
		long h = x * 374761393L + y * 668265263L;
		h = (h ^ (h >>> 13)) * 1274126177L;
		return ((h ^ (h >>> 16)) & 0xFFFF) / 65535.0;
	}

	/** Smoothed 1D periodic noise over x, period {@code period}. */
	private static double tileNoise1(double x, int period) {
		int x0 = (int) Math.floor(x);
		double f = x - x0;
		double s = f * f * (3 - 2 * f);
		// floorMod keeps the lattice index non-negative and wraps it, so x and x + period give the
		// same value.
		int i0 = Math.floorMod(x0, period);
		int i1 = Math.floorMod(x0 + 1, period);
		return hash(i0, 17) * (1 - s) + hash(i1, 17) * s;
	}

	/** 2D smoothed value noise (non-periodic). */
	private static double value2(double x, double y) {
		int x0 = (int) Math.floor(x), y0 = (int) Math.floor(y);
		double fx = x - x0, fy = y - y0;
		double sx = fx * fx * (3 - 2 * fx), sy = fy * fy * (3 - 2 * fy);
		double a = hash(x0, y0), b = hash(x0 + 1, y0);
		double c = hash(x0, y0 + 1), d = hash(x0 + 1, y0 + 1);
		return a + (b - a) * sx + ((c + (d - c) * sx) - (a + (b - a) * sx)) * sy;
	}

	/** 3-octave fbm in roughly [-1,1]. */
	static double fbm2(double x, double y) {
		// The weights sum to 1, so n stays in [0, 1] before it is remapped to [-1, 1].
		double n = value2(x, y) * 0.55 + value2(x * 2.1, y * 2.1) * 0.28
				+ value2(x * 4.3, y * 4.3) * 0.17;
		return n * 2 - 1;
	}
}
