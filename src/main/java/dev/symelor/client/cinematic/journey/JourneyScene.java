package dev.symelor.client.cinematic.journey;

import dev.symelor.client.render.Fx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * One scene of the cinematic journey: a camera function, a draw function and
 * a warp decision.
 */
@Environment(EnvType.CLIENT)
public interface JourneyScene {
    String id();

    /** Camera vectors at the given progress (0..1). */
    Vector3f[] camera(float progress);

    void render(Fx.Scene scene, float progress, float elapsedSeconds);

    /** Whether the scene starts with a warp jump. */
    default boolean warpIn() {
        // Defaults to true, so a scene that does not override this opens with a warp jump.
        return true;
    }

    /** Builds a scene from lambdas. */
    static JourneyScene of(String id, boolean warp, Cam cam, Draw draw) {
        return new JourneyScene() {
            @Override public String id() { return id; }
            @Override public Vector3f[] camera(float progress) {
                return cam.at(progress);
            }
            @Override public void render(Fx.Scene scene, float progress, float t) {
                draw.draw(scene, progress, t);
            }
            @Override public boolean warpIn() { return warp; }
        };
    }

    /**
     * Shorthand for camera vectors inside scene lambdas; it returns a new vector on each call.
     */
    static Vector3f v(float x, float y, float z) {
        return new Vector3f(x, y, z);
    }

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    interface Cam {
        Vector3f[] at(float progress);
    }

    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    interface Draw {
        void draw(Fx.Scene scene, float progress, float elapsedSeconds);
    }
}
