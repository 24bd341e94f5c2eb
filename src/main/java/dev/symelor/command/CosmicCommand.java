/*
 * Builds the /cosmic Brigadier tree and maps each branch to a static handler that reads its
 * arguments and hands off to StrikeManager, CosmicConfig or OrbitalUplinkItem. The strike and
 * preview branches share one handler, which resolves weapon, position, radius and depth the same
 * way; preview then only estimates the volume instead of scheduling. Scheduling always runs
 * through fire, which confirm reuses for a target StrikeManager stored earlier. Weapon and preset
 * words are free text with suggestions, and unknown ids fail only when the command runs, through
 * the two exception types.
 */
package dev.symelor.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import dev.symelor.config.CosmicConfig;
import dev.symelor.config.DestructionPreset;
import dev.symelor.crater.CraterJob;
import dev.symelor.item.OrbitalUplinkItem;
import dev.symelor.strike.Strike;
import dev.symelor.strike.StrikeManager;
import dev.symelor.weapon.WeaponType;

import java.util.Arrays;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2262;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * {@code /cosmic} command tree: strike, preview, confirm, cancel, list,
 * audit, reload, and orbital uplink configuration.
 * The root command requires the configured permission level.
 */
public final class CosmicCommand {
    /**
     * Failure raised when WeaponType.byId returns null; the typed id is passed into the translated
     * message so the user sees what was rejected.
     */
    private static final DynamicCommandExceptionType UNKNOWN_WEAPON = new DynamicCommandExceptionType(
            id -> class_2561.method_43469("cosmic_apocalypse.error.unknown_weapon", id));
    /**
     * Same as UNKNOWN_WEAPON, but for ids that DestructionPreset.byId does not recognize.
     */
    private static final DynamicCommandExceptionType UNKNOWN_PRESET = new DynamicCommandExceptionType(
            id -> class_2561.method_43469("cosmic_apocalypse.error.unknown_preset", id));

    private CosmicCommand() {}

    /**
     * Zero is passed as radius or depth wherever the command gives no value, and
     * StrikeManager.resolveRadius and resolveDepth turn that into the values actually used. A
     * preset supplies only a radius, so its depth still comes from resolveDepth.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        // Each weapon and position accepts three forms: bare, with a preset, or custom radius and
        // depth. Brigadier enforces radius 4 to 1024 and depth 2 to 4096 at parse time, so "custom
        // 2 10" is rejected before strike runs.
        LiteralArgumentBuilder<class_2168> strike = class_2170.method_9247("strike")
                .then(weaponArg()
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                .executes(c -> strike(c, 0, 0, false))
                                .then(presetArg().executes(c -> strike(c, preset(c).radius, 0, false)))
                                .then(class_2170.method_9247("custom")
                                        .then(class_2170.method_9244("radius", IntegerArgumentType.integer(4, 1024))
                                                .then(class_2170.method_9244("depth", IntegerArgumentType.integer(2, 4096))
                                                        .executes(c -> strike(c,
                                                                IntegerArgumentType.getInteger(c, "radius"),
                                                                IntegerArgumentType.getInteger(c, "depth"), false)))))));

        // Preview offers only the bare and preset forms, with no custom branch, and passes true so
        // strike stops after the estimate.
        LiteralArgumentBuilder<class_2168> preview = class_2170.method_9247("preview")
                .then(weaponArg()
                        .then(class_2170.method_9244("pos", class_2262.method_9698())
                                .executes(c -> strike(c, 0, 0, true))
                                .then(presetArg().executes(c -> strike(c, preset(c).radius, 0, true)))));

        // Bare cancel acts only on the caller's own pending target or strike. The "all" branch
        // adds a method_9259(3) requirement on top of the root check.
        LiteralArgumentBuilder<class_2168> cancel = class_2170.method_9247("cancel")
                .executes(CosmicCommand::cancel)
                .then(class_2170.method_9247("all")
                        .requires(src -> src.method_9259(3))
                        .executes(CosmicCommand::cancelAll));

        LiteralArgumentBuilder<class_2168> reload = class_2170.method_9247("reload")
                .requires(src -> src.method_9259(3))
                .executes(c -> {
                    CosmicConfig.load();
                    c.getSource().method_9226(() -> class_2561.method_43471("cosmic_apocalypse.reload"), true);
                    return 1;
                });

        // Each uplink branch passes null for the setting it does not name, so configureUplink
        // changes only one setting per call.
        LiteralArgumentBuilder<class_2168> uplink = class_2170.method_9247("uplink")
                .then(class_2170.method_9247("weapon").then(weaponArg()
                        .executes(c -> configureUplink(c, weapon(c), null))))
                .then(class_2170.method_9247("preset").then(presetArg()
                        .executes(c -> configureUplink(c, null, preset(c)))));

        // The root predicate calls CosmicConfig.get() every time it is tested rather than
        // capturing the level at registration.
        dispatcher.register(class_2170.method_9247("cosmic")
                .requires(src -> src.method_9259(CosmicConfig.get().permissionLevel))
                .then(strike)
                .then(preview)
                .then(class_2170.method_9247("confirm").executes(CosmicCommand::confirm))
                .then(cancel)
                .then(class_2170.method_9247("list").executes(CosmicCommand::list))
                .then(class_2170.method_9247("audit")
                        .requires(src -> src.method_9259(3))
                        .executes(CosmicCommand::audit))
                .then(reload)
                .then(uplink));
    }

    /**
     * A word argument, so ids cannot contain spaces. The suggestions list every WeaponType id, but
     * any word parses and is only validated later in weapon().
     */
    private static RequiredArgumentBuilder<class_2168, String> weaponArg() {
        return class_2170.method_9244("weapon", StringArgumentType.word())
                .suggests((c, b) -> class_2172.method_9264(
                        Arrays.stream(WeaponType.values()).map(WeaponType::id), b));
    }

