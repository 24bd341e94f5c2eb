// Stand-in for blaze3d's RenderSystem: host code, written from the mod's callers only.
// There is no GPU here: state calls are no-ops; only the matrices the mod reads back are real.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_2960;
import net.minecraft.class_5944;
import net.minecraft.class_8251;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    // Fx pushes and pops around every scene, so the stack must really nest.
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static final Matrix4f SAVED_PROJECTION = new Matrix4f();
    private static class_5944 shader;

    private RenderSystem() {}

    public static Matrix4fStack getModelViewStack() { return MODEL_VIEW; }

    public static Matrix4f getProjectionMatrix() { return PROJECTION; }

    public static void setProjectionMatrix(Matrix4f m, class_8251 sorter) { PROJECTION.set(m); }

    /** Keeps one copy, as SpaceRenderer's backup/restore pair expects. */
    public static void backupProjectionMatrix() { SAVED_PROJECTION.set(PROJECTION); }

    public static void restoreProjectionMatrix() { PROJECTION.set(SAVED_PROJECTION); }

    /** The supplier is resolved at once, so a shader getter that fails shows up at the call. */
    public static void setShader(Supplier<class_5944> program) { shader = program.get(); }

    /** Host-side read of the last program set, for runs that want to see it. */
    public static class_5944 getShader() { return shader; }

    public static void applyModelViewMatrix() {}
    public static void setShaderTexture(int unit, class_2960 texture) {}
    public static void bindTexture(int id) {}
    public static void resetTextureMatrix() {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void depthMask(boolean write) {}
    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void blendFunc(int src, int dst) {}
    public static void defaultBlendFunc() {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void clearColor(float r, float g, float b, float a) {}
    public static void clear(int mask, boolean checkError) {}
}
