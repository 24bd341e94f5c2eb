package dev.symelor.client.cinematic;

import dev.symelor.client.ClientStrike;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.Platforms;
import dev.symelor.client.render.SpaceScene;
import dev.symelor.weapon.WeaponType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * Camera path for the OrbitalPlatform cutscene. Everything is a pure
 * function of the strike clock + a tick-delta, so it is smooth at any
 * framerate.
 *
 *   CHARGE phase: the voyage, an approach, then a slow cinematic orbit
 *     around the platform holding in deep space.
 *   RELEASE: the platform fires; the beam streaks down into the planet.
 *
 * All world positions are from {@link SpaceScene} (planet at origin), so the
 * camera, the launching platform and the beam line up.
 */
@Environment(EnvType.CLIENT)
public final class SpacePath {
    /** Render the platform model larger than its gameplay size. */
    public static final float SCALE = 3f;
    /**
     * Fire-progress boundaries: entry runs over [0, ENTRY_END), the wormhole transit over
     * [ENTRY_END, THROAT_END), and the descent over the rest. Both must stay inside (0, 1) and in
     * this order, or the descent remap divides by zero or runs backwards.
     */
    public static final float ENTRY_END = 0.20f;   // of fire progress: into wormhole
    public static final float THROAT_END = 0.42f;  // of fire progress: transit

    private SpacePath() {}

    /**
     * 1000 is the planet radius used throughout this class; descentCamera keeps the eye above 1.04
     * times it.
     */
    public static Vector3f targetPoint() { return new Vector3f(SpaceScene.TARGET_DIR).mul(1000f); }

    private static Vector3f side() {
        // Perpendicular to both TARGET_DIR and world Y; it is the sideways axis for platform
        // placement and the exit-mouth offset.
        return new Vector3f(SpaceScene.TARGET_DIR).cross(0f, 1f, 0f).normalize();
    }

    /** Nominal platform position in deep space for this weapon. */
    public static Vector3f platformPos(WeaponType w) {
        Vector3f d = SpaceScene.TARGET_DIR;
        Vector3f s = side();
        float R = 1000f;
        // A switch expression over the enum, so every new WeaponType needs its own case here.
        return switch (w) {
            // Each row gives weights along the target line, the side axis and the up axis, then a
            // distance from the planet centre. Only the ratios of the weights matter because
            // deep() normalizes; OMEGA_COLLAPSE (1, 0, 0) sits exactly on the target line, 50,000
            // out.
            case HELIOS_LANCE       -> deep(d, s,  1.00f,  0.45f,  0.15f, R * 9.0f);
            case LUNAR_RAILGUN      -> {
                // Just off the moon, on the side facing the target point.
                Vector3f out = new Vector3f(targetPoint()).sub(SpaceScene.MOON_POS).normalize();
                // Unlike every other case, the 900 is measured from the moon's position, not from
                // the planet centre.
                yield new Vector3f(out).mul(900f).add(SpaceScene.MOON_POS);
            }
            case STELLAR_FLARE      -> deep(d, s,  1.00f, -0.60f,  0.30f, R * 20.0f);
            case GALACTIC_JET       -> deep(d, s,  1.00f,  0.10f,  0.70f, R * 35.0f);
            case SINGULARITY        -> deep(d, s,  1.00f,  0.70f, -0.25f, R * 26.0f);
            case TESSERACT_RIFT     -> deep(d, s,  1.00f, -0.40f, -0.35f, R * 16.0f);
            case QUASAR_CANNON      -> deep(d, s,  1.00f, -0.15f,  0.55f, R * 40.0f);
            case METEOR_STORM       -> deep(d, s,  1.00f,  0.80f,  0.35f, R * 12.0f);
            case ANTIMATTER_BLOOM   -> deep(d, s,  1.00f, -0.75f,  0.05f, R * 18.0f);
            case PULSAR_LIGHTHOUSE  -> deep(d, s,  1.00f,  0.30f, -0.60f, R * 30.0f);
            case NEBULA_SHROUD      -> deep(d, s,  1.00f, -0.50f,  0.60f, R * 22.0f);
            case GAMMA_BURST        -> deep(d, s,  1.00f,  0.55f,  0.55f, R * 38.0f);
            case DARK_MATTER_HAMMER -> deep(d, s,  1.00f, -0.25f, -0.70f, R * 28.0f);
            case CHRONO_SHATTER     -> deep(d, s,  1.00f,  0.65f, -0.50f, R * 19.0f);
            case MAGNETAR_WHIP      -> deep(d, s,  1.00f, -0.70f,  0.40f, R * 24.0f);
            case SOLAR_MIRROR       -> deep(d, s,  1.00f,  0.35f,  0.60f, R * 8.00f);
            case ORBITAL_RODS       -> deep(d, s,  1.00f, -0.30f,  0.45f, R * 7.00f);
            case LONGINUS_SPEAR     -> deep(d, s,  1.00f,  0.50f,  0.55f, R * 10.0f);
            case COMET_HARPOON      -> deep(d, s,  1.00f,  0.75f,  0.10f, R * 21.0f);
            case PLASMA_SERPENT     -> deep(d, s,  1.00f, -0.60f, -0.45f, R * 17.0f);
            case AURORA_CURTAIN     -> deep(d, s,  1.00f,  0.20f,  0.80f, R * 15.0f);
            case VOID_ZIPPER        -> deep(d, s,  1.00f, -0.85f, -0.20f, R * 33.0f);
            case BINARY_STARS       -> deep(d, s,  1.00f,  0.45f, -0.75f, R * 36.0f);
            case ROGUE_PLANET       -> deep(d, s,  1.00f, -0.15f, -0.85f, R * 27.0f);
            case QUANTUM_SWARM      -> deep(d, s,  1.00f,  0.90f, -0.30f, R * 14.0f);
            case COSMIC_STRING      -> deep(d, s,  1.00f, -0.40f,  0.85f, R * 42.0f);
            case OMEGA_COLLAPSE     -> deep(d, s,  1.00f,  0.00f,  0.00f, R * 50.0f);
        };
    }

