// Stand-in for Minecraft's CustomPayload (class_8710): host code, written from the mod's callers only.
package net.minecraft;

public interface class_8710 {
    // CustomPayload.Id
    public record class_9154<T extends class_8710>() {
    }
}
