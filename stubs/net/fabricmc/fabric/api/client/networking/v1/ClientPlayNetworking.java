// Stand-in for Fabric API's ClientPlayNetworking: host code, written from the mod's callers only.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.Launcher;

/**
 * Client side of the play channel: sends go to the server's queue as encoded bytes; payloads from
 * the server wait here until the launcher calls {@link #deliverPending}.
 */
public final class ClientPlayNetworking {
    private ClientPlayNetworking() {}

    private static final Logger LOG = LoggerFactory.getLogger("Networking");
    private static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static final ArrayDeque<ServerPlayNetworking.Wire> FROM_SERVER = new ArrayDeque<>();

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    public interface Context {
        class_310 client();

        class_746 player();

        PacketSender responseSender();
    }

    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
        if (!PayloadTypeRegistry.playS2C().has(id.id()))
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered with name \"" + id + "\" for S2C");
        return RECEIVERS.putIfAbsent(id.id(), handler) == null;
    }

    /** True when the server handles this id. */
    public static boolean canSend(class_8710.class_9154<?> id) {
        return ServerPlayNetworking.hasReceiver(id.id());
    }

    /** Encodes now; the server decodes and handles it on its next turn. */
    public static void send(class_8710 payload) {
        byte[] bytes = PayloadTypeRegistry.playC2S().encode(payload);
        ServerPlayNetworking.enqueueFromClient(new ServerPlayNetworking.Wire(payload.method_56479().id(), bytes));
    }

    /** Host: whether the client registered a receiver (what it announces to the server). */
    public static boolean hasReceiver(class_2960 id) {
        return RECEIVERS.containsKey(id);
    }

    /** Host: the server side hands a sent payload over. */
    public static void enqueueFromServer(ServerPlayNetworking.Wire wire) {
        FROM_SERVER.add(wire);
    }

    /** Launcher hook, once per client turn: decodes every payload the server sent and runs its receiver. */
    @SuppressWarnings("unchecked")
    public static void deliverPending() {
        while (!FROM_SERVER.isEmpty()) {
            ServerPlayNetworking.Wire w = FROM_SERVER.poll();
            var handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(w.id());
            if (handler == null) continue; // sent without canSend: a client without it ignores it
            class_8710 payload;
            try {
                payload = PayloadTypeRegistry.playS2C().decode(w.id(), w.bytes());
            } catch (RuntimeException e) {
                LOG.error("Failed to decode payload {} from the server: {}", w.id(), e.toString());
                continue;
            }
            Launcher.print("[payload] s2c " + w.id() + " " + ServerPlayNetworking.describe(payload));
            class_310 client = class_310.method_1551();
            handler.receive(payload, new Context() {
                @Override public class_310 client() { return client; }
                @Override public class_746 player() { return client.field_1724; }
                @Override public PacketSender responseSender() { return ClientPlayNetworking::send; }
            });
        }
    }

    /** Host: drops what the server sent but the client never read (disconnect). */
    public static void clearPending() {
        FROM_SERVER.clear();
    }
}
