// Stand-in for Fabric API's KeyBindingHelper: host code, written from the mod's callers only.
package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private static final List<class_304> REGISTERED = new ArrayList<>();

    private KeyBindingHelper() {
    }

    /** Records the binding (it then shows in the controls list); two with one id are refused. */
    public static class_304 registerKeyBinding(class_304 binding) {
        for (class_304 k : REGISTERED) {
            if (k.method_1431().equals(binding.method_1431()))
                throw new IllegalArgumentException("Attempted to register two key bindings with equal ID: "
                        + binding.method_1431() + "!");
        }
        REGISTERED.add(binding);
        return binding;
    }

    /** Host: the bindings mods registered. */
    public static List<class_304> registered() {
        return Collections.unmodifiableList(REGISTERED);
    }
}
