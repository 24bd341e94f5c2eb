package dev.symelor.client.render;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_291;

import org.joml.Vector3f;

/** Scène spatiale : une planète verte vue d'orbite, avec la cible à sa surface, un soleil,
 *  une lune, une géante gazeuse, des nébuleuses et une galaxie spirale. Le ciel lointain
 *  est fait de billboards additifs centrés sur la caméra pour ressembler à un ciel.*/
@Environment(EnvType.CLIENT)
public final class SpaceScene {

	public static final float PLANET_R = 1000f;
	/** Direction partagée "vers le soleil". */
	public static final Vector3f SUN_DIR = new Vector3f(-0.55f, 0.32f, 0.77f).normalize();
	public static final Vector3f TARGET_DIR = new Vector3f(0.18f, 0.52f, 0.83f).normalize();

	// ---- Lune ----
	public static final Vector3f MOON_POS = new Vector3f(0.45f, 0.55f, 0.70f).normalize().mul(14000f);
	public static final float MOON_R = 900f;

	// ---- Une seule grosse planète gazeuse ("géante") contemplée depuis l'orbite ----
	public static final Vector3f GIANT_POS = new Vector3f(0.75f, 0.12f, -0.65f).normalize().mul(42000f);

	// ---- Galaxie spirale "au loin" : billboard central + nuage de particules ----
	public static final Vector3f GALAXY_DIR = new Vector3f(0.05f, 0.75f, 0.65f).normalize();

	// résolution de la "planète écosystème"
	private static final int LAT = 128;
	private static final int LON = 256;
	private static float[][] planetHeight;                // hauteur (au-dessus du niveau de la mer)
	private static float[][] planetCity;                  // 0..1 "lumières de ville" (côté nuit)
	/** Centres des typhons de la planète (directions unitaires dans le repère planète). */
	private static final org.joml.Vector3f[] STORMS = {
			new org.joml.Vector3f(0.6f, 0.28f, 0.75f).normalize(),
			new org.joml.Vector3f(-0.5f, -0.30f, 0.80f).normalize(),
			new org.joml.Vector3f(-0.7f, 0.35f, -0.60f).normalize(),
	};
	private static int[][] planetAlbedo;                  // couleur de surface (RGB, sans alpha)
	private static float[][] planetCloud;                 // 0..1 couverture nuageuse
	/** Vrai si la case est sur la terre (sinon mer). */
	private static boolean[][] planetLand;

	private static int[][] moonAlbedo;

	// ---- Étoiles ----
	private static float[] starX, starY, starZ, starSize;
	private static int[] starColor; // ARGB température variable

	// ---- Ceinture de la Voie lactée ----
	private static float[] bandX, bandY, bandZ, bandSize;
	private static int[] bandColor;              // couleur+alpha de chaque nuage/grain

	private static float[] galX, galY, galZ, galSize; private static int[] galColor;
	// caches de mesh
	private static class_291 planetMesh, cloudMesh;

	private SpaceScene() {}

