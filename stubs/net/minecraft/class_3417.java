// Stand-in for Minecraft's SoundEvents (class_3417): host code, written from the mod's callers only.
package net.minecraft;

/**
 * The sound events the mod names (the ids are the host's reading of each field), registered in
 * the sound registry. As in the game, some are handed out as registry entries.
 */
public final class class_3417 {
    private class_3417() {}

    public static final class_3414 field_15045 = register("block.beacon.ambient");
    public static final class_3414 field_14891 = register("block.beacon.activate");
    public static final class_6880.class_6883<class_3414> field_14896 = reference("item.trident.thunder");
    public static final class_3414 field_38830 = register("entity.warden.sonic_boom");
    public static final class_6880.class_6883<class_3414> field_15152 = reference("entity.generic.explode");
    public static final class_3414 field_14865 = register("entity.lightning_bolt.thunder");
    public static final class_3414 field_26980 = register("block.amethyst_block.chime");
    public static final class_3414 field_23116 = register("block.respawn_anchor.set_spawn");

    private static class_3414 register(String path) {
        class_2960 id = class_2960.method_60655("minecraft", path);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    private static class_6880.class_6883<class_3414> reference(String path) {
        return (class_6880.class_6883<class_3414>) class_7923.field_41172.method_47983(register(path));
    }

    /** Loads this class, registering every sound (host: called by class_7923). */
    static void bootstrap() {}
}
