// Stand-in for Minecraft's WorldChunk (class_2818): host code, written from the mod's callers only.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/** A column of 16³ sections from the world's bottom to its top, plus its heightmaps. */
public class class_2818 {
    private final class_1937 world;
    private final class_1923 pos;
    private final class_2826[] sections;
    private final Map<class_2902.class_2903, class_2902> heightmaps = new EnumMap<>(class_2902.class_2903.class);
    private boolean needsSaving;

    public class_2818(class_1937 world, class_1923 pos, class_2826[] sections) {
        this.world = world;
        this.pos = pos;
        this.sections = sections;
        for (class_2902.class_2903 t : class_2902.class_2903.values()) heightmaps.put(t, new class_2902(this, t));
        class_2902.method_16684(this, heightmaps.keySet());
    }

    public int bottomY() {
        return world.method_31607();
    }

    public int height() {
        return world.method_31605();
    }

    public class_1937 world() {
        return world;
    }

    /** getPos. */
    public class_1923 method_12004() {
        return pos;
    }

    /** getSection by index (0 = the bottom section). */
    public class_2826 method_38259(int index) {
        return sections[index];
    }

    /** getSectionIndex of a block Y. */
    public int method_31602(int y) {
        return method_31603(y >> 4);
    }

    /** sectionCoordToIndex. */
    public int method_31603(int sectionY) {
        return sectionY - (bottomY() >> 4);
    }

    /** setNeedsSaving. */
    public void method_12008(boolean needsSaving) {
        this.needsSaving = needsSaving;
    }

    public boolean needsSaving() {
        return needsSaving;
    }

    /** removeBlockEntity: the stand-in keeps no block entities. */
    public void method_12041(class_2338 pos) {
    }

    /** sampleHeightmap: Y of the top block matching the type (bottom - 1 when none). */
    public int method_12005(class_2902.class_2903 type, int x, int z) {
        return heightmaps.get(type).get(x, z) - 1;
    }

    public class_2902 heightmap(class_2902.class_2903 type) {
        return heightmaps.get(type);
    }

    /** Block at world coordinates; heights outside the world read as air. */
    public class_2680 getBlockState(int x, int y, int z) {
        if (y < bottomY() || y >= bottomY() + height()) return class_2246.field_10124.method_9564();
        return sections[method_31602(y)].method_12254(x, y, z);
    }

    /** Writes through the section and keeps the heightmaps, as the game's chunk edit does. */
    public class_2680 setBlockState(int x, int y, int z, class_2680 state) {
        class_2680 old = sections[method_31602(y)].method_12256(x & 15, y & 15, z & 15, state, false);
        if (old != state) {
            for (class_2902 map : heightmaps.values()) map.update(x & 15, y, z & 15, state);
            needsSaving = true;
        }
        return old;
    }
}
