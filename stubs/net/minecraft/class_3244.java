// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): host code, written from the mod's callers only.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** The server end of the player's connection. */
public class class_3244 {
    /** player. */
    public final class_3222 field_14140;
    private final MinecraftServer server;
    /** Vanilla packets sent (chunk resends and the like): counted, not encoded. */
    public int packetsSent;
    public Object lastPacket;

    public class_3244(MinecraftServer server, class_3222 player) {
        this.server = server;
        this.field_14140 = player;
    }

    /** getPlayer. */
    public class_3222 method_32311() {
        return field_14140;
    }

    public MinecraftServer server() {
        return server;
    }

    /** sendPacket. */
    public void method_14364(Object packet) {
        packetsSent++;
        lastPacket = packet;
    }
}
