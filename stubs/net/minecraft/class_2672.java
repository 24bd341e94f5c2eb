// Stand-in for Minecraft's ChunkDataS2CPacket (class_2672): host code, written from the mod's callers only.
package net.minecraft;

import java.util.BitSet;

/** A chunk resend: nothing is encoded, the host only notes which chunk was sent. */
public class class_2672 {
    private final class_1923 pos;

    public class_2672(class_2818 chunk, class_3227 light, BitSet skyBits, BitSet blockBits) {
        this.pos = chunk.method_12004();
    }

    public class_1923 chunkPos() {
        return pos;
    }
}
