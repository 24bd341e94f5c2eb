/*
 * Cancels the cloud-rendering method at its start whenever CinematicController reports an active
 * cinematic.
 */
package dev.symelor.client.mixin;

import dev.symelor.client.cinematic.CinematicController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_761;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** No vanilla clouds while a cinematic is active. */
@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public abstract class CloudsMixin {
    /**
     * HEAD with cancellable lets the whole method be skipped before it draws anything; when no
     * cinematic is active, the method runs unchanged.
     */
    @Inject(method = "method_3259", at = @At("HEAD"), cancellable = true)
    private void symeLor$noCloudsInCinematic(class_4587 matrices, Matrix4f view, Matrix4f projection, float tickDelta, double x, double y, double z, CallbackInfo ci) {
        if (CinematicController.active()) ci.cancel();
    }
}
