/*
 * Draws animated blast effects for five weapon types and passes every other type on to
 * Blasts4.render. Each effect opens a batch with an Fx.begin call, emits billboards, beams, rings,
 * crystals or a sphere, then closes it with Fx.end before the next batch, so begin/end calls must
 * stay paired. Positions and sizes scale by sc, alphas are mostly multiplied by v, growth comes
 * from age through Blasts.grow, and time drives flicker. Scatter comes from rnd, so where each
 * particle lands depends on the order of the draws.
 */
package dev.symelor.client.fx;

import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.weapon.WeaponType;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/** Blast effects for five of the weapon types. */
@Environment(EnvType.CLIENT)
final class Blasts3 {

	private Blasts3() {}

	static void render(
			Fx.Scene s, WeaponType type, WeaponLook look,
			Vector3f o, float sc, float age, float time, float v, Random rnd) {
		switch (type) {
			case NEBULA_SHROUD -> nebula(s, look, o, sc, age, time, v, rnd);
			case GAMMA_BURST -> gamma(s, look, o, sc, age, time, v, rnd);
			case DARK_MATTER_HAMMER -> darkMatter(s, look, o, sc, age, time, v, rnd);
			case CHRONO_SHATTER -> chrono(s, look, o, sc, age, time, v, rnd);
			case MAGNETAR_WHIP -> magnetar(s, look, o, sc, age, time, v, rnd);
			// Any type not matched here is handed to the next renderer in the chain.
			default -> Blasts4.render(s, type, look, o, sc, age, time, v, rnd);
		}
	}

	/* Rising cloud of colored gas with embedded stars. */
	private static void nebula(
			Fx.Scene s, WeaponLook look, Vector3f o,
			float sc, float age, float time, float v, Random rnd) {
		float g = Blasts.grow(age, 120f);
		// Particle i takes its base color from palette[i % 4] and blends toward the next entry, so
		// neighbouring particles cycle through adjacent color pairs.
		int[] palette = {look.inner(), look.mid(), look.outer(), look.accent()};
		Fx.beginAdditive(s, FxTextures.CLOUD);
		for (int i = 0; i < 220; i++) {
			float fy = rnd.nextFloat();
			// Even and odd particles drift in opposite directions as age rises, so the cloud
			// swirls both ways at once.
			double ang = rnd.nextDouble() * Math.PI * 2 + age * 0.004
					* (i % 2 == 0 ? 1 : -1);
			// Height is the random fraction fy of 2.4 sc, scaled by growth; fy = 0.5 with g = 1
			// gives 1.2 sc.
			float y = sc * 2.4f * fy * g;
			// The sine term makes the cloud widest at mid-height: fy = 0 gives 0.4, fy = 0.5 gives
			// 1.45, fy = 1 gives about 0.7, before the growth factor.
			float girth = (0.4f + 0.9f * (float) Math.sin(fy * Math.PI) + 0.3f * fy)
					* (0.4f + 0.6f * g);
			// A second random fraction places the puff anywhere inside the girth, not just on its
			// edge.
			float x = o.x + (float) Math.cos(ang) * girth * sc * rnd.nextFloat();
			float z = o.z + (float) Math.sin(ang) * girth * sc * rnd.nextFloat();
			// The colors are made opaque before blending, and the alpha is masked off again below
			// so that Fx.argb applies 0.18 v.
			int c0 = 0xFF000000 | palette[i % palette.length];
			int c1 = 0xFF000000 | palette[(i + 1) % palette.length];
			// mix swings between 0 and 1 over age, with each index at its own phase.
			float mix = (float) (0.5 + 0.5 * Math.sin(age * 0.03f + i));
			int c = Fx.lerpColor(c0, c1, mix) & 0xFFFFFF;
			Fx.billboard(x, o.y + y, z, sc * (0.35f + 0.4f * rnd.nextFloat()),
					i + age * 0.005f, Fx.argb(0.18f * v, c));
		}
		Fx.end();
		// Stars twinkle inside the cloud.
		Fx.beginAdditive(s, FxTextures.STAR);
		int stars = 120;
		for (int i = 0; i < stars; i++) {
			// Negative sine values clamp to zero, so each star stays dark for about half its
			// cycle; i * 2.1 spreads the phases.
			float tw = Math.max(0f, (float) Math.sin(time * 0.2f + i * 2.1f));
			// Every third star is white, and size doubles at peak twinkle.
			Fx.billboard(o.x + (float) rnd.nextGaussian() * sc * 0.7f,
					o.y + rnd.nextFloat() * sc * 2.4f * g,
					o.z + (float) rnd.nextGaussian() * sc * 0.7f,
					sc * 0.06f * (1f + tw), 0, Fx.argb(tw * v, i % 3 == 0 ? 0xFFFFFF : look.accent()));
		}
		Fx.end();
		Fx.beginAdditive(s, FxTextures.GLOW);
		Fx.billboard(o.x, o.y + sc * 0.8f * g, o.z, sc * 4f * g, 0, Fx.argb(0.3f * v, look.inner()));
		Fx.end();
	}