    /**
     * Suggestions come from method_15434 of every DestructionPreset. As with weapons, any word
     * parses and preset() validates it.
     */
    private static RequiredArgumentBuilder<class_2168, String> presetArg() {
        return class_2170.method_9244("preset", StringArgumentType.word())
                .suggests((c, b) -> class_2172.method_9264(
                        Arrays.stream(DestructionPreset.values()).map(DestructionPreset::method_15434), b));
    }

    /**
     * Turns a null lookup into UNKNOWN_WEAPON, so the command fails with the id shown and no null
     * WeaponType reaches StrikeManager.
     */
    private static WeaponType weapon(CommandContext<class_2168> c) throws CommandSyntaxException {
        String id = StringArgumentType.getString(c, "weapon");
        WeaponType type = WeaponType.byId(id);
        if (type == null) {
            throw UNKNOWN_WEAPON.create(id);
        }
        return type;
    }

    /**
     * In the preset branches this runs as an argument to strike, before weapon() is called. When
     * both ids are invalid, the preset error is the one reported.
     */
    private static DestructionPreset preset(CommandContext<class_2168> c) throws CommandSyntaxException {
        String id = StringArgumentType.getString(c, "preset");
        DestructionPreset p = DestructionPreset.byId(id);
        if (p == null) {
            throw UNKNOWN_PRESET.create(id);
        }
        return p;
    }

    /** Schedules a strike, or previews it when {@code preview} is set. */
    private static int strike(CommandContext<class_2168> c, int radius, int depth, boolean preview)
            throws CommandSyntaxException {
        WeaponType type = weapon(c);
        class_3218 world = c.getSource().method_9225();
        class_2338 pos = class_2262.method_48299(c, "pos");
        // Radius is resolved first because depth resolution takes the resolved radius r, not the
        // raw argument.
        int r = StrikeManager.resolveRadius(type, radius);
        int d = StrikeManager.resolveDepth(type, r, depth);
        if (preview) {
            // Nothing is scheduled on this path. The message shows the crater bottom as pos y
            // minus d (y 64 with depth 40 gives 24) and names the configured policy for this
            // weapon.
            long estimate = StrikeManager.estimateVolume(world, pos, r, d);
            c.getSource().method_9226(() -> class_2561.method_43469("cosmic_apocalypse.preview",
                    class_2561.method_43471(type.translationKey()), pos.method_10263(), pos.method_10264(),
                    pos.method_10260(), r, d, pos.method_10264() - d, estimate,
                    CosmicConfig.get().weapon(type).policy.name()), false);
            return 1;
        }
        return fire(c.getSource(), world, type, pos, r, d);
    }

    /** Schedules the strike, reporting results to the source. */
    public static int fire(class_2168 src, class_3218 world, WeaponType type, class_2338 pos, int r, int d) {
        StrikeManager.Result result = StrikeManager.schedule(world, type, pos, r, d, src.method_44023());
        // A non-null error means nothing was scheduled; it goes to the source as an error and the
        // command returns 0.
        if (result.error() != null) {
            src.method_9213(result.error());
            return 0;
        }
        Strike s = result.strike();
        // Radius and depth are read back from the scheduled Strike, not from r and d. Time is
        // shown in whole seconds by integer division, so 59 ticks shows as 2.
        src.method_9226(() -> class_2561.method_43469("cosmic_apocalypse.strike.scheduled",
                class_2561.method_43471(type.translationKey()).method_27692(class_124.field_1067),
                pos.method_10263(), pos.method_10264(), pos.method_10260(), s.radius, s.depth,
                s.ticksToImpact() / 20).method_27692(class_124.field_1065), true);
        if (StrikeManager.reachesBedrock(world, s)) {
            // Warn that the crater reaches bedrock; whether bedrock is removed depends on the policy.
            src.method_9226(() -> class_2561.method_43471(s.policy.name().equals("ANNIHILATION")
                    ? "cosmic_apocalypse.strike.bedrock_warning"
                    : "cosmic_apocalypse.strike.bedrock_kept").method_27692(class_124.field_1061), false);
        }
        return 1;
    }

