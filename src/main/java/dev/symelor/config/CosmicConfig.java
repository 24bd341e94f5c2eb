package dev.symelor.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dev.symelor.SymeLor;
import dev.symelor.crater.DestructionPolicy;
import dev.symelor.crater.FluidMode;
import dev.symelor.weapon.WeaponType;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Server configuration, stored as {@code config/cosmic_apocalypse.json}.
 */
public class CosmicConfig {

    /** Hard ceiling for {@link #maxRadius}. */
    public static final int HARD_MAX_RADIUS = 1024;
    /** Hard ceiling for {@link #maxDepth}. */
    public static final int HARD_MAX_DEPTH = 4096;

    /**
     * Pretty printing keeps the written file readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starts as defaults, and load() only ever replaces it with a non-null sanitized config, so
     * get() never returns null.
     */
    private static CosmicConfig instance = new CosmicConfig();

    /** Schema version of the config; bumped when defaults must migrate. */
    public int configVersion = 0;

    /** Shown to operators in the JSON file. */
    public String _warning = "These weapons permanently delete terrain, bedrock and fluids. "
            + "Back up your world before using large presets.";

    // --- Permissions & default scale ---------------------------------------

    /** Vanilla permission level required to use the weapons. */
    public int permissionLevel = 2;

    public DestructionPreset defaultPreset = DestructionPreset.LARGE;

    // --- Limits ------------------------------------------------------------

    /** Per-shot horizontal cap in blocks. 768 = planetary preset. */
    public int maxRadius = 768;
    /** Per-shot vertical cap under the impact. */
    public int maxDepth = 512;
    /** Per-shot block-budget ceiling. */
    public long maxBlocksPerStrike = 450_000_000L;
    /** Per-shot chunk ceiling. */
    public int maxStrikeChunks = 12_000;
    /** Wall-clock budget in ms per server tick for carving. */
    public int carveBudgetMsPerTick = 45;

    /** Whether to preload affected chunks for an explicit impact point. */
    public boolean preloadChunks = true;
    /** How long an invisible impact-position hold stays alive in seconds. */
    public int impactHoldTimeoutSeconds = 180;
    /** How many newly demanded chunks enter the loader per tick. */
    public int preloadChunksPerTick = 24;

    /** Concurrent strike slots. */
    public int maxConcurrentStrikes = 2;
    /** Per-player strike cooldown in seconds. */
    public int cooldownSeconds = 30;

    /** Reject new strikes whose target overlaps an active crater. */
    public boolean rejectOverlappingStrikes = true;

    // --- Crater behaviour --------------------------------------------------

    public FluidMode fluidMode = FluidMode.SEAL;
    /** Lateral margin (in blocks) for fluid seal around each impact. */
    public int fluidCleanupMargin = 4;

    /** Excavation continues until bedrock at the impact column. */
    public boolean craterToBedrock = true;
    /** Place fused-surface blocks along the crater floor and side. */
    public boolean liningEnabled = true;
    /** Build a raised rampart ring outside the crater. */
    public boolean rimEnabled = false;
    /** Open deep radial fissures from the impact point. */
    public boolean fissuresEnabled = true;
    /** Carve hemispherical cavities under the crust. */
    public boolean cavitiesEnabled = true;

    /** Apply impact damage to entities. */
    public boolean damageEntities = true;
    /** Apply impact damage to players. */
    public boolean damagePlayers = true;

    /** Throw players outside the crater radius away from the impact point. */
    public boolean shockwaveKnockback = true;
    /** Enable shockwaves. */
    public boolean shockwaves = true;
    /** Let shockwaves strip the land surface. */
    public boolean shockwaveStripsLand = true;
    /** Skip crater carving near the world spawn. */
    public boolean protectSpawn = false;

    public List<ProtectedRegion> protectedRegions = new ArrayList<>();

    /** Per-weapon overrides keyed by {@link WeaponType#id()}. */
    public Map<String, WeaponSettings> weapons = new LinkedHashMap<>();

    /**
     * Gson runs this no-arg constructor, so a file without "weapons" keeps an entry for every
     * type. A file with that key replaces the whole map, and weapon() refills any missing types.
     */
    public CosmicConfig() {
        for (WeaponType type : WeaponType.values()) {
            weapons.put(type.id(), new WeaponSettings(type));
        }
    }

    // --- Access ------------------------------------------------------------

    public static CosmicConfig get() {
        return instance;
    }

    /**
     * Adds defaults for a type that is missing or mapped to null, changing the map; the new entry
     * is persisted by the next save().
     */
    public WeaponSettings weapon(WeaponType type) {
        return weapons.computeIfAbsent(type.id(), k -> new WeaponSettings(type));
    }

    // --- IO ----------------------------------------------------------------

    public static Path path() {
        return FabricLoader.getInstance().getConfigDir().resolve("cosmic_apocalypse.json");
    }