    /**
     * up is perpendicular to s and d, so a, b and c are coordinates in that frame; the result has
     * length dist whatever their scale.
     */
    private static Vector3f deep(Vector3f d, Vector3f s, float a, float b, float c, float dist) {
        Vector3f up = new Vector3f(s).cross(d).normalize();
        return new Vector3f(d).mul(a)
                .add(new Vector3f(s).mul(b))
                .add(up.mul(c))
                .normalize().mul(dist);
    }

    /** True for the weapons that FIRE STRAIGHT TOWARD THE PLANET
     *  instead of through a wormhole. */
    public static boolean direct(WeaponType w) {
        return Wormholes.direct(w);
    }

    /** Fire/muzzle axis = platform → target. */
    public static Vector3f fireDir(WeaponType w) {
        return new Vector3f(targetPoint()).sub(platformPos(w)).normalize();
    }

    /** 0-1 over the whole fire sequence (entry + transit + descent). */
    public static float fireProgress(ClientStrike s, float tickDelta) {
        // Progress reaches 1 at 70% of travelTicks and holds there; travelTicks 100 and age 35
        // give 0.35 / 0.7 = 0.5.
        float p = (s.phaseAge + tickDelta) / s.travelTicks;
        return Math.clamp(p / 0.7f, 0f, 1f);
    }

    // ------------------- Wormhole geometry --------------------------------

    /** Entry wormhole mouth: in front of the platform, down the fire axis. */
    public static Vector3f entryMouth(WeaponType w) {
        // The mouth sits 8 scaled platform sizes ahead, so it grows with the rendered model.
        float R = Platforms.size(w) * SCALE;     // platform measured in model units
        return new Vector3f(fireDir(w)).mul(R * 8.0f).add(platformPos(w));
    }

    public static float entryRadius(WeaponType w) { return Platforms.size(w) * SCALE * 2.2f; }

    /** Exit wormhole mouth: near the planet, offset from the target line. */
    public static Vector3f exitMouth() {
        // This puts the mouth 750 above the target point along the target line and 350 to the
        // side, so the descent comes in at a slant.
        return new Vector3f(SpaceScene.TARGET_DIR).mul(1750f).add(new Vector3f(side()).mul(350f));
    }

    public static float exitRadius() { return 120f; }

