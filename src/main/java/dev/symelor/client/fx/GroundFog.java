/*
 * Draws a low fog carpet over a strike zone on the client. The weapon picks a style, and once the
 * strike is old enough a field of ground-level sample points is built once and cached for that
 * strike. Each render call then draws up to three passes from the cached field: sprite clouds at
 * every point, soft lights at every third point, and, for three styles, beam wisps at every
 * seventh point. All passes share one fade-in factor taken from completeAge.
 */
package dev.symelor.client.fx;

import dev.symelor.client.ClientConfig;
import dev.symelor.client.ClientStrike;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.weapon.WeaponType;

import java.util.Map;
import java.util.Random;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_638;

/**
 * A dense low fog layer over the strike zone — not "puffs", but a carpet of
 * sprite clouds hugging the ground, with soft inner lights and, for some
 * styles, a few rising wisps above the surface. Per-weapon palette/style.
 */
@Environment(EnvType.CLIENT)
final class GroundFog {

    /**
     * The style decides the texture, blend mode, palette and which extra passes run.
     */
    private enum Style { IRIDESCENT, SHADOW, GOLDEN, EMBER, SOOT, TOXIC, FROST }

    /**
     * Parallel arrays indexed 0..n-1; slots past the count actually placed keep size 0 and are
     * skipped by every render loop.
     */
    private static final class Field {
        final float[] x, y, z, size, phase;
        final int n;
        Field(int n) { this.n = n; x = new float[n]; y = new float[n]; z = new float[n]; size = new float[n]; phase = new float[n]; }
    }

    /**
     * Weak keys let a cached field be reclaimed once its strike is no longer referenced elsewhere.
     */
    private static final Map<ClientStrike, Field> FIELDS = new WeakHashMap<>();

    private GroundFog() {}

    /**
     * Weapons not listed map to null, and render draws no fog for them.
     */
    private static Style style(WeaponType w) {
        return switch (w) {
            case NEBULA_SHROUD -> Style.IRIDESCENT; // hues assigned per-particle below
            case DARK_MATTER_HAMMER -> Style.SHADOW;
            case CHRONO_SHATTER -> Style.GOLDEN;
            case STELLAR_FLARE, METEOR_STORM, ROGUE_PLANET -> Style.EMBER;
            case SINGULARITY, OMEGA_COLLAPSE -> Style.SOOT;
            case ANTIMATTER_BLOOM, PLASMA_SERPENT, LONGINUS_SPEAR -> Style.TOXIC;
            case COMET_HARPOON -> Style.FROST;
            case VOID_ZIPPER -> Style.SHADOW;
            case AURORA_CURTAIN -> Style.IRIDESCENT;
            default -> null;
        };
    }

    /**
     * Scatters points uniformly over a disc of 1.8 × radius around the target centre; taking the
     * square root of the random distance keeps the density even by area. Seeding from the strike
     * id gives the same layout on every rebuild.
     */
    private static Field build(net.minecraft.class_638 w, ClientStrike s) {
        // Density is clamped to 0.2..1, so n runs from 52 to 260; at density 0.5, n is 130 and up
        // to 390 tries are made.
        int n = (int) (260 * Math.clamp(ClientConfig.get().particleDensity, 0.2f, 1.0f));
        Field f = new Field(n);
        Random r = new Random(s.id.getMostSignificantBits());
        double cx = s.target.method_10263() + 0.5, cz = s.target.method_10260() + 0.5;
        int placed = 0;
        for (int tries = 0; tries < n * 3 && placed < n; tries++) {
            double a = r.nextDouble() * Math.PI * 2, d = s.radius * 1.8 * Math.sqrt(r.nextDouble());
            double x = cx + Math.cos(a) * d, z = cz + Math.sin(a) * d;
            double g = WorldFx.ground(w, x, z);
            // Columns with no ground (NaN) are skipped without using up a slot.
            if (Double.isNaN(g)) continue;
            f.x[placed] = (float) x; f.y[placed] = (float) g; f.z[placed] = (float) z;
            // For radius 10 the size lands between 4.2 and 6.4.
            f.size[placed] = s.radius * (0.12f + r.nextFloat() * 0.22f) + 3;
            f.phase[placed] = r.nextFloat() * 100;
            placed++;
        }
        // If fewer than a third of the points found ground, it returns null so render retries
        // later instead of caching a sparse field.
        return placed < n / 3 ? null : f;
    }