	public static synchronized void ensureBuilt() {
		// planetAlbedo is assigned first and serves as the "built" flag. The method is
		// synchronized, so a concurrent caller waits for the build to finish and then returns
		// here.
		if (planetAlbedo != null) return;
		// Grids have LAT+1 rows and LON+1 columns. Row 0 is the south pole and row LAT the north
		// pole. Column LON repeats column 0 (th = 2π), so the mesh closes its seam, and the vertex
		// loops can read i+1 and j+1.
		planetAlbedo = new int[LAT + 1][LON + 1];
		planetCloud = new float[LAT + 1][LON + 1];
		planetLand = new boolean[LAT + 1][LON + 1];
		planetCity = new float[LAT + 1][LON + 1];
		planetHeight = new float[LAT + 1][LON + 1];
		moonAlbedo = new int[32 + 1][64 + 1];
		// ---- Terrain & nuages : mélange de fbm (continents), de bruit "ridged" (chaînes
		// de montagnes étroites) et d'un domain-warp, pour un relief varié.
		// + gamme de biomes par latitude ----
		for (int i = 0; i <= LAT; i++) {
			// phi runs from -π/2 at i = 0 to +π/2 at i = LAT. For example, i = 64 gives phi = 0,
			// the equator.
			double phi = Math.PI * i / LAT - Math.PI / 2;
			for (int j = 0; j <= LON; j++) {
				double th = 2 * Math.PI * j / LON;
				double nx = Math.cos(phi) * Math.cos(th), ny = Math.sin(phi), nz = Math.cos(phi) * Math.sin(th);
				// domain warp : l'espace est légèrement tordu avant l'échantillonnage → terrain organique
				double wx = Noise3.fbm(nx * 1.5 + 3, ny * 1.5, nz * 1.5, 31, 3) * 0.35;
				double h = Noise3.fbm(nx * 2.2 + wx, ny * 2.2 - wx, nz * 2.2 + wx, 11, 6);
				// bruit "ridged" (1 - |n|) → crêtes pointues, rehaussées là où on est terre
				double ridge = 1.0 - Math.abs(Noise3.fbm(nx * 6, ny * 6, nz * 6, 47, 4));
				// Ridges are added only above sea level (0.04). They fade in from h = 0.04 and
				// reach full strength at h = 0.165, where (h - 0.04) * 8 = 1.
				if (h > 0.04) h += Math.pow(ridge, 6) * 0.18 * Math.clamp((h - 0.04) * 8, 0, 1);
				double lat = Math.abs(ny);
				// 0.04 is the sea level used throughout: the ridge test, the beach band and the
				// height floor all rely on it.
				boolean land = h > 0.04;
				// At the equator at sea level, temp ≈ 1 ± 0.12. At lat 0.8 it falls to about 0,
				// and height lowers it further.
				double temp = 1.0 - lat * 1.25 - Math.max(0, h - 0.04) * 1.5 + Noise3.fbm(nx * 5, ny * 5, nz * 5, 61, 2) * 0.12;
				// banquise : au-delà d'une latitude (abaissée par le relief), ou sur les terres
				// froides, la surface devient de la glace.
				boolean pole = lat > 0.9 - h * 0.15;
				int col;
				if (pole || (land && temp < 0.08)) {
					double l2 = Noise3.fbm(nx * 9, ny * 9, nz * 9, 3, 2);
					// Albedo is stored as RGB only; line 467 puts back the opaque alpha.
					col = Fx.lerpColor(0xFFF4F8FC, 0xFFD8E4EE, (float) l2) & 0xFFFFFF;
				} else if (!land) {
					double depth = Math.clamp(-h * 3.0, 0, 1);
					col = Fx.lerpColor(0xFF2A7EC0, 0xFF061A44, (float) Math.pow(depth, 0.7)) & 0xFFFFFF;
					// The shallow-water tint covers -0.025 < h ≤ 0.04 and reaches full strength at
					// sea level. Outside lat 0.45 it is cut to 40%.
					if (h > -0.025) col = Fx.lerpColor(0xFF2A7EC0, 0xFF3FD0D8,
							(float) Math.clamp((h + 0.025) / 0.065, 0, 1) * (lat < 0.45 ? 1f : 0.4f)) & 0xFFFFFF;
					// The stored RGB has no alpha, so opaque alpha is added before blending.
					if (lat > 0.75) col = Fx.lerpColor(0xFF000000 | col, 0xFF24496A, 0.5f) & 0xFFFFFF;
				} else {
					// terre : forêt / désert / roche / neige selon latitude + humidité (bruit)
					double dry = Noise3.fbm(nx * 4, ny * 4, nz * 4, 23, 4) + (Math.abs(lat - 0.30) < 0.12 ? 0.45 : 0) - (lat < 0.15 ? 0.5 : 0);
					// hi reaches 1 at h = 0.29.
					double hi = Math.clamp((h - 0.04) * 4.0, 0, 1);  // 1 = sommet montagneux
					int forest = lat < 0.20 ? 0xFF1E5A1E : lat > 0.55 ? 0xFF2E5A3A : 0xFF3C7A2E;
					int green = Fx.lerpColor(forest, 0xFF7E9A40, (float) Math.clamp(dry + 0.5, 0, 1));
					int desert = Fx.lerpColor(0xFFD8B474, 0xFFB86A3A, (float) Math.clamp(Noise3.fbm(nx * 7, ny * 7, nz * 7, 71, 2) + 0.5, 0, 1));
					col = Fx.lerpColor(green, desert, (float) Math.clamp(dry * 1.6 - 0.2, 0, 1));
					// Land with temp < 0.08 already took the ice branch, so this factor stays at
					// or below (0.25 - 0.08) * 4 = 0.68.
					if (temp < 0.25) col = Fx.lerpColor(col, 0xFF8A8A70, (float) ((0.25 - temp) * 4.0)); // toundra puis roche
					if (h < 0.05) col = Fx.lerpColor(col, 0xFFD8CC9A, 0.6f);                             // plage
					// chaînes de montagnes : roche sombre puis neige sur les sommets
					col = Fx.lerpColor(col, 0xFF6A5E52, (float) hi * 0.7f) & 0xFFFFFF;
					// hi > 0.8 means h > 0.24. This is an RGB value, like every other stored
					// colour.
					if (hi > 0.80) col = 0xEEF2F4;
				}
				// Ocean heights are floored to sea level, so the sea is flat for the bump
				// gradients in planetVertex.
				planetHeight[i][j] = (float) Math.max(0.04, h);
				planetAlbedo[i][j] = col;
				planetLand[i][j] = land;
				// lumières de ville : bruit haute fréquence, visible uniquement sur la terre (face nuit)
				if (land) {
					double city = Noise3.value(nx * 40, ny * 40, nz * 40, 99);
					// Lights start above noise 0.45 and reach full at 0.70.
					planetCity[i][j] = (float) Math.clamp((city - 0.45) * 4.0, 0, 1);
				}
				// couverture nuageuse de fond
				double c = Noise3.fbm(nx * 3.1 + 5, ny * 5.5, nz * 3.1, 77, 5);
				// Clouds are 0 for c ≤ -0.05 and full from about c = 0.405.
				float cloud = (float) Math.clamp((c + 0.05) * 2.2, 0, 1);
				// cyclones (typhons) : spirale autour de leurs centres, dans un rayon de 0.22 rad ;
				// remplace progressivement la couverture de fond vers le centre.
				for (int k = 0; k < STORMS.length; k++) {
					Vector3f e = STORMS[k];
					// The clamp keeps rounding from pushing the dot product outside [-1, 1], where
					// acos returns NaN.
					double d = Math.acos(Math.clamp(nx * e.x + ny * e.y + nz * e.z, -1, 1));
					if (d > 0.22) continue;
					// axe local : angle autour de l'axe tempête → spirale, contraste → bras marqués
					Vector3f ta = new Vector3f(e).cross(0f, 1f, 0f).normalize();
					Vector3f tb = new Vector3f(e).cross(ta);
					double ang = Math.atan2(nx * tb.x + ny * tb.y + nz * tb.z, nx * ta.x + ny * ta.y + nz * ta.z);
					// log(d + 0.01) winds the arms into a spiral, and the 0.01 avoids log(0). The
					// winding is reversed in the southern hemisphere.
					double arm = 0.5 + 0.5 * Math.sin(ang * 2 + Math.log(d + 0.01) * 9 * (e.y > 0 ? 1 : -1));
					// Within 0.012 rad of the centre, s is 0. This leaves a clear eye.
					float s = (float) ((1.0 - d / 0.22) * (d < 0.012 ? 0 : arm));
					// The background cover is scaled by the distance from the centre, so it is
					// fully replaced at the centre and untouched at 0.22 rad.
					cloud = Math.max(cloud * (1f - (float) (1.0 - d / 0.22)), s);
				}
				planetCloud[i][j] = cloud;
			}
		}

		// ---- Lune : bruit craterisé gris ----
		for (int i = 0; i <= 32; i++) {
			double phi = Math.PI * i / 32 - Math.PI / 2;
			for (int j = 0; j <= 64; j++) {
				double th = 2 * Math.PI * j / 64;
				double nx = Math.cos(phi) * Math.cos(th), ny = Math.sin(phi), nz = Math.cos(phi) * Math.sin(th);
				double n = Noise3.fbm(nx * 3, ny * 3, nz * 3, 5, 5);
				// cratères = taches sombres là où |bruit| est faible
				double crater = Math.abs(Noise3.value(nx * 9, ny * 9, nz * 9, 9));
				// Craters darken by 0.15. The result is clamped to 0.15–0.90 grey.
				float g = (float) Math.clamp(0.55 + n * 0.35 - (crater < 0.08 ? 0.15 : 0), 0.15, 0.90);
				moonAlbedo[i][j] = Fx.argb(1, g, g * 0.98f, g * 0.95f) & 0xFFFFFF;
			}
		}

		// ---- Étoiles (de plus en plus denses vers la bande de la Voie lactée) ----
		Random rng = new Random(424242L);
		int stars = 7500;
		starX = new float[stars]; starY = new float[stars]; starZ = new float[stars]; starSize = new float[stars]; starColor = new int[stars];
		for (int i = 0; i < stars; i++) {
			Vector3f d = randomDir(rng);
			// un tiers est attiré vers le plan de la bande
			if (i % 3 == 0) d = bandDir(rng, 0.12f);
			starX[i] = d.x * 60000f; starY[i] = d.y * 60000f; starZ[i] = d.z * 60000f;
			// m = u^6 skews toward small values. The median u = 0.5 gives m ≈ 0.016 and size ≈
			// 32.7; the maximum size is 328.
			double m = Math.pow(rng.nextDouble(), 6);            // majorité de petites, quelques-unes grandes
			starSize[i] = (float) (28 + m * 300);
			// température de couleur : orangé → blanc chaud → blanc bleuté → bleu
			float temp = rng.nextFloat();
			int tint = temp < 0.15f ? 0xFFB38A : temp < 0.4f ? 0xFFE8C8 : temp < 0.8f ? 0xF4F6FF : 0xA8C4FF;
			// Bigger stars are also brighter: alpha runs from 0.35 to 1.
			starColor[i] = Fx.argb((float) (0.35 + m * 0.65), tint);
		}

		// ---- Ceinture de la Voie lactée : bande dense de gros nuages + particules ----
		int band = 260;
		bandX = new float[band]; bandY = new float[band]; bandZ = new float[band]; bandSize = new float[band]; bandColor = new int[band];
		for (int i = 0; i < band; i++) {
			// majorité sur la bande, quelques-uns dans des nébuleuses colorées isolées
			Vector3f d = i < 200 ? bandDir(rng, 0.07f) : nebulaDir(rng, i);
			bandX[i] = d.x * 55000f; bandY[i] = d.y * 55000f; bandZ[i] = d.z * 55000f;
			bandSize[i] = 4000 + rng.nextFloat() * 9000;
			// bande = lilas / blanc chaud ; nébuleuses = magenta / cyan
			int c = i < 200 ? (rng.nextFloat() < 0.5f ? 0x8C7CFF : 0xFFC6A0) : (i % 2 == 0 ? 0xFF3FA8 : 0x3FE0D8);
			bandColor[i] = Fx.argb(i < 200 ? 0.030f + rng.nextFloat() * 0.035f : 0.060f + rng.nextFloat() * 0.050f, c);
		}

		// ---- Galaxie au loin : nuage central + 2 bras spiraux ----
		int gal = 1600;
		galX = new float[gal]; galY = new float[gal]; galZ = new float[gal]; galSize = new float[gal]; galColor = new int[gal];
		Vector3f ga = new Vector3f(), gb = new Vector3f();
		Fx.basis(new Vector3f(0.3f, 1f, -0.4f), ga, gb);
		for (int i = 0; i < gal; i++) {
			int arm = i % 2; // 2 bras opposés
			double t = rng.nextDouble();
			double r = 0.05 + t * 1.0;
			// This is a logarithmic spiral. arm * π puts the second arm opposite the first, and
			// the scatter narrows toward the rim.
			double ang = arm * Math.PI + Math.log(r + 0.02) * 2.6 + rng.nextGaussian() * 0.22 * (1 - t * 0.5);
			double rr = r + rng.nextGaussian() * 0.04;
			float lx = (float) (Math.cos(ang) * rr), ly = (float) (Math.sin(ang) * rr), lz = (float) (rng.nextGaussian() * 0.02);
			// The first 240 points are moved into the bulge, but the draws above are still
			// consumed so the sequence stays fixed.
			if (i < 240) { // bulbe central
				double br = Math.abs(rng.nextGaussian()) * 0.10;
				double ba = rng.nextDouble() * Math.PI * 2;
				lx = (float) (Math.cos(ba) * br); ly = (float) (Math.sin(ba) * br); lz = (float) (rng.nextGaussian() * 0.05);
			}
			galX[i] = ga.x * lx + gb.x * ly + lz * 0.3f; galY[i] = ga.y * lx + gb.y * ly + lz; galZ[i] = ga.z * lx + gb.z * ly - lz * 0.2f;
			galSize[i] = i < 240 ? 0.09f + rng.nextFloat() * 0.08f : 0.03f + rng.nextFloat() * 0.06f;
			// bulbe jaune chaud, bras lavande → bleus selon le rayon
			float hueT = (float) Math.clamp(r, 0, 1);
			int c = i < 240 ? 0xFFE6B0 : Fx.lerpColor(0xFFD8C8FF, 0xFF6E9CFF, hueT) & 0xFFFFFF;
			if (i >= 240 && rng.nextFloat() < 0.08f) c = 0xFF6FD0;  // regions HII roses
			galColor[i] = Fx.argb(i < 240 ? 0.22f : 0.12f + rng.nextFloat() * 0.12f, c);
		}
	}

