package dev.symelor.net;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Client -> server: fire this weapon at this block with this preset, radius, depth
 *  and crater layout. cancel=true instead cancels the player's own strike. The server
 *  re-validates everything (permission, range, clamping radius and depth). */
public record FireRequestPayload(int weapon, class_2338 target, int preset, boolean cancel,
                                 int radius, int depth, int layout) implements class_8710 {

    /**
     * Client and server must register this same id with the same codec.
     */
    public static final class_8710.class_9154<FireRequestPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("cosmic_apocalypse", "fire_request"));

    /**
     * The write order here must match the read order below field for field. Adding a field means
     * changing both sides. Values arrive unchecked; ServerNetworking.handle checks the indices and
     * clamps radius and depth.
     */
    public static final class_9139<class_9129, FireRequestPayload> CODEC = class_9139.method_56438(
            (p, buf) -> {
                buf.method_10804(p.weapon);
                buf.method_10807(p.target);
                buf.method_10804(p.preset);
                buf.method_52964(p.cancel);
                buf.method_10804(p.radius);
                buf.method_10804(p.depth);
                buf.method_10804(p.layout);
            },
            buf -> new FireRequestPayload(buf.method_10816(), buf.method_10811(), buf.method_10816(),
                    buf.readBoolean(), buf.method_10816(), buf.method_10816(), buf.method_10816()));

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