    /** Beam head position on its way from the platform to the entry mouth. */
    public static Vector3f entryHead(WeaponType w, float fire) {
        Vector3f mouth = entryMouth(w);
        // Saturates at ENTRY_END, so the head parks on the mouth for the rest of the sequence.
        float f = Math.min(1f, fire / ENTRY_END);
        return new Vector3f(platformPos(w)).lerp(mouth, f);
    }

    /**
     * Camera (eye, look) for this frame. {@code tickDelta} in [0,1) smooths it.
     */
    public static Vector3f[] camera(ClientStrike s, float tickDelta) {
        WeaponType w = s.weapon;
        Vector3f target = targetPoint();
        Vector3f P = platformPos(w);
        Vector3f dir = fireDir(w);
        float size = Platforms.size(w) * SCALE;          // platform size in model units

        // Right + up vectors for a cinematic shoulder offset.
        Vector3f right = new Vector3f(dir).cross(0f, 1f, 0f);
        // A near-vertical fire axis (cross length under 0.01) would hand a zero vector to
        // normalize, so world X is used instead.
        if (right.lengthSquared() < 1e-4f) right.set(1, 0, 0);
        right.normalize();
        Vector3f up = new Vector3f(right).cross(dir).normalize();

        // Any phase other than 1 runs the charge timeline below.
        if (s.phase == 1) { // release phase
            float fire = fireProgress(s, tickDelta);
            if (Wormholes.direct(w)) {
                return descentCamera(P, target, fire);
            } else if (fire < ENTRY_END) {
                Vector3f h = entryHead(w, fire);
                // Start far behind the head, dive in to facing the mouth.
                float k = Fx.smooth(fire / ENTRY_END);
                // Pulls in from 5.5 sizes behind the head at the start to 2.5 at ENTRY_END.
                float back = size * (2.5f + 3f * (1f - k));
                Vector3f eye = new Vector3f(h).sub(new Vector3f(dir).mul(back))
                    .add(new Vector3f(up).mul(size * 0.8f)).add(new Vector3f(right).mul(size * 0.5f));
                return new Vector3f[]{ eye, entryMouth(w) };
            } else if (fire < THROAT_END) {
                // Inside the trip: sit at the mouth, looking down the fire axis.
                Vector3f eye = new Vector3f(entryMouth(w));
                // lookAt only needs a direction, so a point one unit ahead is enough.
                return new Vector3f[]{ eye, new Vector3f(eye).add(dir) };
            } else {
                // Re-emerge near the planet, dive on the target.
                return descentCamera(exitMouth(), target, (fire - THROAT_END) / (1f - THROAT_END));
            }
        }

        // ---- Charging: cinematic timeline in space ----
        float elapsed = s.phaseAge + tickDelta;
        float t = Math.clamp(elapsed / s.chargeTicks, 0f, 1f);
        float vEnd = Voyage.voyageEnd(s);
        // Assumes voyageEnd <= approachEnd <= 1; the three blocks below cover [0, vEnd), [vEnd,
        // z0) and [z0, 1].
        float z0 = Voyage.approachEnd(s);

        // During the hold the angle sweeps from 0.4 to 2.6 rad and the radius shrinks from 3.4 to
        // 2.0 sizes. The -0.55 along dir keeps the eye on the side away from the fire direction,
        // and the 0.6 on up flattens the circle.
        float ap = Fx.range(t, z0, 1f);
        double a = 0.4 + ap * 2.2;
        float r = size * (3.4f - 1.4f * Fx.smooth(ap));
        Vector3f fd = new Vector3f(right).mul((float) Math.cos(a))
            .add(new Vector3f(up).mul(0.6f * (float) Math.sin(a)))
            .add(new Vector3f(dir).mul(-0.55f)).normalize();
        // Computed before the branches so the approach can end exactly on it.
        Vector3f orbitEye = new Vector3f(P).add(new Vector3f(fd).mul(r));
        Vector3f aim = new Vector3f(P).add(new Vector3f(dir).mul(size * 0.3f));

        if (t < vEnd) {
            // VOYAGE: pull back from just above the planet along the target
            // line, then swing the look over to the platform.
            float p = Fx.smooth(Fx.range(t, 0.3f, Voyage.ASCENT_END));
            float start = 1.03f + p * 0.75f;            // 1030 → 1780
            Vector3f eye = new Vector3f(SpaceScene.TARGET_DIR).mul(1000f * start)
                .add(new Vector3f(side()).mul(p * 300f));
            // new Vector3f() is the planet centre; the look starts there and swings to the
            // platform once p passes 0.4.
            Vector3f voyageAim = new Vector3f().lerp(P, Fx.smooth(Fx.range(p, 0.4f, 1f)));
            return new Vector3f[]{ eye, voyageAim };
        }
        if (t < z0) {
            // Arrive: settle into the deep-space orbit hold.
            float z = Fx.smooth(Fx.range(t, vEnd, z0));
            Vector3f from = new Vector3f(P).add(new Vector3f(fd).mul(size * 16f));
            Vector3f to = new Vector3f(P).add(new Vector3f(fd).mul(size * 7f));
            // lerp mutates from. At z = 1 the second lerp lands exactly on orbitEye, so the eye
            // does not jump at the hand-off to the hold.
            Vector3f eye = from.lerp(to, z).lerp(orbitEye, Fx.smooth(Fx.range(z, 0.6f, 1f)));
            return new Vector3f[]{ eye, new Vector3f(P) };
        }
        return new Vector3f[]{ orbitEye, aim };
    }

