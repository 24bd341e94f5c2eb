// Stand-in for Minecraft's LivingEntity (class_1309): host code, written from the mod's callers only.
package net.minecraft;

/** Health, damage, death, knockback and the held items. */
public abstract class class_1309 extends class_1297 {
    private float health = method_6063();
    /** hurtTime: ticks left of the hurt flash. */
    public int field_6235;
    private class_1282 lastDamage;
    private class_1799 mainHand = class_1799.field_8037, offHand = class_1799.field_8037;

    protected class_1309(class_1937 world) {
        super(world);
    }

    /** getMaxHealth. */
    public float method_6063() {
        return 20f;
    }

    /** getHealth. */
    public float method_6032() {
        return health;
    }

    /** setHealth. */
    public void method_6033(float health) {
        this.health = Math.clamp(health, 0f, method_6063());
    }

    /** isDead. */
    public boolean method_29504() {
        return health <= 0;
    }

    @Override
    public boolean method_5805() {
        return !method_31481() && health > 0;
    }

    /** The damage that hurt this entity last (null before any). */
    public class_1282 lastDamage() {
        return lastDamage;
    }

    /** damage: takes the amount off the health; dying calls {@link #onDeath}. */
    @Override
    public boolean method_5643(class_1282 source, float amount) {
        if (!method_5805() || amount <= 0) return false;
        lastDamage = source;
        field_6235 = 10;
        method_6033(health - amount);
        if (health <= 0) onDeath(source);
        return true;
    }

    /** onDeath. */
    public void method_6078(class_1282 source) {
        onDeath(source);
    }

    protected void onDeath(class_1282 source) {
    }

    /** takeKnockback: pushed away from (x, z) and up a little, as a hit does. */
    public void method_6005(double strength, double x, double z) {
        double len = Math.sqrt(x * x + z * z);
        if (strength <= 0 || len < 1e-5) return;
        class_243 v = method_18798();
        method_18799(new class_243(v.field_1352 / 2 - x / len * strength, onGround ? Math.min(0.4, v.field_1351 / 2 + strength) : v.field_1351,
                v.field_1350 / 2 - z / len * strength));
        field_6037 = true;
    }

    @Override
    protected void outOfWorld() {
        method_5643(null, Float.MAX_VALUE);
    }

    @Override
    public void tick() {
        if (field_6235 > 0) field_6235--;
        super.tick();
    }

    /** getMainHandStack. */
    public class_1799 method_6047() {
        return mainHand;
    }

    /** getOffHandStack. */
    public class_1799 method_6079() {
        return offHand;
    }

    /** getStackInHand. */
    public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5810 ? offHand : mainHand;
    }

    /** setStackInHand. */
    public void method_6122(class_1268 hand, class_1799 stack) {
        if (hand == class_1268.field_5810) offHand = stack;
        else mainHand = stack;
    }
}