	private static Vector3f randomDir(Random rng) {
		// A uniform z with a uniform angle gives directions uniformly spread over the sphere.
		double z = rng.nextDouble() * 2 - 1, a = rng.nextDouble() * Math.PI * 2, r = Math.sqrt(1 - z * z);
		return new Vector3f((float) (r * Math.cos(a)), (float) z, (float) (r * Math.sin(a)));
	}

	/** Direction proche d'un plan incliné (plan horizontal tourné autour de l'axe X). */
	private static Vector3f bandDir(Random rng, float spread) {
		double a = rng.nextDouble() * Math.PI * 2;
		// rotation du plan horizontal autour de l'axe X
		Vector3f d = new Vector3f((float) Math.cos(a), (float) (rng.nextGaussian() * spread), (float) Math.sin(a));
		// Rotates about X with cos = 0.8 and sin = 0.6. Normalizing is needed because the y jitter
		// makes d longer than 1.
		return new Vector3f(d.x, d.y * 0.8f + d.z * 0.6f, -d.y * 0.6f + d.z * 0.8f).normalize();
	}

	private static Vector3f nebulaDir(Random rng, int i) {
		Vector3f base = i % 2 == 0 ? new Vector3f(-0.4f, 0.30f, -0.85f) : new Vector3f(0.8f, -0.25f, 0.5f);
		// base is a new vector on each call, so mutating it with add leaves the two centres
		// unchanged.
		return base.add((float) rng.nextGaussian() * 0.06f, (float) rng.nextGaussian() * 0.06f, (float) rng.nextGaussian() * 0.06f).normalize();
	}

