// Stand-in for Minecraft's Entity (class_1297): host code, written from the mod's callers only.
package net.minecraft;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/** Position, rotation, velocity and a simple fall/drag motion each tick. */
public abstract class class_1297 {
    private final UUID uuid = UUID.randomUUID();
    protected class_1937 world;
    private double x, y, z;
    private float yaw, pitch;
    private class_243 velocity = class_243.field_1353;
    /** velocityModified: the velocity must be sent to the client. */
    public boolean field_6037;
    private boolean removed, sneaking;
    protected boolean onGround;
    protected float width = 0.6f, height = 1.8f;

    protected class_1297(class_1937 world) {
        this.world = world;
    }

    void setWorld(class_1937 world) {
        this.world = world;
    }

    /** getWorld. */
    public class_1937 method_37908() {
        return world;
    }

    /** getServer. */
    public MinecraftServer method_5682() {
        return world instanceof class_3218 sw ? sw.method_8503() : null;
    }

    /** getUuid. */
    public UUID method_5667() {
        return uuid;
    }

    /** getName. */
    public class_2561 method_5477() {
        return class_2561.method_43470(getClass().getSimpleName());
    }

    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }

    /** getPos. */
    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    /** getBlockPos. */
    public class_2338 method_24515() {
        return new class_2338(class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z));
    }

    /** getStandingEyeHeight. */
    public float method_5751() {
        return height * 0.85f;
    }

    /** getEyePos. */
    public class_243 method_33571() {
        return new class_243(x, y + method_5751(), z);
    }

    /** getCameraPosVec (no interpolation between ticks in the stand-in). */
    public class_243 method_5836(float tickDelta) {
        return method_33571();
    }

    /** setPosition. */
    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** refreshPositionAndAngles. */
    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = Math.clamp(pitch, -90f, 90f); }

    /** getRotationVector: the look direction (yaw 0 faces +z, positive pitch looks down). */
    public class_243 method_5828(float tickDelta) {
        double p = Math.toRadians(pitch), w = Math.toRadians(yaw);
        return new class_243(-Math.sin(w) * Math.cos(p), -Math.sin(p), Math.cos(w) * Math.cos(p));
    }

    /** Turns to look at a point from the eyes. */
    public void lookAt(double tx, double ty, double tz) {
        class_243 eye = method_33571();
        double dx = tx - eye.field_1352, dy = ty - eye.field_1351, dz = tz - eye.field_1350;
        yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        pitch = (float) Math.toDegrees(-Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
    }

    /** getBoundingBox. */
    public class_238 method_5829() {
        return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    /** squaredDistanceTo(Vec3d). */
    public double method_5707(class_243 p) {
        double dx = x - p.field_1352, dy = y - p.field_1351, dz = z - p.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }

    public class_243 method_18798() { return velocity; }

    /** setVelocity. */
    public void method_18799(class_243 v) {
        velocity = v;
    }

    /** addVelocity. */
    public void method_60491(class_243 v) {
        velocity = new class_243(velocity.field_1352 + v.field_1352, velocity.field_1351 + v.field_1351,
                velocity.field_1350 + v.field_1350);
    }

    public boolean method_5715() { return sneaking; }
    public void method_5660(boolean sneaking) { this.sneaking = sneaking; }

    /** hasPermissionLevel: only players have one. */
    public boolean method_5687(int level) {
        return false;
    }

    /** damage: plain entities ignore damage. */
    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    /** discard. */
    public void method_31472() {
        removed = true;
    }

    /** isRemoved. */
    public boolean method_31481() {
        return removed;
    }

    protected void unremove() {
        removed = false;
    }

    /** isAlive. */
    public boolean method_5805() {
        return !removed;
    }

    /** Whether this entity falls and drifts by itself (players who fly do not). */
    protected boolean hasPhysics() {
        return true;
    }

    /**
     * Moves by the velocity, then gravity and drag; lands on the first non-air, non-fluid block
     * below the feet. Enough for thrown entities to fly and come down; no horizontal collisions.
     */
    public void tick() {
        if (!hasPhysics()) return;
        double vx = velocity.field_1352, vy = velocity.field_1351, vz = velocity.field_1350;
        if (onGround && vy <= 0 && Math.abs(vx) + Math.abs(vz) < 1e-3) {
            onGround = solidAt(x, y - 0.01, z);
            if (onGround) return;
        }
        double ny = y + vy;
        if (vy <= 0 && solidAt(x + vx, ny, z + vz)) {
            ny = Math.floor(ny) + 1;
            vy = 0;
            onGround = true;
        } else {
            onGround = false;
        }
        method_5814(x + vx, Math.max(ny, world.method_31607() - 64), z + vz);
        double drag = onGround ? 0.546 : 0.91;
        velocity = new class_243(vx * drag, (vy - 0.08) * 0.98, vz * drag);
        if (onGround) velocity = new class_243(velocity.field_1352, 0, velocity.field_1350);
        if (y < world.method_31607() - 64 + 1) outOfWorld();
    }

    private boolean solidAt(double px, double py, double pz) {
        class_2680 s = world.method_8320(new class_2338(class_3532.method_15357(px), class_3532.method_15357(py), class_3532.method_15357(pz)));
        return !s.method_26215() && s.method_51366();
    }

    /** Fell below the world. */
    protected void outOfWorld() {
        method_31472();
    }

    /**
     * raycast: the first block along the look (plants included, fluids only when asked), or a
     * miss at the end of the reach.
     */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        class_243 from = method_5836(tickDelta), dir = method_5828(tickDelta);
        return raycastBlocks(world, from, dir, maxDistance, includeFluids);
    }

    /** Voxel walk from {@code from} along unit {@code dir}; the side is the face the ray entered. */
    public static class_239 raycastBlocks(class_1937 world, class_243 from, class_243 dir, double max, boolean fluids) {
        double[] o = {from.field_1352, from.field_1351, from.field_1350}, d = {dir.field_1352, dir.field_1351, dir.field_1350};
        int[] cell = new int[3], step = new int[3];
        double[] next = new double[3], delta = new double[3];
        for (int a = 0; a < 3; a++) {
            cell[a] = (int) Math.floor(o[a]);
            step[a] = d[a] > 0 ? 1 : d[a] < 0 ? -1 : 0;
            delta[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : Math.abs(1 / d[a]);
            double edge = step[a] > 0 ? cell[a] + 1 - o[a] : o[a] - cell[a];
            next[a] = step[a] == 0 ? Double.POSITIVE_INFINITY : edge * delta[a];
        }
        double t = 0;
        int axis = -1;
        class_2338.class_2339 pos = new class_2338.class_2339();
        while (t <= max) {
            pos.method_10103(cell[0], cell[1], cell[2]);
            class_2680 s = world.method_8320(pos);
            boolean fluidOnly = s.method_26204() instanceof class_2404;
            if (!s.method_26215() && (fluids || !fluidOnly)) {
                class_243 hit = new class_243(o[0] + d[0] * t, o[1] + d[1] * t, o[2] + d[2] * t);
                class_2350 side = axis < 0 ? class_2350.field_11036 : switch (axis) {
                    case 0 -> step[0] > 0 ? class_2350.field_11039 : class_2350.field_11034;
                    case 1 -> step[1] > 0 ? class_2350.field_11033 : class_2350.field_11036;
                    default -> step[2] > 0 ? class_2350.field_11043 : class_2350.field_11035;
                };
                return new class_3965(hit, side, pos.method_10062(), axis < 0);
            }
            axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[axis];
            next[axis] += delta[axis];
            cell[axis] += step[axis];
        }
        class_243 end = new class_243(o[0] + d[0] * max, o[1] + d[1] * max, o[2] + d[2] * max);
        return class_3965.method_17778(end, class_2350.field_11036, new class_2338(class_3532.method_15357(end.field_1352),
                class_3532.method_15357(end.field_1351), class_3532.method_15357(end.field_1350)));
    }
}
