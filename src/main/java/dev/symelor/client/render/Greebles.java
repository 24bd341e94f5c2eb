package dev.symelor.client.render;

import java.util.List;
import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * greebles: the small repeating panel-and-strut detail that makes a model read as engineered machinery
 * rather than a block.
 *
 * {@link #truss} lays a lattice of longerons along any span. {@link #plating} tiles a surface with
 * panels of mixed size; it is seeded, so a structure keeps the same wear from frame to frame.
 */
@Environment(EnvType.CLIENT)
public final class Greebles {
	private Greebles() {}

	/**
	 * a four-rail truss between a and b, with a rung across each face per bay and alternating diagonal braces.
	 */
	public static void truss(Vector3f a, Vector3f b, float width, int col, int colLight) {
		Vector3f axis = new Vector3f(b).sub(a);
		float len = axis.length();
		// Spans shorter than 0.001 are skipped, so the divide below never runs on a near-zero
		// length.
		if (len < 0.001f) return;
		axis.div(len);
		Vector3f u = new Vector3f(), v = new Vector3f();
		Fx.basis(axis, u, v);
		float h = width * 0.5f;
		// Rails are never thinner than 0.15; a width of 4 gives 0.32.
		float rail = Math.max(0.15f, width * 0.08f);
		for (int i = 0; i < 4; i++) {
			// The two low bits of i pick the corner: 0 is (-h,-h), 1 is (h,-h), 2 is (-h,h), 3 is
			// (h,h).
			float su = (i & 1) == 0 ? -h : h, sv = (i & 2) == 0 ? -h : h;
			Vector3f c = new Vector3f(a).add(new Vector3f(axis).mul(len / 2f))
				.add(new Vector3f(u).mul(su)).add(new Vector3f(v).mul(sv));
			Fx.box(c, axis, u, v, len / 2f, rail, rail, colLight, col);
		}
		// Bays come out roughly square, and there is always at least one: a length of 10 and width
		// of 4 round 2.5 up to 3 bays of about 3.33.
		int bays = Math.max(1, Math.round(len / width));
		float bay = len / bays;
		for (int k = 0; k < bays; k++) {
			float s0 = k * bay, s1 = (k + 1) * bay;
			for (int f = 0; f < 4; f++) {
				// Faces 0 and 1 sit on the u sides at -h and +h; faces 2 and 3 sit on the v sides.
				Vector3f side = f < 2 ? u : v, other = f < 2 ? v : u;
				float off = (f % 2 == 0) ? -h : h;
				Vector3f p0 = new Vector3f(a).add(new Vector3f(axis).mul(s0)).add(new Vector3f(side).mul(off)).add(new Vector3f(other).mul(-h));
				Vector3f p1 = new Vector3f(a).add(new Vector3f(axis).mul(s0)).add(new Vector3f(side).mul(off)).add(new Vector3f(other).mul(h));
				strut(p0, p1, rail * 0.7f, col, colLight);
				// The rung is already drawn, so p0 can be reused as the brace start. Even bays
				// brace from -h to +h and odd bays the other way, so the diagonals zigzag.
				p0 = (k % 2 == 0) ? p0 : p1;
				Vector3f p2 = new Vector3f(a).add(new Vector3f(axis).mul(s1)).add(new Vector3f(side).mul(off)).add(new Vector3f(other).mul((k % 2 == 0) ? h : -h));
				strut(p0, p2, rail * 0.6f, col, colLight);
			}
		}
	}

	/**
	 * a single strut between a and b, rendered as a thin box.
	 */
	public static void strut(Vector3f a, Vector3f b, float thick, int col, int colLight) {
		Vector3f axis = new Vector3f(b).sub(a);
		float len = axis.length();
		if (len < 0.001f) return;
		axis.div(len);
		Vector3f u = new Vector3f(), v = new Vector3f();
		Fx.basis(axis, u, v);
		Fx.box(new Vector3f(a).add(b).mul(0.5f), axis, u, v, len / 2f, thick, thick, colLight, col);
	}

	/**
	 * plating panels over a rectangular surface: a base plate plus count raised panels of mixed size.
	 */
	public static void plating(Vector3f center, Vector3f ax, Vector3f ay, Vector3f normal, float sx, float sy, int count, long seed, int col, int colLight) {
		// Panels depend on the seed and on the order of the draws below; reordering them changes
		// every existing layout.
		java.util.Random r = new java.util.Random(seed);
		// base plate across the whole surface
		Fx.box(center, ax, ay, normal, sx, sy, Math.max(0.2f, Math.min(sx, sy) * 0.03f), colLight, col);
		for (int i = 0; i < count; i++) {
			float x = (r.nextFloat() * 2 - 1) * sx * 0.92f;
			float y = (r.nextFloat() * 2 - 1) * sy * 0.92f;
			float w = Math.min(sx, sy) * (0.03f + r.nextFloat() * 0.09f);
			float d = Math.min(sx, sy) * (0.02f + r.nextFloat() * 0.06f);
			// most panels are flush; a few stand proud
			float h = Math.min(sx, sy) * (0.01f + (float) Math.pow(r.nextFloat(), 2) * 0.07f);
			Vector3f c = new Vector3f(center).add(new Vector3f(ax).mul(x)).add(new Vector3f(ay).mul(y)).add(new Vector3f(normal).mul(h));
			int shade = Fx.shade(col, 0.75f + r.nextFloat() * 0.5f);
			Fx.box(c, ax, ay, normal, w, d, h, Fx.shade(colLight, 0.8f + r.nextFloat() * 0.3f), shade);
		}
	}

	/**
	 * cooling fins: count thin slats along an edge, standing out along out.
	 */
	public static void fins(Vector3f start, Vector3f along, Vector3f out, float length, int count, float finH, int col, int colLight) {
		// along and out must not be parallel, or the cross product is zero and cannot be
		// normalized.
		Vector3f side = new Vector3f(along).cross(out).normalize();
		for (int i = 0; i < count; i++) {
			// The 0.5 centres each fin in its slot: a length of 8 with 4 fins puts them at 1, 3, 5
			// and 7.
			Vector3f c = new Vector3f(start).add(new Vector3f(along).mul(length * (i + 0.5f) / count)).add(new Vector3f(out).mul(finH * 0.5f));
			Fx.box(c, along, out, side, length / count * 0.18f, finH * 0.5f, finH * 0.35f, colLight, col);
		}
	}

	/**
	 * a mast antenna: a pole from base along dir, with three crossarms that shorten toward the tip.
	 */
	public static void antenna(Vector3f base, Vector3f dir, float len, int col, int colLight) {
		Vector3f tip = new Vector3f(dir).mul(len).add(base);
		strut(base, tip, len * 0.02f, col, colLight);
		// crossarms run along u, perpendicular to the mast
		Vector3f u = new Vector3f(), v = new Vector3f();
		Fx.basis(dir, u, v);
		for (int i = 1; i <= 3; i++) {
			Vector3f c = new Vector3f(base).add(new Vector3f(dir).mul(len * i / 4f));
			// Crossarm half-spans are 0.144, 0.108 and 0.072 times len.
			float w = len * 0.18f * (1 - i / 5f);
			strut(new Vector3f(c).sub(new Vector3f(u).mul(w)), new Vector3f(c).add(new Vector3f(u).mul(w)), len * 0.01f, col, colLight);
		}
	}

	/**
	 * a honeycomb of hex cell outlines over a rectangular area.
	 */
	public static void hexGlass(Vector3f center, Vector3f ax, Vector3f ay, float sx, float sy, float cell, int edge, float alpha) {
		float hw = cell * 0.866f;
		// These counts overshoot; cells outside the area are culled below.
		int cols = (int) (sx / hw) + 1, rows = (int) (sy / (cell * 0.75f)) + 1;
		for (int j = -rows; j <= rows; j++) for (int i = -cols; i <= cols; i++) {
			float x = i * hw * 2 + ((j & 1) == 0 ? 0 : hw);
			float y = j * cell * 1.5f;
			if (Math.abs(x) > sx - hw * 0.5f || Math.abs(y) > sy - cell * 0.5f) continue;
			Vector3f c = new Vector3f(center).add(new Vector3f(ax).mul(x)).add(new Vector3f(ay).mul(y));
			// hex outline
			Vector3f prev = null, first = null;
			// Seven points are produced, and the last repeats the first, which closes the outline.
			for (int k = 0; k <= 6; k++) {
				double a = Math.PI / 6 + k * Math.PI / 3;
				Vector3f p = new Vector3f(c).add(new Vector3f(ax).mul((float) Math.cos(a) * cell * 0.92f)).add(new Vector3f(ay).mul((float) Math.sin(a) * cell * 0.92f));
				if (prev != null) Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, cell * 0.08f, cell * 0.08f, Fx.argb(alpha, edge), Fx.argb(alpha * 0.6f, edge), 1, 0);
				prev = p;
				if (first == null) first = p;
			}
		}
	}

	/**
	 * running lights: pulsing dots at the given points, the pulse running through them in order.
	 */
	public static void navLights(java.util.List<Vector3f> points, int color, float t, float size) {
		for (int i = 0; i < points.size(); i++) {
			// Each light lags the previous one by 0.9 radians, so the pulse travels along the
			// list. Lights stay dark for half the cycle.
			float blink = (float) Math.max(0, Math.sin(t * 0.15f - i * 0.9f));
			blink = blink * blink * blink;
			Vector3f p = points.get(i);
			Fx.billboard(p.x, p.y, p.z, size * (1 + blink * 2.5f), 0, Fx.argb(0.25f + 0.75f * blink, color));
		}
	}
}
