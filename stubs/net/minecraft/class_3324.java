// Stand-in for Minecraft's PlayerManager (class_3324): host code, written from the mod's callers only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The players online. */
public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();

    /** getPlayer by id; null when offline. */
    public class_3222 method_14602(UUID id) {
        for (class_3222 p : players) if (p.method_5667().equals(id)) return p;
        return null;
    }

    /** getPlayerList. */
    public List<class_3222> method_14571() {
        return players;
    }

    public void add(class_3222 player) {
        players.add(player);
    }

    public void remove(class_3222 player) {
        players.remove(player);
    }
}
