package dev.symelor.client.render;

import dev.symelor.client.ClientConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;

/**
 * Contiguous structure-of-arrays pool of screen-facing particles, drawn with
 * the {@link Fx} primitives. The owner ticks this pool itself and calls
 * {@link #render} once per frame; the user's particle density setting is
 * applied at {@link #spawn} time.
 *
 * <p>Per-particle motion is deliberately simple: velocity, an optional
 * attractor pull and swirl (see {@link #setAttractor}), drag and gravity.
 *
 * <p>Dynamic indices: {@link #spawn} returns a slot index valid only until
 * the next {@link #tick} (which compacts), so physics has to be configured
 * right after spawning.
 */
@Environment(EnvType.CLIENT)
public final class FxParticles {
	public static final int GLOW = 0;
	public static final int STAR = 1;
	public static final int SPARK = 2;
	public static final int SMOKE = 3;
	public static final int SHARD = 4;
	public static final int FLARE = 5;

	/**
	 * Indexed by the kind constants above, so their order must match. SPARK samples the BEAM
	 * texture. A new kind needs an entry here and in ADDITIVE.
	 */
	private static final class_2960[] TEX = {FxTextures.GLOW, FxTextures.STAR,
			FxTextures.BEAM, FxTextures.SMOKE, FxTextures.SHARD, FxTextures.FLARE};
	/**
	 * Parallel to TEX. Only SMOKE is alpha-blended; every other kind is drawn additively.
	 */
	private static final boolean[] ADDITIVE = {true, true, true, false, true, true};

	private final int cap;
	private int count;
	private final double[] x, y, z, ax, ay, az;
	private final float[] vx, vy, vz, age, life, size0, size1, rot, spin,
			drag, gravity, pull, swirl;
	private final int[] c0, c1;
	private final byte[] type;

	/**
	 * All arrays are allocated once at cap and never grow; count stays in [0, cap].
	 */
	public FxParticles(int cap) {
		this.cap = cap;
		this.x = new double[cap];
		this.y = new double[cap];
		this.z = new double[cap];
		this.ax = new double[cap];
		this.ay = new double[cap];
		this.az = new double[cap];
		this.vx = new float[cap];
		this.vy = new float[cap];
		this.vz = new float[cap];
		this.age = new float[cap];
		this.life = new float[cap];
		this.size0 = new float[cap];
		this.size1 = new float[cap];
		this.rot = new float[cap];
		this.spin = new float[cap];
		this.drag = new float[cap];
		this.gravity = new float[cap];
		this.pull = new float[cap];
		this.swirl = new float[cap];
		this.c0 = new int[cap];
		this.c1 = new int[cap];
		this.type = new byte[cap];
	}

	public int count() {
		return this.count;
	}

	/**
	 * Slots past count are not wiped; spawn overwrites every field before reuse.
	 */
	public void clear() {
		this.count = 0;
	}

	/**
	 * Spawns one particle; returns its slot index (valid until the next
	 * {@link #tick}) or -1 if the cap is hit or the user's {@code particleDensity}
	 * cull drops it.
	 */
	public int spawn(int kind, double px, double py, double pz, float pvx, float pvy, float pvz,
			float lifeTicks, float s0, float s1, int col0, int col1) {
		if (this.count >= this.cap) return -1;
		float density = ClientConfig.get().particleDensity;
		// A density below 1 keeps about that fraction of spawns, e.g. 0.25 keeps roughly one in
		// four. A density of 1 or more keeps all of them.
		if (density < 1f && Math.random() > density) return -1;
		int i = this.count++;
		// render only draws kinds 0 to 5. Any other value still ticks and occupies a slot but is
		// never drawn.
		this.type[i] = (byte) kind;
		this.x[i] = px;
		this.y[i] = py;
		this.z[i] = pz;
		this.vx[i] = pvx;
		this.vy[i] = pvy;
		this.vz[i] = pvz;
		this.age[i] = 0f;
		// The floor of 1 keeps age / life finite in render and gives every particle at least one
		// tick.
		this.life[i] = Math.max(1f, lifeTicks);
		this.size0[i] = s0;
		this.size1[i] = s1;
		this.c0[i] = col0;
		this.c1[i] = col1;
		this.rot[i] = (float) (Math.random() * Math.PI * 2);
		this.spin[i] = 0f;
		// The default drag keeps 98% of velocity per tick.
		this.drag[i] = 0.02f;
		this.gravity[i] = 0f;
		this.pull[i] = 0f;
		this.swirl[i] = 0f;
		return i;
	}

	/** Per-tick drag/gravity/spin for a slot; negative indices are ignored. */
	public void setPhysics(int i, float dragV, float gravityV, float spinV) {
		if (i < 0) return;
		this.drag[i] = dragV;
		this.gravity[i] = gravityV;
		this.spin[i] = spinV;
	}

	/** A point attract (positive {@code strength}) or scatter (negative) + swirl field for this particle. */
	public void setAttractor(int i, double px, double py, double pz, float strength, float swirlV) {
		if (i < 0) return;
		this.ax[i] = px;
		this.ay[i] = py;
		this.az[i] = pz;
		this.pull[i] = strength;
		this.swirl[i] = swirlV;
	}

