/*
 * Drives the client-side strike visuals from network sync packets. onSync creates and advances
 * ClientStrike entries in an insertion-ordered map. tick() ages each strike, runs its debris and
 * particle emitters and evicts finished strikes, while render() draws every strike each frame from
 * those ages plus the partial tick. The payload phase selects the layers: the lock circle while
 * charging, then the descent beam, then impact flash, shockwaves and blasts, then aftermath
 * fissures and a rim built from terrain heights. flash() and shake() read the same map to produce
 * a screen tint and a camera offset. All state is static, so sync, tick and render share it, and
 * clear() resets it together with the particle pool and TerrainLift.
 */
package dev.symelor.client.fx;

import dev.symelor.client.ClientConfig;
import dev.symelor.client.ClientStrike;
import dev.symelor.client.audio.StrikeAudio;
import dev.symelor.client.render.Beams;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxParticles;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.Platforms;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.net.StrikeSyncPayload;
import dev.symelor.weapon.WeaponType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_638;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The FX director: tracks live strikes, spawns and ticks particles, and renders
 * every beam and wave via the shared primitives in {@code client.render}.
 */
@Environment(EnvType.CLIENT)
public final class WorldFx {
    /**
     * Private constructor; every field and entry point here is static.
     */
    private WorldFx() {
    }

    /**
     * Live strikes keyed by id. The LinkedHashMap keeps arrival order, which tick() relies on to
     * evict the oldest finished strikes first.
     */
    private static final Map<UUID, ClientStrike> STRIKES = new LinkedHashMap<>();
    /**
     * Shared particle pool built with 14000. tick() advances it once per tick and render() draws
     * it once per frame; being public, other classes can spawn into it directly.
     */
    public static final FxParticles PARTICLES = new FxParticles(14000);
    /**
     * Shared random source for bursts, debris and emission. The render passes seed their own
     * Random from the clock instead, so their shapes stay stable between frames.
     */
    private static final Random RNG = new Random();
    private static final Vector3f UP = new Vector3f(0, 1, 0);
    /**
     * Animation clock counted in ticks and incremented in tick(); render paths add the partial
     * tick td to it for smooth motion.
     */
    private static float time;

    /**
     * Returns the live map itself, so callers see and can change the same entries that tick() and
     * render() use.
     */
    public static Map<UUID, ClientStrike> strikes() {
        return STRIKES;
    }

    /**
     * Empties strikes, particles and TerrainLift captures together, so no captured terrain
     * outlives its strike.
     */
    public static void clear() {
        STRIKES.clear();
        PARTICLES.clear();
        TerrainLift.clear();
    }

    /**
     * Applies one sync packet. Phase 5 only flags an already known strike as settled, and a phase
     * 4 for an unknown id is dropped. Any other phase for an unknown id creates the strike. The
     * charge sound starts only when that first packet is phase 0, so a client that joins
     * mid-strike hears nothing until the fire transition.
     */
    public static void onSync(StrikeSyncPayload payload) {
        ClientStrike s = STRIKES.get(payload.strikeId());
        if (payload.phase() == 5) {
            if (s != null) {
                s.settled = true;
            }
            return;
        }
        if (s == null) {
            if (payload.phase() == 4) {
                return;
            }
            s = new ClientStrike(payload);
            STRIKES.put(s.id, s);
            if (payload.phase() == 0) {
                StrikeAudio.charge(s);
            }
        }
        // phaseAge restarts at zero only on a real phase change, so repeated packets for the same
        // phase don't restart animations.
        int old = s.phase;
        s.phase = payload.phase();
        if (old != s.phase) {
            s.phaseAge = 0;
        }
        switch (payload.phase()) {
            // phaseTicks is subtracted from chargeTicks to place phaseAge within the charge. For
            // example, chargeTicks 100 and phaseTicks 30 give phaseAge 70, so the lock circle
            // shows k = 0.7. The max keeps phaseAge at 0 if phaseTicks exceeds chargeTicks.
            case 0 -> s.phaseAge = Math.max(0, s.chargeTicks - payload.phaseTicks());
            case 1 -> {
                // The fire sound plays only on the transition into phase 1, not on every repeated
                // phase-1 packet.
                if (old != s.phase) {
                    StrikeAudio.fire(s);
                }
            }
            case 2 -> {
                // impactAge stays negative until impact() sets it to 0, so this guard runs the
                // impact effects once per strike.
                if (s.impactAge < 0) {
                    impact(s);
                }
            }
            // A strike that reaches phase 3 without impact() never gets debris, a burst or a
            // terrain capture. An impactAge of 60 is already past the 50-tick sustained beam and
            // the 30-tick flash, leaving only the last 30 ticks of the 90-tick shockwave. Every
            // phase-3 packet sets completeAge back to 0.
            case 3 -> {
                if (s.impactAge < 0) {
                    s.impactAge = 60;  // joined late: skip past the impact wave
                }
                s.completeAge = 0;
            }
            case 4 -> {
                // Stops the audio, drops the captured terrain and removes the strike, so nothing
                // of it is drawn or ticked again; the cancelled flag is set on the object before
                // it leaves the map.
                s.cancelled = true;
                StrikeAudio.stop(s);
                TerrainLift.remove(s.id);
                STRIKES.remove(s.id);
            }
            default -> {
            }
        }
    }

    private static void impact(ClientStrike s) {
        // impactAge is set first so the onSync guard blocks repeats. Terrain is then captured from
        // the client world, debris is sampled, and the particle burst is spawned.
        s.impactAge = 0;
        StrikeAudio.impact(s);
        TerrainLift.capture(class_310.method_1551().field_1687, s);
        sampleDebris(s);
        burst(s);
    }

    // ---- tick ---------------------------------------------------------------------------

    private static int handover;

    /** Starts a short white flash that fades out over 14 ticks. */
    public static void handoverFlash() {
        // handover counts down by one each tick in tick(), and flash() turns it into a fading
        // overlay.
        handover = 14;
    }

    /** Ground-zero glare over the world: a bright flash on impact scaled by the camera's
     *  proximity to the blast, so distant strikes barely register and a close hit brightens
     *  the screen. */
    public static int flash(class_243 cam, float tickDelta) {
        // best holds the strongest contribution found so far; color stays white unless a strike
        // supplies the winning term.
        float best = 0;
        int color = 0xFFFFFF;
        if (handover > 0) {
            // Handover term. At handover 14 and tickDelta 0 it is 0.35; at handover 7 it is
            // 0.35*0.5^1.5 ≈ 0.124. Subtracting tickDelta makes it fade smoothly between ticks.
            best = 0.35f * (float) Math.pow((handover - tickDelta) / 14f, 1.5);
        }
        for (ClientStrike s : STRIKES.values()) {
            // Only the first 30 ticks after impact add glare; strikes still charging have a
            // negative impactAge.
            if (s.impactAge < 0 || s.impactAge > 30) {
                continue;
            }
            // Quadratic falloff over 30 ticks, times proximity. For example, 15 ticks after impact
            // at proximity 1 gives 0.25.
            float k = (float) Math.pow(1f - (s.impactAge + tickDelta) / 30f, 2f) * proximity(s, cam);
            if (k > best) {
                best = k;
                // The color follows the strongest source, so a singularity darkens the screen only
                // while its term is the largest.
                color = s.weapon == WeaponType.SINGULARITY ? 0x000000 : 0xFFFFFF;  // singularity: blackout
            }
        }
        // best is scaled by 0.40 and capped at 0.35 before the config strength. A full hit (best
        // 1) gives min(0.35, 0.40) = 0.35, while the handover peak of 0.35 becomes 0.14.
        return Fx.argb(Math.min(0.35f, best * 0.40f) * ClientConfig.get().flashStrength, color);
    }

    /** Camera-shake offset from passing shockwaves and recent impacts near the camera. */
    public static class_243 shake(class_243 cam, float tickDelta) {
        // With camera shake disabled, the field_1353 constant is returned directly, the same value
        // as the low-amplitude exit below.
        if (!ClientConfig.get().cameraShake) {
            return class_243.field_1353;
        }
        // Passing shockwaves from ShockwaveFx set a base amplitude scaled by 2.2. Impacts can only
        // raise it, because the larger value wins rather than the two being summed.
        double amp = ShockwaveFx.hitting(cam, tickDelta) * 2.2;
        for (ClientStrike s : STRIKES.values()) {
            if (s.impactAge < 0 || s.impactAge > 70) {
                continue;
            }
            float age = s.impactAge + tickDelta;
            // Each impact shakes for 70 ticks with quadratic falloff, scaled by radius/40 and
            // capped at 2.5. Radius 40 at the moment of impact, fully in range, gives amplitude 1;
            // radius 100 or more gives 2.5.
            double k = Math.pow(1f - age / 70f, 2f) * Math.min(2.5, s.radius / 40.0) * proximity(s, cam);
            amp = Math.max(amp, k);
        }
        // Amplitudes below 0.001 return the constant instead of allocating a new vector.
        if (amp < 0.001) {
            return class_243.field_1353;
        }
        // Each axis uses a sine at its own rate and phase, so the jitter doesn't look periodic;
        // the vertical axis gets 0.35 of the amplitude against 0.5 horizontally.
        double t = (time + tickDelta) * 1.7;
        return new class_243(Math.sin(t * 3.1) * amp * 0.5,
                Math.sin(t * 4.3 + 1) * amp * 0.35, Math.sin(t * 2.7 + 2) * amp * 0.5);
    }

