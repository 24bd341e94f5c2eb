package dev.symelor.client.cinematic;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.symelor.client.ClientStrike;
import dev.symelor.client.cinematic.journey.JourneyScene;
import dev.symelor.client.render.Beams;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.Platforms;
import dev.symelor.client.render.SpaceScene;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.weapon.WeaponType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_8251;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The OrbitalPlatform cutscene: the platform charging in space, the interstellar
 * wormhole trip, and the re-emergence onto the planet.
 *
 * <p>Stages (all smooth, all from the same clock):
 * <ol>
 *   <li><b>Charge</b> — the journey scenes, then the platform holding in deep
 *       space charging.</li>
 *   <li><b>Release</b> — a wormhole opens in front of the platform, so the beam
 *       streaks into it; the camera follows the beam, plays the trip inside the
 *       tunnel, and comes out near the target where the beam is driven down
 *       from the re-emerged wormhole into the planet.</li>
 * </ol>
 * Per-weapon look comes from {@link WeaponLook}. Direct-fire weapons skip the
 * wormhole and fire straight at the planet.
 */
@Environment(EnvType.CLIENT)
public final class SpaceRenderer {
    /**
     * Animation time in ticks, advanced only by tick() and never reset. It is separate from the
     * strike's phase clock, which drives the cutscene timing.
     */
    private static float clock; // ticks

    private SpaceRenderer() {}

    public static void tick() { clock += 1f; }

    public static void render(float tickDelta) {
        ClientStrike s = CinematicController.strike();
        if (s == null) return;
        // Nothing is drawn unless the current shot is a space shot.
        CameraPath.Shot shot = CameraPath.compute(s, tickDelta);
        if (!shot.space) return;
        CinematicController.guard(() -> draw(s, tickDelta));
    }

    /** Render the platform model scaled up about its position, then map the
     *  muzzle back to true world space. */
    private static Vector3f drawPlatform(Fx.Scene scene, Matrix4f view, Vector3f eye,
                                         WeaponType w, Vector3f P, Vector3f dir,
                                         float time, float charge, float fire, float tickDelta) {
        float SCALE = SpacePath.SCALE;
        // Translate to P, scale, translate back: P stays fixed and the model grows SCALE times
        // around it.
        Matrix4f pv = new Matrix4f(view).translate(P).scale(SCALE)
            .translate(-P.x, -P.y, -P.z);
        // Applies the inverse of that transform, so effects see the eye in the model's frame; an
        // eye 30 from P becomes 10 at SCALE 3.
        Vector3f localEye = new Vector3f(eye).sub(P).div(SCALE).add(P);
        Fx.Scene ps = new Fx.Scene(pv, localEye);
        Vector3f muzzle = Platforms.render(ps, w, P, dir, time, charge, fire, CinematicController.SPACE_PARTICLES);
        // Drawn with the scaled scene so the particles scale with the platform.
        CinematicController.SPACE_PARTICLES.render(ps, 0.0, 0.0, 0.0, tickDelta);
        // Maps the model-frame muzzle back to world space, where the beam is drawn.
        return new Vector3f(muzzle).sub(P).mul(SCALE).add(P);
    }

