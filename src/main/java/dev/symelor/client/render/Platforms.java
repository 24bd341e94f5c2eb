package dev.symelor.client.render;

import dev.symelor.weapon.WeaponType;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * The weapon mounts, built from the {@link Fx} kit. This class models six of them itself:
 * <ul>
 *   <li>HELIOS LANCE &mdash; four tilted rotating gate rings around a lens, a star-shard halo,
 *       charge tendrils and a free {@link FxParticles} stream.</li>
 *   <li>LUNAR RAILGUN &mdash; a rail lying on the moon with cross slats and twelve coils, and a
 *       slug that hovers above the rails while charging and is then fired down the rail.</li>
 *   <li>STELLAR FLARE &mdash; six gold spider arms around a noise-textured sun, three graviton
 *       rings and seven prominence loops.</li>
 *   <li>GALACTIC JET &mdash; a nozzle with eight nacelles, counter-rotating grid rings and a
 *       five-armed spiral swirl around the core.</li>
 *   <li>SINGULARITY &mdash; a hexagonal station, a tilted six-band accretion disk, a photon ring
 *       and a black sphere drawing matter in.</li>
 *   <li>TESSERACT RIFT &mdash; three nested rotating cubes, a projected 4D hypercube and nine
 *       orbiting polygon rings.</li>
 * </ul>
 * The remaining mounts come from {@code Platforms2}, {@code Platforms3} and {@code Platforms4}.
 */
@Environment(EnvType.CLIENT)
public final class Platforms {
    /**
     * Shared generator that is reseeded before each pass that must look the same every frame.
     * zigzag also draws from it, so the order of calls after a setSeed fixes the whole layout.
     */
    private static final Random R = new Random();

    private Platforms() {
    }

    /**
     * Render the weapon's platform; returns the muzzle point. Step {@code t}, charge
     * {@code cp} (0..1), fire progress {@code fp} (0 or less = not firing). {@code ps} is the
     * free particle layer and may be null.
     */
    public static Vector3f render(Fx.Scene s, WeaponType w, Vector3f P, Vector3f D,
            float t, float cp, float fp, FxParticles ps) {
        Vector3f muzzle = switch (w) {
            case HELIOS_LANCE -> helios(s, P, D, t, cp, fp, ps);
            case LUNAR_RAILGUN -> lunar(s, P, D, t, cp, fp, ps);
            case STELLAR_FLARE -> stellar(s, P, D, t, cp, fp, ps);
            case GALACTIC_JET -> galactic(s, P, D, t, cp, fp, ps);
            case SINGULARITY -> singularity(s, P, D, t, cp, fp, ps);
            case TESSERACT_RIFT -> tesseract(s, P, D, t, cp, fp, ps);
            case QUASAR_CANNON -> Platforms2.quasar(s, P, D, t, cp, fp, ps);
            case METEOR_STORM -> Platforms2.meteor(s, P, D, t, cp, fp, ps);
            case ANTIMATTER_BLOOM -> Platforms2.antimatter(s, P, D, t, cp, fp, ps);
            case PULSAR_LIGHTHOUSE -> Platforms2.pulsar(s, P, D, t, cp, fp, ps);
            case NEBULA_SHROUD -> Platforms3.nebula(s, P, D, t, cp, fp, ps);
            case GAMMA_BURST -> Platforms3.gamma(s, P, D, t, cp, fp, ps);
            case DARK_MATTER_HAMMER -> Platforms3.darkMatter(s, P, D, t, cp, fp, ps);
            case CHRONO_SHATTER -> Platforms3.chrono(s, P, D, t, cp, fp, ps);
            case MAGNETAR_WHIP -> Platforms3.magnetar(s, P, D, t, cp, fp, ps);
            // Every weapon not listed here goes to Platforms4, which does not take the particle
            // layer.
            default -> Platforms4.render(s, w, P, D, t, cp, fp);
        };
        // Added after every mount, including those rendered elsewhere.
        PlatformDetail.add(s, w, P, D, t, cp);
        return muzzle;
    }

    /** Outer reach of a platform. */
    public static float size(WeaponType w) {
        // The switch has no default, so a new WeaponType constant fails to compile until it gets a
        // size here.
        return switch (w) {
            case HELIOS_LANCE ->
                75f;
            case LUNAR_RAILGUN ->
                150f;
            case STELLAR_FLARE ->
                95f;
            case GALACTIC_JET ->
                110f;
            case SINGULARITY ->
                90f;
            case QUASAR_CANNON ->
                120f;
            case METEOR_STORM ->
                100f;
            case ANTIMATTER_BLOOM ->
                85f;
            case PULSAR_LIGHTHOUSE ->
                95f;
            case NEBULA_SHROUD ->
                100f;
            case GAMMA_BURST ->
                115f;
            case DARK_MATTER_HAMMER ->
                120f;
            case CHRONO_SHATTER ->
                95f;
            case MAGNETAR_WHIP ->
                90f;
            case TESSERACT_RIFT ->
                110f;
            case SOLAR_MIRROR ->
                100f;
            case COMET_HARPOON, VOID_ZIPPER, BINARY_STARS ->
                110f;
            case PLASMA_SERPENT, AURORA_CURTAIN, QUANTUM_SWARM ->
                90f;
            case ORBITAL_RODS ->
                80f;
            case ROGUE_PLANET ->
                120f;
            case COSMIC_STRING ->
                130f;
            case LONGINUS_SPEAR ->
                100f;
            case OMEGA_COLLAPSE ->
                140f;
        };
    }

    // helpers: rotation about an axis and offsets in a local basis --------------------------

    private static Vector3f rot(Vector3f v, Vector3f axis, float ang) {
        // Rotates a copy; v is left unchanged.
        return new Vector3f(v).rotateAxis(ang, axis.x, axis.y, axis.z);
    }

    /**
     * Returns a new point P + a·ka + b·kb + c·kc; P is not modified.
     */
    static Vector3f at(Vector3f P, Vector3f a, float ka, Vector3f b, float kb, Vector3f c, float kc) {
        return new Vector3f(P).add(a.x * ka + b.x * kb + c.x * kc, a.y * ka + b.y * kb + c.y * kc,
                a.z * ka + b.z * kb + c.z * kc);
    }