    /**
     * Runs once per client tick: advances the clock, the handover countdown, the particles and
     * each strike's ages, then evicts finished strikes. Ages count whole ticks; render adds td for
     * interpolation.
     */
    public static void tick(class_310 client) {
        time++;
        if (handover > 0) {
            handover--;
        }
        PARTICLES.tick();
        // Aftermath window in ticks; 30 seconds gives 600.
        int aftermath = ClientConfig.get().aftermathSeconds * 20;

        Iterator<ClientStrike> it = STRIKES.values().iterator();
        while (it.hasNext()) {
            ClientStrike s = it.next();
            // phaseAge always advances. impactAge and completeAge advance only once they have been
            // started at 0, since a negative value means that stage hasn't been reached.
            s.phaseAge++;
            if (s.impactAge >= 0) {
                s.impactAge++;
            }
            if (s.completeAge >= 0) {
                s.completeAge++;
                // rebuild aftermath geometry at two points as the crater settles
                if (s.completeAge == 12 || s.completeAge == 60) {
                    buildAftermath(client.field_1687, s);
                }
                // Non-persistent aftermaths are dropped together with their TerrainLift once the
                // window passes. Removing through the iterator keeps the loop valid, and continue
                // skips the emitters for the removed strike.
                if (!ClientConfig.get().persistentAftermath && s.completeAge > aftermath) {
                    TerrainLift.remove(s.id);
                    it.remove();
                    continue;
                }
            }
            // Debris and the four emitters run, in this order, for every strike still present.
            tickDebris(s);
            emit(client.field_1687, s);
            WeaponParticles.emit(client.field_1687, s);
            ShockwaveFx.emit(client.field_1687, s);
        }

        // bound accumulation when aftermaths persist: keep at most 12 finished strikes,
        // dropping the oldest first
        long finished = STRIKES.values().stream().filter(x -> x.completeAge > aftermath).count();
        // A second pass walks arrival order and evicts the earliest finished strikes until at most
        // 12 remain, skipping active strikes in between; 15 finished strikes lose their three
        // oldest. Without persistence the loop above has already removed them, so this only trims
        // persistent aftermaths.
        it = STRIKES.values().iterator();
        while (it.hasNext() && finished > 12) {
            ClientStrike s = it.next();
            if (s.completeAge > aftermath) {
                TerrainLift.remove(s.id);
                it.remove();
                finished--;
            }
        }
    }

    // ---- render -------------------------------------------------------------------------

    /** Top ground Y at a column via the client heightmap; NaN when the chunk isn't loaded. */
    static double ground(class_638 w, double x, double z) {
        // With no world the result is NaN, and every caller then falls back to the strike's own
        // height.
        if (w == null) {
            return Double.NaN;
        }
        // Math.floor is used rather than a plain cast so negative coordinates land in the right
        // column: x -0.5 gives -1, which is chunk -1 after >> 4.
        int ix = (int) Math.floor(x);
        int iz = (int) Math.floor(z);
        // heightmaps only exist for loaded chunks
        if (!w.method_2935().method_12123(ix >> 4, iz >> 4)) {
            return Double.NaN;
        }
        // Returns the heightmap value for that column as a double; the lock, fissure and rim code
        // add small lifts on top of it.
        return w.method_8624(class_2902.class_2903.field_13202, ix, iz);
    }

    private static float beamWidth(ClientStrike s) {
        // Beam width grows by 0.07 per block of radius with a floor of 2.5: radius 20 gives 2.5,
        // radius 100 gives 7.
        return Math.max(2.5f, s.radius * 0.07f);
    }

    /** Distance attenuation for impact FX: 1 within the blast radius, fading to 0 further out,
     *  so flash and shake scale with how close the camera is to the strike. */
    public static float proximity(ClientStrike s, class_243 cam) {
        // Distance from the camera to the centre of the target block.
        double d = cam.method_1022(class_243.method_24953(s.target));
        // Proximity is full strength inside the radius and reaches zero at radius*6+160. Radius 40
        // at distance 100 gives 1-60/360 ≈ 0.83; at distance 400 it gives 0.
        return (float) Math.clamp(1.0 - (d - s.radius) / (s.radius * 5.0 + 160.0), 0.0, 1.0);
    }

    public static void render(WorldRenderContext ctx) {
        // Skips all matrix setup when no layer has anything to draw.
        if (STRIKES.isEmpty() && PARTICLES.count() == 0 && !TargetingFx.active() && !SpearSky.any()) {
            return;
        }
        class_310 mc = class_310.method_1551();
        // Partial tick for interpolation; time + td drives every animation below.
        float td = ctx.tickCounter().method_60637(false);
        class_243 cam = ctx.camera().method_19326();
        // The position matrix is copied into a new Matrix4f. Geometry handed to the layers is
        // camera-relative, which is why each one subtracts cam.
        Fx.Scene scene = new Fx.Scene(new Matrix4f(ctx.positionMatrix()), new Vector3f());
        // The push comes before any drawing and the pop sits in finally, so the model-view state
        // is restored even if a layer throws.
        Fx.pushIdentityModelView();
        try {
            // Draw order: sky effects and targeting first, then every strike, then shared
            // particles, debris blocks and lifted terrain.
            SpearSky.render(scene, ctx.world(), cam, time + td);
            TargetingFx.render(scene, ctx.world(), cam, time + td);
            for (ClientStrike s : STRIKES.values()) {
                renderStrike(scene, ctx.world(), s, cam, td);
            }
            PARTICLES.render(scene, cam.field_1352, cam.field_1351, cam.field_1350, td);
            renderDebris(mc, ctx, cam, td);
            TerrainLiftRenderer.render(mc, ctx.positionMatrix(), scene, cam, td);
        } finally {
            Fx.popModelView();
        }
    }

    /** World position relative to the camera. */
    private static Vector3f rel(double x, double y, double z, class_243 cam) {
        // Subtracting in double before casting to float keeps precision when the camera is far
        // from the origin.
        return new Vector3f((float) (x - cam.field_1352), (float) (y - cam.field_1351), (float) (z - cam.field_1350));
    }

    private static void renderStrike(Fx.Scene sc, class_638 w, ClientStrike s,
                                     class_243 cam, float td) {
        WeaponLook L = WeaponLook.of(s.weapon);
        float t = time + td;
        // Centre of the target block's top face: +0.5 horizontally and +1 vertically.
        double cx = s.target.method_10263() + 0.5;
        double cy = s.target.method_10264() + 1.0;
        double cz = s.target.method_10260() + 0.5;
        Vector3f c = rel(cx, cy, cz, cam);
        float R = s.radius;

        // lock visuals while charging, held at full strength through the descent
        if (s.phase == 0 || s.phase == 1) {
            // Lock strength k ramps from 0 to 1 over chargeTicks in phase 0 and is pinned at 1
            // during the descent.
            float k = s.phase == 1
                    ? 1f : Math.clamp((s.phaseAge + td) / s.chargeTicks, 0f, 1f);
            renderLock(sc, w, s, L, c, cam, R, k, t);
        }

        // descent beam
        if (s.phase == 1) {
            // head is phaseAge/travelTicks passed through Fx.range with 0.55 and 1; descentFx
            // places the beam head 720*(1-head) above the target.
            float head = Fx.range((s.phaseAge + td) / s.travelTicks, 0.55f, 1f);
            // beam top is fixed high in the sky
            Vector3f top = new Vector3f(c).add(0, 720f, 0);
            Beams.render(sc, s.weapon, top, c, head, beamWidth(s), t, 1f, true, PARTICLES);
            skyOrigin(sc, L, top, beamWidth(s), 1f);
            descentFx(sc, L, c, R, head, beamWidth(s), t);
        }

        // impact: sustained beams fade out while shockwaves and blasts play
        if (s.impactAge >= 0) {
            float ia = s.impactAge + td;
            // These three weapons keep a beam standing after impact; the others rely on shockwaves
            // and blasts only.
            boolean sustained = s.weapon == WeaponType.HELIOS_LANCE
                    || s.weapon == WeaponType.STELLAR_FLARE
                    || s.weapon == WeaponType.GALACTIC_JET;
            if (sustained && ia < 50) {
                // Beam strength k falls from 1 to 0 over the first 50 impact ticks, while the
                // width grows up to 1.5 times.
                float k = 1f - Fx.smooth(ia / 50f);
                Vector3f top = new Vector3f(c).add(0, 720f, 0);
                // extend the beam bottom down to the crater floor
                Vector3f bottom = new Vector3f(c).add(0,
                        (float) (s.floorY() - cy) * Fx.smooth(Math.min(1f, ia / 8f)), 0);
                // The bottom end reaches the crater floor within 8 ticks, because the offset
                // floorY - cy is multiplied by a factor that reaches full strength at ia 8.
                Beams.render(sc, s.weapon, top, bottom, 1f, beamWidth(s) * (1f + (1f - k) * 0.5f), t, k, false, PARTICLES);
            }
            // The shockwave window is 90 ticks, matching the fade computed in renderShockwave;
            // Blasts.render is called at every age.
            if (ia < 90) {
                renderShockwave(sc, s, L, c, R, ia, t);
            }
            Blasts.render(sc, s, L, c, R, ia, t);
        }
        // Aftermath layers start once a phase-3 packet has set completeAge.
        if (s.completeAge >= 0) {
            renderAftermath(sc, w, s, L, c, cam, R, s.completeAge + td, t);
        }

        // These layers are called for every strike in any phase; each receives the strike and its
        // ages.
        LaserGrid.render(sc, w, s, cam, t, td);
        ShockwaveFx.render(sc, w, s, cam, t, td);
        GroundFog.render(sc, w, s, cam, t);
        OuterGround.render(sc, w, s, cam, t);
        // EvaFx is drawn only for this weapon.
        if (s.weapon == WeaponType.LONGINUS_SPEAR) {
            EvaFx.render(sc, s, cam, t);
        }
        FxLibrary.render(sc, s, cam, t);
    }