    /**
     * method_9207 makes this player-only. A pending target is fired in its stored world, and only
     * when that world is the same object as the player's current one; otherwise a dimension error
     * is returned.
     */
    private static int confirm(CommandContext<class_2168> c) throws CommandSyntaxException {
        class_3222 player = c.getSource().method_9207();
        StrikeManager.PendingTarget t = StrikeManager.takePending(player);
        if (t == null) {
            c.getSource().method_9213(class_2561.method_43471("cosmic_apocalypse.error.no_pending"));
            return 0;
        }
        if (t.world() != player.method_51469()) {
            c.getSource().method_9213(class_2561.method_43471("cosmic_apocalypse.error.dimension"));
            return 0;
        }
        return fire(c.getSource(), t.world(), t.weapon(), t.pos(), t.radius(), t.depth());
    }

    /**
     * A pending target takes precedence: if clearPending succeeds, no scheduled strike is touched.
     * Only when nothing is pending is the player's own strike looked up by method_5667.
     */
    private static int cancel(CommandContext<class_2168> c) {
        class_3222 player = c.getSource().method_44023();
        if (player != null && StrikeManager.clearPending(player)) {
            c.getSource().method_9226(() -> class_2561.method_43471("cosmic_apocalypse.pending.cleared"), false);
            return 1;
        }
        Strike s = player == null ? null : StrikeManager.findOwned(player.method_5667());
        if (s == null) {
            c.getSource().method_9213(class_2561.method_43471("cosmic_apocalypse.error.no_strike"));
            return 0;
        }
        // StrikeManager.cancel returning false is reported as too late, and the strike is left
        // running.
        if (!StrikeManager.cancel(s)) {
            c.getSource().method_9213(class_2561.method_43471("cosmic_apocalypse.error.too_late"));
            return 0;
        }
        c.getSource().method_9226(() -> class_2561.method_43471("cosmic_apocalypse.strike.cancelled"), true);
        return 1;
    }

    /**
     * Snapshots the active strikes into an array before the loop, so changes cancel makes to the
     * active map do not disturb iteration. Only strikes that cancel accepts are counted.
     */
    private static int cancelAll(CommandContext<class_2168> c) {
        int n = 0;
        for (Strike s : StrikeManager.active().values().toArray(Strike[]::new)) {
            if (StrikeManager.cancel(s)) {
                n++;
            }
        }
        // n is copied into an effectively final local so the feedback lambda can capture it.
        int count = n;
        c.getSource().method_9226(() -> class_2561.method_43469("cosmic_apocalypse.strike.cancelled_all", count), true);
        return n;
    }

    /**
     * The return value is the number of active strikes, or 0 when none exist.
     */
    private static int list(CommandContext<class_2168> c) {
        if (StrikeManager.active().isEmpty()) {
            c.getSource().method_9226(() -> class_2561.method_43471("cosmic_apocalypse.list.empty"), false);
            return 0;
        }
        for (Strike s : StrikeManager.active().values()) {
            // Progress is a fraction scaled to a rounded percent, so 0.456 shows as "46%". A
            // strike without a crater job yet shows "-".
            String progress = s.job() == null ? "-" : Math.round(s.job().progress() * 100.0F) + "%";
            c.getSource().method_9226(() -> class_2561.method_43469("cosmic_apocalypse.list.entry",
                    class_2561.method_43471(s.weapon.translationKey()), s.target.method_23854(), s.radius, s.depth,
                    s.phase().name(), s.ticksToImpact() / 20, progress), false);
        }
        return StrikeManager.active().size();
    }

    /**
     * Reports only the most recent crater job from StrikeManager.lastJob. When there is none, it
     * uses the same no_strike error as cancel.
     */
    private static int audit(CommandContext<class_2168> c) {
        CraterJob job = StrikeManager.lastJob();
        if (job == null) {
            c.getSource().method_9213(class_2561.method_43471("cosmic_apocalypse.error.no_strike"));
            return 0;
        }
        CraterJob.Audit a = job.audit();
        c.getSource().method_9226(() -> class_2561.method_43469("cosmic_apocalypse.audit",
                a.carvedPositions(), a.survivorsFluid(), a.survivorsBedrock(), a.survivorsOther(),
                a.exposedFluid()), false);
        // The result is surviving fluid plus exposed fluid, clamped to Integer.MAX_VALUE before
        // the cast to int.
        return (int) Math.min(Integer.MAX_VALUE, a.survivorsFluid() + a.exposedFluid());
    }

    /**
     * Player-only through method_9207. The stack from method_6047 must hold an OrbitalUplinkItem;
     * the non-null setting is written into that stack and its describe text is echoed back.
     */
    private static int configureUplink(CommandContext<class_2168> c, WeaponType weapon,
            DestructionPreset preset) throws CommandSyntaxException {
        class_3222 player = c.getSource().method_9207();
        class_1799 stack = player.method_6047();
        if (!(stack.method_7909() instanceof OrbitalUplinkItem)) {
            c.getSource().method_9213(class_2561.method_43471("cosmic_apocalypse.error.no_uplink"));
            return 0;
        }
        if (weapon != null) {
            OrbitalUplinkItem.setWeapon(stack, weapon);
        }
        if (preset != null) {
            OrbitalUplinkItem.setPreset(stack, preset);
        }
        c.getSource().method_9226(() -> OrbitalUplinkItem.describe(stack), false);
        return 1;
    }
}
