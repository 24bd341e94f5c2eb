// Stand-in for Minecraft's ServerChunkManager (class_3215): host code, written from the mod's callers only.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Which chunks are loaded: those held by tickets or within a player's view distance, updated once
 * per tick (so a new ticket loads its chunks on the next tick, as the game's loading lags).
 * A chunk read directly (getChunk, getBlockState) loads at once and stays until the next update
 * finds nothing holding it.
 */
public class class_3215 {
    private record Ticket(class_3230<?> type, int radius, Object argument) {
    }

    private final class_3218 world;
    private record Held(int cx, int cz, List<Ticket> tickets) {
    }

    private final Long2ObjectOpenHashMap<Held> tickets = new Long2ObjectOpenHashMap<>();
    private LongOpenHashSet loaded = new LongOpenHashSet();
    private final class_3227 light = new class_3227();
    public int viewDistance = 10;

    class_3215(class_3218 world) {
        this.world = world;
    }

    /** getWorldChunk: the chunk if it is loaded, else null. */
    public class_2818 method_21730(int cx, int cz) {
        return isLoaded(cx, cz) ? world.method_8497(cx, cz) : null;
    }

    public boolean isLoaded(int cx, int cz) {
        return loaded.contains(class_1923.method_8331(cx, cz));
    }

    void touch(int cx, int cz) {
        loaded.add(class_1923.method_8331(cx, cz));
    }

    /** addTicket: holds the chunks within {@code radius} of {@code pos} from the next tick on. */
    public <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) {
        tickets.computeIfAbsent(pos.method_8324(), k -> new Held(pos.field_9181, pos.field_9180, new ArrayList<>()))
                .tickets().add(new Ticket(type, radius, argument));
    }

    /** removeTicket: drops one matching ticket. */
    public <T> void method_17300(class_3230<T> type, class_1923 pos, int radius, T argument) {
        Held held = tickets.get(pos.method_8324());
        if (held == null) return;
        held.tickets().remove(new Ticket(type, radius, argument));
        if (held.tickets().isEmpty()) tickets.remove(pos.method_8324());
    }

    public int ticketCount() {
        int n = 0;
        for (Held h : tickets.values()) n += h.tickets().size();
        return n;
    }

    public int loadedCount() {
        return loaded.size();
    }

    /** getLightingProvider. */
    public class_3227 method_17293() {
        return light;
    }

    /** Recomputes the loaded set from tickets and players. */
    public void tick() {
        LongOpenHashSet next = new LongOpenHashSet();
        for (Held h : tickets.values()) {
            int r = 0;
            for (Ticket t : h.tickets()) r = Math.max(r, t.radius());
            hold(next, h.cx(), h.cz(), r);
        }
        for (class_3222 p : world.method_18456()) {
            hold(next, class_3532.method_15357(p.method_23317()) >> 4, class_3532.method_15357(p.method_23321()) >> 4, viewDistance);
        }
        loaded = next;
        world.chunksChanged();
    }

    private static void hold(LongOpenHashSet set, int cx, int cz, int r) {
        for (int x = cx - r; x <= cx + r; x++) for (int z = cz - r; z <= cz + r; z++) set.add(class_1923.method_8331(x, z));
    }
}