    // ---- the descent beam ----------------------------------------------------------------

    private static void descentFx(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float head, float W, float t) {
        // hy is the head's height above the target: head 0.55 puts it 324 blocks up, and head 1
        // puts it at the target.
        float hy = 720f * (1f - head);
        Vector3f h = new Vector3f(c).add(0, hy, 0);

        // under-beam phenomena
        Fx.beginAdditive(sc, FxTextures.BEAM);
        // Four rings rise and widen from the head, each a quarter cycle apart; q wraps every 12.5
        // ticks (1/0.08).
        for (int k = 0; k < 4; k++) {
            float q = (t * 0.08f + k / 4f) % 1f;
            Fx.ring(h.x, h.y + q * W * 30f, h.z, UP, W * (2f + q * 14f), W * 0.4f, 64,
                    Fx.argb((1f - q) * 0.7f, 0xFFFFFF), Fx.argb(0f, L.mid()), 0);
        }
        // Seeding from t/3 keeps the same lightning layout for each 3-tick slice, so bolts hold
        // still across frames and then jump, instead of changing every frame.
        Random r = new Random((long) (t / 3f));
        for (int k = 0; k < 6; k++) {
            // Bolts start at least 60 blocks above the target and within the remaining beam
            // height, which is treated as at least 10.
            float y0 = c.y + 60f + r.nextFloat() * Math.max(10f, hy);
            Vector3f p = new Vector3f(c.x, y0, c.z);
            double a = r.nextDouble() * Math.PI * 2;
            // Each bolt takes six jittered steps outward along angle a, biased slightly downward
            // by the -0.6 offset on the vertical random term.
            for (int seg = 0; seg < 6; seg++) {
                Vector3f n = new Vector3f(p).add(
                        (float) Math.cos(a) * W * 5 + (r.nextFloat() - 0.5f) * W * 3,
                        (r.nextFloat() - 0.6f) * W * 4,
                        (float) Math.sin(a) * W * 5 + (r.nextFloat() - 0.5f) * W * 3);
                Fx.beam(p.x, p.y, p.z, n.x, n.y, n.z, W * 0.15f, W * 0.10f,
                        Fx.argb(0.9f, 0xFFFFFF), Fx.argb(0.6f, L.inner()), 1f, 0f);
                p = n;
            }
        }
        // near comes from head through Fx.range over 0.5 to 1 and then Fx.smooth; the ground
        // streaks and the crater ring are drawn only while it is positive.
        float near = Fx.smooth(Fx.range(head, 0.5f, 1f));
        if (near > 0) {
            for (int k = 0; k < 60; k++) {
                // 2.399 rad is the golden angle, which scatters the 60 spokes evenly. k % 7 picks
                // one of seven start radii from 0.3R to 1.02R.
                double a = k * 2.399 + t * 0.01f;
                float r0 = R * (0.3f + (k % 7) * 0.12f);
                float r1 = r0 + R * 0.2f * near;
                Fx.beam(c.x + (float) Math.cos(a) * r0, c.y + 0.5f, c.z + (float) Math.sin(a) * r0,
                        c.x + (float) Math.cos(a) * r1, c.y + 0.5f + R * 0.05f * near, c.z + (float) Math.sin(a) * r1,
                        R * 0.01f + 0.5f, R * 0.03f + 0.5f, Fx.argb(0.6f * near, L.inner()),
                        Fx.argb(0f, 0xC8B8A0), 1f, 0f);
            }
            Fx.ring(c.x, c.y + 0.6f, c.z, UP, R * (0.2f + 0.6f * near), R * 0.05f, 96,
                    Fx.argb(near, 0xFFFFFF), Fx.argb(near * 0.5f, L.mid()), t * 0.05f);
        }
        Fx.end();

        // ground glow + head cap
        Fx.beginAdditive(sc, FxTextures.GLOW);
        // The ground glow widens and brightens with near; the head cap's size follows the beam
        // width.
        Fx.billboard(c.x, c.y + 1f, c.z, R * (0.3f + 1.5f * near), 0, Fx.argb(0.3f + 0.6f * near, L.inner()));
        Fx.billboard(h.x, h.y, h.z, W * 14f, 0, Fx.argb(0.9f, 0xFFFFFF));
        Fx.end();
    }

    private static void skyOrigin(Fx.Scene sc, WeaponLook L, Vector3f top, float W, float k) {
        Fx.beginAdditive(sc, FxTextures.GLOW);
        // Glare at the beam's sky end. The bright centre falls back to the inner color when the
        // look's core color is 0.
        Fx.billboard(top.x, top.y, top.z, W * 40f, 0, Fx.argb(0.35f * k, L.mid()));
        Fx.billboard(top.x, top.y, top.z, W * 12f, 0, Fx.argb(0.9f * k, L.core() != 0 ? L.core() : L.inner()));
        Fx.end();
    }

    // ---- locking circle ------------------------------------------------------------------

    private static void renderLock(Fx.Scene sc, class_638 w, ClientStrike s, WeaponLook L,
                                   Vector3f c, class_243 cam, float R, float k, float t) {
        // pulse swings between 0.5 and 1.0 with a period of about 25 ticks (2π/0.25).
        float pulse = 0.75f + 0.25f * (float) Math.sin(t * 0.25f);

        // noisy ground outline (no power — follows the SHAPE)
        int n = 160;
        // One extra point makes index n repeat angle 2π, so the ribbon closes on itself.
        float[] xs = new float[n + 1], ys = new float[n + 1], zs = new float[n + 1], ws = new float[n + 1];
        int[] cs = new int[n + 1];
        double cx = s.target.method_10263() + 0.5, cz = s.target.method_10260() + 0.5;
        for (int i = 0; i <= n; i++) {
            double th = Math.PI * 2 * i / n;
            // The outline follows the strike shape's rim distance at each angle, not a circle of
            // radius R.
            double d = s.shape().rimDistance(th);
            double x = cx + Math.cos(th) * d, z = cz + Math.sin(th) * d;
            double g = ground(w, x, z);
            // Unloaded columns use the target block's top, so the ribbon never receives NaN
            // coordinates.
            if (Double.isNaN(g)) {
                g = s.target.method_10264() + 1;
            }
            xs[i] = (float) (x - cam.field_1352);
            ys[i] = (float) (g + 0.4 - cam.field_1351);
            zs[i] = (float) (z - cam.field_1350);
            ws[i] = 1.2f + k * 2.5f;
            // Alpha rises with k, follows the pulse, and varies with twelve bright lobes (th*12)
            // that crawl around the ring as t grows.
            cs[i] = Fx.argb((0.35f + 0.55f * k) * pulse * (0.6f + 0.4f * (float) Math.sin(th * 12 - t * 0.3f)), L.inner());
        }
        Fx.beginAdditive(sc, FxTextures.BEAM);
        Fx.ribbon(xs, ys, zs, ws, cs, n + 1, 0.5f, -t * 0.05f);

        // inner hexagon and triangle
        Fx.ring(c.x, c.y + 0.6f, c.z, UP, R * 0.22f, 1.2f + k, 6,
                Fx.argb(0.8f * k, L.mid()), Fx.argb(0.8f * k, L.inner()), t * 0.03f);
        // The triangle turns in the opposite direction to the hexagon, because of the negative t
        // factor.
        Fx.ring(c.x, c.y + 0.8f, c.z, UP, R * 0.34f, 0.8f + k, 3,
                Fx.argb(0.6f * k, L.accent()), Fx.argb(0.6f * k, L.mid()), -t * 0.02f);
        // mean circle faint
        Fx.ring(c.x, c.y + 0.5f, c.z, UP, R * 0.5f * (1.4f - k * 0.4f), 0.8f, 96,
                Fx.argb(0.5f * k, L.inner()), Fx.argb(0.3f * k, L.outer()), 0);
        // satellite circles
        for (double[] sat : s.shape().satelliteCircles()) {
            // Each satellite entry is read as x, z and radius; its ring sits at that column's
            // ground height.
            double g = ground(w, sat[0], sat[1]);
            if (Double.isNaN(g)) {
                g = s.target.method_10264() + 1;
            }
            Fx.ring((float) (sat[0] - cam.field_1352), (float) (g + 0.5 - cam.field_1351), (float) (sat[1] - cam.field_1350),
                    UP, (float) sat[2], 0.8f + k * 1.5f, 64,
                    Fx.argb((0.4f + 0.5f * k) * pulse, L.inner()), Fx.argb(0.3f * k, L.mid()), t * 0.01f);
        }
        // vertical charging pillar
        Fx.beam(c.x, c.y, c.z, c.x, c.y + 260f, c.z, 0.6f + k * 2.5f, 0.2f,
                Fx.argb(0.8f * k, L.inner()), Fx.argb(0, L.mid()), 6f, -t * 0.08f);
        // Each Fx.begin call here is closed with Fx.end before the next one opens, as in the other
        // passes in this class.
        Fx.end();

        Fx.beginAdditive(sc, FxTextures.GLOW);
        // The glow grows with k squared: at k 0.5 its size is 4 + 0.125R.
        Fx.billboard(c.x, c.y + 1f, c.z, 4f + k * k * R * 0.5f, 0, Fx.argb(0.4f + 0.5f * k, L.mid()));
        Fx.billboard(c.x, c.y + 1f, c.z, 2f + k * 6f, 0, Fx.argb(0.9f, L.core() != 0 ? L.core() : L.inner()));
        Fx.end();
    }

