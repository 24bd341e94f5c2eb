// Stand-in for Fabric Loader's ClientModInitializer: host code, written from the mod's callers only.
package net.fabricmc.api;

/** The "client" entrypoint. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
