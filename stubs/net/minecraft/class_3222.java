// Stand-in for Minecraft's ServerPlayerEntity (class_3222): host code, written from the mod's callers only.
package net.minecraft;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.minecraft.server.MinecraftServer;

import standin.Launcher;

/** The joined player: permission level, game mode, messages printed by the launcher, teleports. */
public class class_3222 extends class_1657 {
    private final MinecraftServer server;
    /** networkHandler. */
    public class_3244 field_13987;
    private int permissionLevel;
    private class_1934 gameMode = class_1934.field_9215;

    public class_3222(MinecraftServer server, class_3218 world, String name, int permissionLevel) {
        super(world, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
        this.field_13987 = new class_3244(server, this);
    }

    @Override
    public MinecraftServer method_5682() {
        return server;
    }

    /** getServerWorld. */
    public class_3218 method_51469() {
        return (class_3218) world;
    }

    @Override
    public boolean method_5687(int level) {
        return permissionLevel >= level;
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    public void setPermissionLevel(int level) {
        permissionLevel = level;
    }

    /** getCommandSource: this player as the source of a command. */
    public class_2168 method_5671() {
        return class_2168.forPlayer(this);
    }

    /** changeGameMode; abilities follow the mode. */
    public boolean method_7336(class_1934 mode) {
        if (mode == gameMode) return false;
        gameMode = mode;
        class_1656 a = method_31549();
        a.field_7477 = a.field_7480 = a.field_7478 = mode == class_1934.field_9220 || mode == class_1934.field_9219;
        a.field_7479 = mode == class_1934.field_9219 || (a.field_7479 && a.field_7478);
        return true;
    }

    public class_1934 gameMode() {
        return gameMode;
    }

    @Override
    public boolean method_7337() {
        return gameMode == class_1934.field_9220;
    }

    @Override
    public boolean method_7325() {
        return gameMode == class_1934.field_9219;
    }

    @Override
    public boolean method_5643(class_1282 source, float amount) {
        // Creative and spectator players are invulnerable; falling out of the world still counts.
        if (source != null && method_31549().field_7480) return false;
        return super.method_5643(source, amount);
    }

    @Override
    protected void onDeath(class_1282 source) {
        method_7353(source != null ? source.method_5506(this) : class_2561.method_43470(method_5477().getString() + " fell out of the world"), false);
    }

    /** Back to life at the world spawn (the launcher does this on rejoin). */
    public void respawn() {
        if (method_5805()) return;
        method_6033(method_6063());
        class_2338 spawn = method_51469().method_43126();
        method_5814(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
        method_18799(class_243.field_1353);
    }

    /** Every message sent to this player, kept because the printed line loses colour and click events. */
    public final java.util.List<class_2561> messages = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    /** sendMessage: what the player would see, printed by the launcher. */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
        Launcher.print((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }

    /** teleport, possibly into another world (which fires AFTER_PLAYER_CHANGE_WORLD). */
    public void method_14251(class_3218 target, double x, double y, double z, float yaw, float pitch) {
        class_3218 origin = method_51469();
        if (target != origin) {
            origin.removeEntity(this);
            target.method_8649(this);
        }
        method_5808(x, y, z, yaw, pitch);
        method_18799(class_243.field_1353);
        onGround = false;
        // The player's view holds its chunks from now on, as the game adds the player's ticket at once.
        target.method_14178().tick();
        if (target != origin) {
            ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.invoker().afterChangeWorld(this, origin, target);
        }
    }
}
