// Stand-in for Fabric API's ServerPlayNetworking: host code, written from the mod's callers only.
package net.fabricmc.fabric.api.networking.v1;

import java.lang.reflect.RecordComponent;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.Launcher;

/**
 * Server side of the play channel. Sends go out as encoded bytes to the client's queue; payloads the
 * client sent wait in this side's queue until the launcher calls {@link #deliverPending}.
 */
public final class ServerPlayNetworking {
    private ServerPlayNetworking() {}

    static final Logger LOG = LoggerFactory.getLogger("Networking");

    /** False under the launcher's --no-mod-client: the player's client lacks the mod's channels. */
    public static boolean clientHasMod = true;

    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final ArrayDeque<Wire> FROM_CLIENT = new ArrayDeque<>();

    /** Host: one encoded payload in flight. */
    public record Wire(class_2960 id, byte[] bytes) {}

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_3222 player();

        MinecraftServer server();

        PacketSender responseSender();
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playC2S().has(id.id()))
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + id + "\" for C2S");
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    /** True when the player's client has the mod and registered a receiver for this id. */
    public static boolean canSend(class_3222 player, class_8710.class_9154<?> id) {
        return player != null && clientHasMod && ClientPlayNetworking.hasReceiver(id.id());
    }

    /** Encodes now; the client decodes and handles it on its next turn. */
    public static void send(class_3222 player, class_8710 payload) {
        byte[] bytes = PayloadTypeRegistry.playS2C().encode(payload);
        // A client without the mod has no such channel and never handles it.
        if (!clientHasMod) return;
        ClientPlayNetworking.enqueueFromServer(new Wire(payload.method_56479().id(), bytes));
    }

    /** Host: the client side hands a sent payload over. */
    public static void enqueueFromClient(Wire wire) {
        FROM_CLIENT.add(wire);
    }

    /** Host: whether the server handles this id (the client's canSend). */
    public static boolean hasReceiver(class_2960 id) {
        return RECEIVERS.containsKey(id);
    }

    /**
     * Launcher hook, once per turn: decodes every payload the client sent and runs its receiver
     * for {@code player}, the client's player on the server. Without a player they are dropped.
     */
    @SuppressWarnings("unchecked")
    public static void deliverPending(class_3222 player) {
        while (!FROM_CLIENT.isEmpty()) {
            Wire w = FROM_CLIENT.poll();
            if (player == null) continue;
            var handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(w.id());
            if (handler == null) {
                LOG.warn("Ignoring payload {} from the client: no receiver", w.id());
                continue;
            }
            class_8710 payload;
            try {
                payload = PayloadTypeRegistry.playC2S().decode(w.id(), w.bytes());
            } catch (RuntimeException e) {
                LOG.error("Failed to decode payload {} from the client: {}", w.id(), e.toString());
                continue;
            }
            Launcher.print("[payload] c2s " + w.id() + " " + describe(payload));
            handler.receive(payload, new Context() {
                @Override public class_3222 player() { return player; }
                @Override public MinecraftServer server() { return player.method_5682(); }
                @Override public PacketSender responseSender() { return p -> send(player, p); }
            });
        }
    }

    /** Host: a payload's fields for the launcher's output, arrays spelled out. */
    public static String describe(class_8710 payload) {
        if (!payload.getClass().isRecord()) return payload.toString();
        StringJoiner j = new StringJoiner(" ");
        for (RecordComponent c : payload.getClass().getRecordComponents()) {
            try {
                j.add(c.getName() + "=" + value(c.getAccessor().invoke(payload)));
            } catch (ReflectiveOperationException e) {
                j.add(c.getName() + "=?");
            }
        }
        return j.toString();
    }

    private static String value(Object v) {
        if (v instanceof int[] a) return Arrays.toString(a);
        if (v instanceof List<?> l) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            for (Object o : l) j.add(value(o));
            return j.toString();
        }
        return String.valueOf(v);
    }
}
