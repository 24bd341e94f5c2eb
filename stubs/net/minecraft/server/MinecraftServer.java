// Stand-in for Minecraft's MinecraftServer (MinecraftServer): host code, written from the mod's callers only.
package net.minecraft.server;

public abstract class MinecraftServer {
}