    /**
     * A missing, empty or unreadable file falls back to defaults. An unreadable file is left
     * untouched so its contents can still be repaired by hand.
     */
    public static void load() {
        Path path = path();
        CosmicConfig loaded = null;
        boolean readFailed = false;
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                loaded = GSON.fromJson(reader, CosmicConfig.class);
            } catch (Exception e) {
                SymeLor.LOGGER.error("Could not read {}, using defaults", path, e);
                readFailed = true;
            }
        }
        if (loaded == null) loaded = new CosmicConfig();
        loaded.sanitize();
        // Published only after sanitize(), so get() never hands out unclamped values.
        instance = loaded;
        if (!readFailed) save(); // write back migrated/clamped values
    }

    public static void save() {
        try {
            // Parent directories are created first so a first run without a config directory can
            // still write.
            Files.createDirectories(path().getParent());
            try (Writer writer = Files.newBufferedWriter(path())) {
                // Writes the current instance; if called before load() it writes the defaults.
                GSON.toJson(instance, writer);
            }
        } catch (IOException e) {
            SymeLor.LOGGER.error("Could not write {}", path(), e);
        }
    }

    /**
     * Migrations run in version order and each bumps configVersion, so a file with no version (0)
     * passes every step and ends at 4. Null guards and clamps come after, so migrated values are
     * clamped too.
     */
    private void sanitize() {
        if (configVersion < 2) {
            // Migrate: raise pre-v2 limits to at least the current defaults.
            maxRadius = Math.max(maxRadius, 768);
            // Raises only; a value already above the default is kept.
            maxBlocksPerStrike = Math.max(maxBlocksPerStrike, 450_000_000L);
            maxStrikeChunks = Math.max(maxStrikeChunks, 12_000);
            configVersion = 2;
        }
        if (configVersion < 3) {
            // v3: every weapon uses ANNIHILATION and crater-to-bedrock is on.
            craterToBedrock = true;
            // Overwrites any per-weapon policy choice, once, for files below version 3.
            if (weapons != null) {
                for (WeaponSettings s : weapons.values()) {
                    if (s != null) s.policy = DestructionPolicy.ANNIHILATION;
                }
            }
            configVersion = 3;
        }
        if (configVersion < 4) {
            // v4: the rim is off by default; migrate existing configs too.
            rimEnabled = false;
            configVersion = 4;
        }
        // JSON can set these to null explicitly, which field initializers don't cover.
        if (defaultPreset == null) defaultPreset = DestructionPreset.LARGE;
        if (fluidMode == null) fluidMode = FluidMode.SEAL;
        if (protectedRegions == null) protectedRegions = new ArrayList<>();
        if (weapons == null) weapons = new LinkedHashMap<>();

        // Clamp user values to sane ranges.
        maxRadius = Math.clamp(maxRadius, 8, HARD_MAX_RADIUS);
        maxDepth = Math.clamp(maxDepth, 4, HARD_MAX_DEPTH);
        // Floor only; the block budget has no upper bound here.
        maxBlocksPerStrike = Math.max(10_000L, maxBlocksPerStrike);
        maxStrikeChunks = Math.clamp(maxStrikeChunks, 64, 40_000);
        impactHoldTimeoutSeconds = Math.clamp(impactHoldTimeoutSeconds, 5, 3_600);
        preloadChunksPerTick = Math.clamp(preloadChunksPerTick, 1, 4_096);
        carveBudgetMsPerTick = Math.clamp(carveBudgetMsPerTick, 5, 1_000);
        fluidCleanupMargin = Math.clamp(fluidCleanupMargin, 0, 16);
        // At least one strike slot, with no upper bound.
        maxConcurrentStrikes = Math.max(1, maxConcurrentStrikes);
        cooldownSeconds = Math.max(0, cooldownSeconds);

        // Looping over WeaponType also fills absent types via weapon(). Map keys that match no
        // type are left as loaded.
        for (WeaponType type : WeaponType.values()) {
            WeaponSettings s = weapon(type);
            if (s.policy == null) s.policy = DestructionPolicy.ANNIHILATION;
            // Scaled timing knobs: clamp to a sensible band so a stray zero
            // from a user edit doesn't make the weapon fire instantly.
            s.chargeTicks = Math.clamp(s.chargeTicks, 20, 1200);
            // At most 600 ticks, i.e. 30 seconds.
            s.travelTicks = Math.clamp(s.travelTicks, 1, 600);
            if (s.depthRatio <= 0.0) s.depthRatio = type.defaultDepthRatio;
        }
    }

    /** Tunables for a single weapon type. */
    public static class WeaponSettings {
        public boolean enabled = true;
        public int radius = 0;
        public int depth = 0;
        /** Depth per unit radius; values <= 0 fall back to {@link WeaponType#defaultDepthRatio}. */
        public double depthRatio;
        public DestructionPolicy policy = DestructionPolicy.ANNIHILATION;
        /** Charge phase length in ticks (20 = 1 second). */
        public int chargeTicks;
        /** Travel phase length in ticks. */
        public int travelTicks;

        /**
         * Used by Gson. Fields missing from a JSON entry stay 0 here, so sanitize() raises
         * chargeTicks to 20 and travelTicks to 1 rather than to the type defaults, while
         * depthRatio falls back to the type default.
         */
        public WeaponSettings() {}

        /**
         * Seeds the timing and depth fields from the type's defaults.
         */
        WeaponSettings(WeaponType type) {
            this.depthRatio = type.defaultDepthRatio;
            this.chargeTicks = type.defaultChargeTicks;
            this.travelTicks = type.defaultTravelTicks;
        }
    }

    /** A horizontal region where crater carving is forbidden. */
    public static class ProtectedRegion {
        public String dimension = "minecraft:overworld";
        public int minX, minZ, maxX, maxZ;
        public boolean contains(String dim, int x, int z) {
            // Bounds are inclusive: minX=0, maxX=15 covers 16 columns. If a min exceeds its max
            // the region contains nothing. The dimension must match exactly, case included.
            return dimension.equals(dim) && x >= minX && x <= maxX && z >= minZ && z <= maxZ;
        }
    }
}