    // ---- shockwaves per weapon -----------------------------------------------------------

    private static void renderShockwave(Fx.Scene sc, ClientStrike s, WeaponLook L, Vector3f c, float R, float ia, float t) {
        // e eases the ring expansion over 55 ticks, fade falls over 90 ticks, and flash decays
        // quadratically over 30 ticks.
        float e = Fx.smooth(Math.min(1f, ia / 55f));
        float fade = 1f - Fx.smooth(ia / 90f);
        Fx.beginAdditive(sc, FxTextures.GLOW);
        float flash = (float) Math.pow(Math.max(0, 1f - ia / 30f), 2f);
        // The singularity gets a single inner-colored glare instead of the core and mid pair.
        if (s.weapon != WeaponType.SINGULARITY) {
            Fx.billboard(c.x, c.y + R * 0.2f, c.z, R * (1.2f + 2f * e), 0, Fx.argb(flash * 0.6f, L.core()));
            Fx.billboard(c.x, c.y + R * 0.2f, c.z, R * (2.5f + 4f * e), 0, Fx.argb(flash * 0.6f, L.mid()));
        } else {
            Fx.billboard(c.x, c.y + R * 0.2f, c.z, R * 2f, 0, Fx.argb(flash * 0.7f, L.inner()));
        }
        Fx.end();

        Fx.beginAdditive(sc, FxTextures.BEAM);
        // Each case draws inside the open additive batch. Cases that need a solid sphere close it,
        // draw, and reopen it, so the Fx.end after the switch always matches an open begin.
        switch (s.weapon) {
            case HELIOS_LANCE -> {
                for (int i = 0; i < 4; i++) {
                    // The four rings start 0.12 of the 50-tick span apart. At ia 25, ring 0 is at
                    // 0.5 of its path before smoothing and ring 3 is at 0.14.
                    float ei = Fx.smooth(Math.clamp((ia / 50f - i * 0.12f), 0f, 1f));
                    final int ii = i;
                    // Hue cycles along the ring (u) with a per-ring offset; alpha drops to 40% of
                    // fade as each ring finishes expanding.
                    Fx.ringColored(c.x, c.y + 1f + i * 2, c.z, UP,
                            R * 2.4f * ei + 1f, R * 0.12f * (1 - ei) + 1.5f, 128,
                            u -> Fx.hue((u * 2f + ii * 0.25f + t * 0.01f) % 1f, fade * (1f - ei * 0.6f)),
                            t * 0.01f);
                }
            }
            case LUNAR_RAILGUN -> {
                // cool near-vacuum shockwave + a spreading overpressure dome
                Fx.ring(c.x, c.y + 0.5f, c.z, UP, R * 2.6f * e + 1f, 2.5f + R * 0.03f, 128,
                        Fx.argb(fade, 0xFFFFFF), Fx.argb(fade * 0.6f, L.mid()), 0);
                Fx.ring(c.x, c.y + 0.5f, c.z, UP, R * 2.0f * e + 1f, R * 0.25f, 128,
                        Fx.argb(fade * 0.25f, 0xC8D0DA), Fx.argb(0, L.outer()), 0);
                Fx.end();
                Fx.beginSolid(sc, true, true);
                float dome = R * 1.8f * e + 1f;
                // The lambda receives the vertex normal. The lower half (ny < 0) is fully
                // transparent, so only a dome shows, brightest near its base and dimmest at the
                // top.
                Fx.sphere(c.x, c.y, c.z, dome, 16, 48,
                        (nx, ny, nzz) -> Fx.argb(ny < 0 ? 0 : fade * 0.12f * (1f - ny * 0.7f), L.inner()));
                Fx.end();
                Fx.beginAdditive(sc, FxTextures.BEAM);
            }
            case STELLAR_FLARE -> {
                Fx.ring(c.x, c.y + 1f, c.z, UP, R * 2.2f * e + 1f, R * 0.2f, 128,
                        Fx.argb(fade, L.inner()), Fx.argb(fade * 0.5f, L.outer()), 0);
                Fx.end();
                Fx.beginSolid(sc, true, true);
                float shell = R * 1.6f * e + 1f;   // expanding plasma shell
                // The shell is visible from slightly below its equator (ny ≥ -0.1) and shifts from
                // the mid to the outer color as e grows.
                Fx.sphere(c.x, c.y, c.z, shell, 16, 48,
                        (nx, ny, nzz) -> Fx.argb(ny < -0.1f ? 0 : fade * 0.22f,
                                Fx.lerpColor(0xFF000000 | L.mid(), 0xFF000000 | L.outer(), e)));
                Fx.end();
                Fx.beginAdditive(sc, FxTextures.BEAM);
            }
            case GALACTIC_JET -> {
                // Three waves staggered by 0.15 each stack six rings up to 1.25R high, fading with
                // height and alternating mid and accent colors.
                for (int wv = 0; wv < 3; wv++) {
                    float ew = Fx.smooth(Math.clamp((ia / 60f - wv * 0.15f), 0f, 1f));
                    for (int h = 0; h < 6; h++) {
                        float hy = h * R * 0.25f;
                        Fx.ring(c.x, c.y + hy, c.z, UP, R * 2.2f * ew + 1f, R * 0.06f + 1f, 96,
                                Fx.argb(fade * (1f - h / 6f) * 0.7f, h % 2 == 0 ? L.mid() : L.accent()),
                                Fx.argb(0, L.outer()), t * 0.02f);
                    }
                }
            }
            case SINGULARITY -> {
                for (int i = 0; i < 5; i++) {
                    float ei = Fx.smooth(Math.clamp((ia / 70f - i * 0.1f), 0f, 1f));
                    // The radius shrinks from 2.4R+1 to 1 as ei rises and the height drops with
                    // it, so the rings close inward and downward while brightening.
                    float r = R * 2.4f * (1 - ei) + 1f;     // ring collapsing INWARD
                    Fx.ring(c.x, c.y + 1f + (1 - ei) * R * 0.3f, c.z, UP, r, 1.5f + R * 0.02f, 128,
                            Fx.argb(fade * ei, L.inner()), Fx.argb(fade * ei * 0.6f, L.mid()), 0);
                }
            }
            case TESSERACT_RIFT -> {
                int[] cols = {L.inner(), L.mid(), L.outer(), L.accent()};
                int[] sides = {4, 6, 8, 4};
                for (int i = 0; i < 4; i++) {
                    float ei = Fx.smooth(Math.clamp((ia / 55f - i * 0.1f), 0f, 1f));
                    // Each ring gets its own tilted normal and side count, giving four differently
                    // angled frames, with colors blending into the next entry of cols.
                    Vector3f n = new Vector3f(0, 1, 0).rotateX(i * 0.25f).rotateZ(i * 0.2f);
                    Fx.ring(c.x, c.y + 2f + i * R * 0.12f, c.z, n,
                            R * 2.3f * ei + 1f, R * 0.05f + 1.5f, sides[i],
                            Fx.argb(fade, cols[i]), Fx.argb(fade, cols[(i + 1) % 4]), i * 0.4f + t * 0.01f);
                }
            }
            case QUASAR_CANNON -> {
                // One expanding ground ring plus eight stacked rings reaching 2.1R high, which
                // widen from 0.4R to R as e grows.
                Fx.ring(c.x, c.y + 1f, c.z, UP, R * 2.6f * e + 1f, R * 0.08f + 1f, 128,
                        Fx.argb(fade, L.core()), Fx.argb(fade * 0.5f, L.mid()), 0);
                for (int h = 0; h < 8; h++) {
                    Fx.ring(c.x, c.y + h * R * 0.3f, c.z, UP, R * 0.4f + R * 0.6f * e, R * 0.05f + 1f, 64,
                            Fx.argb(fade * (1 - h / 8f), L.inner()), Fx.argb(0, L.outer()), t * 0.03f);
                }
            }
            case METEOR_STORM -> {
                // many small impact rings across the field
                for (int i = 0; i < 18; i++) {
                    double a = i * 2.399;
                    // Taking the square root of the index fraction spreads 18 rings evenly over a
                    // disk of 0.75R along the golden angle. i % 6 staggers their start in six
                    // groups.
                    float r0 = R * 0.75f * (float) Math.sqrt((i + 0.5f) / 18f);
                    float ei = Fx.smooth(Math.clamp(ia / 40f - (i % 6) * 0.07f, 0f, 1f));
                    Fx.ring(c.x + (float) Math.cos(a) * r0, c.y + 0.6f, c.z + (float) Math.sin(a) * r0,
                            UP, R * 0.45f * ei + 1f, R * 0.03f + 1f, 48,
                            Fx.argb(fade, L.inner()), Fx.argb(fade * 0.4f, L.outer()), 0);
                }
            }
            case ANTIMATTER_BLOOM -> {
                // contained fireball
                Fx.end();
                Fx.beginSolid(sc, true, true);
                float shell = R * 1.3f * e + 1f;
                // The fireball sphere is drawn whole, with no hemisphere cut, shading from white
                // toward mid as e grows; the ring sits outside it at 1.2 times the shell radius.
                Fx.sphere(c.x, c.y, c.z, shell, 20, 48,
                        (nx, ny, nzz) -> Fx.argb(fade * 0.3f, Fx.lerpColor(0xFFFFFFFF, 0xFF000000 | L.mid(), e)));
                Fx.end();
                Fx.beginAdditive(sc, FxTextures.BEAM);
                Fx.ring(c.x, c.y + 1f, c.z, UP, shell * 1.2f, R * 0.06f + 1f, 128,
                        Fx.argb(fade, L.inner()), Fx.argb(fade * 0.5f, L.outer()), 0);
            }
            case PULSAR_LIGHTHOUSE -> {
                // strobe is sin clipped at zero and raised to the 4th power, giving short bright
                // pulses about every 7 ticks (2π/0.9).
                float strobe = (float) Math.pow(Math.max(0, Math.sin(t * 0.9f)), 4.0);
                for (int i = 0; i < 7; i++) {
                    float ei = Fx.smooth(Math.clamp(ia / 70f - i * 0.08f, 0f, 1f));
                    Fx.ring(c.x, c.y + 0.8f, c.z, UP, R * 2.4f * ei + 1f, R * 0.03f + 1f, 128,
                            Fx.argb(fade * (0.4f + 0.6f * strobe), L.core()), Fx.argb(fade * 0.4f, L.mid()), 0);
                }
            }
            default -> {
                // one main ring plus a trailing one
                for (int i = 0; i < 2; i++) {
                    float ei = Fx.smooth(Math.clamp(ia / 55f - i * 0.15f, 0f, 1f));
                    Fx.ring(c.x, c.y + 1f, c.z, UP, R * 2.5f * ei + 1f, R * 0.06f + 1f, 128,
                            Fx.argb(fade, i == 0 ? L.inner() : L.outer()), Fx.argb(fade * 0.4f, L.mid()), t * 0.01f);
                }
            }
        }
        Fx.end();
    }

