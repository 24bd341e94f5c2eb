// Stand-in for Minecraft's IntegratedServer (class_1132): host code, written from the mod's callers only.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** The server that runs inside the client (the launcher's only kind). */
public class class_1132 extends MinecraftServer {
}