	/* Gamma burst: a column, a dome, lasers, debris and a flare. */
	private static void gamma(
			Fx.Scene s, WeaponLook look, Vector3f o,
			float sc, float age, float time, float v, Random rnd) {
		float g = Blasts.grow(age, 25f);
		// t pulses between 0.6 and 1.0 and sets the brightness of the core column.
		float t = 0.8f + 0.2f * (float) Math.sin(time * 1.7f);
		Fx.beginAdditive(s, FxTextures.BEAM);
		//strike column
		Fx.beam(o.x, o.y - sc, o.z, o.x, o.y + sc * 40f, o.z, sc * 0.05f, sc * 0.08f,
				Fx.argb(t * v, 0xFFFFFF), Fx.argb(0.4f * v, look.mid()), 20f, -time * 0.4f);
		Fx.beam(o.x, o.y - sc, o.z, o.x, o.y + sc * 25f, o.z, sc * 0.3f, sc * 0.6f,
				Fx.argb(0.3f * v, look.inner()), Fx.argb(0f, look.outer()), 20f, -time * 0.2f);
		//radial shock dome hugging the ground
		float rr = sc * 1.6f * Blasts.grow(age, 60f);
		for (int i = 0; i < 10; i++) {
			// p runs from 0 to 0.9 of a right angle, so the rings trace a quarter circle: height
			// sin(p) rr, radius cos(p) rr, topmost at about 81 degrees.
			float p = (float) i / 10f * (float) Math.PI / 2f;
			// Ring alpha fades as Blasts.grow(age, 160) rises, and the colors alternate between
			// inner and accent.
			Fx.ring(o.x, o.y + (float) Math.sin(p) * rr, o.z, Blasts.UP,
					(float) Math.cos(p) * rr, sc * 0.02f, 96,
					Fx.argb(0.6f * v * (1f - Blasts.grow(age, 160f)), i % 2 == 0 ? look.inner() : look.accent()),
					Fx.argb(0f, look.mid()), 0f);
		}
		//the lasers
		for (int i = 0; i < 4; i++) {
			// Four horizontal lasers sit 90 degrees apart, offset by 0.4 rad and raised one unit
			// above the origin.
			double ang = i * Math.PI / 2 + 0.4;
			float len = sc * 4f * g;
			Fx.beam(o.x, o.y + 1f, o.z, o.x + (float) Math.cos(ang) * len, o.y + 1f,
					o.z + (float) Math.sin(ang) * len, sc * 0.08f, sc * 0.01f,
					Fx.argb(v * (1f - Blasts.grow(age, 80f)), 0xFFFFFF), Fx.argb(0f, look.mid()), 1f, 0f);
		}
		Fx.end();
		//chromatic debris crystals thrown outward
		Fx.beginSolid(s, true, true);
		int frags = 70;
		for (int i = 0; i < frags; i++) {
			Vector3f dir = new Vector3f((float) rnd.nextGaussian(),
					Math.abs((float) rnd.nextGaussian()) + 0.3f, (float) rnd.nextGaussian()).normalize();
			// Each fragment has its own growth span of 60 to 120, so they arrive at different
			// times.
			float d = sc * (0.5f + 2.5f * Blasts.grow(age, 60f + rnd.nextFloat() * 60f));
			Vector3f p = new Vector3f(dir).mul(d).add(o);
			// A drop that grows with age squared makes the fragments sag; at age 100 the drop is
			// up to 2 sc.
			p.y -= sc * 0.0002f * age * age * rnd.nextFloat();
			Fx.crystal(p.x, p.y, p.z, dir, sc * 0.06f, sc * 0.025f, i + age * 0.1f,
					Fx.argb(0.8f * v, 0xFFFFFF), Fx.argb(0.5f * v, look.mid()));
		}
		Fx.end();
		Fx.beginAdditive(s, FxTextures.FLARE);
		Fx.billboard(o.x, o.y + sc * 0.3f, o.z, sc * 10f * g, time * 0.003f,
				Fx.argb(0.7f * v * (1f - Blasts.grow(age, 100f)), 0xF0FFD0));
		Fx.end();
	}