    // ---- aftermath -----------------------------------------------------------------------

    private static void renderAftermath(Fx.Scene sc, class_638 w, ClientStrike s, WeaponLook L,
                                        Vector3f c, class_243 cam, float R, float age, float t) {
        // life fades over the aftermath window; persistent aftermaths keep a floor of 0.4
        float total = ClientConfig.get().aftermathSeconds * 20f;
        // life runs from 1 down to 0 across the window; with a total of 600 ticks, age 300 gives
        // 0.5.
        float life = 1f - Math.clamp(age / total, 0f, 1f);
        if (ClientConfig.get().persistentAftermath) {
            life = Math.max(life, 0.4f);
        }
        // early reaches 0 after 35% of the window, which is 210 ticks of a 600-tick window.
        float early = 1f - Math.clamp(age / (total * 0.35f), 0f, 1f);
        // Stellar flare fissures darken from mid toward a deep red as life falls, with the alpha
        // byte masked off before argb applies its own alpha. Singularity uses mid, and every other
        // weapon uses inner.
        int fissureColor = s.weapon == WeaponType.STELLAR_FLARE
                ? Fx.lerpColor(0xFF000000 | L.mid(), 0xFF8A1A08, 1f - life) & 0xFFFFFF
                : s.weapon == WeaponType.SINGULARITY ? L.mid() : L.inner();
        // fissurePaths stays null until buildAftermath first runs at completeAge 12.
        if (s.fissurePaths != null) {
            Fx.beginAdditive(sc, FxTextures.BEAM);
            int idx = 0;
            for (float[] path : s.fissurePaths) {
                // Each path packs x, y, z and width per point, so it holds length/4 points; fewer
                // than two cannot form a ribbon.
                int n = path.length / 4;
                if (n < 2) {
                    continue;
                }
                float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
                int[] cs = new int[n];
                // Each fissure pulses with its own phase (idx*0.7), so they don't throb in unison.
                float pulse = 0.65f + 0.35f * (float) Math.sin(t * 0.12f + idx * 0.7f);
                // lance and rift cycle their fissures through the palette
                int col = (s.weapon == WeaponType.HELIOS_LANCE || s.weapon == WeaponType.TESSERACT_RIFT)
                        ? (idx % 3 == 0 ? L.outer() : idx % 3 == 1 ? L.mid() : L.inner()) : fissureColor;
                for (int i = 0; i < n; i++) {
                    xs[i] = (float) (path[i * 4] - cam.field_1352);
                    ys[i] = (float) (path[i * 4 + 1] - cam.field_1351);
                    zs[i] = (float) (path[i * 4 + 2] - cam.field_1350);
                    ws[i] = path[i * 4 + 3];
                    cs[i] = Fx.argb(life * pulse * 0.9f, col);
                }
                Fx.ribbon(xs, ys, zs, ws, cs, n, 0.3f, -t * 0.02f);
                idx++;
            }
            Fx.end();
        }

        // bright rim wall
        if (s.rimPath != null) {
            // rimPath packs x, y and z per point; buildAftermath writes 241 points.
            int n = s.rimPath.length / 3;
            float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
            int[] cs = new int[n];
            for (int i = 0; i < n; i++) {
                xs[i] = (float) (s.rimPath[i * 3] - cam.field_1352);
                ys[i] = (float) (s.rimPath[i * 3 + 1] - cam.field_1351);
                zs[i] = (float) (s.rimPath[i * 3 + 2] - cam.field_1350);
                ws[i] = 1.2f + R * 0.02f;
                // seg is a 0–1 wave along the rim with a period of about 7 points (2π/0.9), used
                // to cut the wall into bright and dim stretches.
                float seg = (float) Math.sin(i * 0.9f) * 0.5f + 0.5f;
                float a = switch (s.weapon) {
                    case HELIOS_LANCE -> seg > 0.45f ? 1f : 0.05f;   // discrete burning segments
                    case SINGULARITY -> 0.9f;                        // everything glowing
                    // The tesseract rim alternates six-point blocks at full and 0.2 alpha.
                    case TESSERACT_RIFT -> (i / 6) % 2 == 0 ? 1f : 0.2f;
                    default -> 0.5f + 0.5f * seg;
                };
                // The Helios rim runs through the hue wheel three times around its length and
                // drifts slowly with t.
                int col = s.weapon == WeaponType.HELIOS_LANCE
                        ? Fx.hue((i / (float) n * 3f + t * 0.002f) % 1f, 1f) & 0xFFFFFF
                        : s.weapon == WeaponType.SINGULARITY ? L.inner() : fissureColor;
                cs[i] = Fx.argb(life * a * 0.85f, col);
            }
            Fx.beginAdditive(sc, FxTextures.BEAM);
            Fx.ribbon(xs, ys, zs, ws, cs, n, 0.2f, t * 0.01f);
            Fx.end();
        }

        // Crater floor height relative to the camera; the ribbons and notches below reach down to
        // it.
        float floor = (float) (s.floorY() - cam.field_1351);

        // early phase: swaying ribbons rising from the crater floor

        Fx.beginAdditive(sc, FxTextures.BEAM);
        // The railgun skips the rising ribbons; its early aftermath uses the zigzag arcs below
        // instead.
        if (early > 0 && s.weapon != WeaponType.LUNAR_RAILGUN) {
            for (int f = 0; f < 7; f++) {
                int n = 16;
                float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
                int[] cs = new int[n];
                double ang = f * 0.9;
                for (int i = 0; i < n; i++) {
                    float u = i / (float) (n - 1);
                    float sway = (float) Math.sin(u * 4 + t * 0.05f + f) * R * 0.08f;
                    // Ribbons sit on three radii (0, 0.12R and 0.24R by f % 3) at seven angles 0.9
                    // rad apart, swaying by up to 0.08R.
                    float rr = R * 0.12f * (f % 3) + sway;
                    xs[i] = c.x + (float) Math.cos(ang) * rr;
                    // u runs from 0 to 1 between the floor and 0.6R above the target; width and
                    // alpha taper toward the top.
                    ys[i] = floor + (c.y + R * 0.6f - floor) * u;
                    zs[i] = c.z + (float) Math.sin(ang) * rr;
                    ws[i] = (1.5f + R * 0.02f) * (1f - u * 0.7f);
                    cs[i] = Fx.argb(early * (1f - u) * 0.8f, f % 2 == 0 ? L.mid() : L.inner());
                }
                Fx.ribbon(xs, ys, zs, ws, cs, n, 0.2f, -t * 0.06f);
            }
        }

        // galactic jet: inflow notches around the rim
        if (s.weapon == WeaponType.GALACTIC_JET && s.rimPath != null) {
            int n = s.rimPath.length / 3;
            // Every sixth rim point gets a notch.
            for (int i = 0; i < n; i += 6) {
                // notches fade out as life falls, staggered along the rim
                float fadeI = Math.clamp(life * 1.6f - (i % 5) * 0.15f, 0f, 1f);
                // fadeI staggers by i % 5. At life 0.5 it ranges from 0.8 down to 0.2, and the
                // later notches vanish first as life falls.
                if (fadeI <= 0) {
                    continue;
                }
                float x = (float) (s.rimPath[i * 3] - cam.field_1352);
                float y = (float) (s.rimPath[i * 3 + 1] - cam.field_1351);
                float z = (float) (s.rimPath[i * 3 + 2] - cam.field_1350);
                // The hook starts 4% of the way toward the centre and ends three times further in,
                // at 20% of the height from floor to rim.
                float inX = (c.x - x) * 0.04f, inZ = (c.z - z) * 0.04f; // gentle inward hooks
                Fx.beam(x + inX, y, z + inZ, x + inX * 3, floor + (y - floor) * 0.2f, z + inZ * 3,
                        1.4f, 0.6f, Fx.argb(fadeI * 0.8f, L.inner()), Fx.argb(0f, L.outer()), 3f, -t * 0.03f);
            }
        }

        // railgun: fading zigzag arcs along the fissures
        if (s.weapon == WeaponType.LUNAR_RAILGUN && s.fissurePaths != null && age < 240) {
            // Seeding from t/2 keeps the same six fissure picks for two ticks at a time; each new
            // seed picks again, which produces the flicker.
            Random r = new Random((long) (t / 2f)); // flicker
            for (int k = 0; k < 6 && !s.fissurePaths.isEmpty(); k++) {
                float[] path = s.fissurePaths.get(r.nextInt(s.fissurePaths.size()));
                // Fewer than 8 floats means fewer than two points, so there is no distinct end to
                // arc to.
                if (path.length < 8) {
                    continue;
                }
                var a = new Vector3f((float) (path[0] - cam.field_1352), (float) (path[1] - cam.field_1351) + 0.5f,
                        (float) (path[2] - cam.field_1350));
                int last = path.length / 4 - 1;
                var b = new Vector3f((float) (path[last * 4] - cam.field_1352),
                        (float) (path[last * 4 + 1] - cam.field_1351) + 0.5f,
                        (float) (path[last * 4 + 2] - cam.field_1350));
                // Each arc runs from a fissure's first point to its last, half a block up, and its
                // alpha falls linearly to zero at age 240.
                Platforms.zigzag(a, b, 6, 1.2f, 0.35f, Fx.argb(0.9f * (1f - age / 240f), 0xE8F6FF));
            }
        }

        // tesseract: floating hypercubes that shrink and fade out between 120 and 210 ticks
        float wire = 1f - Fx.range(age, 120f, 210f);
        // wire comes from age through Fx.range over 120 to 210 and is inverted; the cubes also
        // shrink toward 40% of their size as it drops.
        if (s.weapon == WeaponType.TESSERACT_RIFT && wire > 0) {
            for (int i = 0; i < 10; i++) {
                double ang = i * 0.63 + t * 0.003f;
                float dist = R * (0.4f + (i % 4) * 0.22f);
                var p = new Vector3f(c).add((float) Math.cos(ang) * dist,
                        R * 0.15f + (float) Math.sin(t * 0.03f + i) * 4f, (float) Math.sin(ang) * dist);
                var a = new Vector3f(1, 0, 0).rotateY(t * 0.02f + i);
                var b = new Vector3f(0, 1, 0).rotateZ(t * 0.015f + i);
                // d is a unit normal to the two spinning axes a and b, and the three are handed to
                // Platforms.tesseract as its frame.
                var d = new Vector3f(a).cross(b).normalize();
                float shrink = 0.4f + 0.6f * wire;
                Platforms.drawTesseract(Platforms.tesseract(p, a, b, d, t + i * 40, (2.5f + R * 0.02f) * shrink), 0.25f,
                        Fx.argb(wire, i % 2 == 0 ? L.inner() : L.mid()), Fx.argb(wire, L.outer()));
            }
        }
        Fx.end();

        if (s.weapon == WeaponType.SINGULARITY && life > 0) {
            // the singularity body: shrinks toward a dense black core as life fades
            float r = R * 0.18f * (0.4f + 0.6f * life);
            var a = new Vector3f(c).add(0, R * 0.45f, 0);
            // a is camera-relative, so its negation points from the body back to the camera, which
            // makes the second ring face the viewer.
            var toCam = new Vector3f(a).negate().normalize();
            Fx.beginAdditive(sc, FxTextures.BEAM);
            Fx.ring(a.x, a.y, a.z, new Vector3f(0.2f, 1f, 0.1f).normalize(), r * 2.2f, r * 1.4f, 96,
                    Fx.argb(life * 0.7f, L.mid()), Fx.argb(life * 0.3f, L.outer()), t * 0.04f);
            Fx.ring(a.x, a.y, a.z, toCam, r * 1.15f, r * 0.2f, 96,
                    Fx.argb(life, L.inner()), Fx.argb(life * 0.7f, L.mid()), 0);
            Fx.end();
            // event-horizon shadow: an alpha-blended black billboard swallows the light
            Fx.beginAlpha(sc, FxTextures.GLOW);
            // The shadow is drawn after the additive rings, in a separate alpha-blended pass, with
            // alpha life*1.5 capped at 1.
            Fx.billboard(a.x, a.y, a.z, r * 2.6f, 0, Fx.argb(Math.min(1f, life * 1.5f), 0));
            Fx.end();
        }

    }