    static void render(Fx.Scene sc, net.minecraft.class_638 w, ClientStrike s, class_243 cam, float t) {
        Style st = style(s.weapon);
        if (st == null || s.impactAge < 30) return;
        Field f = FIELDS.get(s);
        if (f == null) {
            // Building waits until completeAge reaches 15 and then runs only on frames where the
            // whole part of t is a multiple of 10, which spaces out retries after a failed build.
            if (s.completeAge < 15 || (int) t % 10 != 0) return;
            f = build(w, s);
            if (f == null) return;
            FIELDS.put(s, f);
        }
        WeaponLook L = WeaponLook.of(s.weapon);
        // Fades in over 120 ticks after completeAge 15; at completeAge 75 the ramp is 0.5 before
        // smoothing.
        float in = Fx.smooth(Math.min(1, Math.max(0, s.completeAge - 15) / 120f));
        if (in <= 0) return;

        // Dark styles use alpha blending with the smoke texture, because additive blending can
        // only brighten.
        boolean dark = st == Style.SHADOW || st == Style.SOOT || st == Style.EMBER;
        if (dark) Fx.beginAlpha(sc, FxTextures.SMOKE); else Fx.beginAdditive(sc, FxTextures.CLOUD);
        for (int i = 0; i < f.n; i++) {
            if (f.size[i] == 0) continue;
            float ph = f.phase[i];
            // A slow sideways sway so the layer breathes and moves.
            float drift = st == Style.GOLDEN ? 0 : (float) Math.sin(t * 0.004f + ph) * f.size[i] * 0.4f;
            // GOLDEN stays still, with no drift, bob or spin (see the rotation below).
            float bob = st == Style.GOLDEN ? 0 : (float) Math.sin(t * 0.01f + ph * 1.7f) * f.size[i] * 0.08f;
            float px = f.x[i] + drift - (float) cam.field_1352;
            // A flat carpet low to the ground.
            float py = f.y[i] + f.size[i] * 0.22f + bob - (float) cam.field_1351;
            float pz = f.z[i] + drift * 0.6f - (float) cam.field_1350;
            int col; float a;
            switch (st) {
                // The hue cycles slowly with t and is offset by the phase, then blended 40% toward
                // the weapon's inner colour; the masks strip alpha because argb supplies it.
                case IRIDESCENT -> { col = Fx.hue((ph * 0.1f + t * 0.0008f) % 1f, 1f) & 0xFFFFFF;
                    col = Fx.lerpColor(0xFF000000 | col, 0xFF000000 | L.inner(), 0.4f) & 0xFFFFFF;
                    a = 0.10f; }
                case SHADOW -> { col = (i % 5 == 0) ? 0x2A0A50 : 0x07040C; a = 0.45f; }
                case GOLDEN -> { col = (i % 3 == 0) ? 0xFFE6A0 : 0xFFB030; a = 0.07f; }
                case EMBER -> { col = 0x2A1E1A; a = 0.38f; }
                case SOOT -> { col = 0x0C0A0E; a = 0.50f; }
                case FROST -> { col = (i % 3 == 0) ? 0xFFFFFF : 0xB0E0FF; a = 0.12f; }
                // Covers TOXIC; alpha pulses between 0.018 and 0.09.
                default -> { col = (i % 4 == 0) ? L.accent() : L.mid();
                    a = 0.09f * (0.6f + 0.4f * (float) Math.sin(t * 0.05f + ph)); }
            }
            Fx.billboard(px, py, pz, f.size[i] * 1.6f, ph + (st == Style.GOLDEN ? 0 : t * 0.0015f), Fx.argb(a * in, col));
        }
        Fx.end();

        // Soft internal light — blurry, barely-there spots so the fog has depth.
        Fx.beginAdditive(sc, FxTextures.GLOW);
        for (int i = 0; i < f.n; i += 3) {
            if (f.size[i] == 0) continue;
            float ph = f.phase[i];
            float px = f.x[i] - (float) cam.field_1352, py = f.y[i] - (float) cam.field_1351, pz = f.z[i] - (float) cam.field_1350;
            switch (st) {
                case SHADOW -> Fx.billboard(px, py + 0.4f, pz, f.size[i] * 0.8f, 0,
                    Fx.argb(0.08f * in, 0x7A40FF)); // void glow seeping up
                // The twinkle is clamped at zero, so each mote is hidden for half its cycle; its
                // height is a fixed fraction (ph % 1) of 0.4 × size.
                case GOLDEN -> { float tw = Math.max(0, (float) Math.sin(t * 0.08f + ph * 3f));
                    Fx.billboard(px, py + f.size[i] * 0.4f * (ph % 1f), pz, 0.5f + tw, 0,
                        Fx.argb(tw * in, 0xFFF8E0)); } // drifting motes of honey
                case EMBER -> { float flick = 0.5f + 0.5f * (float) Math.sin(t * 0.3f + ph * 5f);
                    Fx.billboard(px, py + 0.6f, pz, f.size[i] * 0.6f, 0, Fx.argb(0.25f * flick * in, 0xFF5A10));
                    // The sawtooth rise runs 0 to 1, so each spark climbs to twice the size and
                    // fades as it goes, then restarts at the ground.
                    float rise = (t * 0.01f + ph) % 1f;
                    Fx.billboard(px, py + rise * f.size[i] * 2f, pz, 0.6f, 0, Fx.argb((1 - rise) * in, 0xFFB040)); }
                case SOOT -> { float rise = (t * 0.006f + ph) % 1f;
                    Fx.billboard(px + (float) Math.sin(ph) * 3f, py + rise * f.size[i] * 3f, pz, 0.5f, 0,
                        Fx.argb((1 - rise) * in, 0xFFD070)); }
                case TOXIC -> { float pulse = 0.5f + 0.5f * (float) Math.sin(t * 0.07f + ph);
                    Fx.billboard(px, py + 0.5f, pz, f.size[i] * 0.9f, 0,
                        Fx.argb(0.12f * pulse * in, L.mid())); }
                default -> Fx.billboard(px, py + 0.5f, pz, f.size[i], 0, Fx.argb(0.06f * in, L.mid()));
            }
        }
        Fx.end();

        // A few faint rising wisps so it reads as mist, not a flat sheet.
        if (st == Style.SHADOW || st == Style.TOXIC || st == Style.IRIDESCENT) {
            Fx.beginAdditive(sc, FxTextures.BEAM);
            for (int i = 0; i < f.n; i += 7) {
                if (f.size[i] == 0) continue;
                float ph = f.phase[i];
                // q repeats 0 to 1: the wisp grows to 1.5 × size while its base alpha falls from
                // 0.5 to 0.
                float q = (t * 0.004f + ph) % 1f;
                float px = f.x[i] - (float) cam.field_1352, py = f.y[i] - (float) cam.field_1351, pz = f.z[i] - (float) cam.field_1350;
                float h = f.size[i] * 1.5f;
                float sway = (float) Math.sin(t * 0.03f + ph) * f.size[i] * 0.3f;
                int col = st == Style.SHADOW ? L.mid() : st == Style.TOXIC ? L.accent() : L.inner();
                Fx.beam(px, py, pz, px + sway, py + h * q, pz, 0.6f, 0.15f,
                    Fx.argb(0.5f * (1 - q) * in, col), Fx.argb(0, col), 1, 0);
            }
            Fx.end();
        }
    }
}
