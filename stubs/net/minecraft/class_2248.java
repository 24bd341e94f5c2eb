// Stand-in for Minecraft's Block (class_2248): host code, written from the mod's callers only.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class class_2248 {
    /** What a block is, as far as the host's jobs read it. */
    public static final class Settings {
        float hardness = 1.5f;
        int luminance;
        boolean solid = true, air, blockEntity;
        final List<class_2769<?>> properties = new ArrayList<>();

        /** -1 marks an unbreakable block (bedrock). */
        public Settings hardness(float h) { hardness = h; return this; }
        public Settings luminance(int l) { luminance = l; return this; }
        /** Plants, fluids and air: nothing stops movement through them. */
        public Settings noCollision() { solid = false; return this; }
        public Settings air() { air = true; solid = false; hardness = 0; return this; }
        /** The block carries a block entity in the game (the host keeps none, but callers skip such blocks). */
        public Settings blockEntity() { blockEntity = true; return this; }
        public Settings properties(class_2769<?>... props) { properties.addAll(List.of(props)); return this; }
    }

    final float hardness;
    final int luminance;
    final boolean solid, air, blockEntity;
    // Every combination of property values maps to one state, so states compare by identity.
    private final Map<Map<class_2769<?>, Comparable<?>>, class_2680> states = new HashMap<>();
    private final class_2680 defaultState;
    private final Map<class_6862<class_2248>, Boolean> tagCache = new ConcurrentHashMap<>();

    public class_2248(Settings settings) {
        hardness = settings.hardness;
        luminance = settings.luminance;
        solid = settings.solid;
        air = settings.air;
        blockEntity = settings.blockEntity;
        List<class_2769<?>> properties = settings.properties;
        List<Map<class_2769<?>, Comparable<?>>> combos = new ArrayList<>();
        combos.add(new LinkedHashMap<>());
        for (class_2769<?> p : properties) {
            List<Map<class_2769<?>, Comparable<?>>> next = new ArrayList<>();
            for (Map<class_2769<?>, Comparable<?>> c : combos)
                for (Comparable<?> v : p.method_11898()) {
                    Map<class_2769<?>, Comparable<?>> m = new LinkedHashMap<>(c);
                    m.put(p, v);
                    next.add(m);
                }
            combos = next;
        }
        for (Map<class_2769<?>, Comparable<?>> c : combos) states.put(c, new class_2680(this, c));
        Map<class_2769<?>, Comparable<?>> defaults = new LinkedHashMap<>();
        // Boolean properties default to false (not waterlogged, not persistent).
        for (class_2769<?> p : properties) defaults.put(p, p.method_11898().contains(Boolean.FALSE) ? Boolean.FALSE : p.method_11898().iterator().next());
        defaultState = states.get(defaults);
    }

    /** getDefaultState. */
    public final class_2680 method_9564() { return defaultState; }

    /** getHardness: -1 for blocks that cannot be broken. */
    public float method_36555() { return hardness; }

    /** The state with these property values (host: used by BlockState.with). */
    final class_2680 stateFor(Map<class_2769<?>, Comparable<?>> values) { return states.get(values); }

    /** getFluidState: waterlogged states hold still water; subclasses holding a fluid override this. */
    public class_3610 method_9545(class_2680 state) {
        return state.method_28498(class_2741.field_12508) && state.method_11654(class_2741.field_12508)
                ? class_3612.field_15910.method_15785() : class_3612.field_15906.method_15785();
    }

    /** Membership of the block's registry id in the tag, read once from the tag's data files. */
    final boolean isIn(class_6862<class_2248> tag) {
        return tagCache.computeIfAbsent(tag, t -> t.standinContains(class_7923.field_41175.method_10221(this)));
    }

    @Override
    public String toString() { return "Block{" + class_7923.field_41175.method_10221(this) + "}"; }
}