    /**
     * Rebuild fissure ribbon paths and the rim outline at the current terrain height.
     */
    private static void buildAftermath(class_638 w, ClientStrike s) {
        // Without a world nothing is rebuilt, and any earlier paths stay in place.
        if (w == null) {
            return;
        }
        List<float[]> paths = new ArrayList<>();
        // Each fissure segment is read as x0, z0, x1, z1, start width and end width.
        for (double[] seg : s.shape().fissureSegments()) {
            double len = Math.hypot(seg[2] - seg[0], seg[3] - seg[1]);
            // Samples are taken about every two blocks, with at least two; a 10-block segment gets
            // ceil(5)+1 = 6 points.
            int n = Math.max(2, (int) Math.ceil(len / 2.0) + 1);
            float[] p = new float[n * 4];
            int k = 0;
            for (int i = 0; i < n; i++) {
                double u = i / (double) (n - 1);
                double x = seg[0] + (seg[2] - seg[0]) * u;
                double z = seg[1] + (seg[3] - seg[1]) * u;
                double g = ground(w, x, z);
                // Unloaded samples are skipped, so a path can bridge a gap with a straight span or
                // end early; k counts the floats written.
                if (Double.isNaN(g)) {
                    continue;
                }
                p[k++] = (float) x;
                p[k++] = (float) (g + 0.2);
                p[k++] = (float) z;
                // Width is interpolated along the segment, scaled by 0.8, with a minimum of 0.6.
                p[k++] = (float) Math.max(0.6, (seg[4] + (seg[5] - seg[4]) * u) * 0.8);
            }
            // A path is kept only with at least two surviving points (8 floats), and the array is
            // trimmed to what was written.
            if (k >= 8) {
                paths.add(Arrays.copyOf(p, k));
            }
        }
        // The list is replaced rather than appended to, so the second rebuild at tick 60 doesn't
        // duplicate paths.
        s.fissurePaths = paths;

        // 240 segments plus a closing point, each pulled 2% inside the shape's rim distance.
        int n = 240;
        float[] rim = new float[(n + 1) * 3];
        double cx = s.target.method_10263() + 0.5, cz = s.target.method_10260() + 0.5;
        for (int i = 0; i <= n; i++) {
            double th = Math.PI * 2 * i / n;
            double d = s.shape().rimDistance(th) * 0.98;
            double x = cx + Math.cos(th) * d, z = cz + Math.sin(th) * d;
            double g = ground(w, x, z);
            rim[i * 3] = (float) x;
            // Unloaded columns fall back to the target block's Y, without the +0.3 lift applied to
            // sampled ground.
            rim[i * 3 + 1] = (float) (Double.isNaN(g) ? s.target.method_10264() : g + 0.3);
            rim[i * 3 + 2] = (float) z;
        }
        s.rimPath = rim;
    }

    // ---- debris ---------------------------------------------------------------------------