    // ── 1. HELIOS LANCE — the rotating stargate ────────────────────────────────────────────
    private static Vector3f helios(Fx.Scene s, Vector3f P, Vector3f D, float t, float cp, float fp,
            FxParticles ps) {
        WeaponLook L = WeaponLook.of(WeaponType.HELIOS_LANCE);
        Vector3f A = new Vector3f();
        Vector3f B = new Vector3f();
        Fx.basis(D, A, B);
        // a faster spin clock while charging — the rings visibly speed up
        float spin = 1f + cp * cp * 9f;

        // chassis and ring struts
        Fx.beginSolid(s, false, false);
        Fx.box(at(P, D, -6, A, 0, B, 0), A, B, D, 7f, 7f, 8f, L.hullLight(), L.hull());
        Fx.box(at(P, D, -6, A, 40, B, 0), A, B, D, 28f, 0.6f, 9f, 0xFF1C2A5A, 0xFF101830);
        Fx.box(at(P, D, -6, A, -40, B, 0), A, B, D, 28f, 0.6f, 9f, 0xFF1C2A5A, 0xFF101830);
        // fusion barrel
        Fx.box(at(P, D, -6, A, 0, B, 0), A, B, D, 13f, 1.2f, 1.2f, L.hullLight(), L.hull());
        Fx.ringColored(P.x, P.y, P.z, D, 15f, 3.2f, 48, q -> L.hull(), 0f);
        Fx.end();
        // four nested gates, each a different tilt, alternating direction
        float[] radii = {24f, 33f, 43f, 55f};
        for (int i = 0; i < radii.length; i++) {
            // Tilts are 0.35, 0.63, 0.91 and 1.19 rad.
            float tilt = 0.35f + i * 0.28f;
            // The gate tilts shrink to 15% at full charge, drawing the gates toward the aim axis.
            // Each gate also precesses about D, and outer gates precess faster.
            Vector3f axis = rot(rot(D, A, tilt * (1f - cp * 0.85f)), D, t * 0.01f * (i + 1));
            // Odd gates spin the other way at 1.3× the speed.
            float ang = t * 0.02f * spin * (i % 2 == 0 ? 1f : -1.3f);
            Fx.beginSolid(s, false, false);
            Fx.ringColored(P.x, P.y, P.z, axis, radii[i], 1.6f, 64, q -> L.hull(), ang);
            Fx.end();
            Fx.beginAdditive(s, FxTextures.BEAM);
            int index = i;
            Fx.ringColored(P.x, P.y, P.z, axis, radii[i] - 1.2f, 1.4f, 64,
                    q -> Fx.argb(0.35f + 0.6f * cp, ((int) (q * 12f + index) % 3 == 0) ? L.inner() : L.accent()), ang);
            Fx.end();
        }

        // halo of star-shards orbiting between the gates
        Fx.beginAdditive(s, FxTextures.SHARD);
        R.setSeed(11);
        for (int i = 0; i < 14; i++) {
            float a = (float) (i * Math.PI * 2 / 14 + t * 0.004f * spin);
            // Radii range from 18 to 28 and move in by up to 5 at full charge.
            float r = 18f + R.nextFloat() * 10f - cp * 5f; // pulled inward while charging
            Vector3f p = at(P, A, (float) Math.cos(a) * r, B, (float) Math.sin(a) * r, D,
                    (R.nextFloat() - 0.5f) * 12f * (1f - cp));
            Vector3f axis = new Vector3f(R.nextFloat() - .5f, R.nextFloat() - .5f, R.nextFloat() - .5f)
                    .normalize().lerp(D, cp).normalize();
            Fx.crystal(p.x, p.y, p.z, axis, 3.5f, 1.2f, t * 0.05f + i,
                    Fx.argb(0.9f, L.core()), Fx.argb(0.6f, i % 2 == 0 ? L.inner() : L.mid()));
        }
        Fx.end();

        // energy tendrils from the halo to the core, gathering as you charge
        if (cp > 0.15f) {
            Fx.beginAdditive(s, FxTextures.BEAM);
            // Same seed as the shard pass, and each iteration uses the same five draws: two for
            // position, then three discarded in place of the axis. So tendril i starts exactly at
            // shard i. Adding or removing a draw in either loop breaks the match.
            R.setSeed(11);
            for (int i = 0; i < 14; i++) {
                float a = (float) (i * Math.PI * 2 / 14 + t * 0.004f * spin);
                float r = 18f + R.nextFloat() * 10f - cp * 5f;
                Vector3f p = at(P, A, (float) Math.cos(a) * r, B, (float) Math.sin(a) * r, D,
                        (R.nextFloat() - 0.5f) * 12f * (1f - cp));
                R.nextFloat();
                R.nextFloat();
                R.nextFloat(); // keep the sequence in step with the shard pass
                float flick = 0.6f + 0.4f * (float) Math.sin(t * 0.9f + i * 2.1f);
                Fx.beam(p.x, p.y, p.z, P.x, P.y, P.z, 0.6f, 1.2f,
                        Fx.argb(0.2f * cp * flick, L.inner()), Fx.argb(0.8f * cp * flick, L.accent()), 1f, t * 0.05f);
            }
            Fx.end();
        }

        // the focusing lens in the barrel and the volumetric core behind it
        Vector3f lens = at(P, D, 2f, A, 0, B, 0);
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(lens.x, lens.y, lens.z, 18f + 70f * cp, 0f, Fx.argb(0.35f + 0.5f * cp, L.mid()));
        Fx.billboard(lens.x, lens.y, lens.z, 10f + 34f * cp, 0f, Fx.argb(0.6f + 0.4f * cp, L.inner()));
        Fx.billboard(lens.x, lens.y, lens.z, 5f + 16f * cp, 0f, Fx.argb(1f, L.core()));
        Fx.end();
        Fx.beginAdditive(s, FxTextures.FLARE);
        Fx.billboard(lens.x, lens.y, lens.z, 40f + 160f * cp * cp, t * 0.01f, Fx.argb(cp * 0.8f, L.core()));
        Fx.end();

        // charge shockwaves closing in on the lens
        Fx.beginAdditive(s, FxTextures.BEAM);
        Vector3f back = at(P, D, -14f, A, 0, B, 0);
        // backing flash: a big hue-shifting disc behind the gates while charging
        Fx.ringColored(back.x, back.y, back.z, D, 70f + 40f * cp, 26f + 30f * cp, 96,
                q -> Fx.hue((q + t * 0.003f) % 1f, 0.12f + 0.3f * cp), t * 0.004f);
        if (cp > 0.82f) {
            for (int i = 0; i < 4; i++) {
                // Across the charge span 0.82..1 each ring runs 2.5 shrink cycles, and the four
                // rings are a quarter cycle apart. For example, cp = 0.91 and i = 0 give k = 1.25
                // % 1 = 0.25, so the radius is 6 + 120·0.75 = 96. Alpha equals k, so a ring
                // brightens as it closes in.
                float k = ((cp - 0.82f) / 0.18f * 2.5f + i * 0.25f) % 1f;
                float r = 6f + 120f * (1f - k);
                Fx.ring(lens.x, lens.y, lens.z, D, r, 1.2f + 2f * (1f - k), 96,
                        Fx.argb(k, L.core()), Fx.argb(k, L.inner()), 0f);
            }
        }
        Fx.end();

        // discharge sparks swirl in (free particles, attracted to the core)
        if (ps != null && cp > 0.05f) {
            for (int i = 0; i < 2; i++) {
                float a = (float) (Math.random() * Math.PI * 2);
                Vector3f p = at(P, A, (float) Math.cos(a) * 60f, B, (float) Math.sin(a) * 60f, D,
                        (float) (Math.random() - .5) * 20f);
                int id = ps.spawn(1, p.x, p.y, p.z, 0, 0, 0, 60f, 2.5f, 0.5f,
                        Fx.hue((float) Math.random(), 1f), Fx.hue((float) Math.random(), 0.6f));
                ps.setAttractor(id, P.x, P.y, P.z, 0.04f + cp * 0.08f, 0.6f);
                ps.setPhysics(id, 0.03f, 0f, 0f);
            }
        }
        // The muzzle is the lens, 2 units ahead of P along D.
        return lens;
    }

