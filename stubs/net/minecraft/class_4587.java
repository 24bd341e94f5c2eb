// Stand-in for Minecraft's MatrixStack (class_4587): host code, written from the mod's callers only.
package net.minecraft;

import java.util.ArrayDeque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

/** A stack of (position, normal) matrix pairs backed by JOML. */
public class class_4587 {
    private final ArrayDeque<class_4665> stack = new ArrayDeque<>();

    public class_4587() {
        stack.push(new class_4665(new Matrix4f(), new Matrix3f()));
    }

    /** push(): the new top starts as a copy of the old one. */
    public void method_22903() {
        class_4665 top = stack.peek();
        stack.push(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
    }

    /** pop(). */
    public void method_22909() {
        // The bottom entry must stay, as in the game: an unbalanced pop is the caller's bug.
        if (stack.size() == 1) throw new IllegalStateException("MatrixStack pop of the last entry");
        stack.pop();
    }

    /** peek(). */
    public class_4665 method_23760() { return stack.peek(); }

    /** translate(double, double, double). */
    public void method_22904(double x, double y, double z) { method_46416((float) x, (float) y, (float) z); }

    /** translate(float, float, float); translation leaves normals alone. */
    public void method_46416(float x, float y, float z) { stack.peek().position.translate(x, y, z); }

    /** scale(x, y, z). */
    public void method_22905(float x, float y, float z) {
        class_4665 top = stack.peek();
        top.position.scale(x, y, z);
        // Normals scale by the inverse so they stay perpendicular to scaled surfaces; a uniform
        // scale only changes their length, which the game ignores too.
        if (x != y || y != z) top.normal.scale(1f / x, 1f / y, 1f / z);
    }

    /** multiply(quaternion): rotates both matrices. */
    public void method_22907(Quaternionf q) {
        class_4665 top = stack.peek();
        top.position.rotate(q);
        top.normal.rotate(q);
    }

    /** multiplyPositionMatrix(matrix): the normal matrix is left as is. */
    public void method_34425(Matrix4f m) { stack.peek().position.mul(m); }

    /** Entry: the current position and normal matrices (live, not copies). */
    public static final class class_4665 {
        final Matrix4f position;
        final Matrix3f normal;

        class_4665(Matrix4f position, Matrix3f normal) {
            this.position = position;
            this.normal = normal;
        }

        /** getPositionMatrix(). */
        public Matrix4f method_23761() { return position; }

        /** getNormalMatrix(). */
        public Matrix3f method_23762() { return normal; }
    }
}