    private static void sampleDebris(ClientStrike s) {
        // Debris copies real blocks from the client world; without a world no debris is made.
        class_638 w = class_310.method_1551().field_1687;
        if (w == null) {
            return;
        }
        // count = min(90, 30 + 0.6R): radius 50 gives 60 pieces, and radius 100 hits the cap.
        // Scale grows by 1/90 per block of radius, up to 4.
        int count = (int) Math.min(90, 30 + s.radius * 0.6);
        float scale = 1f + Math.min(3f, s.radius / 90f);
        // Each wanted piece gets at most four tries, so unloaded or rejected columns can leave
        // fewer than count pieces.
        for (int i = 0; i < count * 4 && s.debris.size() < count; i++) {
            double a = RNG.nextDouble() * Math.PI * 2;
            // Taking the square root of a uniform value spreads samples evenly over a disk of
            // 0.85R instead of bunching them at the centre.
            double r = Math.sqrt(RNG.nextDouble()) * s.radius * 0.85;
            int x = (int) Math.floor(s.target.method_10263() + Math.cos(a) * r);
            int z = (int) Math.floor(s.target.method_10260() + Math.sin(a) * r);
            double g = ground(w, x, z);
            if (Double.isNaN(g)) {
                continue;
            }
            // Picks a block one to three levels below the column's heightmap value.
            class_2338 pos = new class_2338(x, (int) g - 1 - RNG.nextInt(3), z);
            class_2680 st = w.method_8320(pos);
            // Skips air and any block holding a fluid.
            if (st.method_26215() || !st.method_26227().method_15769()) {
                continue;
            }
            ClientStrike.Debris d = new ClientStrike.Debris(st, x + 0.5, pos.method_10264() + 0.5, z + 0.5);
            d.ax = RNG.nextFloat() - 0.5f;
            d.ay = RNG.nextFloat() - 0.5f;
            d.az = RNG.nextFloat() - 0.5f;
            d.spin = (RNG.nextFloat() - 0.5f) * 0.3f;
            d.scale = scale * (0.6f + RNG.nextFloat() * 0.8f);
            // ox and oz point outward from the target's block corner; len is at least 1 so pieces
            // near the centre don't get huge outward speeds.
            double ox = d.x - s.target.method_10263(), oz = d.z - s.target.method_10260();
            double len = Math.max(1, Math.hypot(ox, oz));
            // power scales launch speed with radius: radius 50 gives 0.6, so railgun debris rises
            // at 0.9 to 1.8 per tick.
            float power = s.radius * 0.012f;
            switch (s.weapon) {
                case HELIOS_LANCE -> { // solar updraft
                    d.vy = 0.15 + RNG.nextDouble() * 0.2;
                    d.life = 160f;
                }
                case LUNAR_RAILGUN -> { // no atmosphere: straight ballistic pop
                    d.vx = ox / len * power * (0.8 + RNG.nextDouble());
                    d.vz = oz / len * power * (0.8 + RNG.nextDouble());
                    d.vy = power * (1.5 + RNG.nextDouble() * 1.5);
                    d.life = 90f;
                }
                case STELLAR_FLARE -> {
                    d.vx = ox / len * power * 0.6;
                    d.vz = oz / len * power * 0.6;
                    d.vy = power * (2.0 + RNG.nextDouble() * 2.0);
                    d.life = 100f;
                }
                case TESSERACT_RIFT -> {
                    d.vy = 0.3 + RNG.nextDouble() * 0.4;
                    d.life = 220f;
                }
                // Other weapons keep the velocity the Debris was constructed with and only set a
                // lifetime.
                default -> d.life = 140f;
            }
            s.debris.add(d);
        }
    }

    /**
     * Runs each tick: ages every piece, drops expired ones, applies the weapon's motion, then
     * moves each piece by its velocity once.
     */
    private static void tickDebris(ClientStrike s) {
        if (s.debris.isEmpty()) {
            return;
        }
        double cx = s.target.method_10263() + 0.5, cz = s.target.method_10260() + 0.5;
        Iterator<ClientStrike.Debris> it = s.debris.iterator();
        while (it.hasNext()) {
            ClientStrike.Debris d = it.next();
            d.age++;
            // A piece whose age is set to life further down is removed on the next tick, after the
            // increment pushes it past life.
            if (d.age > d.life) {
                it.remove();
                continue;
            }
            d.angle += d.spin;
            switch (s.weapon) {
                case HELIOS_LANCE, TESSERACT_RIFT -> { // gravity-free drift that slows down
                    // Vertical speed decays 4% per tick and horizontal speed 10%, so the lift
                    // slows down without any gravity.
                    d.vy *= 0.96;
                    d.vx *= 0.9;
                    d.vz *= 0.9;
                }
                case LUNAR_RAILGUN, STELLAR_FLARE -> d.vy -= 0.06; // ballistic
                case GALACTIC_JET -> { // spiral collapse into the core
                    double dx = cx - d.x, dz = cz - d.z;
                    double dist = Math.max(0.5, Math.hypot(dx, dz));
                    // Velocity is rebuilt every tick from the direction to the centre, 0.3 inward
                    // plus 0.6 tangential, which traces a spiral. Pieces rise at 0.5 for 30 ticks,
                    // then fall at 0.9.
                    d.vx = dx / dist * 0.30 - dz / dist * 0.60;
                    d.vz = dz / dist * 0.30 + dx / dist * 0.60;
                    d.vy = d.age < 30 ? 0.5 : -0.9;
                }
                case SINGULARITY -> { // orbital capture
                    double dx = cx - d.x, dz = cz - d.z;
                    double dist = Math.max(0.5, Math.hypot(dx, dz));
                    // Swirl speed grows with radius (0.4 + 0.006R, reaching 1.0 at radius 100),
                    // the inward pull is 0.6 of it, and vertical speed closes 3% of the gap to
                    // 0.45R above the target each tick.
                    double sw = 0.40 + s.radius * 0.006;
                    d.vx = dx / dist * sw * 0.6 - dz / dist * sw;
                    d.vz = dz / dist * sw * 0.6 + dx / dist * sw;
                    d.vy = (s.target.method_10264() + s.radius * 0.45 - d.y) * 0.03;
                    // Within two blocks of the axis a piece is marked expired and disappears on
                    // the next tick.
                    if (dist < 2) {
                        d.age = d.life; // swallowed
                    }
                }
                default -> {
                }
            }
            d.x += d.vx;
            d.y += d.vy;
            d.z += d.vz;
        }
    }

    private static void renderDebris(class_310 mc, WorldRenderContext ctx, class_243 cam, float td) {
        // One shared immediate buffer serves all pieces and is drawn once at the end, and only if
        // anything was queued.
        class_4597.class_4598 imm = mc.method_22940().method_23000();
        boolean any = false;
        for (ClientStrike s : STRIKES.values()) {
            for (ClientStrike.Debris d : s.debris) {
                any = true;
                // These two weapons shrink pieces to nothing over the last 40 ticks of their life.
                float shrink = (s.weapon == WeaponType.SINGULARITY || s.weapon == WeaponType.TESSERACT_RIFT)
                        ? Math.clamp((d.life - d.age) / 40f, 0f, 1f) : 1f;
                class_4587 ms = new class_4587();
                // Each piece starts from the world position matrix and is placed camera-relative,
                // with velocity*td added for smooth motion between ticks.
                ms.method_34425(ctx.positionMatrix());
                ms.method_22904(d.x + d.vx * td - cam.field_1352, d.y + d.vy * td - cam.field_1351,
                        d.z + d.vz * td - cam.field_1350);
                var axis = new Vector3f(d.ax, d.ay, d.az);
                // A near-zero random axis cannot be normalized, so it falls back to straight up.
                if (axis.lengthSquared() < 1e-4f) {
                    axis.set(0, 1, 0);
                }
                axis.normalize();
                // The rotation angle also advances by spin*td between ticks.
                ms.method_22907(class_7833.method_46356(axis).rotation(d.angle + d.spin * td));
                float sc = d.scale * shrink;
                ms.method_22905(sc, sc, sc);
                // Scaling and then shifting by -0.5 makes the unit block model turn and scale
                // about its centre rather than its corner.
                ms.method_22904(-0.5, -0.5, -0.5);
                // Renders the block state captured at sampling time into the shared buffer.
                mc.method_1541().method_3353(d.state, ms, imm, 15728880, class_4608.field_21444);
            }
        }
        if (any) {
            imm.method_22993();
        }
    }

    // ---- one-shot bursts -------------------------------------------------------------------

    private static void burst(ClientStrike s) {
        // Called once per strike from impact().
        WeaponLook L = WeaponLook.of(s.weapon);
        double cx = s.target.method_10263() + 0.5, cy = s.target.method_10264() + 1, cz = s.target.method_10260() + 0.5;
        float R = s.radius;
        // n = min(900, 250 + 3R): radius 100 gives 550 particles, and the cap is reached from
        // radius about 217.
        int n = (int) Math.min(900, 250 + R * 3);
        for (int i = 0; i < n; i++) {
            double a = RNG.nextDouble() * Math.PI * 2;
            float sp = (float) (R * 0.02 * (0.5 + RNG.nextDouble()));
            float up = (float) (R * 0.012 * RNG.nextDouble());
            // Kind is chosen in order. Railgun even indices get 3, tesseract every third index
            // gets 4, otherwise every fourth index gets 2 and the rest get 0. Since i % 4 == 0
            // implies an even index, the railgun never produces kind 2.
            int kind = (s.weapon == WeaponType.LUNAR_RAILGUN && i % 2 == 0) ? 3
                    : (s.weapon == WeaponType.TESSERACT_RIFT && i % 3 == 0) ? 4
                    : (i % 4 == 0) ? 2 : 0;
            // Kind 3 uses a muted dust color at 0.55 alpha; the other kinds cycle inner, mid and
            // outer at full alpha.
            int col = kind == 3 ? Fx.argb(0.55f, 0x8A8378)            // dust: muted
                    : Fx.argb(1f, i % 3 == 0 ? L.inner() : i % 3 == 1 ? L.mid() : L.outer()); // sparks: bright
            // Half of the Helios burst is recolored to random hues, overriding the palette.
            if (s.weapon == WeaponType.HELIOS_LANCE && i % 2 == 0) {
                col = Fx.hue(RNG.nextFloat(), 1f);
            }
            // Sizes scale with radius; dust grows to 2.5 times its start size, while the other
            // kinds end at 0.3 times.
            float size = kind == 3 ? R * 0.15f : (kind == 2 ? 0.6f + R * 0.01f : 1f + R * 0.025f);
            // Outward speed is 0.01R to 0.03R per tick and upward speed up to 0.012R. Lifetime is
            // 40 to 99 ticks, and particles start up to three blocks above the block top.
            int id = PARTICLES.spawn(kind, cx, cy + RNG.nextDouble() * 3, cz,
                    (float) Math.cos(a) * sp, up, (float) Math.sin(a) * sp,
                    40 + RNG.nextInt(60), size, size * (kind == 3 ? 2.5f : 0.3f), col, Fx.argb(0, L.outer()));
            // Singularity particles get an attractor 0.3R above the centre instead of physics,
            // with its first value rising with radius (0.05 + 0.002R).
            if (s.weapon == WeaponType.SINGULARITY) {
                // debris spirals into the new black hole
                PARTICLES.setAttractor(id, cx, cy + R * 0.3, cz, 0.05f + R * 0.002f, 0.4f);
            } else {
                // The other weapons get physics values chosen per kind; dust and kind 2 differ
                // from sparks in the first two arguments.
                PARTICLES.setPhysics(id, kind == 3 ? 0.04f : 0.03f, kind == 2 ? 0.02f : 0f, 0.02f);
            }
        }
    }