    // ------------------- Planet descent -----------------------------------

    /** Beam head for the descent over the planet, moving from the emitter
     *  toward a point just above the surface. */
    public static Vector3f descentHead(Vector3f from, Vector3f target, float p) {
        // The end point is 1035 from the centre, 35 above the surface radius.
        float reach = 1.035f;
        float kp = Math.min(1f, p);
        // 0.6p² + 0.4p: speed rises from 0.4 to 1.6, and p = 0.5 gives 0.35. p above 1 is clamped;
        // p below 0 is not.
        float prog = kp * kp * 0.6f + kp * 0.4f;     // accelerates toward the end
        return new Vector3f(from).lerp(
                new Vector3f(SpaceScene.TARGET_DIR).mul(1000f * reach), prog);
    }

    /** Chase camera over the planet: starts well behind the beam head, off our
     *  shoulder, and closes in behind it on the target. */
    public static Vector3f[] descentCamera(Vector3f from, Vector3f target, float p) {
        float R = 1000f;
        Vector3f zenith = new Vector3f(SpaceScene.TARGET_DIR);
        Vector3f fwd = new Vector3f(target).sub(from).normalize();
        Vector3f side = new Vector3f(fwd).cross(zenith);
        // fwd parallel to zenith, as for an emitter on the target line, would give a zero side
        // vector.
        if (side.lengthSquared() < 1e-4f) side.set(1, 0, 0);
        side.normalize();
        Vector3f head = descentHead(from, target, p);
        float k = Fx.smooth(p);
        // Closes from 6% of the emitter-target distance plus 150 down to a fixed 50; an emitter
        // 1000 away starts 210 behind.
        float behind = (from.distance(target) * 0.06f + R * 0.15f) * (1f - k) + R * 0.05f * k;
        Vector3f eye = new Vector3f(head).sub(new Vector3f(fwd).mul(behind))
            .add(new Vector3f(side).mul(behind * 0.32f))
            .add(new Vector3f(zenith).mul(behind * 0.18f));
        // Pushes the eye radially out to 1040 so the chase never dips under the surface.
        if (eye.length() < R * 1.04f) eye.normalize().mul(R * 1.04f);   // stay above the surface
        // The look-ahead shrinks from twice behind to behind plus 100 as k goes to 1.
        Vector3f look = new Vector3f(head).add(new Vector3f(fwd).mul(behind * (2f - k) + R * 0.1f * k));
        return new Vector3f[]{ eye, look };
    }

    /** 0-1 charge fraction (for bloom / halo). */
    public static float charge(ClientStrike s, float tickDelta) {
        if (s.phase == 1) return 1f;
        // 0 until the voyage ends, 1 at the end of the charge, and always 1 once released.
        return Fx.range((s.phaseAge + tickDelta) / s.chargeTicks, Voyage.voyageEnd(s), 1f);
    }
}
