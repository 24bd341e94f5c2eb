// Stand-in for Minecraft's MinecraftServer (MinecraftServer): host code, written from the mod's callers only.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1937;
import net.minecraft.class_2170;
import net.minecraft.class_3218;
import net.minecraft.class_3324;
import net.minecraft.class_5321;
import net.minecraft.class_5455;

/**
 * Worlds by key, the players, the tick counter and the task queue. One tick: queued tasks, every
 * world's tick, then END_SERVER_TICK. The thread that created the server is its thread.
 */
public abstract class MinecraftServer implements Executor {
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3324 playerManager = new class_3324();
    private final class_2170 commandManager = new class_2170(class_2170.class_5364.field_25421);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final Thread thread = Thread.currentThread();
    private int ticks;
    private boolean inTick, stopped;
    public int spawnProtectionRadius = 16;

    public void addWorld(class_3218 world) {
        worlds.put(world.method_27983(), world);
    }

    /** getWorld. */
    public class_3218 method_3847(class_5321<class_1937> key) {
        return worlds.get(key);
    }

    /** getOverworld. */
    public class_3218 method_30002() {
        return worlds.get(class_1937.field_25179);
    }

    /** getWorlds. */
    public Iterable<class_3218> method_3738() {
        return worlds.values();
    }

    /** getPlayerManager. */
    public class_3324 method_3760() {
        return playerManager;
    }

    /** getTicks. */
    public int method_3780() {
        return ticks;
    }

    /** getSpawnProtectionRadius. */
    public int method_3841() {
        return spawnProtectionRadius;
    }

    /** getRegistryManager. */
    public class_5455 method_30611() {
        return class_5455.host();
    }

    /** getCommandManager. */
    public class_2170 method_3734() {
        return commandManager;
    }

    /** isOnThread. */
    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    /** Runs the task now when called inside a tick on the server thread, else at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        if (inTick && method_18854()) task.run();
        else synchronized (tasks) { tasks.add(task); }
    }

    public void tick() {
        if (stopped) return;
        inTick = true;
        try {
            ticks++;
            for (Runnable task; (task = poll()) != null; ) task.run();
            for (class_3218 world : worlds.values()) world.tick();
            ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        } finally {
            inTick = false;
        }
    }

    private Runnable poll() {
        synchronized (tasks) {
            return tasks.poll();
        }
    }

    /** stop: SERVER_STOPPING, then the worlds' persistent states are saved. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        for (class_3218 world : worlds.values()) world.method_17983().save();
    }

    public boolean isStopped() {
        return stopped;
    }
}