	/** Ciel parallaxe-infini : tout au loin autour de la caméra. */
	public static void renderSky(Fx.Scene s, float time, float galaxyBoost) {
		ensureBuilt();
		// The sky is re-centred on the camera every frame, so it never gets closer and shows no
		// parallax.
		float cx = s.camPos.x, cy = s.camPos.y, cz = s.camPos.z;
		// bande galactique et nébuleuses (nuages)
		Fx.beginAdditive(s, FxTextures.CLOUD);
		for (int i = 0; i < bandX.length; i++)
			Fx.billboard(cx + bandX[i], cy + bandY[i], cz + bandZ[i], bandSize[i], i * 0.7f, bandColor[i]);
		Fx.end();
		// étoiles scintillantes
		Fx.beginAdditive(s, FxTextures.STAR);
		for (int i = 0; i < starX.length; i++) {
			// Twinkle scales alpha between 0.5 and 1.0. i * 1.7 gives each star its own phase.
			float tw = 0.75f + 0.25f * (float) Math.sin(time * 0.15f + i * 1.7f);
			int c = starColor[i];
			int a = (int) (((c >>> 24) & 0xFF) * tw);
			Fx.billboard(cx + starX[i], cy + starY[i], cz + starZ[i], starSize[i], 0, (a << 24) | (c & 0xFFFFFF));
		}
		Fx.end();

		// galaxies lointaines supplémentaires
		Bodies.skyGalaxies(s, time);

		// ---- Galaxie spirale au loin ----
		float gscale = 9000f * (1 + galaxyBoost * 1.4f);
		float gx = cx + GALAXY_DIR.x * 52000f, gy = cy + GALAXY_DIR.y * 52000f, gz = cz + GALAXY_DIR.z * 52000f;
		// rotation douce lente
		float rot = time * 0.0008f; float cr = (float) Math.cos(rot), sr = (float) Math.sin(rot);
		Fx.beginAdditive(s, FxTextures.GLOW);
		for (int i = 0; i < galX.length; i++) {
			// Spins the points about the world Y axis, not the galaxy's own axis.
			float lx = galX[i] * cr - galZ[i] * sr, lz = galX[i] * sr + galZ[i] * cr;
			int c = galColor[i];
			// Boost raises alpha, capped at 1, and keeps the RGB.
			if (galaxyBoost > 0) c = Fx.argb(Math.min(1, ((c >>> 24) & 0xFF) / 255f * (1 + galaxyBoost * 1.5f)), c);
			Fx.billboard(gx + lx * gscale, gy + galY[i] * gscale, gz + lz * gscale, galSize[i] * gscale, 0, c);
		}
		// noyau brillant
		Fx.billboard(gx, gy, gz, gscale * 0.5f, 0, Fx.argb(0.35f + galaxyBoost * 0.3f, 0xFFE8C0));
		Fx.end();

		float sx = cx + SUN_DIR.x * 50000f, sy = cy + SUN_DIR.y * 50000f, sz = cz + SUN_DIR.z * 50000f;
		Fx.beginAdditive(s, FxTextures.GLOW);
		Fx.billboard(sx, sy, sz, 20000f, 0, Fx.argb(0.16f, 0xFFC890));
		Fx.billboard(sx, sy, sz, 6000f, 0, Fx.argb(0.6f, 0xFFF4DC));
		Fx.billboard(sx, sy, sz, 2200f, 0, Fx.argb(1f, 0xFFFFFF));
		Fx.end();
		// rayons anamorphiques
		Fx.beginAdditive(s, FxTextures.FLARE);
		Fx.billboard(sx, sy, sz, 22000f, time * 0.002f, Fx.argb(0.22f, 0xFFF4E0));
		Fx.end();
	}

