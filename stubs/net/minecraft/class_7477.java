// Stand-in for Minecraft's PointOfInterestTypes (class_7477): host code, written from the mod's callers only.
package net.minecraft;

import java.util.Optional;

/**
 * Which block states mark a point of interest (beds, workstations, bells...). None of the
 * host's blocks does, so every state answers empty and CraterJob removes no point of interest.
 */
public final class class_7477 {
    private class_7477() {}

    /** getTypeForState. */
    public static Optional<class_6880<?>> method_43989(class_2680 state) {
        return Optional.empty();
    }
}