    // ---- continuous per-weapon emission ------------------------------------------------------

    private static void emit(class_638 w, ClientStrike s) {
        // Called once per tick for each strike from tick().
        WeaponLook L = WeaponLook.of(s.weapon);
        double cx = s.target.method_10263() + 0.5, cy = s.target.method_10264() + 1, cz = s.target.method_10260() + 0.5;
        float R = s.radius;

        // locking: sparks rise near the rim and are drawn toward the center
        if (s.phase == 0) {
            // The spark rate grows with charge progress: n goes from 1 at k 0 to 7 at k 1.
            float k = Math.clamp(s.phaseAge / s.chargeTicks, 0f, 1f);
            int n = 1 + (int) (k * 6);
            for (int i = 0; i < n; i++) {
                double a = RNG.nextDouble() * Math.PI * 2;
                // Spawn points fall 60–100% of the way out to the shape's rim, at a random angle.
                double r = s.shape().rimDistance(a) * (0.6 + RNG.nextDouble() * 0.4);
                double x = cx + Math.cos(a) * r, z = cz + Math.sin(a) * r;
                double g = ground(w, x, z);
                if (Double.isNaN(g)) {
                    continue;
                }
                int id = PARTICLES.spawn(0, x, g + 0.5, z, 0, 0.05f, 0, 80,
                        0.6f + R * 0.01f, 0.2f, Fx.argb(0.9f, L.inner()), Fx.argb(0.6f, L.mid()));
                // Sparks are pulled toward a point just above the centre, with the first value
                // after the position rising from 0.02 to 0.06 as k grows.
                PARTICLES.setAttractor(id, cx, cy + 1, cz, 0.02f + k * 0.04f, 0.05f);
                // occasional rising sparks off the grid
                if (RNG.nextFloat() < 0.4f) {
                    // Each spark has a 40% chance of a second spark that rises, with a small
                    // negative second physics value.
                    int up = PARTICLES.spawn(0, x, g + 0.3, z, 0, 0.08f + RNG.nextFloat() * 0.1f, 0, 60, 0.4f, 0.1f,
                            Fx.argb(0.7f, L.accent()), Fx.argb(0, L.mid()));
                    PARTICLES.setPhysics(up, 0, -0.002f, 0);
                }
            }
        }

        // aftermath: emission thins out as the aftermath fades
        if (s.completeAge >= 0) {
            // Uses the same life curve as renderAftermath, but the persistent floor is 0.3 here,
            // so persistent craters keep emitting on about 30% of ticks.
            float total = ClientConfig.get().aftermathSeconds * 20f;
            float life = 1f - Math.clamp(s.completeAge / total, 0f, 1f);
            if (ClientConfig.get().persistentAftermath) {
                life = Math.max(life, 0.3f);
            }
            // At most one particle is spawned per tick, with probability life; at life 0.5 that is
            // about every other tick.
            if (life <= 0 || RNG.nextFloat() > life) {
                return;
            }
            double floor = s.floorY();
            switch (s.weapon) {
                case HELIOS_LANCE -> {  // convecting rainbow
                    double a = RNG.nextDouble() * Math.PI * 2;
                    double r = R * (0.2 + RNG.nextDouble() * 0.3);
                    // A kind 4 particle spawns on a ring between 0.2R and 0.5R, 0.2R below the
                    // block top, with a random hue.
                    int id = PARTICLES.spawn(4, cx + Math.cos(a) * r, cy - R * 0.2, cz + Math.sin(a) * r,
                            0, 0.02f, 0, 120, 0.6f + R * 0.006f, 0.2f, Fx.hue(RNG.nextFloat(), 0.9f), Fx.argb(0, L.inner()));
                    PARTICLES.setAttractor(id, cx, cy - R * 0.2, cz, 0, 0.08f);
                }
                case LUNAR_RAILGUN -> { // rising dust
                    double a = RNG.nextDouble() * Math.PI * 2;
                    double r = RNG.nextDouble() * R;
                    // Dust rises with an outward drift from anywhere within R, growing from 0.15R
                    // to 0.4R over 220 ticks.
                    int id = PARTICLES.spawn(3, cx + Math.cos(a) * r, cy - R * 0.1, cz + Math.sin(a) * r,
                            (float) Math.cos(a) * 0.05f, 0.08f + RNG.nextFloat() * 0.1f, (float) Math.sin(a) * 0.05f,
                            220, R * 0.15f, R * 0.4f, Fx.argb(0.25f, 0x9A948A), Fx.argb(0, 0x7A766E));
                    PARTICLES.setPhysics(id, 0.005f, 0, 0.003f);
                }
                case STELLAR_FLARE -> { // rising embers
                    double a = RNG.nextDouble() * Math.PI * 2;
                    double r = RNG.nextDouble() * R * 0.9;
                    // Embers start anywhere between the crater floor and the block top and rise at
                    // 0.12 to 0.27 per tick.
                    int id = PARTICLES.spawn(0, cx + Math.cos(a) * r, floor + (cy - floor) * RNG.nextDouble(), cz + Math.sin(a) * r,
                            0, 0.12f + RNG.nextFloat() * 0.15f, 0, 100, 0.5f + R * 0.006f, 0.1f,
                            Fx.argb(1f, L.inner()), Fx.argb(0, L.outer()));
                    PARTICLES.setPhysics(id, 0.005f, -0.001f, 0);
                }
                case GALACTIC_JET -> { // sparks from the rim pulled down to the crater floor
                    double a = RNG.nextDouble() * Math.PI * 2;
                    // Sparks spawn motionless 0.9R out and 0.3R up; only the attractor moves them,
                    // toward the floor at the centre.
                    int id = PARTICLES.spawn(0, cx + Math.cos(a) * R * 0.9, cy + R * 0.3, cz + Math.sin(a) * R * 0.9,
                            0, 0, 0, 160, 0.8f + R * 0.008f, 0.2f, Fx.argb(0.9f, L.inner()), Fx.argb(0, L.mid()));
                    PARTICLES.setAttractor(id, cx, floor, cz, 0.01f, 0.25f);
                }
                case SINGULARITY -> { // black-hole accretion: drawn in toward the core
                    double a = RNG.nextDouble() * Math.PI * 2;
                    // Particles spawn 1.2R out at heights of 0.2R to 0.7R and are drawn to 0.45R
                    // above the block top, close to the height tickDebris pulls singularity debris
                    // toward.
                    int id = PARTICLES.spawn(0, cx + Math.cos(a) * R * 1.2, cy + R * (0.2 + RNG.nextDouble() * 0.5), cz + Math.sin(a) * R * 1.2,
                            0, 0, 0, 160, 0.5f + R * 0.005f, 0.05f, Fx.argb(0.8f, L.inner()), Fx.argb(0, L.mid()));
                    PARTICLES.setAttractor(id, cx, cy + R * 0.45, cz, 0.015f, 0.35f);
                }
                case TESSERACT_RIFT -> { // sparse short-lived flickers
                    // Only 30% of emitting ticks spawn a flicker, which lasts 30 ticks and grows
                    // from 1 + 0.02R to 4 + 0.06R.
                    if (RNG.nextFloat() < 0.3f) {
                        double a = RNG.nextDouble() * Math.PI * 2;
                        double r = RNG.nextDouble() * R;
                        PARTICLES.spawn(4, cx + Math.cos(a) * r, cy + RNG.nextDouble() * R * 0.4, cz + Math.sin(a) * r,
                                0, 0, 0, 30, 1f + R * 0.02f, 4f + R * 0.06f, Fx.argb(0.8f, RNG.nextBoolean() ? L.inner() : L.mid()), Fx.argb(0, L.outer()));
                    }
                }
                default -> {
                }
            }
        }
    }
}
