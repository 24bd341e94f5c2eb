// Stand-in for Minecraft's Camera (class_4184): host code, written from the mod's callers only.
package net.minecraft;

/** The view point: a position and a yaw/pitch. update plainly sits it at the entity's eyes. */
public class class_4184 {
    private class_243 pos = class_243.field_1353;
    private float yaw;
    private float pitch;
    private boolean field_18719; // thirdPerson
    private class_1297 focusedEntity;

    /** update. */
    public void method_19321(class_1922 area, class_1297 focusedEntity, boolean thirdPerson, boolean inverseView,
                             float tickDelta) {
        this.focusedEntity = focusedEntity;
        this.field_18719 = thirdPerson;
        if (focusedEntity == null) return;
        method_19325(focusedEntity.method_36454(), focusedEntity.method_36455());
        class_243 eye = focusedEntity.method_5836(tickDelta);
        method_19327(eye.field_1352, eye.field_1351, eye.field_1350);
    }

    /** setRotation. */
    protected void method_19325(float yaw, float pitch) {
        this.yaw = yaw;
        this.pitch = pitch;
    }

    /** setPos. */
    protected void method_19327(double x, double y, double z) {
        this.pos = new class_243(x, y, z);
    }

    /** getPos. */
    public final class_243 method_19326() {
        return pos;
    }

    /** getYaw. */
    public float method_19330() {
        return yaw;
    }

    /** getPitch. */
    public float method_19329() {
        return pitch;
    }

    /** isThirdPerson. */
    public boolean method_19333() {
        return field_18719;
    }

    /** getFocusedEntity. */
    public class_1297 method_19331() {
        return focusedEntity;
    }
}
