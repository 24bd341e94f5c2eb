// Stand-in for Minecraft's RotationAxis (class_7833): host code, written from the mod's callers only.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A rotation axis: angle in radians to a JOML quaternion. */
@FunctionalInterface
public interface class_7833 {
    Quaternionf rotation(float radians);

    /** of(axis): the axis is copied, so later changes to the caller's vector do not leak in. */
    static class_7833 method_46356(Vector3f axis) {
        Vector3f a = new Vector3f(axis);
        return radians -> new Quaternionf().rotationAxis(radians, a);
    }
}
