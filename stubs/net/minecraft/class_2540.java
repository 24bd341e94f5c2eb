// Stand-in for Minecraft's PacketByteBuf (class_2540): host code, written from the mod's callers only.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

/**
 * A netty ByteBuf over a real parent buffer (netty's derived buffer delegates the bytes to the
 * parent and keeps its own indices), plus the game's packet helpers the mod calls.
 */
@SuppressWarnings("deprecation")
public class class_2540 extends DuplicatedByteBuf {
    public class_2540(ByteBuf parent) {
        super(parent);
    }

    /** writeVarInt: 7 bits per byte, low group first, high bit set while more follow. */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        writeByte(value);
        return this;
    }

    /** readVarInt: at most five bytes. */
    public int method_10816() {
        int value = 0;
        for (int shift = 0; shift < 35; shift += 7) {
            byte b = readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalStateException("VarInt too big");
    }

    /** writeBlockPos: the position packed into one long. */
    public class_2540 method_10807(class_2338 pos) {
        writeLong(pos.method_10063());
        return this;
    }

    /** readBlockPos */
    public class_2338 method_10811() {
        return class_2338.method_10092(readLong());
    }

    /** writeBoolean, answering this buffer's type. */
    public class_2540 method_52964(boolean value) {
        writeBoolean(value);
        return this;
    }

    /** writeLong, answering this buffer's type. */
    public class_2540 method_52974(long value) {
        writeLong(value);
        return this;
    }
}
