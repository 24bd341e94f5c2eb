// Stand-in for Minecraft's ServerCommandSource (class_2168): host code, written from the mod's callers only.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;

/**
 * Who runs a command, where and with which permission level. Feedback and errors go to the
 * player as printed lines ("[chat] ..." / "[error] ..."); a source without a player logs them.
 */
public class class_2168 implements class_2172 {
    private final MinecraftServer server;
    private final class_3218 world;
    private final class_243 position;
    private final class_3222 player;
    private final int level;

    public class_2168(MinecraftServer server, class_3218 world, class_243 position, class_3222 player, int level) {
        this.server = server;
        this.world = world;
        this.position = position;
        this.player = player;
        this.level = level;
    }

    /** The source of a command typed by {@code player}: its world, exact position and op level. */
    public static class_2168 forPlayer(class_3222 player) {
        int level = 4;
        while (level > 0 && !player.method_5687(level)) level--;
        class_3218 world = player.method_51469();
        return new class_2168(world.method_8503(), world,
                new class_243(player.method_23317(), player.method_23318(), player.method_23321()), player, level);
    }

    /** getServer */
    public MinecraftServer method_9211() { return server; }

    /** getWorld */
    public class_3218 method_9225() { return world; }

    /** getPosition */
    public class_243 method_9222() { return position; }

    /** getPlayer: null when no player runs the command. */
    public class_3222 method_44023() { return player; }

    /** getPlayerOrThrow */
    public class_3222 method_9207() throws CommandSyntaxException {
        if (player == null) {
            throw new CommandSyntaxException(new LiteralMessage("A player is required to run this command here"));
        }
        return player;
    }

    public int getPermissionLevel() { return level; }

    /** hasPermissionLevel */
    public boolean method_9259(int required) { return level >= required; }

    /** sendFeedback; with one player on the server, broadcasting to operators adds nobody. */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        standin.Launcher.print((player != null ? "[chat] " : "[log] ") + feedback.get().getString());
    }

    /** sendError */
    public void method_9213(class_2561 message) {
        standin.Launcher.print((player != null ? "[error] " : "[log] ") + message.getString());
    }
}