	/** Advances all particles one tick and compacts away the expired ones. */
	public void tick() {
		for (int i = 0; i < this.count; i++) {
			this.age[i]++;
			if (this.age[i] >= this.life[i]) {
				// swapRemove moves the last particle into slot i, so i-- makes it tick this pass
				// too. This move is what invalidates indices returned by spawn.
				swapRemove(i);
				i--;
				continue;
			}
			if (this.pull[i] != 0f || this.swirl[i] != 0f) {
				double dx = this.ax[i] - this.x[i];
				double dy = this.ay[i] - this.y[i];
				double dz = this.az[i] - this.z[i];
				// The 0.001 keeps the division finite when the particle sits on the attractor.
				double d = Math.sqrt(dx * dx + dy * dy + dz * dz) + 0.001;
				// pull towards the attractor (negative pull = outward scatter)
				this.vx[i] += (float) (dx / d * this.pull[i]) + (float) (-dz / d * this.swirl[i]);
				this.vy[i] += (float) (dy / d * this.pull[i]);
				this.vz[i] += (float) (dz / d * this.pull[i]) + (float) (dx / d * this.swirl[i]);
				// an inward-pulling particle that arrives expires on the next tick
				if (this.pull[i] > 0f && d < Math.abs(this.vx[i]) + Math.abs(this.vy[i])
						+ Math.abs(this.vz[i]) + 0.5) {
					this.age[i] = this.life[i] - 1f;
				}
			}
			// Gravity is added before drag, so it is damped in the same tick.
			this.vy[i] -= this.gravity[i];
			float k = 1f - this.drag[i];
			this.vx[i] *= k;
			this.vy[i] *= k;
			this.vz[i] *= k;
			this.x[i] += this.vx[i];
			this.y[i] += this.vy[i];
			this.z[i] += this.vz[i];
			this.rot[i] += this.spin[i];
		}
	}

	private void swapRemove(int i) {
		// Every per-particle array must be copied here, or a moved particle keeps stale data.
		int j = --this.count;
		if (i == j) return;
		this.x[i] = this.x[j];
		this.y[i] = this.y[j];
		this.z[i] = this.z[j];
		this.vx[i] = this.vx[j];
		this.vy[i] = this.vy[j];
		this.vz[i] = this.vz[j];
		this.age[i] = this.age[j];
		this.life[i] = this.life[j];
		this.size0[i] = this.size0[j];
		this.size1[i] = this.size1[j];
		this.rot[i] = this.rot[j];
		this.spin[i] = this.spin[j];
		this.drag[i] = this.drag[j];
		this.gravity[i] = this.gravity[j];
		this.pull[i] = this.pull[j];
		this.swirl[i] = this.swirl[j];
		this.ax[i] = this.ax[j];
		this.ay[i] = this.ay[j];
		this.az[i] = this.az[j];
		this.c0[i] = this.c0[j];
		this.c1[i] = this.c1[j];
		this.type[i] = this.type[j];
	}

	/**
	 * Draws the pool. Spark particles render as velocity streaks, the rest as
	 * billboards; batches are opened/closed only for the types present so the
	 * draw-call cost is bounded by the particle mix, not the count.
	 */
	public void render(Fx.Scene scene, double ox, double oy, double oz, float tickDelta) {
		// This makes at most one begin/end per kind actually present, so six batches at most.
		for (int t = 0; t < TEX.length; t++) {
			boolean any = false;
			for (int i = 0; i < this.count; i++) {
				if (this.type[i] == t) {
					any = true;
					break;
				}
			}
			if (!any) continue;
			if (ADDITIVE[t]) Fx.beginAdditive(scene, TEX[t]);
			else Fx.beginAlpha(scene, TEX[t]);
			for (int i = 0; i < this.count; i++) {
				if (this.type[i] != t) continue;
				// tick removes particles at age >= life, and a is capped at 1 so it stays
				// within [0, 1].
				float a = Math.min(1f, (this.age[i] + tickDelta) / this.life[i]);
				// quick fade-in, long tail-out
				float fade = a < 0.1f ? a / 0.1f : 1f - Fx.smooth((a - 0.1f) / 0.9f);
				int col = Fx.lerpColor(this.c0[i], this.c1[i], a);
				// Only alpha is faded; the interpolated RGB is kept.
				int al = (int) (((col >>> 24) & 0xFF) * Math.clamp(fade, 0f, 1f));
				col = (al << 24) | (col & 0xFFFFFF);
				float size = this.size0[i] + (this.size1[i] - this.size0[i]) * a;
				// Positions are extrapolated by tickDelta and made relative to (ox, oy, oz) before
				// narrowing to float.
				float px = (float) (this.x[i] + this.vx[i] * tickDelta - ox);
				float py = (float) (this.y[i] + this.vy[i] * tickDelta - oy);
				float pz = (float) (this.z[i] + this.vz[i] * tickDelta - oz);
				if (t == SPARK) {
					// The streak trails opposite the velocity, four ticks' travel long.
					float len = 4f;
					Fx.streak(px, py, pz, -this.vx[i] * len, -this.vy[i] * len,
							-this.vz[i] * len, size, col);
				} else {
					Fx.billboard(px, py, pz, size, this.rot[i] + this.spin[i] * tickDelta, col);
				}
			}
			Fx.end();
		}
	}
}
