// Stand-in for Minecraft's WorldRenderer (class_761): host code, written from the mod's callers only.
package net.minecraft;

import org.joml.Matrix4f;

/** Only the cloud pass CloudsMixin targets; mixins are not applied here, so it draws nothing. */
public class class_761 {
    public void method_3259(class_4587 matrices, Matrix4f view, Matrix4f projection, float tickDelta,
            double x, double y, double z) {}
}
