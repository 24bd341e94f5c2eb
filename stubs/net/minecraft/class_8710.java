// Stand-in for Minecraft's CustomPayload (class_8710): host code, written from the mod's callers only.
package net.minecraft;

public interface class_8710 {
    /** getId() */
    class_9154<? extends class_8710> method_56479();

    // CustomPayload.Id: names a payload type on the wire.
    public record class_9154<T extends class_8710>(class_2960 id) {
        @Override
        public String toString() {
            return String.valueOf(id);
        }
    }
}
