// Stand-in for Minecraft's TagKey (class_6862): host code, written from the mod's callers only.
package net.minecraft;

import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.ClasspathData;

/**
 * A named tag of one registry. Its members come from every
 * {@code data/<ns>/tags/<registry>/<path>.json} on the class path, merged in class path order
 * ({@code "replace": true} drops what came before); {@code #ns:tag} entries pull in another tag.
 * Ids no registry entry has are kept but match nothing, so a data file naming blocks the host
 * lacks still loads.
 */
public final class class_6862<T> {
    private static final Map<String, Set<class_2960>> RESOLVED = new ConcurrentHashMap<>();

    private final class_5321<? extends class_2378<T>> registry;
    private final class_2960 id;

    private class_6862(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        this.registry = registry;
        this.id = id;
    }

    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> registry, class_2960 id) {
        return new class_6862<>(registry, id);
    }

    public class_5321<? extends class_2378<T>> comp_326() { return registry; }

    public class_2960 comp_327() { return id; }

    /** Host: whether the entry with this registry id is a member. */
    boolean standinContains(class_2960 entryId) {
        return entryId != null && members(registry.method_29177().method_12832(), id, new ArrayDeque<>()).contains(entryId);
    }

    private static Set<class_2960> members(String dir, class_2960 tag, Deque<class_2960> visiting) {
        String cacheKey = dir + "|" + tag;
        Set<class_2960> done = RESOLVED.get(cacheKey);
        if (done != null) return done;
        if (visiting.contains(tag)) throw new IllegalStateException("Tag cycle through " + visiting + " -> " + tag);
        visiting.push(tag);
        Set<class_2960> out = new LinkedHashSet<>();
        String path = "data/" + tag.method_12836() + "/tags/" + dir + "/" + tag.method_12832() + ".json";
        for (URL url : ClasspathData.all(path)) {
            JsonObject file = ClasspathData.json(url).getAsJsonObject();
            if (file.has("replace") && file.get("replace").getAsBoolean()) out.clear();
            if (!file.has("values")) continue;
            for (JsonElement v : file.getAsJsonArray("values")) {
                String entry = v.isJsonObject() ? v.getAsJsonObject().get("id").getAsString() : v.getAsString();
                if (entry.startsWith("#")) out.addAll(members(dir, class_2960.method_60654(entry.substring(1)), visiting));
                else out.add(class_2960.method_60654(entry));
            }
        }
        visiting.pop();
        Set<class_2960> result = Set.copyOf(out);
        RESOLVED.put(cacheKey, result);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_6862<?> t && t.registry == registry && t.id.equals(id);
    }

    @Override
    public int hashCode() { return Objects.hash(registry, id); }

    @Override
    public String toString() { return "TagKey[" + registry.method_29177() + " / " + id + "]"; }
}
