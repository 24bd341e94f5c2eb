// Stand-in for Minecraft's DamageSource (class_1282): host code, written from the mod's callers only.
package net.minecraft;

public class class_1282 {
    private final class_6880<class_8110> type;

    public class_1282(class_6880<class_8110> type) { this.type = type; }

    /** getName: the damage type's message id, for example "orbital_strike". */
    public String method_5525() { return type.comp_349().comp_1242(); }

    /** getDeathMessage: "death.attack.<msgId>" with the victim's name. */
    public class_2561 method_5506(class_1309 killed) {
        return class_2561.method_43469("death.attack." + method_5525(), killed.method_5477());
    }

    @Override
    public String toString() { return "DamageSource (" + method_5525() + ")"; }
}
