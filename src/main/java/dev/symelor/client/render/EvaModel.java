package dev.symelor.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * A procedural 3D Evangelion built from the {@link Fx} solid-box kernel (lit, shaded boxes).
 * Anchored to its feet in the given basis, the EVA hefts a spear: the left arm braces it while
 * the right arm winds up as {@code throwT} goes 0→1.
 */
@Environment(EnvType.CLIENT)
public final class EvaModel {
    private EvaModel() {}

    private static final int PURPLE = 0xff6a3ab8, PURPLE_DARK = 0xff3a2068, PURPLE_LIGHT = 0xff9a6ae0;
    private static final int GREEN = 0xff5ae040, GREEN_DARK = 0xff2e8a20;
    private static final int ORANGE = 0xfff09018, GRAY = 0xffb4b4bc, BLACK = 0xff1a1420;

    /** Where the spear is held (follows the hand) and where it points. */
    @Environment(EnvType.CLIENT)
    public record Pose(Vector3f hand, Vector3f spearDir) {}

    /**
     * Draws the EVA standing at {@code feet}, facing {@code fwd}, with {@code up} ~world-up.
     * {@code scale} multiplies all dimensions; {@code throwT} ∈ [0,1] is the throw wind-up.
     * Returns the spear-hand pose.
     */
    public static Pose draw(Vector3f feet, Vector3f fwd, Vector3f up, float scale, float throwT) {
        // re-orthonormalize the basis
        Vector3f F = new Vector3f(fwd).normalize();
        // This removes the fwd component from up. If up is parallel to fwd, U has zero length and
        // normalizing yields NaN.
        Vector3f U = new Vector3f(up).sub(new Vector3f(F).mul(up.dot(F))).normalize();
        Vector3f S = new Vector3f(F).cross(U).normalize();
        float s = scale;
        float th = Math.clamp(throwT, 0f, 1f);
        // At th = 0.5, ease is 0.5. The slope is zero at both ends, so the wind-up starts and
        // stops gently.
        float ease = th * th * (3f - 2f * th); // smoothstep

        // The lean goes from -0.25 at rest to 0.30 at release.
        float lean = -0.25f + 0.55f * ease; // forward lean of the torso
        // key points (feet, +F lean, +U height, +S side)
        Vector3f hip = at(feet, F, lean * 1.2f * s, U, 4.6f * s, S, 0f);
        // ── legs ──
        for (int side = -1; side <= 1; side += 2) {
            // The side < 0 foot steps 1.6 ahead and the other sits 1.8 behind.
            float forward = side < 0 ? 1.6f : -1.8f;        // stride
            Vector3f hipJ = at(hip, S, side * 0.7f * s, F, 0f, U, 0f);
            Vector3f foot = at(feet, F, forward * s, S, side * 1.3f * s, U, 0.3f * s);
            // The knee is pushed 0.6 forward of the hip–foot midpoint so the leg bends forward.
            Vector3f knee = new Vector3f(hipJ).lerp(foot, 0.5f).add(new Vector3f(F).mul(0.6f * s));
            limb(hipJ, knee, 0.55f * s, PURPLE, PURPLE_LIGHT);          // thigh
            limb(knee, foot, 0.5f * s, PURPLE, PURPLE_LIGHT);           // shin
            Fx.box(knee, F, U, S, 0.45f * s, 0.5f * s, 0.45f * s, BLACK, PURPLE_DARK); // kneecap
            // knee rivet
            Fx.box(at(knee, F, 0.5f * s, U, 0.3f * s, S, 0f), F, U, S, 0.2f * s, 0.55f * s, 0.2f * s, ORANGE, ORANGE);
            Vector3f shin = new Vector3f(knee).lerp(foot, 0.5f).add(new Vector3f(F).mul(0.4f * s));
            Fx.box(shin, F, U, S, 0.12f * s, 0.6f * s, 0.3f * s, GREEN, GREEN_DARK);     // shin stripe
            Fx.box(foot, F, U, S, 0.75f * s, 0.3f * s, 0.45f * s, GREEN, GREEN_DARK);    // foot
            Fx.box(at(foot, U, -0.25f * s, F, 0f, S, 0f), F, U, S, 0.8f * s, 0.06f * s, 0.5f * s, ORANGE, ORANGE); // sole
        }
        // ── pelvis + chest ──
        Fx.box(hip, F, U, S, 0.6f * s, 0.5f * s, 1.0f * s, PURPLE, PURPLE_DARK);
        Vector3f chest = at(hip, U, 2.0f * s, F, lean * 1.0f * s, S, 0f);
        Vector3f waist = new Vector3f(hip).lerp(chest, 0.5f);
        Fx.box(waist, F, U, S, 0.45f * s, 0.6f * s, 0.7f * s, BLACK, PURPLE_DARK);
        Fx.box(at(waist, F, 0.42f * s, U, 0f, S, 0f), F, U, S, 0.06f * s, 0.55f * s, 0.5f * s, GREEN, GREEN_DARK); // war belt
        Fx.box(chest, F, U, S, 0.75f * s, 0.85f * s, 1.15f * s, PURPLE, PURPLE_DARK);
        // abdomen emblem
        Fx.box(at(chest, F, 0.7f * s, U, 0.15f * s, S, 0f), F, U, S, 0.12f * s, 0.55f * s, 0.45f * s, ORANGE, ORANGE);
        // armor bumps (sides)
        for (int side = -1; side <= 1; side += 2)
            Fx.box(at(chest, F, 0.65f * s, U, -0.45f * s, S, side * 0.65f * s), F, U, S,
                    0.1f * s, 0.3f * s, 0.35f * s, GRAY, GRAY);
        // ── neck + head ──
        Vector3f neck = at(chest, U, 1.1f * s, F, 0.2f * s, S, 0f);
        Vector3f head = at(neck, U, 0.55f * s, F, 0.15f * s, S, 0f);
        Fx.box(neck, F, U, S, 0.2f * s, 0.3f * s, 0.2f * s, BLACK, BLACK);
        Fx.box(head, F, U, S, 0.5f * s, 0.45f * s, 0.38f * s, PURPLE, PURPLE_DARK);
        Fx.box(at(head, F, 0.4f * s, U, -0.25f * s, S, 0f), F, U, S, 0.18f * s, 0.15f * s, 0.25f * s, GREEN, GREEN_DARK); // visor
        // horn + core, then eyes
        Vector3f hornBase = at(head, F, 0.35f * s, U, 0.35f * s, S, 0f);
        Vector3f hornTip = new Vector3f(hornBase).add(new Vector3f(F).mul(1.2f * s)).add(new Vector3f(U).mul(0.6f * s));
        limb(hornBase, hornTip, 0.09f * s, PURPLE, PURPLE_LIGHT);
        Fx.box(new Vector3f(hornBase).lerp(hornTip, 0.6f), F, U, S, 0.12f * s, 0.05f * s, 0.11f * s, GREEN, GREEN);
        for (int side = -1; side <= 1; side += 2)
            Fx.box(at(head, F, 0.5f * s, U, 0.05f * s, S, side * 0.2f * s), F, U, S, 0.03f * s, 0.07f * s, 0.1f * s, 0xfffff060, 0xfffff060);
        // ── shoulders + arms ──
        Vector3f shL = at(chest, S, -1.25f * s, U, 0.55f * s, F, 0f);
        Vector3f shR = at(chest, S, 1.25f * s, U, 0.55f * s, F, 0f);
        for (Vector3f sh : new Vector3f[] { shL, shR }) {
            Fx.box(at(sh, U, 0.3f * s, F, 0f, S, 0f), F, U, S, 0.55f * s, 0.9f * s, 0.35f * s, PURPLE, PURPLE_DARK);
            Fx.box(at(sh, U, 0.3f * s, F, 0.56f * s, S, 0f), F, U, S, 0.03f * s, 0.75f * s, 0.25f * s, GREEN, GREEN); // arm armor stripe
        }
        // left arm braces the spear
        Vector3f lElbow = at(shL, F, 1.4f * s, U, -0.2f * s, S, 0.1f * s);
        Vector3f lHand = at(lElbow, F, 1.4f * s, U, 0.1f * s, S, 0f);
        limb(shL, lElbow, 0.33f * s, PURPLE, PURPLE_LIGHT);
        limb(lElbow, lHand, 0.3f * s, PURPLE, PURPLE_LIGHT);
        Fx.box(lHand, F, U, S, 0.3f * s, 0.25f * s, 0.2f * s, PURPLE_DARK, PURPLE);
        // right arm winds up the spear: swings from up-back at rest to forward at release
        double armAng = -2.3 + 2.9 * ease;                          // backward-up → forward
        Vector3f rElbow = new Vector3f(shR)
                .add(new Vector3f(F).mul((float) Math.cos(armAng) * 1.4f * s))
                .add(new Vector3f(U).mul((float) Math.sin(-armAng) * 1.0f * s + 0.6f * s));
        double foreAng = armAng + 0.6;                 // forearm angled 0.6 rad past the upper arm
        // Because the forearm angle tracks armAng, the hand sweeps with the elbow. It is returned
        // as the spear anchor.
        Vector3f rHand = new Vector3f(rElbow)
                .add(new Vector3f(F).mul((float) Math.cos(foreAng) * 1.4f * s))
                .add(new Vector3f(U).mul((float) Math.sin(-foreAng) * 1.0f * s + 0.4f * s));
        limb(shR, rElbow, 0.33f * s, PURPLE, PURPLE_LIGHT);
        limb(rElbow, rHand, 0.3f * s, PURPLE, PURPLE_LIGHT);
        Fx.box(rHand, F, U, S, 0.3f * s, 0.25f * s, 0.2f * s, PURPLE_DARK, PURPLE);

        // the spear follows the hand: tilts from ≈0.35 up at rest to ≈0.15 down at release
        Vector3f spearDir = new Vector3f(F).add(new Vector3f(U).mul(0.35f - 0.5f * ease)).normalize();
        return new Pose(rHand, spearDir);
    }

    // ── helpers ──
    private static Vector3f at(Vector3f p, Vector3f a, float ka, Vector3f b, float kb, Vector3f c, float kc) {
        // Returns a new vector p + a·ka + b·kb + c·kc. The inputs are left unchanged, and the axes
        // may be passed in any order.
        return new Vector3f(p).add(new Vector3f(a).mul(ka)).add(new Vector3f(b).mul(kb)).add(new Vector3f(c).mul(kc));
    }
    /** A limb box oriented along a→b. */
    private static void limb(Vector3f a, Vector3f b, float thick, int col, int light) {
        Vector3f axis = new Vector3f(b).sub(a);
        float len = axis.length();
        // A near-zero-length limb is skipped, since dividing by len and building a basis from it
        // would give NaN.
        if (len < 1e-4f) return;
        axis.div(len);
        Vector3f u = new Vector3f(), v = new Vector3f();
        Fx.basis(axis, u, v);
        // The box is centred on the midpoint. Its axial size is len/2 padded by 0.3·thick; for
        // example, len 2 and thick 0.5 give 1.15.
        Fx.box(new Vector3f(a).add(b).mul(0.5f), axis, u, v, len / 2f + thick * 0.3f, thick, thick, light, col);
    }
}
