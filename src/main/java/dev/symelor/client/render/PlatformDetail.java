package dev.symelor.client.render;

import dev.symelor.weapon.WeaponType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/** Detailed firing stands drawn after a weapon's mount; the stands themselves live in {@link PlatformDetail2}. */
@Environment(EnvType.CLIENT)
final class PlatformDetail {
    private PlatformDetail() {}

    /** Returns a new point P + a·ka + b·kb + c·kc; no argument is modified. */
    static Vector3f at(Vector3f P, Vector3f a, float ka, Vector3f b, float kb, Vector3f c, float kc) {
        return Platforms.at(P, a, ka, b, kb, c, kc);
    }

    /**
     * Draws the stand of weapon {@code w} at P facing D, if it has one. Step {@code t}, charge
     * {@code cp} (0..1). P and D are left unchanged.
     */
    static void add(Fx.Scene s, WeaponType w, Vector3f P, Vector3f D, float t, float cp) {
        // The same basis the mounts build, so the stand lines up with the mount drawn before it.
        Vector3f A = new Vector3f();
        Vector3f B = new Vector3f();
        Fx.basis(D, A, B);
        WeaponLook L = WeaponLook.of(w);
        switch (w) {
            case GALACTIC_JET -> PlatformDetail2.galactic(s, L, P, D, A, B, t);
            case SINGULARITY -> PlatformDetail2.singularity(s, L, P, D, A, B, t);
            case TESSERACT_RIFT -> PlatformDetail2.tesseract(s, L, P, D, A, B, t, cp);
            // Only these three weapons have a detailed stand.
            default -> { }
        }
    }
}
