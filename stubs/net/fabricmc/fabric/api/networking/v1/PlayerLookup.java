// Stand-in for Fabric API's PlayerLookup: host code, written from the mod's callers only.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;

import net.minecraft.class_1923;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class PlayerLookup {
    private PlayerLookup() {}

    /** Every player in the world. */
    public static Collection<class_3222> world(class_3218 world) {
        return new ArrayList<>(world.method_18456());
    }

    /** Players in the world whose view distance reaches the chunk. */
    public static Collection<class_3222> tracking(class_3218 world, class_1923 chunk) {
        return world.playersWatching(chunk);
    }
}