	/** Géante gazeuse lointaine, contemplée depuis l'orbite. */
	public static void renderGiant(Fx.Scene s) {
		float r = 5200f;
		Vector3f p = GIANT_POS;
		Fx.beginSolid(s, false, false);
		// The giant uses no built arrays, so it needs no ensureBuilt. It is lit by the fixed
		// SUN_DIR rather than by a direction from its own position.
		Fx.sphere(p.x, p.y, p.z, r, 32, 64, (nx, ny, nz) -> {
			float band = (float) (0.5 + 0.5 * Math.sin(ny * 22 + Noise3.value(nx * 3, ny * 3, nz * 3, 3) * 2.2));
			int base = Fx.lerpColor(0xFFD9B98A, 0xFFA0703E, band);
			// éclairage direct par le soleil + lisière sombre (terminator)
			float light = Math.max(0, nx * SUN_DIR.x + ny * SUN_DIR.y + nz * SUN_DIR.z) * 0.95f + 0.04f;
			return Fx.shade(base, light) | 0xFF000000;
		});
		Fx.end();
		// anneaux : grand anneau diffus + un plus fin
		Fx.beginAdditive(s, FxTextures.BEAM);
		Vector3f n = new Vector3f(0.15f, 1, 0.35f).normalize();
		Fx.ring(p.x, p.y, p.z, n, r * 1.75f, r * 0.9f, 96, Fx.argb(0.30f, 0xE8D0A8), Fx.argb(0.18f, 0xB89870), 0);
		Fx.ring(p.x, p.y, p.z, n, r * 2.35f, r * 0.25f, 96, Fx.argb(0.18f, 0xD8C8B0), Fx.argb(0.12f, 0xA89880), 0);
		Fx.end();
		// halo
		Fx.beginAdditive(s, FxTextures.GLOW);
		Fx.billboard(p.x, p.y, p.z, r * 3.2f, 0, Fx.argb(0.12f, 0xFFD8A0));
		Fx.end();
	}

