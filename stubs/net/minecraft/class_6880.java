// Stand-in for Minecraft's RegistryEntry (class_6880): host code, written from the mod's callers only.
package net.minecraft;

public interface class_6880<T> {
    /** value: what the entry holds. */
    T comp_349();

    // RegistryEntry.Reference: an entry that belongs to a registry under a key.
    final class class_6883<T> implements class_6880<T> {
        private final class_5321<T> key;
        private final T value;

        class_6883(class_5321<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T comp_349() { return value; }

        /** registryKey. */
        public class_5321<T> method_40237() { return key; }

        @Override
        public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
