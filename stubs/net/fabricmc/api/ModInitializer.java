// Stand-in for Fabric Loader's ModInitializer: host code, written from the mod's callers only.
package net.fabricmc.api;

/** The "main" entrypoint. */
@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