	/** Planète "écosystème" : terre avec continents verts + reliefs, océan profond,
	 *  banquise aux pôles, nuages. Vue d'orbite. */
	public static void renderPlanet(Fx.Scene s, float time, float targetGlow, int weaponColor, float scorch) {
		ensureBuilt();
		float R = PLANET_R;

		// ---- meshes de base (calculés une fois : les positions ne bougent pas) ----
		if (planetMesh == null) {
			Fx.beginMesh();
			for (int i = 0; i < LAT; i++) for (int j = 0; j < LON; j++) {
				planetVertex(i, j, R); planetVertex(i, j + 1, R); planetVertex(i + 1, j + 1, R); planetVertex(i + 1, j, R);
			}
			planetMesh = Fx.endMesh();
			Fx.beginMesh();
			for (int i = 0; i < LAT; i++) for (int j = 0; j < LON; j++) {
				// Clouds sit 1.2% above the ground. Lightning (1.013) and auroras (1.012) are
				// placed on this layer.
				cloudVertex(i, j, R * 1.012f, 0);
				cloudVertex(i, j + 1, R * 1.012f, 0);
				cloudVertex(i + 1, j + 1, R * 1.012f, 0); cloudVertex(i + 1, j, R * 1.012f, 0);
			}
			cloudMesh = Fx.endMesh();
		}
		Fx.drawMesh(planetMesh, s, false);
		Fx.drawMesh(cloudMesh, s, true);

		// ---- atmosphère bleutée : 2 coques sphériques ----
		// coque interne : lisière fine, teintée au terminateur
		Vector3f cam = s.camPos;
		Fx.beginSolid(s, true, true);
		Fx.sphere(0, 0, 0, R * 1.035f, 48, 96, (nx, ny, nz) -> {
			// The view vector starts from the ground radius R, not from the shell radius. The abs
			// of the cosine makes rim reach 1 at the limb.
			float vx = cam.x - nx * R, vy = cam.y - ny * R, vz = cam.z - nz * R;
			float vl = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
			float facing = Math.abs((nx * vx + ny * vy + nz * vz) / vl);
			float rim = (float) Math.pow(1 - facing, 3.0);
			// Ramps from 0 at ndl = -0.25 to 1 at ndl ≈ 0.46.
			float day = Math.clamp((nx * SUN_DIR.x + ny * SUN_DIR.y + nz * SUN_DIR.z) * 1.4f + 0.35f, 0, 1);
			// aérosols orangés au coucher (terminateur)
			int c = Fx.lerpColor(0xFF4A8CFF, 0xFFFF9A5A, Math.clamp(1f - Math.abs(day - 0.3f) * 3, 0, 1) * 0.5f);
			return Fx.argb(Math.clamp(rim * day * 0.9f, 0, 1), c);
		});
		Fx.end();
		// halo lointain très doux
		Fx.beginSolid(s, true, true);
		Fx.sphere(0, 0, 0, R * 1.075f, 32, 64, (nx, ny, nz) -> {
			float vx = cam.x - nx * R, vy = cam.y - ny * R, vz = cam.z - nz * R;
			float vl = (float) Math.sqrt(vx * vx + vy * vy + vz * vz);
			float rim = (float) Math.pow(1 - Math.abs((nx * vx + ny * vy + nz * vz) / vl), 5.0);
			float day = Math.clamp(nx * SUN_DIR.x + ny * SUN_DIR.y + nz * SUN_DIR.z + 0.25f, 0, 1);
			return Fx.argb(Math.clamp(rim * day * 0.45f, 0, 1), 0x7AB8FF);
		});
		Fx.end();
		Fx.beginAdditive(s, FxTextures.GLOW);
		Fx.billboard(0, 0, 0, R * 2.55f, 0, Fx.argb(0.18f, 0x5A9CFF)); // brume atmosphérique

		// reflet spéculaire de l'eau : tache vive à mi-chemin entre la direction caméra et le soleil
		Vector3f glint = new Vector3f(cam).normalize().add(SUN_DIR).normalize();
		if (glint.dot(SUN_DIR) > 0.2f) {
			Vector3f g = new Vector3f(glint).mul(R * 1.004f);
			Fx.billboard(g.x, g.y, g.z, R * 0.14f, 0, Fx.argb(0.5f, 0xFFF4DC));
		}
		// ---- éclairs de nuage : flashs pseudo-aléatoires selon le temps ----
		for (int k = 0; k < 14; k++) {
			// A product of two sines above 0.85 gives rare flashes. Alpha reaches at most (1 -
			// 0.85) * 6 = 0.9.
			float flick = (float) Math.sin(time * 1.7f + k * 13.1f) * (float) Math.sin(time * 0.31f + k);
			if (flick < 0.85f) continue;
			Vector3f d = new Vector3f((float) Math.sin(k * 2.1f), (float) Math.sin(k * 1.3f) * 0.6f, (float) Math.cos(k * 2.1f)).normalize();
			if (d.dot(SUN_DIR) > -0.05f) continue; // éclairs surtout sur la face nuit
			Vector3f p = new Vector3f(d).mul(R * 1.013f);
			Fx.billboard(p.x, p.y, p.z, R * 0.05f, 0, Fx.argb((flick - 0.85f) * 6f, 0xC8D8FF));
		}
		Fx.end();

		// ---- aurores polaires : rubans de lumière animés aux deux pôles, côté nuit ----
		Fx.beginAdditive(s, FxTextures.BEAM);
		for (int pole = -1; pole <= 1; pole += 2) {
			int n = 64;
			for (int i = 0; i < n; i++) {
				double a0 = i * Math.PI * 2 / n, a1 = (i + 1) * Math.PI * 2 / n;
				float wob0 = 0.27f + 0.03f * (float) Math.sin(a0 * 5 + time * 0.02f);
				float wob1 = 0.27f + 0.03f * (float) Math.sin(a1 * 5 + time * 0.02f);
				// y = ±0.96 with radius 0.27 puts the ovals about 16° from each pole.
				Vector3f p0 = new Vector3f((float) Math.cos(a0) * wob0, pole * 0.96f, (float) Math.sin(a0) * wob0).normalize().mul(R * 1.012f);
				Vector3f p1 = new Vector3f((float) Math.cos(a1) * wob1, pole * 0.96f, (float) Math.sin(a1) * wob1).normalize().mul(R * 1.012f);
				// n'apparaît que côté nuit et avec une brillance qui pulse le long de la boucle
				float night = Math.clamp(-new Vector3f(p0).normalize().dot(SUN_DIR) * 3f + 0.4f, 0, 1);
				float sh = 0.5f + 0.5f * (float) Math.sin(a0 * 11 - time * 0.08f);
				// rideau : base plus large et opaque, pointes étirées vers le haut (alpha 0)
				Vector3f top0 = new Vector3f(p0).mul(1.035f);
				Fx.beam(p0.x, p0.y, p0.z, top0.x, top0.y, top0.z, R * 0.020f, R * 0.030f,
						Fx.argb(0.7f * night * sh, 0x4AFF9A), Fx.argb(0f, 0xB04AFF), 1, 0);
				// ourlet brillant horizontal qui suit la boucle polaire
				Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, R * 0.012f, R * 0.012f,
						Fx.argb(0.5f * night * sh, 0x6AFFB0), Fx.argb(0.5f * night * sh, 0x6AFFB0), 1, 0);
			}
		}
		Fx.end();

