package dev.symelor.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.symelor.client.render.Fx;
import dev.symelor.client.render.Platforms;
import dev.symelor.weapon.WeaponType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws any weapon's platform into a screen rect using the same world-space models
 * from {@link Platforms}, only with a uniform scale and a flipped y axis.
 */
@Environment(EnvType.CLIENT)
public final class PlatformPreview {

    private PlatformPreview() {
    }

    /**
     * Spins the platform inside the square centred on ({@code cx}, {@code cy}),
     * {@code fit} px across, the model turned {@code time * 0.012} plus a per-type
     * offset so each machine poses differently.
     *
     * @param charge 0..1 charge level handed to {@link Platforms}
     */
    public static void draw(class_332 ctx, WeaponType w, float cx, float cy, float fit, float time, float charge) {
        // Yaw turns 0.012 rad per time unit, plus the ordinal in radians, so each type starts at a
        // different angle. Pitch is fixed at 0.45 rad and fire at 0.
        draw(ctx, w, cx, cy, fit, time, charge, time * 0.012f + w.ordinal(), 0.45f, 0f);
    }

    /**
     * As {@link #draw(class_332, WeaponType, float, float, float, float, float)} but
     * with the view pose driven by the caller.
     *
     * @param yaw   rotation about the vertical axis, radians
     * @param pitch tilt about the horizontal axis, radians
     * @param fire  firing pose amount, handed to {@link Platforms}
     */
    public static void draw(class_332 ctx, WeaponType w, float cx, float cy, float fit,
                            float time, float charge, float yaw, float pitch, float fire) {
        // Flush the GUI's batched quads and clear depth (256 = GL_DEPTH_BUFFER_BIT)
        // so the 3D model draws above whatever is already on screen.
        ctx.method_51452();
        RenderSystem.clear(256, class_310.field_1703);

        // The model's size times 2.6 maps onto fit. For example, fit 64 and size 10 give a scale
        // of about 2.46.
        float scale = fit / (Platforms.size(w) * 2.6f);
        // Copies the current pose instead of mutating the GUI matrix stack; the model is lifted
        // 400 along z.
        Matrix4f view = new Matrix4f(ctx.method_51448().method_23760().method_23761())
                .translate(cx, cy, 400f)
                .scale(scale, -scale, scale) // GUI y grows down; the models' +y is up
                .rotateX(pitch)
                .rotateY(yaw);
        // The camera is placed by mapping a far point on the screen's +z back through the inverted
        // view, so the viewer sits straight out of the screen.
        Vector3f camPos = new Matrix4f(view).invert().transformPosition(new Vector3f(0, 0, 100000));
        // The platform sits at the origin, facing +z.
        Platforms.render(new Fx.Scene(view, camPos), w,
                new Vector3f(), new Vector3f(0, 0, 1), time, charge, fire, null);

        // Leaves depth testing and standard blending on for whatever the GUI draws next.
        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }
}
