// Stand-in for Fabric API's PayloadTypeRegistry: host code, written from the mod's callers only.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Payload id -> codec, one table per direction. */
public final class PayloadTypeRegistry<B extends ByteBuf> {
    private static final PayloadTypeRegistry<class_9129> C2S = new PayloadTypeRegistry<>("c2s");
    private static final PayloadTypeRegistry<class_9129> S2C = new PayloadTypeRegistry<>("s2c");

    private final String direction;
    private final Map<class_2960, class_9139<? super class_9129, ? extends class_8710>> codecs = new HashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    /**
     * Only play-phase tables exist in this stub; Fabric also offers configuration-phase
     * registries.
     */
    public static PayloadTypeRegistry<class_9129> playC2S() {
        return C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return S2C;
    }

    /**
     * Returns nothing here, while Fabric's register returns the payload type it recorded.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
        if (codecs.putIfAbsent(id.id(), codec) != null)
            throw new IllegalArgumentException("Packet type " + id + " is already registered (" + direction + ")");
    }

    /** Host: whether this direction knows the id. */
    public boolean has(class_2960 id) {
        return codecs.containsKey(id);
    }

    /** Host: the payload's bytes as its registered codec writes them. */
    @SuppressWarnings("unchecked")
    public byte[] encode(class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        var codec = (class_9139<? super class_9129, class_8710>) codecs.get(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered (" + direction + ")");
        class_9129 buf = new class_9129(Unpooled.buffer());
        codec.encode(buf, payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    /** Host: reads a payload back; every byte must be consumed, as the game insists. */
    public class_8710 decode(class_2960 id, byte[] bytes) {
        var codec = codecs.get(id);
        if (codec == null) throw new IllegalArgumentException("Payload type " + id + " is not registered (" + direction + ")");
        class_9129 buf = new class_9129(Unpooled.wrappedBuffer(bytes));
        class_8710 payload = codec.decode(buf);
        if (buf.readableBytes() > 0)
            throw new IllegalStateException("Payload " + id + " was larger than expected, found "
                    + buf.readableBytes() + " bytes extra");
        return payload;
    }
}
