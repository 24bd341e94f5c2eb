// Stand-in for Fabric Loader's FabricLoader: host code, written from the mod's callers only.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Knows the game directory the launcher was started in; config files live below it. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static volatile Path gameDir = Path.of("run");

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    /** Called by the launcher before any entrypoint runs. */
    public static void setGameDir(Path dir) { gameDir = dir; }

    public Path getGameDir() { return gameDir; }

    /** {@code <game dir>/config}, created if missing as the loader does at start. */
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }
}