	/* Gravitational collapse: pulled-in smoke, accretion helix, lensing rings. */
	private static void darkMatter(
			Fx.Scene s, WeaponLook look, Vector3f o,
			float sc, float age, float time, float v, Random rnd) {
		float g = Blasts.grow(age, 40f);
		// core sits half a scale above the origin and centres the rings.
		Vector3f core = new Vector3f(o).add(0f, sc * 0.5f, 0f);
		//smoke being pulled in
		Fx.beginAlpha(s, FxTextures.SMOKE);
		int smoke = 140;
		for (int i = 0; i < smoke; i++) {
			double ang = rnd.nextDouble() * Math.PI * 2 + age * 0.002;
			// fr rises with age and wraps past 1, so each puff climbs and restarts; one full cycle
			// takes 250 age units.
			float fr = (rnd.nextFloat() + age * 0.004f) % 1f;
			float dist = sc * (0.3f + 1.2f * rnd.nextFloat());
			float y = fr * sc * 1.6f;
			// Higher puffs are smaller and fainter, and they reach zero alpha just as they wrap to
			// the bottom.
			Fx.billboard(o.x + (float) Math.cos(ang) * dist, o.y + y,
					o.z + (float) Math.sin(ang) * dist, sc * (0.3f + 0.3f * (1f - fr)), i,
					Fx.argb(0.6f * v * (1f - fr), 0x0A0614));
		}
		Fx.end();
		//accretion helix spiraling inward
		Fx.beginAdditive(s, FxTextures.BEAM);
		int strands = 18;
		for (int S = 0; S < strands; S++) {
			double a0 = S * Math.PI * 2 / strands;
			Vector3f prev = null;
			// Fifteen points give fourteen beam segments; the first point only seeds prev.
			for (int i = 0; i <= 14; i++) {
				// g caps fr, so the helix lengthens as the effect grows.
				float fr = (float) i / 14f * g;
				double ang = a0 + fr * 2f + Math.sin(age * 0.03f + S) * 0.3;
				// The radius narrows from 1.1 sc at the base to 0.5 sc at fr = 1 while the strand
				// climbs 1.5 sc.
				float dist = sc * (1.1f - 0.6f * fr);
				Vector3f p = new Vector3f(o.x + (float) Math.cos(ang) * dist,
						o.y + fr * sc * 1.5f, o.z + (float) Math.sin(ang) * dist);
				if (prev != null) {
					Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, sc * 0.03f, sc * 0.02f,
							Fx.argb(0.7f * v, S % 2 == 0 ? look.mid() : look.accent()),
							Fx.argb(0.5f * v, look.inner()), 1f, 0);
				}
				prev = p;
			}
		}
		//the event horizon and lensing rings
		Vector3f n = new Vector3f(core).negate().normalize();
		for (int i = 0; i < 5; i++) {
			// The five radii run 0.6, 0.9, 1.2, 1.5 and 1.8 sc times g, and alpha falls from 0.8
			// to 0.28.
			float rr = sc * (0.6f + i * 0.3f) * g;
			Fx.ring(core.x, core.y, core.z, n, rr, sc * 0.025f, 128,
					Fx.argb(v * (0.8f - i * 0.13f), 0xF0E8FF), Fx.argb(0.3f * v, look.mid()), 0f);
		}
		//shock rings contracting toward the center
		for (int i = 0; i < 4; i++) {
			// fr runs down from 1 to 0 and repeats, and i / 4 staggers the rings by quarter
			// cycles, so each shrinks inward while brightening.
			float fr = 1f - ((age * 0.012f + i / 4f) % 1f);
			Fx.ring(o.x, o.y + 0.6f, o.z, Blasts.UP, sc * 3f * fr, sc * 0.04f, 128,
					Fx.argb(v * (1f - fr), look.inner()), Fx.argb(0f, look.mid()), 0f);
		}
		Fx.end();
	}

	/* Time stop: frozen field, suspended shards, then a release shockwave. */
	private static void chrono(
			Fx.Scene s, WeaponLook look, Vector3f o,
			float sc, float age, float time, float v, Random rnd) {
		//Time dilates: fast expansion, then a long freeze, then release.
		float freezeStart = 30f;
		float freezeEnd = 190f;
		// Effect time runs at full speed until 30, at 1 percent until 190, then at 1.5 times; age
		// 100 gives 30.7 and age 200 gives 30 + 1.6 + 15 = 46.6.
		float ttime = age < freezeStart ? age
				: age < freezeEnd ? freezeStart + (age - freezeStart) * 0.01f
				: freezeStart + (freezeEnd - freezeStart) * 0.01f + (age - freezeEnd) * 1.5f;
		float r = sc * 1.3f * Blasts.grow(ttime, freezeStart);
		boolean frozen = age >= freezeStart && age < freezeEnd;
		Vector3f c = new Vector3f(o).add(0f, r * 0.4f, 0f);
		//distortion field, fainter while frozen
		if (age < freezeEnd) {
			Fx.beginSolid(s, true, true);
			Fx.sphere(c.x, c.y, c.z, r, 20, 40,
					(nx, ny, nz) -> Fx.argb(frozen ? 0.16f : 0.3f,
							frozen ? 0xFFE6A0 : 0xFFF0C0));
			Fx.end();
		}
		//suspended shards
		Fx.beginSolid(s, true, true);
		int shards = 90;
		for (int i = 0; i < shards; i++) {
			Vector3f d = new Vector3f((float) rnd.nextGaussian(),
					(float) rnd.nextGaussian() * 0.7f + 0.3f, (float) rnd.nextGaussian()).normalize();
			// Before release the shards rest between 0.3 and 0.95 r; afterwards they fly outward
			// linearly with age, each at its own speed.
			float d2 = age < freezeEnd ? r * (0.3f + 0.65f * rnd.nextFloat())
					: r + (age - freezeEnd) * sc * 0.03f * (0.5f + rnd.nextFloat());
			Vector3f p = new Vector3f(d).mul(d2).add(c);
			// Frozen shards keep a constant spin equal to their index.
			float spin = frozen ? (float) i : i + ttime * 0.1f;
			Fx.crystal(p.x, p.y, p.z, d, sc * 0.07f, sc * 0.03f, spin,
					Fx.argb(0.9f * v, 0xFFF8E0), Fx.argb(0.6f * v, i % 3 == 0 ? look.outer() : look.mid()));
		}
		Fx.end();
		//orbiting clock rings
		Fx.beginAdditive(s, FxTextures.BEAM);
		for (int k = 0; k < 3; k++) {
			// Each of the three rings gets its own tilted normal.
			Vector3f nn = new Vector3f(Blasts.UP).rotateX(k * 0.9f).rotateZ(k * 0.5f);
			Vector3f a = new Vector3f();
			Vector3f b = new Vector3f();
			// a and b are filled from nn and serve as the in-plane axes for placing the tick
			// marks.
			Fx.basis(nn, a, b);
			float rr = r * (1.15f + k * 0.12f);
			Fx.ring(c.x, c.y, c.z, nn, rr, sc * 0.02f, 96,
					Fx.argb(0.8f * v, look.inner()), Fx.argb(0.4f * v, look.outer()), 0f);
			for (int m = 0; m < 12; m++) {
				// The angle steps only every 8 age units, so the ticks jump like a clock hand;
				// ring k advances (k + 1) pi / 30 per step.
				double ang = m * Math.PI / 6 + Math.floor(age / 8f) * Math.PI / 30 * (k + 1);
				// Each tick runs radially from rr out to 1.08 rr.
				Vector3f p0 = new Vector3f(c).add(new Vector3f(a).mul((float) Math.cos(ang) * rr))
						.add(new Vector3f(b).mul((float) Math.sin(ang) * rr));
				Vector3f p1 = new Vector3f(c).add(new Vector3f(a).mul((float) Math.cos(ang) * rr * 1.08f))
						.add(new Vector3f(b).mul((float) Math.sin(ang) * rr * 1.08f));
				Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, sc * 0.02f, sc * 0.02f,
						Fx.argb(v, 0xFFFFFF), Fx.argb(v, look.inner()), 1f, 0f);
			}
		}
		//the release shockwave
		if (age >= freezeEnd) {
			// Over 30 units after release the ring spreads a further 3 sc and fades from full
			// alpha to zero.
			float w = Blasts.grow(age - freezeEnd, 30f);
			Fx.ring(c.x, c.y, c.z, Blasts.UP, r + sc * 3f * w, sc * 0.12f, 128,
					Fx.argb(1f - w, 0xFFFFFF), Fx.argb(0f, look.outer()), 0f);
		}
		Fx.end();
		Fx.beginAdditive(s, FxTextures.GLOW);
		// The glow dims to 0.25 v during the freeze.
		Fx.billboard(c.x, c.y, c.z, r * 2.4f, 0, Fx.argb((frozen ? 0.25f : 0.6f) * v, look.inner()));
		Fx.end();
	}

	/* Magnetic whip: looping arcs and ground strikes. */
	private static void magnetar(
			Fx.Scene s, WeaponLook look, Vector3f o,
			float sc, float age, float time, float v, Random rnd) {
		float g = Blasts.grow(age, 50f);
		Fx.beginAdditive(s, FxTextures.BEAM);
		//looping field arcs in many orientations
		int arcs = 14;
		for (int a = 0; a < arcs; a++) {
			// The arc planes turn around the vertical axis as age increases.
			double phi = a * Math.PI * 2 / arcs + age * 0.01f;
			// The radius cycles through 1.2, 1.7 and 2.2 sc by a % 3.
			float ar = sc * (1.2f + (a % 3) * 0.5f) * g;
			Vector3f prev = null;
			for (int i = 0; i <= 30; i++) {
				// t spans a half turn, so each arc is a semi-ellipse whose height is 0.8 of its
				// radius.
				double t = Math.PI * i / 30;
				float x = ar * (float) Math.cos(t);
				float y = ar * 0.8f * (float) Math.sin(t);
				Vector3f p = new Vector3f(o.x + x * (float) Math.cos(phi),
						o.y + y, o.z + x * (float) Math.sin(phi));
				if (prev != null) {
					// The sine term sends a bright pulse along each arc, with a phase set by its
					// index.
					float b = 0.4f + 0.6f * (float) Math.max(0,
							Math.sin(i * 0.6f - time * 0.4f + a));
					Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, sc * 0.02f, sc * 0.02f,
							Fx.argb(b * v, a % 2 == 0 ? look.mid() : look.outer()),
							Fx.argb(b * v, look.inner()), 1f, 0);
				}
				prev = p;
			}
		}
		//ground strikes, re-placed every 3 time units
		Random jump = new Random((long) (time / 3f));
		for (int i = 0; i < 7; i++) {
			double ang = jump.nextDouble() * Math.PI * 2;
			float d = sc * (0.5f + jump.nextFloat() * 2.5f);
			Vector3f hit = new Vector3f(o.x + (float) Math.cos(ang) * d,
					o.y + sc * 2.5f, o.z + (float) Math.sin(ang) * d);
			Vector3f prev = hit;
			for (int j = 0; j < 10; j++) {
				Vector3f p = new Vector3f(prev).add((jump.nextFloat() - 0.5f) * sc * 0.3f,
						-sc * 0.25f, (jump.nextFloat() - 0.5f) * sc * 0.3f);
				Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, sc * 0.02f, sc * 0.015f,
						Fx.argb(v, 0xFFFFFF), Fx.argb(0.7f * v, i % 2 == 0 ? look.mid() : look.outer()), 1f, 0);
				prev = p;
			}
			// A small impact ring marks each bolt's end point, raised 0.6 above the origin.
			Fx.ring(prev.x, o.y + 0.6f, prev.z, Blasts.UP, sc * 0.15f, sc * 0.03f, 32,
					Fx.argb(v, 0xFFFFFF), Fx.argb(0f, look.mid()), 0f);
		}
		//static shell
		int shell = 64;
		for (int i = 0; i < shell; i++) {
			double a = i * Math.PI * 2 / shell;
			// distort forms nine lobes around the circle, and they drift with time.
			float distort = 0.5f + 0.5f * (float) Math.sin(a * 9 - time * 0.1f);
			float r = sc * 2.2f;
			float x = o.x + (float) Math.cos(a) * r;
			float z = o.z + (float) Math.sin(a) * r;
			// Sixty-four vertical beams at radius 2.2 sc form a fence whose height varies from 0.8
			// to 1.2 sc with distort.
			Fx.beam(x, o.y + sc * 0.2f, z, x, o.y + sc * (0.8f + 0.4f * distort), z,
					sc * 0.08f, sc * 0.12f,
					Fx.argb(0.5f * v * distort * g, look.outer()), Fx.argb(0f, look.mid()), 1f, 0f);
		}
		Fx.end();
		Fx.beginAdditive(s, FxTextures.GLOW);
		Fx.billboard(o.x, o.y + sc * 0.3f, o.z, sc * 3f * g, 0, Fx.argb(0.4f * v, look.inner()));
		Fx.end();
	}

}