    private static void draw(ClientStrike s, float tickDelta) {
        class_310 mc = class_310.method_1551();
        float time = clock + tickDelta;
        WeaponType w = s.weapon;
        WeaponLook look = WeaponLook.of(w);

        // --- The journey scene, if one is active; otherwise the platform /
        //     beam camera path. ---
        Object[] st = Voyage.current(s, tickDelta);
        // A non-null state is {JourneyScene, Float}; while it is active it owns both the camera
        // and the rendering.
        Vector3f[] jcam = st != null
            ? ((JourneyScene) st[0]).camera(((Float) st[1]).floatValue())
            : SpacePath.camera(s, tickDelta);
        Vector3f eye = jcam[0];
        Vector3f look2 = jcam[1];
        Vector3f up = new Vector3f(0, 1, 0);
        // Within about 14 degrees of straight up or down, world Y is nearly parallel to the view
        // and lookAt degenerates, so Z is used instead.
        if (Math.abs(new Vector3f(look2).sub(eye).normalize().y) > 0.97f) {
            up.set(0, 0, 1);
        }

        float aspect = (float) mc.method_22683().method_4489()
            / Math.max(1, mc.method_22683().method_4506());
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(new Matrix4f()
            .perspective((float) Math.toRadians(70), aspect, 1f, 400000f), class_8251.field_43360);
        RenderSystem.clearColor(0, 0, 0, 1);
        // colour + depth buffer bits
        RenderSystem.clear(16640, class_310.field_1703);
        // Model view and projection are set before the try and restored in finally, so every early
        // return below undoes both.
        Fx.pushIdentityModelView();

        try {
            Matrix4f view = new Matrix4f().lookAt(eye, look2, up);
            Fx.Scene scene = new Fx.Scene(view, eye);
            if (st != null) {
                ((JourneyScene) st[0]).render(scene, ((Float) st[1]).floatValue(), time);
                float jw = Voyage.warp(s, tickDelta);
                if (jw > 0f) SpaceFx.warp(scene, eye, new Vector3f(look2).sub(eye).normalize(), jw, time);
                // Journey frames skip all platform, wormhole and beam drawing.
                return;
            }

            boolean firing = s.phase == 1;
            float fire = firing ? SpacePath.fireProgress(s, tickDelta) : 0f;
            float t = SpacePath.charge(s, tickDelta);
            Vector3f P = SpacePath.platformPos(w);
            Vector3f dir = SpacePath.fireDir(w);
            // 12.5 for the railgun, 22.5 for every other weapon.
            float width = (w == WeaponType.LUNAR_RAILGUN ? 5 : 9) * 2.5f;
            boolean direct = Wormholes.direct(w);

            // =============================================================
            // PHASE: descent over the planet.
            // Direct-fire weapons fire at the surface straight from the platform;
            // wormhole weapons exit their re-emerged tunnel above the planet.
            // =============================================================
            if (firing && (direct || fire >= SpacePath.THROAT_END)) {
                // Same split and remap as SpacePath.camera; changing one without the other puts
                // the beam out of step with the camera.
                float dp = direct ? fire : (fire - SpacePath.THROAT_END) / (1f - SpacePath.THROAT_END);
                Vector3f target = SpacePath.targetPoint();
                Vector3f emitter = direct ? P : SpacePath.exitMouth();
                Vector3f head = SpacePath.descentHead(emitter, target, dp);
                // Ramps over the last 15% of the descent and is added to the planet's base 0.6.
                float impact = Fx.range(dp, 0.85f, 1.0f);

                SpaceScene.renderSky(scene, time, 0f);
                SpaceScene.renderGiant(scene);
                SpaceScene.renderPlanet(scene, time, 0.6f + impact, look.inner(),
                    Fx.range(dp, 0.6f, 1f) * 0.5f);
                SpaceScene.renderMoon(scene);

                if (direct) {
                    // Keep the firing platform in the shot.
                    drawPlatform(scene, view, eye, w, P, dir, time, 1f, fire, tickDelta);
                } else {
                    // The re-emerged tunnel, still open above the planet.
                    Wormholes.mouth(scene, w, emitter, new Vector3f(emitter).sub(target).normalize(),
                        SpacePath.exitRadius(), time, 1f - Fx.range(dp, 0.7f, 1f) * 0.6f);
                }
                // Direct beams are 1.6 times the width and exit-mouth beams 0.6 times: 36 and 13.5
                // outside the railgun.
                Beams.render(scene, w, emitter, head, 1f, width * (direct ? 1.6f : 0.6f),
                    time, 1f, false, null);
                Descent.render(scene, w, head, target, dp, time);
                return;
            }

            // =============================================================
            // PHASE: interstellar trip through the wormhole throat.
            // =============================================================
            if (firing && fire >= SpacePath.ENTRY_END) {
                // The throat fades in over 0.04 of fire after ENTRY_END and fades out from 0.38 to
                // THROAT_END; the max below keeps it at 0.3 or more.
                float k = Fx.range(fire, SpacePath.ENTRY_END, SpacePath.ENTRY_END + 0.04f)
                    * (1f - Fx.range(fire, 0.38f, SpacePath.THROAT_END));
                Vector3f fd = new Vector3f(look2).sub(eye).normalize();
                Wormholes.throat(scene, w, eye, fd, time, Math.max(0.3f, k));
                // Whole-trip streak: the beam rides the tunnel ahead of the camera.
                Vector3f a = new Vector3f(fd).mul(60f).add(eye);
                Vector3f b = new Vector3f(fd).mul(5500f).add(eye);
                Beams.render(scene, w, a, b, 1f, width * 1.4f, time, 1f, false, null);
                return;
            }

            // =============================================================
            // PHASE: early charge — the planet scene while the voyage runs.
            // =============================================================
            if (!firing && Voyage.fraction(s, tickDelta) < Voyage.ASCENT_END) {
                SpaceScene.renderSky(scene, time, 0f);
                SpaceScene.renderGiant(scene);
                SpaceScene.renderPlanet(scene, time, 0.6f, look.inner(), 0f);
                SpaceScene.renderMoon(scene);
                float warpAmt = Voyage.warp(s, tickDelta);
                if (warpAmt > 0f) {
                    SpaceFx.warp(scene, eye, new Vector3f(look2).sub(eye).normalize(), warpAmt, time);
                }
                return;
            }
            float energy = t; // charge ramp

            // ---------- background: sky (Jet blazes with charge), then giant ----------
            SpaceScene.renderSky(scene, time, w == WeaponType.GALACTIC_JET ? 0.6f + energy * 0.6f : 0f);
            SpaceScene.renderGiant(scene);
            // Only direct-fire weapons keep the planet in the charge shot.
            if (direct) {
                SpaceScene.renderPlanet(scene, time, energy, look.inner(), 0f);
                SpaceScene.renderMoon(scene);
            }
            // ---------- platform and its particles ----------
            Vector3f gun = drawPlatform(scene, view, eye, w, P, dir, time, energy, firing ? fire : 0f, tickDelta);

            // ---------- entry wormhole opening down the fire axis ----------
            float SCALE = SpacePath.SCALE;
            // The mouth opens as energy goes from 0.5 to 0.95, is fully open on release, and faces
            // back toward the platform.
            Vector3f ePos = SpacePath.entryMouth(w);
            // Direct-fire weapons have NO wormhole — they fire at the surface.
            float open = direct ? 0f
                : (firing ? 1f : Fx.smooth(Fx.range(energy, 0.5f, 0.95f)));
            Wormholes.mouth(scene, w, ePos, new Vector3f(dir).negate(), SpacePath.entryRadius(w),
                time, open);

            // ---------- beam ----------
            if (firing) {
                Vector3f head = SpacePath.entryHead(w, fire);
                // Reached only while fire < ENTRY_END. The head lerps from P rather than the
                // muzzle, so this is the covered share of the gun-to-mouth span; the floor of 1
                // guards a zero span.
                float reach = gun.distance(head) / Math.max(1f, gun.distance(ePos));
                Beams.render(scene, w, gun, ePos, reach, width, time, 1f, false, null);
            }

            // ---------- polar grid behind the platform, fading in after the voyage ----------
            float chargeK = firing ? 1f : (s.phaseAge + tickDelta) / s.chargeTicks;
            // Fades in over 8% of the charge after the voyage. On release it fades with fire,
            // which here stays below ENTRY_END, so it stays at 0.8 or more.
            float gridT = Fx.range(chargeK, Voyage.voyageEnd(s), Voyage.voyageEnd(s) + 0.08f)
                * (firing ? (1f - fire) : 1f);
            if (gridT > 0f) {
                // The grid sits 1.6 scaled sizes behind the platform and is sized at 14 scaled
                // sizes.
                Vector3f base = new Vector3f(P).sub(new Vector3f(dir).mul(Platforms.size(w) * SCALE * 1.6f));
                SpaceFx.polarGrid(scene, base, dir, Platforms.size(w) * SCALE * 14f, gridT * 0.55f, look.inner(), time);
            }

            // ---------- warp streaks during flight ----------
            float warp = firing ? 0f : Voyage.warp(s, tickDelta);
            if (warp > 0f) {
                SpaceFx.warp(scene, eye, new Vector3f(look2).sub(eye).normalize(), warp, time);
            }
        } finally {
            // Undone in reverse order of setup: model view first, then projection.
            Fx.popModelView();
            RenderSystem.restoreProjectionMatrix();
        }
    }
}
