// Stand-in for Minecraft's RegistryWrapper (class_7225): host code, written from the mod's callers only.
package net.minecraft;

public interface class_7225 {
    // RegistryWrapper.WrapperLookup
    public interface class_7874 {
    }
}
