// Stand-in for Minecraft's World (class_1937): host code, written from the mod's callers only.
package net.minecraft;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Blocks in chunks of 16³ sections over a flat generated terrain, the world border, the time and
 * the entities. Chunks are generated on first access and kept in memory; whether a chunk counts
 * as loaded is the server world's business.
 */
public abstract class class_1937 implements class_1922 {
    public static final class_5321<class_1937> field_25179 =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "overworld"));
    public static final class_5321<class_1937> field_25180 =
            class_5321.method_29179(class_7924.field_41223, class_2960.method_60655("minecraft", "the_nether"));

    /** isClient. */
    public final boolean field_9236;
    private final class_5321<class_1937> key;
    private final int bottomY, height;
    private final Long2ObjectOpenHashMap<class_2818> chunks;
    private final class_2826[] templates;
    private final class_2784 border;
    protected final List<class_1297> entities = new ArrayList<>();
    protected long time;
    public int soundsPlayed;
    private long lastKey = Long.MIN_VALUE;
    private class_2818 lastChunk;

    protected class_1937(class_5321<class_1937> key, boolean client, int bottomY, int height) {
        this.field_9236 = client;
        this.key = key;
        this.bottomY = bottomY;
        this.height = height;
        this.chunks = new Long2ObjectOpenHashMap<>();
        this.border = new class_2784();
        this.templates = new class_2826[height >> 4];
        for (int i = 0; i < templates.length; i++) templates[i] = flatSection(bottomY + i * 16);
    }

    /** A view of {@code source}'s blocks and border (e.g. the client's copy of the integrated server's world). */
    protected class_1937(class_1937 source, boolean client) {
        this.field_9236 = client;
        this.key = source.key;
        this.bottomY = source.bottomY;
        this.height = source.height;
        this.chunks = source.chunks;
        this.templates = source.templates;
        this.border = source.border;
    }

    /** The flat terrain: bedrock at the bottom, stone up to 59, dirt to 62, grass at 63, air above. */
    private class_2680 flatLayer(int y) {
        if (y == bottomY) return class_2246.field_9987.method_9564();
        if (y < 60) return class_2246.field_10340.method_9564();
        if (y < 63) return class_2246.field_10566.method_9564();
        if (y == 63) return class_2246.field_10219.method_9564();
        return class_2246.field_10124.method_9564();
    }

    private class_2826 flatSection(int y0) {
        class_2826 s = new class_2826(flatLayer(y0));
        for (int dy = 1; dy < 16; dy++) {
            class_2680 layer = flatLayer(y0 + dy);
            if (layer == s.method_12254(0, 0, 0)) continue;
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) s.method_12256(x, dy, z, layer, false);
        }
        return s;
    }

    /** getBottomY. */
    public int method_31607() {
        return bottomY;
    }

    /** getHeight. */
    public int method_31605() {
        return height;
    }

    /** getTopY: one above the highest block Y. */
    public int method_31600() {
        return bottomY + height;
    }

    /** getRegistryKey. */
    public class_5321<class_1937> method_27983() {
        return key;
    }

    /** getTime. */
    public long method_8510() {
        return time;
    }

    /** getWorldBorder. */
    public class_2784 method_8621() {
        return border;
    }

    /** Called on every chunk access; the server world marks the chunk loaded (as a synchronous load does). */
    protected void onChunkAccess(int cx, int cz) {
    }

    /** getChunk: generates the chunk when it does not exist yet. */
    public class_2818 method_8497(int cx, int cz) {
        long key = class_1923.method_8331(cx, cz);
        if (key == lastKey) return lastChunk;
        class_2818 chunk = chunks.get(key);
        if (chunk == null) {
            class_2826[] sections = new class_2826[templates.length];
            for (int i = 0; i < sections.length; i++) sections[i] = class_2826.sharing(templates[i]);
            chunk = new class_2818(this, new class_1923(cx, cz), sections);
            chunks.put(key, chunk);
        }
        onChunkAccess(cx, cz);
        lastKey = key;
        lastChunk = chunk;
        return chunk;
    }

    /** Forgets the last-chunk shortcut, so the next access runs {@link #onChunkAccess} again. */
    protected void resetChunkCache() {
        lastKey = Long.MIN_VALUE;
        lastChunk = null;
    }

    public boolean isGenerated(int cx, int cz) {
        return chunks.containsKey(class_1923.method_8331(cx, cz));
    }

    /** isChunkLoaded. */
    public boolean method_8393(int cx, int cz) {
        return isGenerated(cx, cz);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        int y = pos.method_10264();
        if (y < bottomY || y >= bottomY + height) return class_2246.field_10124.method_9564();
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4)
                .getBlockState(pos.method_10263(), y, pos.method_10260());
    }

    /** setBlockState; the flags (updates, client sync) have no effect in the stand-in. */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        int y = pos.method_10264();
        if (y < bottomY || y >= bottomY + height) return false;
        return method_8497(pos.method_10263() >> 4, pos.method_10260() >> 4)
                .setBlockState(pos.method_10263(), y, pos.method_10260(), state) != state;
    }

    /** getTopY of a heightmap: one above the top matching block; bottom Y in unloaded chunks. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        if (!method_8393(x >> 4, z >> 4)) return bottomY;
        return method_8497(x >> 4, z >> 4).method_12005(type, x & 15, z & 15) + 1;
    }

    /** playSound at a block: world sounds are not rendered on the server; counted only. */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        soundsPlayed++;
    }

    /** spawnEntity. */
    public boolean method_8649(class_1297 entity) {
        entity.setWorld(this);
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** getOtherEntities: live entities whose box meets {@code box}, except {@code except}. */
    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        List<class_1297> out = new ArrayList<>();
        for (class_1297 e : entities) {
            if (e == except || e.method_31481()) continue;
            class_238 b = e.method_5829();
            if (b.field_1323 < box.field_1320 && b.field_1320 > box.field_1323
                    && b.field_1322 < box.field_1325 && b.field_1325 > box.field_1322
                    && b.field_1321 < box.field_1324 && b.field_1324 > box.field_1321) out.add(e);
        }
        return out;
    }

    public List<class_1297> entities() {
        return entities;
    }

    void removeEntity(class_1297 entity) {
        entities.remove(entity);
    }
}
