// Stand-in for Minecraft's ComponentType (class_9331): host code, written from the mod's callers only.
package net.minecraft;

/** A key for one kind of data on an ItemStack; compared by identity. */
public final class class_9331<T> {
    private final String name;

    public class_9331(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
