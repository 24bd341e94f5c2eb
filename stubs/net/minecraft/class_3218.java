// Stand-in for Minecraft's ServerWorld (class_3218): host code, written from the mod's callers only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

/** The server's world: chunk loading, players, persistent state, spawn and the per-tick work. */
public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final long seed;
    private final class_3215 chunkManager = new class_3215(this);
    private final class_26 persistentStates;
    private final class_4153 pointsOfInterest = new class_4153();
    private class_2338 spawnPos = new class_2338(0, 64, 0);
    public long particlesSpawned;

    public class_3218(MinecraftServer server, class_5321<class_1937> key, long seed, int bottomY, int height) {
        super(key, false, bottomY, height);
        this.server = server;
        this.seed = seed;
        // Only the persistent states are kept on disk; the blocks of a world are not saved.
        class_2960 id = key.method_29177();
        persistentStates = new class_26(FabricLoader.getInstance().getGameDir().resolve("world")
                .resolve(id.method_12836()).resolve(id.method_12832()).resolve("data"));
    }

    /** getServer. */
    public MinecraftServer method_8503() {
        return server;
    }

    /** getSeed. */
    public long method_8412() {
        return seed;
    }

    /** getSpawnPos. */
    public class_2338 method_43126() {
        return spawnPos;
    }

    /** setSpawnPos. */
    public void method_8554(class_2338 pos, float angle) {
        spawnPos = pos;
    }

    /** getChunkManager. */
    public class_3215 method_14178() {
        return chunkManager;
    }

    /** getPersistentStateManager. */
    public class_26 method_17983() {
        return persistentStates;
    }

    /** getPointOfInterestStorage. */
    public class_4153 method_19494() {
        return pointsOfInterest;
    }

    /** getRegistryManager: the server's registries. */
    public class_5455 method_30349() {
        return server.method_30611();
    }

    @Override
    public boolean method_8393(int cx, int cz) {
        return chunkManager.isLoaded(cx, cz);
    }

    @Override
    protected void onChunkAccess(int cx, int cz) {
        chunkManager.touch(cx, cz);
    }

    void chunksChanged() {
        resetChunkCache();
    }

    /** getPlayers. */
    public List<class_3222> method_18456() {
        List<class_3222> out = new ArrayList<>();
        for (class_1297 e : entities) if (e instanceof class_3222 p && !p.method_31481()) out.add(p);
        return out;
    }

    /** Players whose view distance covers the chunk (what "tracking" a chunk means here). */
    public List<class_3222> playersWatching(class_1923 pos) {
        List<class_3222> out = new ArrayList<>();
        int d = chunkManager.viewDistance;
        for (class_3222 p : method_18456()) {
            int pcx = class_3532.method_15357(p.method_23317()) >> 4, pcz = class_3532.method_15357(p.method_23321()) >> 4;
            if (Math.abs(pcx - pos.field_9181) <= d && Math.abs(pcz - pos.field_9180) <= d) out.add(p);
        }
        return out;
    }

    /** spawnParticles for one viewer: particles are not simulated on the server; counted only. */
    public <T extends class_2394> boolean method_14166(class_3222 viewer, T particle, boolean force, double x, double y,
            double z, int count, double dx, double dy, double dz, double speed) {
        particlesSpawned += count;
        return true;
    }

    /** spawnParticles for every player in the world: counted only. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double dx,
            double dy, double dz, double speed) {
        particlesSpawned += count;
        return count;
    }

    /** One server tick of this world: chunk loading, time, entities. */
    public void tick() {
        chunkManager.tick();
        time++;
        for (class_1297 e : new ArrayList<>(entities)) {
            if (!e.method_31481()) e.tick();
            // Players stay in the world while dead; other entities leave when they die.
            if (e.method_31481() || (!(e instanceof class_3222) && !e.method_5805())) removeEntity(e);
        }
    }

    @Override
    public String toString() {
        return "ServerWorld[" + method_27983().method_29177() + "]";
    }
}
