package dev.symelor;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.symelor.config.CosmicConfig;
import dev.symelor.strike.StrikeManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

import standin.Launcher;

/**
 * The stand-in game booted once per test class (one JVM each), driven by verb lines as a player
 * would; plus the few reads a test needs (lines printed, world blocks, the config file).
 */
public final class Game {
    public final Launcher launcher;

    private Game(Launcher launcher) {
        this.launcher = launcher;
    }

    /** Boots with {@code --dir dir} and the given launcher options. */
    public static Game boot(Path dir, String... options) {
        List<String> args = new ArrayList<>(List.of("--dir", dir.toString()));
        args.addAll(List.of(options));
        return new Game(Launcher.start(args.toArray(String[]::new)));
    }

    /** Runs verb lines and returns everything they printed (the echoed verbs left out). */
    public List<String> run(String... lines) {
        int mark = mark();
        for (String line : lines) launcher.exec(line);
        return since(mark);
    }

    public int mark() {
        return launcher.output().size();
    }

    public List<String> since(int mark) {
        List<String> out = launcher.output();
        return out.subList(mark, out.size()).stream().filter(l -> !l.startsWith("> ")).toList();
    }

    /** The one line starting with {@code prefix} among {@code lines}; fails when there is none. */
    static String line(List<String> lines, String prefix) {
        return lines.stream().filter(l -> l.startsWith(prefix)).findFirst()
                .orElseGet(() -> fail("no line starting with '" + prefix + "' in " + lines));
    }

    /** The lines among {@code out} starting with {@code prefix}. */
    static List<String> lines(List<String> out, String prefix) {
        return out.stream().filter(l -> l.startsWith(prefix)).toList();
    }

    /** Plays turns until {@code done} holds, failing after {@code max} turns. */
    void tickUntil(BooleanSupplier done, int max, String what) {
        for (int i = 0; i < max; i++) {
            if (done.getAsBoolean()) return;
            launcher.turn();
        }
        assertTrue(done.getAsBoolean(), "not within " + max + " ticks: " + what);
    }

    /** Plays turns until no strike is in flight (landed, carved or recalled). */
    void awaitStrikes() {
        tickUntil(() -> StrikeManager.active().isEmpty(), 2000, "every strike finished");
    }

    /** The WORLD_SURFACE heightmap (one above the top block), as the top verb prints it. */
    int top(int x, int z) {
        return world().method_8624(class_2902.class_2903.field_13202, x, z);
    }

    class_3218 world() {
        return launcher.player.method_51469();
    }

    /** The block id at a position, read from the world (for scans too large for the block verb). */
    String block(int x, int y, int z) {
        return class_7923.field_41175.method_10221(world().method_8320(new class_2338(x, y, z)).method_26204()).toString();
    }

    /** Summons a plain living entity with the summon verb and returns it. */
    class_1309 summon(double x, double y, double z) {
        run("summon " + x + " " + y + " " + z);
        List<class_1297> all = world().entities();
        return (class_1309) all.get(all.size() - 1);
    }

    /** Merges {@code json} (objects merged key by key) into the config file, then /cosmic reload. */
    void config(String json) {
        try {
            JsonObject file = JsonParser.parseString(Files.readString(CosmicConfig.path())).getAsJsonObject();
            merge(file, JsonParser.parseString(json).getAsJsonObject());
            Files.writeString(CosmicConfig.path(), file.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reload();
    }

    private static void merge(JsonObject into, JsonObject patch) {
        for (Map.Entry<String, JsonElement> e : patch.entrySet()) {
            JsonElement old = into.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            } else {
                into.add(e.getKey(), e.getValue());
            }
        }
    }

    /** Back to the default config: the file is removed and the reload writes the defaults. */
    void resetConfig() {
        try {
            Files.deleteIfExists(CosmicConfig.path());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        reload();
    }

    private void reload() {
        List<String> out = run("op 4", "/cosmic reload");
        assertTrue(out.contains("[chat] Cosmic Apocalypse config reloaded."), out.toString());
    }

    /** Leaves a clean game for the next test: defaults, operator, no strike in flight, no cooldown. */
    void settle() {
        resetConfig();
        run("/cosmic cancel all");
        awaitStrikes();
        // A landed strike's islands and shockwave finish over later ticks.
        for (int i = 0; i < 200; i++) launcher.turn();
        StrikeManager.resetCooldowns();
    }
}
