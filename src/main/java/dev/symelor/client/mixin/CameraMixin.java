/*
 * Overrides the camera after each camera update. While CinematicController reports a strike, the
 * pose computed by CameraPath replaces the normal position and rotation. Any screen shake from
 * WorldFx is then added on top of whatever position resulted.
 */
package dev.symelor.client.mixin;

import dev.symelor.client.ClientStrike;
import dev.symelor.client.cinematic.CameraPath;
import dev.symelor.client.cinematic.CinematicController;
import dev.symelor.client.fx.WorldFx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1922;
import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_4184.class)
public abstract class CameraMixin {
    @Shadow private boolean field_18719;
    @Shadow protected abstract void method_19325(float yaw, float pitch);
    @Shadow protected abstract void method_19327(double x, double y, double z);
    @Shadow public abstract class_243 method_19326();

    /**
     * Injecting at TAIL lets the cinematic pose overwrite what the normal update just set.
     */
    @Inject(method = "method_19321", at = @At("TAIL"))
    private void symeLor$cinematic(class_1922 area, class_1297 focusedEntity, boolean thirdPersonArg, boolean inverseView, float tickDelta, CallbackInfo ci) {
        ClientStrike s = CinematicController.strike();
        if (s != null) {
            try {
                CameraPath.Shot shot = CameraPath.compute(s, tickDelta);
                // For a space shot, the camera keeps the pose the normal update gave it.
                if (!shot.space) {
                    float[] yp = CameraPath.yawPitch(shot.pos, shot.look);
                    // yawPitch turns the direction from shot.pos to the look point into yaw and
                    // pitch.
                    method_19325(yp[0], yp[1]);
                    method_19327(shot.pos.field_1352, shot.pos.field_1351, shot.pos.field_1350);
                    // field_18719 is set to the negation of shot.firstPerson.
                    field_18719 = !shot.firstPerson;
                }
            } catch (Throwable t) {
                CinematicController.stop();
            }
        }
        // screen shake applies whether or not a cinematic is running
        class_243 shake = WorldFx.shake(method_19326(), tickDelta);
        // This is an identity comparison, so the offset is skipped only when shake returns that
        // exact constant instance.
        if (shake != class_243.field_1353) {
            // The shake is added to the current position, which may already be the cinematic one.
            class_243 p = method_19326().method_1019(shake);
            method_19327(p.field_1352, p.field_1351, p.field_1350);
        }
    }
}
