// Stand-in for Minecraft's RegistryKeys (class_7924): host code, written from the mod's callers only.
package net.minecraft;

/**
 * Holds six registry keys; the game's RegistryKeys has one for every registry.
 */
public final class class_7924 {
    private class_7924() {}

    public static final class_5321<class_2378<class_2248>> field_41254 = class_5321.method_29180(id("block"));
    public static final class_5321<class_2378<class_1792>> field_41197 = class_5321.method_29180(id("item"));
    public static final class_5321<class_2378<class_1761>> field_44688 = class_5321.method_29180(id("item_group"));
    public static final class_5321<class_2378<class_3414>> field_41225 = class_5321.method_29180(id("sound_event"));
    public static final class_5321<class_2378<class_8110>> field_42534 = class_5321.method_29180(id("damage_type"));
    public static final class_5321<class_2378<class_1937>> field_41223 = class_5321.method_29180(id("dimension"));

    private static class_2960 id(String path) { return class_2960.method_60655("minecraft", path); }
}
