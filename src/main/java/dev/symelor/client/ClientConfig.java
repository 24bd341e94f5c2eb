package dev.symelor.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.symelor.SymeLor;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

/**
 * Client-local preferences — persisted to config/cosmic_apocalypse_client.json.
 */
@Environment(EnvType.CLIENT)
public class ClientConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Starts as defaults; load() replaces it only when the file parses to a non-null object.
     */
    private static ClientConfig instance = new ClientConfig();

    public boolean cinematic = true;
    public boolean cameraShake = true;
    public float flashStrength = 1.0f;
    public float audioVolume = 1.0f;
    /** How long aftermath lingers, in seconds. */
    public int aftermathSeconds = 90;
    /** When true (default), aftermath persists. */
    public boolean persistentAftermath = true;
    /** Visual effects intensity. */
    public float fxIntensity = 1.0f;
    /** Particle density. */
    public float particleDensity = 1.0f;
    /** Screen FX intensity. */
    public float screenFx = 1.0f;
    /** Extra effect budget. */
    public int extraEffects = 4;
    /** GUI favourites. */
    public java.util.List<String> favorites = new java.util.ArrayList<>();
    /** Config schema version — old configs migrate on load. */
    public int configVersion = 0;

    // ---- Effects stack sections ----

    /** Active effect profile. Default OFF. */
    public String effectProfile = "off";
    /** The master slider 0–1. */
    public float effectMaster = 0.85f;
    /** High quality effects. */
    public boolean effectHighQuality = true;
    /** Event-reactive effects. */
    public boolean effectEvents = true;
    /** Per-effect amounts: effect id → amount. */
    public java.util.Map<String, Float> customEffects = new java.util.LinkedHashMap<>();

    public static ClientConfig get() {
        return instance;
    }

    private static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("cosmic_apocalypse_client.json");
    }

    /**
     * Failures are logged, not thrown; the in-memory settings stay as they are.
     */
    public static void save() {
        try (Writer w = Files.newBufferedWriter(path())) {
            GSON.toJson(instance, w);
        } catch (Exception e) {
            SymeLor.LOGGER.warn("Could not save client config", e);
        }
    }

    public static void load() {
        try {
            if (Files.exists(path())) {
                try (Reader r = Files.newBufferedReader(path())) {
                    // Fields missing from the JSON keep their initialiser defaults, but an
                    // explicit null is written through, hence the null checks at the end of
                    // load().
                    ClientConfig c = GSON.fromJson(r, ClientConfig.class);
                    if (c != null) instance = c;
                }
            }
            // Config migration: configs older than v2 flip once to persistent aftermath.
            if (instance.configVersion < 2) {
                instance.persistentAftermath = true;
                instance.configVersion = 2;
            }
            // v3: the effect profile resets once to OFF.
            if (instance.configVersion < 3) {
                instance.effectProfile = "off";
                instance.configVersion = 3;
            }
            // Rewritten on every load, so the migrated version is persisted and a missing file
            // gets created.
            try (Writer w = Files.newBufferedWriter(path())) {
                GSON.toJson(instance, w);
            }
        } catch (Exception e) {
            SymeLor.LOGGER.warn("Could not read client config, using defaults", e);
        }
        // Runs even after a read failure. For example, aftermathSeconds 0 becomes 5 and 7200
        // becomes 3600.
        instance.flashStrength = Math.clamp(instance.flashStrength, 0f, 1f);
        instance.audioVolume = Math.clamp(instance.audioVolume, 0f, 2f);
        instance.aftermathSeconds = Math.clamp(instance.aftermathSeconds, 5, 3600);
        instance.effectMaster = Math.clamp(instance.effectMaster, 0f, 1f);
        if (instance.customEffects == null) instance.customEffects = new java.util.LinkedHashMap<>();
        if (instance.effectProfile == null) instance.effectProfile = "off";
    }
}
