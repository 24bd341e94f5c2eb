// Stand-in for Minecraft's Direction (class_2350): host code, written from the mod's callers only.
package net.minecraft;

import java.util.Iterator;
import java.util.List;

public enum class_2350 implements class_3542 {
    field_11033("down", 0, -1, 0),
    field_11036("up", 0, 1, 0),
    field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1),
    field_11039("west", -1, 0, 0),
    field_11034("east", 1, 0, 0);

    private final String name;
    private final int dx, dy, dz;

    class_2350(String name, int dx, int dy, int dz) {
        this.name = name;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int method_10148() { return dx; }
    public int method_10164() { return dy; }
    public int method_10165() { return dz; }

    @Override
    public String method_15434() { return name; }

    @Override
    public String toString() { return name; }

    // Direction.Type
    public enum class_2353 implements Iterable<class_2350> {
        /**
         * This stub holds only the horizontal group, while Minecraft's Direction.Type also has a
         * vertical one.
         */
        field_11062(field_11043, field_11034, field_11035, field_11039);

        private final List<class_2350> members;

        class_2353(class_2350... members) { this.members = List.of(members); }

        @Override
        public Iterator<class_2350> iterator() { return members.iterator(); }
    }
}
