// Stand-in for Fabric API's WorldRenderContext: host code, written from the mod's callers only.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_638;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.joml.Matrix4f;

public interface WorldRenderContext {
    class_757 gameRenderer();

    class_4587 matrixStack();

    class_9779 tickCounter();

    class_4184 camera();

    /** The view (camera rotation) matrix of this frame. */
    Matrix4f positionMatrix();

    Matrix4f projectionMatrix();

    class_638 world();
}
