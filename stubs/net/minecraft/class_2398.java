// Stand-in for Minecraft's ParticleTypes (class_2398): host code, written from the mod's callers only.
package net.minecraft;

/** The particle types the mod names (the ids are the host's reading of each field). */
public final class class_2398 {
    private class_2398() {}

    /**
     * These particle types are registered nowhere in this stub, while Minecraft registers each
     * field under its id.
     */
    public static final class_2400 field_11207 = new class_2400("end_rod");
    public static final class_2400 field_29644 = new class_2400("electric_spark");
    public static final class_2400 field_11240 = new class_2400("flame");
    public static final class_2400 field_11216 = new class_2400("dragon_breath");
    public static final class_2400 field_11233 = new class_2400("smoke");
    public static final class_2400 field_23190 = new class_2400("reverse_portal");
    public static final class_2400 field_28013 = new class_2400("snowflake");
    public static final class_2400 field_11239 = new class_2400("lava");
    public static final class_2400 field_11211 = new class_2400("happy_villager");
    public static final class_2400 field_28479 = new class_2400("glow");
    public static final class_2400 field_43379 = new class_2400("cherry_leaves");
    public static final class_2400 field_29642 = new class_2400("wax_on");
    public static final class_2400 field_29643 = new class_2400("wax_off");
    public static final class_2400 field_38002 = new class_2400("sculk_soul");
    public static final class_2400 field_22248 = new class_2400("soul_fire_flame");
    public static final class_2400 field_11205 = new class_2400("crit");
    public static final class_2400 field_38908 = new class_2400("sonic_boom");
    public static final class_2400 field_11221 = new class_2400("explosion_emitter");
    public static final class_2400 field_17909 = new class_2400("flash");
}