		// ---- satellites en orbite basse : points lumineux, certains clignotants ----
		Fx.beginAdditive(s, FxTextures.STAR);
		for (int k = 0; k < 90; k++) {
			float inc = (k % 6) * 0.5f;
			double a = k * 0.7 + time * (0.0015 + (k % 4) * 0.0004);
			Vector3f p = new Vector3f((float) Math.cos(a), 0, (float) Math.sin(a))
					.rotateX(inc).rotateY(k * 0.9f).mul(R * (1.06f + (k % 3) * 0.02f));
			boolean lit = new Vector3f(p).normalize().dot(SUN_DIR) > -0.2f;
			// Every fifth satellite is red and dark for half of each cycle.
			float blink = (k % 5 == 0) ? (float) Math.max(0, Math.sin(time * 0.5f + k)) : 1f;
			Fx.billboard(p.x, p.y, p.z, R * 0.008f, 0, Fx.argb((lit ? 0.9f : 0.25f) * blink, k % 5 == 0 ? 0xFF6A5A : 0xF4F8FF));
		}
		Fx.end();

		// ---- station spatiale en orbite (silhouette simple) ----
		Vector3f st = new Vector3f((float) Math.cos(time * 0.002f), 0, (float) Math.sin(time * 0.002f)).rotateX(0.9f).mul(R * 1.09f);
		// This is the derivative of the orbit position, rotated the same way, so it stays
		// perpendicular to stUp.
		Vector3f stDir = new Vector3f((float) -Math.sin(time * 0.002f), 0, (float) Math.cos(time * 0.002f)).rotateX(0.9f);
		Vector3f stUp = new Vector3f(st).normalize();
		Vector3f stSide = new Vector3f(stDir).cross(stUp);
		Fx.beginSolid(s, false, false);
		Fx.box(st, stDir, stUp, stSide, R * 0.006f, R * 0.003f, R * 0.003f, 0xFFD8DCE4, 0xFF9AA0AE);   // corps
		Fx.box(st, stDir, stUp, stSide, R * 0.0015f, R * 0.0006f, R * 0.016f, 0xFF2A4A8A, 0xFF3A5AA0); // panneaux
		Fx.end();