    // ── 2. LUNAR RAILGUN — the resting moon rail, the slug that fires itself ───────────────
    private static Vector3f lunar(Fx.Scene s, Vector3f P, Vector3f D, float t, float cp, float fp,
            FxParticles ps) {
        WeaponLook L = WeaponLook.of(WeaponType.LUNAR_RAILGUN);
        // the cannon lies flat on the lunar surface; orient it along the local normal
        Vector3f N = new Vector3f(P).sub(SpaceScene.MOON_POS).normalize();
        Vector3f side = new Vector3f(D).cross(N).normalize();
        // With side ⟂ D and side ⟂ N, up lies in the plane of D and N and is perpendicular to D.
        // D, side and up form the rail's frame.
        Vector3f up = new Vector3f(side).cross(D).normalize();
        float length = 240f;
        int coils = 12;
        // The dim state applies only once cp > 0.9 and only until firing starts.
        float dim = (cp > 0.9f && fp <= 0) ? 0.25f : 1f; // the rail dims at full charge before the shot

        // the rail structure
        Fx.beginSolid(s, false, false);
        // a depression trough for the rail to sit in
        Fx.box(at(P, D, length * 0.5f, side, 0, up, -14f), D, side, up, length * 0.55f, 18f, 3f, 0xFF4A4E56, 0xFF2A2E34);
        // cross slats under the rails
        for (int i = 0; i <= 10; i++) {
            float d = i * length / 10f;
            Fx.box(at(P, D, d, side, 0, up, -7f), D, side, up, 2.5f, 14f, 7f, L.hullLight(), L.hull());
        }
        for (int sgn = -1; sgn <= 1; sgn += 2) { // the two rail faces
            Fx.box(at(P, D, length * 0.5f, side, sgn * 6.5f, up, 0), D, side, up, length * 0.5f, 1.8f, 2.2f,
                    L.hullLight(), L.hull());
        }
        // accelerator coils along the spine
        for (int i = 0; i < coils; i++) {
            // Coils are (240 − 20)/12 ≈ 18.3 apart, from 12 to about 213.7 along the rail.
            Vector3f c = at(P, D, 12f + i * (length - 20f) / coils, side, 0, up, 0);
            Fx.ringColored(c.x, c.y, c.z, D, 11f, 2.5f, 24, q -> L.hull(), 0f);
        }
        Fx.end();

        // energy rushing from breech to muzzle, a pulse front travelling along the rail
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int i = 0; i < coils; i++) {
            // Coils light in order from the breech: coil i starts at cp = i/13.8 and is full one
            // coil later. For example, cp = 0.5 gives 6.9, so coils 0–5 are full and coil 6 is at
            // 0.9. The last coil (i = 11) is full from cp ≈ 0.87.
            float on = Math.clamp((cp * coils * 1.15f) - i, 0f, 1f) * dim;
            float pulse = 0.7f + 0.3f * (float) Math.sin(t * 0.8f - i * 0.6f);
            Vector3f c = at(P, D, 12f + i * (length - 20f) / coils, side, 0, up, 0);
            Fx.ring(c.x, c.y, c.z, D, 9.6f, 1.6f, 32, Fx.argb(on * pulse, L.core()), Fx.argb(on * pulse, L.mid()), 0f);
        }
        // twin magnetic arcs along both rail faces
        for (int sgn = -1; sgn <= 1; sgn += 2) {
            Vector3f a = at(P, D, 0, side, sgn * 6.5f, up, 2.4f);
            // The arcs grow from the breech to length·cp as charge builds.
            Vector3f b = at(P, D, length * cp, side, sgn * 6.5f, up, 2.4f);
            Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, 1.6f, 1.6f, Fx.argb(0.7f * dim, L.mid()), Fx.argb(0.9f * dim, L.core()),
                    6f, -t * 0.08f);
        }
        Fx.end();

        // the slug: a glowing ferro-core that levitates ABOVE the rails while charging,
        // then settles onto them, is rammed down the rail and FIRES out the muzzle
        float lift = (1f - Fx.smooth(cp * 3f)) * 10f; // settles onto the rails 1/3 in
        // fp·6 is capped at 1, so the slug reaches the end of the rail (14 + 240) at fp ≈ 0.167.
        // It is still drawn until fp = 0.18, which keeps it visible past the 244 muzzle for a
        // moment.
        float travel = fp > 0 ? Math.min(1f, fp * 6f) * length : 0f; // rockets out on the first frames
        Vector3f slug = at(P, D, 14f + travel, side, 0, up, lift);
        if (fp <= 0.18f) { // drawn in the breech/rails until it's well away
            Fx.beginSolid(s, false, false);
            Fx.crystal(slug.x, slug.y, slug.z, D, 7f, 2.2f, t * 0.02f, 0xFFE8F4FF, 0xFF9AB0C8);
            Fx.end();
            Fx.beginAdditive(s, FxTextures.GLOW);
            Fx.billboard(slug.x, slug.y, slug.z, 8f + cp * 18f, 0f, Fx.argb(0.4f + cp * 0.6f, L.inner()));
            Fx.end();
        }
        // charge arcs: sparks hopping to the hovering slug get denser as it charges
        if (cp > 0.35f && fp <= 0) {
            Fx.beginAdditive(s, FxTextures.BEAM);
            // Reseeded from t*2, so the arc layout holds still for half a unit of t and then jumps
            // to a new pattern. nextBoolean, nextFloat and the draws inside zigzag all come from
            // this one sequence.
            R.setSeed((long) (t * 2));
            int arcs = (int) (2 + cp * 8f);
            for (int k = 0; k < arcs; k++) {
                int sgn = R.nextBoolean() ? 1 : -1;
                Vector3f a = at(P, D, 14f + R.nextFloat() * 20f, side, sgn * 6.5f, up, 1f);
                Vector3f b = new Vector3f(slug);
                zigzag(a, b, 7, 2.2f, 0.5f, Fx.argb(0.9f * dim, L.core()));
            }
            Fx.end();
            if (ps != null) {
                for (int i = 0; i < 3; i++) { // sparks drawn to the slug
                    Vector3f p = at(slug, side, (float) (Math.random() - .5) * 50f, up,
                            (float) (Math.random() - .5) * 30f, D, (float) (Math.random() - .5) * 40f);
                    int id = ps.spawn(2, p.x, p.y, p.z, 0, 0, 0, 30f, 0.5f, 0.2f, Fx.argb(1f, 0xC8D0DA),
                            Fx.argb(0.5f, L.mid()));
                    ps.setAttractor(id, slug.x, slug.y, slug.z, 0.15f, 0f);
                }
            }
        }

        // muzzle flash + an expanding shock ring right after the launch
        Vector3f muzzle = at(P, D, length + 4f, side, 0, up, 0);
        if (fp > 0 && fp < 0.3f) {
            // k runs from 1 down to 0 over fp in (0, 0.3): the flash shrinks and fades while the
            // ring widens.
            float k = 1f - fp / 0.3f;
            Fx.beginAdditive(s, FxTextures.GLOW);
            Fx.billboard(muzzle.x, muzzle.y, muzzle.z, 40f + 160f * k, 0f, Fx.argb(k, L.core()));
            Fx.end();
            Fx.beginAdditive(s, FxTextures.BEAM);
            Fx.ring(muzzle.x, muzzle.y, muzzle.z, D, 20f + (1 - k) * 160f, 10f * k + 2f, 64,
                    Fx.argb(k, L.core()), Fx.argb(k * 0.5f, L.mid()), 0f);
            Fx.end();
        }
        return muzzle;
    }

    // ── 3. STELLAR FLARE — the radiant sun ─────────────────────────────────────────────────
    private static Vector3f stellar(Fx.Scene s, Vector3f P, Vector3f D, float t, float cp, float fp,
            FxParticles ps) {
        WeaponLook L = WeaponLook.of(WeaponType.STELLAR_FLARE);
        Vector3f A = new Vector3f();
        Vector3f B = new Vector3f();
        Fx.basis(D, A, B);
        float coreR = 9f + 16f * Fx.smooth(cp);

        // six gilded spider arms bracing the sun
        Fx.beginSolid(s, false, false);
        for (int i = 0; i < 6; i++) {
            float a = (float) (i * Math.PI / 3 + 0.3);
            Vector3f base = at(P, A, (float) Math.cos(a) * 62f, B, (float) Math.sin(a) * 62f, D, -30f);
            Vector3f tip = at(P, A, (float) Math.cos(a) * 24f, B, (float) Math.sin(a) * 24f, D, 58f);
            Vector3f mid = new Vector3f(base).add(tip).mul(0.5f);
            Vector3f ax = new Vector3f(tip).sub(base).normalize();
            Vector3f ay = new Vector3f(), az = new Vector3f();
            Fx.basis(ax, ay, az);
            // The box is centred between base and tip with half-length equal to half their
            // distance, so it spans the whole strut.
            Fx.box(mid, ax, ay, az, base.distance(tip) * 0.5f, 2.2f, 3.5f, L.hullLight(), L.hull());
        }
        Fx.end();

        // three counter-rotating graviton rings
        for (int i = 0; i < 3; i++) {
            float r = 44 + i * 16;
            // Ring tilts shrink as charge builds.
            Vector3f axis = rot(rot(D, A, (1f - Fx.smooth(cp * 1.3f)) * (0.9f + i * 0.5f)), D, t * 0.006f * (i + 1));
            float ang = t * (0.012f + cp * 0.05f) * (i % 2 == 0 ? 1 : -1);
            Fx.beginSolid(s, false, false);
            Fx.ringColored(P.x, P.y, P.z, axis, r, 3f, 72, q -> L.hull(), ang);
            Fx.end();
            Fx.beginAdditive(s, FxTextures.BEAM);
            Fx.ringColored(P.x, P.y, P.z, axis, r - 2.2f, 1.6f, 72,
                    q -> Fx.argb((0.3f + 0.7f * cp) * (((int) (q * 24f) % 2 == 0) ? 1f : 0.3f), L.mid()), ang);
            Fx.end();
        }

        // the living sun
        Fx.beginSolid(s, true, true);
        Fx.sphere(P.x, P.y, P.z, coreR, 20, 40, (nx, ny, nz) -> {
            // fire-coloured plasma from the shared noise, scrolling in time
            double g = Noise3.value(nx * 6 + t * 0.03, ny * 6, nz * 6, 4);
            return Fx.argb(1f, Fx.lerpColor(0xFFFFB02E, 0xFFFFFFE0, (float) (0.5 + g * 0.5)));
        });
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(P.x, P.y, P.z, coreR * 7f, 0f, Fx.argb(0.35f + 0.3f * cp, L.outer()));
        Fx.billboard(P.x, P.y, P.z, coreR * 4f, 0f, Fx.argb(0.6f, L.mid()));
        Fx.billboard(P.x, P.y, P.z, coreR * 2.4f, 0f, Fx.argb(0.9f, L.core()));
        Fx.end();
        Fx.beginAdditive(s, FxTextures.FLARE);
        Fx.billboard(P.x, P.y, P.z, coreR * 9f * (0.6f + cp), t * 0.004f, Fx.argb(0.5f + 0.4f * cp, L.inner()));
        Fx.end();

        // erupting prominences: tubes that follow the sphere then arc above it
        Fx.beginAdditive(s, FxTextures.BEAM);
        // Fixed seed, six draws per loop: the same seven prominences come back every frame.
        R.setSeed(5);
        for (int i = 0; i < 7; i++) {
            Vector3f n0 = new Vector3f(R.nextFloat() - .5f, R.nextFloat() - .5f, R.nextFloat() - .5f).normalize();
            // Crossing n0 with a second random vector gives an axis perpendicular to n0. Rotating
            // n0 about it sweeps the loop across the surface.
            Vector3f tang = new Vector3f(n0).cross(new Vector3f(R.nextFloat(), R.nextFloat(), R.nextFloat()).normalize())
                    .normalize();
            float phase = (float) Math.sin(t * 0.03f + i * 1.9f);
            // Only the positive half of the sine raises a loop. While phase ≤ 0 it rests at
            // 0.6·coreR.
            float h = coreR * (0.6f + Math.max(0f, phase) * (0.8f + cp * 1.8f));
            int n = 14;
            float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
            int[] cs = new int[n];
            for (int k = 0; k < n; k++) {
                float u = (float) k / (n - 1);
                // The loop spans ±0.8 rad (1.6 rad) of arc over the sphere.
                float ang = (u - 0.5f) * 1.6f;
                Vector3f base = new Vector3f(n0).rotateAxis(ang, tang.x, tang.y, tang.z).mul(coreR);
                // The lift follows sin(uπ), which is zero at both ends. The loop's feet stay on
                // the sphere surface and its middle rises by h.
                Vector3f outward = new Vector3f(base).normalize().mul((float) Math.sin(u * Math.PI) * h);
                xs[k] = P.x + base.x + outward.x;
                ys[k] = P.y + base.y + outward.y;
                zs[k] = P.z + base.z + outward.z;
                // Width peaks at 0.35·coreR in the middle and tapers to half that at the ends.
                ws[k] = coreR * 0.35f * (1f - Math.abs(u - 0.5f));
                cs[k] = Fx.argb(0.7f, Fx.lerpColor(0xFFFFE070, 0xFFFF5A14, (float) Math.sin(u * Math.PI)));
            }
            Fx.ribbon(xs, ys, zs, ws, cs, n, 0.1f, -t * 0.02f);
        }
        Fx.end();

        if (ps != null) { // hot plasma drawn in toward the sun
            for (int i = 0; i < 4; i++) {
                float a = (float) (Math.random() * Math.PI * 2);
                Vector3f p = at(P, A, (float) Math.cos(a) * 90f, B, (float) Math.sin(a) * 90f, D,
                        (float) (Math.random() - 0.5) * 60f);
                int id = ps.spawn(0, p.x, p.y, p.z, 0, 0, 0, 50f, 3f, 1f, Fx.argb(1f, L.inner()), Fx.argb(0.8f, L.mid()));
                ps.setAttractor(id, P.x, P.y, P.z, 0.06f + cp * 0.1f, 0.2f);
            }
        }
        // The muzzle is on the sun's surface along D.
        return at(P, D, coreR, A, 0, B, 0);
    }

    // ── 4. GALACTIC JET — warp nozzle over a mini galaxy ───────────────────────────────────
    private static Vector3f galactic(Fx.Scene s, Vector3f P, Vector3f D, float t, float cp, float fp,
            FxParticles ps) {
        WeaponLook L = WeaponLook.of(WeaponType.GALACTIC_JET);
        Vector3f A = new Vector3f();
        Vector3f B = new Vector3f();
        Fx.basis(D, A, B);

        // vectoring nozzle: bell ring and a collar of eight nacelles
        Fx.beginSolid(s, false, false);
        Fx.ringColored(P.x, P.y, P.z, D, 30f, 7f, 64, q -> L.hull(), 0f);
        for (int i = 0; i < 8; i++) {
            float a = (float) (i * Math.PI / 4);
            Vector3f c = at(P, A, (float) Math.cos(a) * 42f, B, (float) Math.sin(a) * 42f, D, -4f);
            Vector3f ax = new Vector3f(c).sub(P).normalize();
            Fx.box(c, ax, D, new Vector3f(ax).cross(D).normalize(), 10f, 3f, 2f, L.hullLight(), L.hull());
        }
        Fx.end();

        // two counter-rotating grid rings (space-time warpers)
        for (int r = 0; r < 2; r++) {
            float ang = t * (0.01f + cp * 0.05f) * (r == 0 ? 1 : -1);
            Vector3f ea = rot(A, D, ang), eb = rot(B, D, ang);
            // Ellipse semi-axes: ring 0 is 95 × 42 and ring 1 is 80 × 54.
            float rx = 95 - r * 15, ry = 42 + r * 12;
            int n = 72;
            // n + 1 samples at k = 0..n put the last point on the first, which closes the ring.
            float[] xs = new float[n + 1], ys = new float[n + 1], zs = new float[n + 1], ws = new float[n + 1];
            int[] cs = new int[n + 1];
            for (int k = 0; k <= n; k++) {
                double th = k * Math.PI * 2 / n;
                Vector3f p = at(P, ea, (float) Math.cos(th) * rx, eb, (float) Math.sin(th) * ry, D, -10 - r * 8);
                xs[k] = p.x;
                ys[k] = p.y;
                zs[k] = p.z;
                ws[k] = 3f;
                cs[k] = Fx.argb(0.25f + 0.65f * cp * (0.6f + 0.4f * (float) Math.sin(th * 4 + t * 0.2f)),
                        r == 0 ? L.mid() : L.accent());
            }
            Fx.beginAdditive(s, FxTextures.BEAM);
            Fx.ribbon(xs, ys, zs, ws, cs, n + 1, 0.05f, t * 0.03f);
            Fx.end();
        }

        // the jet: a swirling spiral galaxy around the core
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int f = 0; f < 5; f++) { // five spiral arms
            int n = 40;
            float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
            int[] cs = new int[n];
            for (int k = 0; k < n; k++) {
                float u = (float) k / (n - 1); // 0 at the outer rim → 1 at the core
                float r = 70f * (1f - u) + 2f;
                // Each arm winds 5 rad from rim to core. The swirl speeds up to four times faster
                // at full charge.
                double th = f * Math.PI * 2 / 5 + u * 5f - t * 0.05f * (1f + cp * 3f);
                Vector3f p = at(P, A, (float) Math.cos(th) * r, B, (float) Math.sin(th) * r, D, -u * 6f);
                xs[k] = p.x;
                ys[k] = p.y;
                zs[k] = p.z;
                ws[k] = 1f + u * 3f;
                // Alpha is cp·u, so the arms are invisible with no charge and brightest at the
                // core end.
                cs[k] = Fx.argb(cp * u, (f % 2 == 0) ? L.inner() : L.accent());
            }
            Fx.ribbon(xs, ys, zs, ws, cs, n, 0.1f, -t * 0.05f);
        }
        Fx.end();

        // galactic core + quasar flare
        float coreSize = 30f * (1f - cp * 0.75f) + 4f;
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(P.x, P.y, P.z, coreSize * 3f * (0.5f + cp), 0f, Fx.argb(0.4f + cp * 0.4f, L.mid()));
        Fx.billboard(P.x, P.y, P.z, coreSize, 0f, Fx.argb(0.8f + cp * 0.2f, L.core()));
        Fx.end();
        Fx.beginAdditive(s, FxTextures.FLARE);
        Fx.billboard(P.x, P.y, P.z, 50f + cp * 220f, -t * 0.006f, Fx.argb(cp, L.inner()));
        Fx.end();
        if (cp > 0.9f && fp <= 0) { // a thin aiming line far out along the axis at full charge
            float k = (cp - 0.9f) / 0.1f;
            Vector3f far = new Vector3f(D).mul(3000f).add(P);
            Fx.beginAdditive(s, FxTextures.BEAM);
            Fx.beam(P.x, P.y, P.z, far.x, far.y, far.z, 1.5f, 1.5f, Fx.argb(k, L.core()), Fx.argb(0f, L.inner()), 30f,
                    -t * 0.2f);
            Fx.end();
        }

        if (ps != null) { // stars falling in toward the core
            for (int i = 0; i < 5; i++) {
                float a = (float) (Math.random() * Math.PI * 2);
                Vector3f p = at(P, A, (float) Math.cos(a) * 130f, B, (float) Math.sin(a) * 130f, D,
                        (float) (Math.random() - 0.5) * 80f);
                int id = ps.spawn(0, p.x, p.y, p.z, 0, 0, 0, 70f, 2.5f, 0.6f,
                        Fx.argb(1f, L.inner()), Fx.argb(0.8f, L.outer()));
                ps.setAttractor(id, P.x, P.y, P.z, 0.05f + cp * 0.12f, 0.9f);
            }
        }
        return new Vector3f(P);
    }

    // ── 5. SINGULARITY — the gravitational lens ────────────────────────────────────────────
    private static Vector3f singularity(Fx.Scene s, Vector3f P, Vector3f D, float t, float cp, float fp,
            FxParticles ps) {
        WeaponLook L = WeaponLook.of(WeaponType.SINGULARITY);
        Vector3f A = new Vector3f();
        Vector3f B = new Vector3f();
        Fx.basis(D, A, B);
        float holeR = 10f + cp * 5f;
        // the disk is tilted away from the aim axis
        Vector3f diskN = rot(D, A, 1.15f);

        // orbital hex station
        Fx.beginSolid(s, false, false);
        for (int i = 0; i < 6; i++) {
            float a0 = (float) (i * Math.PI / 3), a1 = (float) ((i + 1) * Math.PI / 3);
            Vector3f p0 = at(P, A, (float) Math.cos(a0) * 78f, B, (float) Math.sin(a0) * 78f, D, 0);
            Vector3f p1 = at(P, A, (float) Math.cos(a1) * 78f, B, (float) Math.sin(a1) * 78f, D, 0);
            Vector3f mid = new Vector3f(p0).add(p1).mul(0.5f);
            Vector3f ax = new Vector3f(p1).sub(p0).normalize();
            Fx.box(mid, ax, D, new Vector3f(ax).cross(D).normalize(), p0.distance(p1) * 0.5f, 3f, 4f, L.hullLight(),
                    L.hull());
            // Pylons sit at the hex vertices on radius 52 and run 24 each way along the radial
            // direction.
            Vector3f pylon = at(P, A, (float) Math.cos(a0) * 52f, B, (float) Math.sin(a0) * 52f, D, 0);
            Vector3f pa = new Vector3f(pylon).sub(P).normalize();
            Fx.box(pylon, pa, D, new Vector3f(pa).cross(D).normalize(), 24f, 1.5f, 1.5f, L.hullLight(), L.hull());
        }
        Fx.end();

        // six-band accretion disk, every band a different speed/brightness
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int band = 0; band < 6; band++) {
            // Band radii at cp = 0 run 16, 23.5, … 53.5; the whole disk widens as holeR grows with
            // charge.
            float r = holeR * 1.6f + band * 7.5f;
            int bandF = band;
            float spd = 0.08f / (band + 1); // inner rings orbit faster (Keplerian)
            // Brightness falls with band/7, so the outermost band keeps 2/7 of the inner one.
            float bright = (0.35f + 0.65f * cp) * (1f - band / 7f);
            // ORing in 0xFF000000 gives both blend ends a full alpha byte. The band fades from
            // inner at band 0 to outer at band 5.
            int col = Fx.lerpColor(0xFF000000 | L.inner(), 0xFF000000 | L.outer(), band / 5f);
            Fx.ringColored(P.x, P.y, P.z, diskN, r, 8f, 96,
                    k -> Fx.argb(bright * (0.55f + 0.45f * (float) Math.sin(k * 40 + bandF * 2)), col),
                    t * spd);
        }
        // photon-sphere fire ring facing the camera
        Vector3f toCam = new Vector3f(s.camPos).sub(P).normalize();
        Fx.ring(P.x, P.y, P.z, toCam, holeR * 1.25f, 2.2f, 96, Fx.argb(0.9f, L.inner()), Fx.argb(0.6f, L.mid()), 0f);
        Fx.end();

        // the hole itself: lensing corona + true black sphere
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(P.x, P.y, P.z, holeR * 9f, 0f, Fx.argb(0.18f + 0.25f * cp, L.mid()));
        Fx.end();
        Fx.beginSolid(s, false, false);
        Fx.sphere(P.x, P.y, P.z, holeR, 24, 48, (nx, ny, nz) -> 0xFF000000);
        Fx.end();

        // infalling matter spiralling down
        if (ps != null) {
            for (int i = 0; i < 6; i++) {
                float a = (float) (Math.random() * Math.PI * 2);
                Vector3f p = at(P, A, (float) Math.cos(a) * 110f, B, (float) Math.sin(a) * 110f, D,
                        (float) (Math.random() - 0.5) * 70f);
                int id = ps.spawn(i % 3 == 0 ? 1 : 0, p.x, p.y, p.z, 0, 0, 0, 90f, 2f, 0.4f,
                        Fx.argb(1f, L.inner()), Fx.argb(0.7f, L.mid()));
                ps.setAttractor(id, P.x, P.y, P.z, 0.03f + cp * 0.06f, 1.4f);
                ps.setPhysics(id, 0.04f, 0f, 0f);
            }
        }
        return new Vector3f(P);
    }

    // ── 6. TESSERACT RIFT — nested cubes around a rotating 4D hypercube ─────────────────────

    /** The 16 vertices of a hypercube (coordinates ±1) in 4D. */
    private static final float[][] HYPER = new float[16][4];
    /** The 32 edges connecting Hamming-distance-1 hypercube vertices. */
    private static final int[][] HYPER_EDGES = new int[32][2];

    static {
        for (int i = 0; i < 16; i++) {
            // Bit k of the index i picks the sign of coordinate k, so the 16 indices cover every
            // ±1 combination.
            for (int k = 0; k < 4; k++) HYPER[i][k] = ((i >> k) & 1) == 0 ? -1f : 1f;
        }
        int e = 0;
        for (int i = 0; i < 16; i++) {
            for (int k = 0; k < 4; k++) {
                int j = i ^ (1 << k);
                // Flipping one bit of i gives a vertex that differs in a single coordinate.
                // Keeping only j > i stores each edge once: 16·4/2 = 32, which fills HYPER_EDGES
                // exactly.
                if (j > i) HYPER_EDGES[e++] = new int[]{i, j};
            }
        }
    }

    /** Rotates the 16 hypercube vertices in 4D on two planes, projects to 3D, returns world points (A/B/D basis). */
    public static Vector3f[] tesseract(Vector3f center, Vector3f A, Vector3f B, Vector3f D, float t, float scale) {
        // Output index i matches HYPER row i.
        Vector3f[] out = new Vector3f[16];
        // 4D plane-rotations (XW plane, YZ plane)
        float a1 = t * 0.021f, a2 = t * 0.013f;
        float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
        float c2 = (float) Math.cos(a2), s2 = (float) Math.sin(a2);
        for (int i = 0; i < 16; i++) {
            float x = HYPER[i][0], y = HYPER[i][1], z = HYPER[i][2], w = HYPER[i][3];
            // XW rotation
            float x1 = x * c1 - w * s1, w1 = x * s1 + w * c1;
            // YZ rotation
            float y1 = y * c2 - z * s2, z1 = y * s2 + z * c2;
            // a partial extra ZW turn so the shape reads from any angle
            float z2 = z1 * c1 - w1 * s1 * 0.5f, w2 = z1 * s1 * 0.5f + w1 * c1;
            // project 4D → 3D with perspective along W
            float k = scale / (2.6f - w2);
            out[i] = at(center, A, x1 * k, B, y1 * k, D, z2 * k);
        }
        return out;
    }

    /** Draws a tesseract's 32 edges as thin additive beams. */
    public static void drawTesseract(Vector3f[] v, float width, int c0, int c1) {
        // v must hold the 16 points in the index order returned by tesseract(Vector3f, ...),
        // because the edge table indexes into it.
        for (int[] e : HYPER_EDGES) {
            Vector3f a = v[e[0]], b = v[e[1]];
            Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, width, width, c0, c1, 1f, 0f);
        }
    }

    private static Vector3f tesseract(Fx.Scene s, Vector3f P, Vector3f D, float t, float cp, float fp, FxParticles ps) {
        WeaponLook L = WeaponLook.of(WeaponType.TESSERACT_RIFT);
        Vector3f A = new Vector3f();
        Vector3f B = new Vector3f();
        Fx.basis(D, A, B);
        float breathe = 1f + 0.15f * (float) Math.sin(t * 0.08f) * (1f + cp * 2f);

        // 3 concentric nested wireframe cubes
        float[] sizes = {34f, 52f, 74f};
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int c = 0; c < sizes.length; c++) {
            // The wobble is ±10 at zero charge and fades to nothing at full charge.
            float sep = (1f - cp) * (float) Math.sin(t * 0.03f + c) * 10f; // wobble that settles as the charge builds
            // Each cube spins about its own axis.
            Vector3f axis = new Vector3f(c == 0 ? 1 : 0, c == 1 ? 1 : 0.4f, c == 2 ? 1 : 0.2f).normalize();
            float ang = t * (0.01f + 0.004f * c) * (c % 2 == 0 ? 1 : -1) * (1f + cp * 3f);
            Vector3f ca = rot(A, axis, ang), cb = rot(B, axis, ang), cd = rot(D, axis, ang);
            float h = sizes[c] * 0.5f * breathe + sep;
            Vector3f[] corners = new Vector3f[8];
            for (int i = 0; i < 8; i++)
                corners[i] = at(P, ca, (i & 1) == 0 ? -h : h, cb, (i & 2) == 0 ? -h : h,
                        cd, (i & 4) == 0 ? -h : h);
            int col = c == 0 ? L.inner() : (c == 1 ? L.mid() : L.outer());
            for (int i = 0; i < 8; i++)
                for (int k = 0; k < 3; k++) {
                    // Corner bits 0, 1 and 2 pick the sign along ca, cb and cd. Neighbours differ
                    // in one bit, and j > i draws each of the cube's 12 edges once.
                    int j = i ^ (1 << k);
                    if (j > i) {
                        Vector3f a = corners[i], b = corners[j];
                        Fx.beam(a.x, a.y, a.z, b.x, b.y, b.z, 1.4f, 1.4f,
                                Fx.argb(0.55f + 0.4f * cp, col), Fx.argb(0.55f + 0.4f * cp, L.accent()),
                                1f, t * 0.02f);
                    }
                }
        }
        // a rotating 4D hypercube in the middle — bright, spinning on its own planes
        Vector3f[] hv = tesseract(P, A, B, D, t * (1f + cp * 2f), 15f * breathe);
        drawTesseract(hv, 1.8f, Fx.argb(0.95f, L.core()), Fx.argb(0.9f, L.inner()));

        // 9 orbiting polygon rings, all rotating
        for (int i = 0; i < 9; i++) {
            float a = (float) (i * Math.PI * 2 / 9 + t * 0.012f);
            Vector3f p = at(P, A, (float) Math.cos(a) * 62f, B, (float) Math.sin(a) * 62f, D,
                    (float) Math.sin(a * 3 + t * 0.02f) * 18f);
            Vector3f n = rot(D, A, t * 0.03f + i);
            // Polygons have 3 to 6 sides.
            int sides = 3 + (i % 4);
            Fx.ring(p.x, p.y, p.z, n, 5f, 0.9f, sides,
                    Fx.argb(0.85f, i % 3 == 0 ? L.inner() : (i % 3 == 1 ? L.mid() : L.outer())),
                    Fx.argb(0.85f, L.accent()), t * 0.05f);
        }
        // convergence rings at the aperture while charging (shrinking shells of light)
        if (cp > 0.8f) {
            // k runs from 0 to 1 over cp 0.8..1.
            float k = (cp - 0.8f) / 0.2f;
            Fx.ring(P.x, P.y, P.z, D, 26f + 40f * (1f - k), 3f + 3f * k, 6, Fx.argb(k, L.core()),
                    Fx.argb(k, L.mid()), t * 0.01f);
            Fx.ring(P.x, P.y, P.z, D, 40f + 50f * (1f - k), 2f, 8, Fx.argb(k * 0.7f, L.inner()),
                    Fx.argb(k * 0.7f, L.outer()), -t * 0.01f);
        }
        Fx.end();

        // bright dots at the hypercube's projected vertices — completes the 4D impression
        Fx.beginAdditive(s, FxTextures.STAR);
        for (Vector3f p : hv) Fx.billboard(p.x, p.y, p.z, 4f + cp * 4f, 0f, Fx.argb(1f, L.core()));
        Fx.end();
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(P.x, P.y, P.z, 30f + cp * 90f, 0f, Fx.argb(0.25f + cp * 0.4f, L.accent()));
        Fx.end();
        // Above cp 0.7 a spark spawns every frame.
        if (ps != null && Math.random() < 0.3 + cp) { // hyper-sparks
            Vector3f p = at(P, A, (float) (Math.random() - .5) * 200f, B, (float) (Math.random() - .5) * 200f, D,
                    (float) (Math.random() - .5) * 100f);
            ps.spawn(4, p.x, p.y, p.z, 0, 0, 0, 25f, 6f, 14f, Fx.argb(0.6f, L.inner()), Fx.argb(0, L.mid()));
        }
        return new Vector3f(P);
    }

    /** A segmented lightning arc between two points with axis-less jitter. */
    public static void zigzag(Vector3f a, Vector3f b, int segments, float jitter, float width, int color) {
        // Jitter comes from the shared R, so calling this consumes values from the caller's seeded
        // sequence.
        Vector3f prev = new Vector3f(a);
        for (int i = 1; i <= segments; i++) {
            Vector3f p = new Vector3f(a).lerp(b, (float) i / segments);
            // The final point is not jittered, so the arc always ends exactly at b. The start
            // point a is never moved either.
            if (i < segments) p.add((R.nextFloat() - .5f) * jitter * 2, (R.nextFloat() - .5f) * jitter * 2,
                    (R.nextFloat() - .5f) * jitter * 2);
            Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, width, width, color, color, 1f, 0f);
            prev = p;
        }
    }
}
