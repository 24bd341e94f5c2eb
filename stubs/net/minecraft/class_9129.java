// Stand-in for Minecraft's RegistryByteBuf (class_9129): host code, written from the mod's callers only.
package net.minecraft;

import io.netty.buffer.ByteBuf;

/** The packet buffer play payloads use; the mod reads no registries through it. */
public class class_9129 extends class_2540 {
    public class_9129(ByteBuf parent) {
        super(parent);
    }
}
