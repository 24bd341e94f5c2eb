// Stand-in for Minecraft's ClientPlayerEntity (class_746): host code, written from the mod's callers only.
package net.minecraft;

import java.util.UUID;

import standin.Launcher;

/**
 * The client's copy of the joined player. Position, health, hands and abilities follow the server
 * player (as the game's sync packets would); the rotation is the client's own, as in the game: a
 * turn made on the client goes to the server, a turn the server makes (teleport, look) comes back.
 */
public class class_746 extends class_1657 {
    private final class_3222 serverPlayer;
    private float sentYaw, sentPitch;

    public class_746(class_638 world, class_3222 serverPlayer) {
        super(world, serverPlayer.method_5477().getString());
        this.serverPlayer = serverPlayer;
        sentYaw = serverPlayer.method_36454();
        sentPitch = serverPlayer.method_36455();
        sync();
    }

    public class_3222 serverPlayer() {
        return serverPlayer;
    }

    /** Host, once or twice per turn: exchanges state with the server player. */
    public void sync() {
        if (method_36454() != sentYaw || method_36455() != sentPitch) {
            serverPlayer.method_36456(method_36454());
            serverPlayer.method_36457(method_36455());
        } else {
            method_36456(serverPlayer.method_36454());
            method_36457(serverPlayer.method_36455());
        }
        sentYaw = method_36454();
        sentPitch = method_36455();
        method_5814(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321());
        method_18799(serverPlayer.method_18798());
        method_5660(serverPlayer.method_5715());
        method_6033(serverPlayer.method_6032());
        field_6235 = serverPlayer.field_6235;
        method_6122(class_1268.field_5808, serverPlayer.method_6047());
        method_6122(class_1268.field_5810, serverPlayer.method_6079());
        class_1656 mine = method_31549(), theirs = serverPlayer.method_31549();
        mine.field_7479 = theirs.field_7479;
        mine.field_7477 = theirs.field_7477;
        mine.field_7480 = theirs.field_7480;
        mine.field_7478 = theirs.field_7478;
    }

    /** Same player, same id on both sides. */
    @Override
    public UUID method_5667() {
        return serverPlayer.method_5667();
    }

    @Override
    public boolean method_5805() {
        return serverPlayer.method_5805();
    }

    @Override
    public boolean method_7337() {
        return serverPlayer.method_7337();
    }

    @Override
    public boolean method_7325() {
        return serverPlayer.method_7325();
    }

    @Override
    public boolean method_5687(int level) {
        return serverPlayer.method_5687(level);
    }

    /** sendMessage: shown in the chat or the action bar. */
    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        Launcher.print((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }

    /** The client never simulates on its own: the server's motion is copied in sync. */
    @Override
    public void tick() {
    }
}
