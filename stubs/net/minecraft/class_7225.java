// Stand-in for Minecraft's RegistryWrapper (class_7225): host code, written from the mod's callers only.
package net.minecraft;

public interface class_7225 {
    // RegistryWrapper.WrapperLookup: handed to NBT writers and readers; class_5455 is the one
    // implementation, and the mod only passes it along.
    public interface class_7874 {
    }
}
