// Stand-in for Minecraft's PlayerEntity (class_1657): host code, written from the mod's callers only.
package net.minecraft;

/** A player: name, abilities, game mode checks and messages. */
public abstract class class_1657 extends class_1309 {
    private final String name;
    private final class_1656 abilities = new class_1656();

    protected class_1657(class_1937 world, String name) {
        super(world);
        this.name = name;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    /** getAbilities. */
    public class_1656 method_31549() {
        return abilities;
    }

    /** sendAbilitiesUpdate: nothing to sync in the stand-in. */
    public void method_7355() {
    }

    /** isCreative. */
    public abstract boolean method_7337();

    /** isSpectator. */
    public abstract boolean method_7325();

    /** sendMessage: chat, or the action bar when {@code overlay}. */
    public abstract void method_7353(class_2561 message, boolean overlay);

    @Override
    protected boolean hasPhysics() {
        return !abilities.field_7479 && !method_7325();
    }
}