		// ---- cible : halo d'énergie + flash d'impact ----
		if (targetGlow > 0) {
			Vector3f t = new Vector3f(TARGET_DIR).mul(R * 1.002f);
			float pulse = 0.75f + 0.25f * (float) Math.sin(time * 0.35f);
			Fx.beginAdditive(s, FxTextures.GLOW);
			// Target sizes are absolute units and do not scale with R.
			Fx.billboard(t.x, t.y, t.z, 26f + 80f * targetGlow * pulse, 0, Fx.argb(Math.min(1, targetGlow), weaponColor));
			Fx.billboard(t.x, t.y, t.z, 8f + 14f * targetGlow, 0, Fx.argb(Math.min(1, targetGlow), 0xFFFFFF));
			if (scorch > 0) Fx.billboard(t.x, t.y, t.z, 60f + scorch * 260f, 0, Fx.argb(scorch * 0.8f, weaponColor));
			Fx.end();
			Fx.beginAdditive(s, FxTextures.BEAM);
			Fx.ring(t.x, t.y, t.z, TARGET_DIR, 30f + 10f * pulse, 4f, 48, Fx.argb(targetGlow * 0.8f, weaponColor), Fx.argb(targetGlow * 0.8f, weaponColor), time * 0.05f);
			Fx.ring(t.x, t.y, t.z, TARGET_DIR, 55f + 6f * pulse, 2f, 6, Fx.argb(targetGlow * 0.6f, weaponColor), Fx.argb(targetGlow * 0.6f, weaponColor), -time * 0.03f);
			Fx.end();
		}
	}

	/** Un sommet du mesh planète (position + terrain ombragé typé "blocs" low-poly). */
	private static void planetVertex(int i, int j, float R) {
		int jj = j % (LON + 1);
		double phi = Math.PI * i / LAT - Math.PI / 2, th = 2 * Math.PI * j / LON;
		float nx = (float) (Math.cos(phi) * Math.cos(th)), ny = (float) Math.sin(phi), nz = (float) (Math.cos(phi) * Math.sin(th));
		float ndl = nx * SUN_DIR.x + ny * SUN_DIR.y + nz * SUN_DIR.z;

		// ---- relief "blocs" : normale déformée par le gradient d'altitude → facettes de
		// taille régulière (pseudo low-poly) ----
		int ii = Math.min(i, LAT);
		// The central difference wraps across the seam. This is valid because column LON
		// duplicates column 0. At the poles, gN falls back to a one-sided difference.
		float gE = planetHeight[ii][(jj + 1) % LON] - planetHeight[ii][(jj + LON - 1) % LON];
		float gN = planetHeight[Math.min(ii + 1, LAT)][jj] - planetHeight[Math.max(ii - 1, 0)][jj];
		// base tangente (est = ∂/∂θ, nord = ∂/∂φ)
		float sp = (float) Math.sin(phi), cp = (float) Math.cos(phi);
		float st = (float) Math.sin(th), ct = (float) Math.cos(th);
		// The gradients are not divided by the grid spacing, so changing LAT or LON also changes
		// the strength of the bump.
		float bk = 7f; // amplitude du bosselage visuel
		// Subtracts the height gradient along the east tangent (-sin th, 0, cos th) and the north
		// tangent (-sin phi cos th, cos phi, -sin phi sin th).
		float rx = nx - bk * (gE * (-st) + gN * (-sp) * ct);
		float ry = ny - bk * (gN * cp);
		float rz = nz - bk * (gE * ct + gN * (-sp) * st);
		float rl = (float) Math.sqrt(rx * rx + ry * ry + rz * rz);
		float rdl = (rx * SUN_DIR.x + ry * SUN_DIR.y + rz * SUN_DIR.z) / rl;

		// éclairage diffus relief + léger ambiant
		float light = Math.clamp((rdl + 0.08f) / 1.08f, 0, 1) * 0.94f + 0.02f;

		int col = Fx.shade(0xFF000000 | planetAlbedo[i][jj], light);
		// lumière rasante au coucher du soleil (à la frontière jour/nuit)
		float dusk = Math.max(0, 1f - Math.abs(ndl - 0.02f) / 0.14f);
		col = Fx.lerpColor(col, 0xFFE07A40, dusk * 0.35f);
		// City lights appear only past ndl = -0.05 and reach full at ndl ≤ -0.3.
		if (ndl < -0.05f && planetCity[i][jj] > 0)
			col = Fx.lerpColor(col, 0xFFFFB04A, planetCity[i][jj] * Math.min(1, -ndl * 4) * 0.85f);
		// The position stays on the smooth sphere; the bump only affects shading.
		Fx.vertex(nx * R, ny * R, nz * R, 0, 0, col | 0xFF000000);
	}

	/** Sommet de la couche nuageuse (sphère R levée légèrement, décalable pour la dérive). */
	private static void cloudVertex(int i, int j, float R, float shift) {
		double phi = Math.PI * i / LAT - Math.PI / 2, th = 2 * Math.PI * j / LON + shift;
		float nx = (float) (Math.cos(phi) * Math.cos(th)), ny = (float) Math.sin(phi), nz = (float) (Math.cos(phi) * Math.sin(th));
		float ndl = nx * SUN_DIR.x + ny * SUN_DIR.y + nz * SUN_DIR.z;
		float light = Math.max(0, ndl) * 0.95f + 0.03f;
		float a = planetCloud[i][j % (LON + 1)] * 0.85f;
		Fx.vertex(nx * R, ny * R, nz * R, 0, 0, Fx.argb(a, Fx.shade(0xFFFFFFFF, light)));
	}

	/** Lune craterisée, éclairée par le soleil. */
	public static void renderMoon(Fx.Scene s) {
		ensureBuilt();
		Vector3f m = MOON_POS;
		Fx.beginSolid(s, false, false);
		int lat = 32, lon = 64;
		// The 32 × 64 grid must match the 33 × 65 moonAlbedo built in ensureBuilt.
		for (int i = 0; i < lat; i++) for (int j = 0; j < lon; j++) {
			moonVertex(m, i, j, lat, lon);
			moonVertex(m, i, j + 1, lat, lon);
			moonVertex(m, i + 1, j + 1, lat, lon);
			moonVertex(m, i + 1, j, lat, lon);
		}
		Fx.end();
	}

	private static void moonVertex(Vector3f m, int i, int j, int lat, int lon) {
		double phi = Math.PI * i / lat - Math.PI / 2, th = 2 * Math.PI * j / lon;
		float nx = (float) (Math.cos(phi) * Math.cos(th)), ny = (float) Math.sin(phi), nz = (float) (Math.cos(phi) * Math.sin(th));
		float light = Math.max(0, nx * SUN_DIR.x + ny * SUN_DIR.y + nz * SUN_DIR.z) * 0.95f + 0.025f;
		Fx.vertex(m.x + nx * MOON_R, m.y + ny * MOON_R, m.z + nz * MOON_R, 0, 0, Fx.shade(0xFF000000 | moonAlbedo[i][j], light) | 0xFF000000);
	}
}
