/*
 * Handheld item that keeps a chosen weapon and destruction preset in its stack's data, and turns a
 * server-side raycast hit into a pending strike target that the player must confirm by command. On
 * the client, use only runs clientOpenHook. On the server, players whose client can receive
 * StrikeSyncPayload are left to that screen. Other players cycle the weapon with sneak-use. Plain
 * use checks permission, raycasts up to RANGE blocks, resolves radius and depth through
 * StrikeManager, stores a PendingTarget and prints clickable confirm and cancel commands.
 */
package dev.symelor.item;

import dev.symelor.config.CosmicConfig;
import dev.symelor.config.DestructionPreset;
import dev.symelor.net.StrikeSyncPayload;
import dev.symelor.strike.StrikeManager;
import dev.symelor.weapon.WeaponType;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2487;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public class OrbitalUplinkItem extends class_1792 {
    /**
     * Maximum raycast distance in blocks for server-side targeting; ServerNetworking's distance
     * check uses the literal 512 rather than this field, so changing it does not move that limit.
     */
    public static final double RANGE = 512.0;

    /** How long a proposed target waits for "/cosmic confirm" (one minute). */
    private static final int PENDING_TICKS = 1200;

    /** Opens the client screen; registered client-side so the item class stays client-safe. */
    public static Runnable clientOpenHook;

    public OrbitalUplinkItem(class_1792.class_1793 settings) {
        super(settings);
    }

    /**
     * Reads the int under "weapon" from the stack's data, or from an empty compound when there is
     * none, so an untouched stack reads 0 and gets whatever WeaponType.byIndex(0) returns.
     */
    public static WeaponType getWeapon(class_1799 stack) {
        class_2487 nbt = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        return WeaponType.byIndex(nbt.method_10550("weapon"));
    }

    /**
     * When byId finds no preset for the stored string, the configured default is returned, so
     * callers never see null from here.
     */
    public static DestructionPreset getPreset(class_1799 stack) {
        class_2487 nbt = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        DestructionPreset p = DestructionPreset.byId(nbt.method_10558("preset"));
        return p != null ? p : CosmicConfig.get().defaultPreset;
    }

    /**
     * Stores the enum ordinal, so reordering WeaponType constants changes which weapon existing
     * stacks hold.
     */
    public static void setWeapon(class_1799 stack, WeaponType type) {
        class_9279.method_57452(class_9334.field_49628, stack, nbt -> nbt.method_10569("weapon", type.ordinal()));
    }

    /**
     * Stores the preset's string id, the same value getPreset passes to byId; an id that no longer
     * matches falls back to the default preset.
     */
    public static void setPreset(class_1799 stack, DestructionPreset preset) {
        class_9279.method_57452(class_9334.field_49628, stack, nbt -> nbt.method_10582("preset", preset.method_15434()));
    }

    /** The chosen weapon, colored like itself, plus the current preset. */
    public static class_2561 describe(class_1799 stack) {
        // The status text gets two arguments: the weapon name tinted with its primaryColor, and a
        // preset key built from the preset's id.
        WeaponType w = getWeapon(stack);
        return class_2561.method_43469("cosmic_apocalypse.uplink.status",
                class_2561.method_43471(w.translationKey()).method_27694(s -> s.method_27703(class_5251.method_27717(w.primaryColor))),
                class_2561.method_43471("cosmic_apocalypse.preset." + getPreset(stack).method_15434()));
    }

    /**
     * The order of checks matters. The client returns early and modded clients pass through. Sneak
     * cycling runs before the permission check, so a player without permission can still change
     * the weapon but cannot target.
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);

        // On the client only the screen hook runs; it stays null until client code sets it, and
        // the stack is returned unchanged.
        if (world.field_9236) {
            if (clientOpenHook != null) clientOpenHook.run();
            return class_1271.method_29237(stack, true);
        }

        // Only server players can receive messages and hold a pending target; any other user
        // passes.
        if (!(user instanceof class_3222 player)) return class_1271.method_22430(stack);

        // Players running the mod pick their target in the client screen instead.
        if (ServerPlayNetworking.canSend(player, StrikeSyncPayload.ID)) {
            return class_1271.method_22427(stack);
        }
        // Vanilla client: cycle with sneak-use.
        if (player.method_5715()) {
            // Advances to the next weapon index; what happens after the last weapon is decided by
            // WeaponType.byIndex.
            setWeapon(stack, WeaponType.byIndex(getWeapon(stack).ordinal() + 1));
            player.method_7353(describe(stack), true);
            // A null excluded player means the sound goes to all nearby players, the user
            // included.
            world.method_8396(null, player.method_24515(), class_3417.field_26980,
                    class_3419.field_15248, 1.0F, 1.4F);
            return class_1271.method_22427(stack);
        }

        // The permission level is read from config on every use, so config changes apply at once.
        if (!player.method_5687(CosmicConfig.get().permissionLevel)) {
            player.method_7353(class_2561.method_43471("cosmic_apocalypse.error.permission").method_27692(class_124.field_1061), true);
            return class_1271.method_22431(stack);
        }

        // Range raycast — can you see the spot?
        class_239 hit = player.method_5745(RANGE, 0f, false);
        // Fluids are not hit; any result other than a block hit, including nothing within RANGE,
        // fails with no_target.
        if (hit.method_17783() != class_239.class_240.field_1332) {
            player.method_7353(class_2561.method_43471("cosmic_apocalypse.uplink.no_target").method_27692(class_124.field_1061), true);
            return class_1271.method_22431(stack);
        }

        // Remember this spot until the player confirms or cancels.
        class_2338 pos = ((class_3965) hit).method_17777();
        WeaponType weapon = getWeapon(stack);
        // Radius starts from the preset and is adjusted per weapon; depth is resolved with 0
        // requested, the same value ServerNetworking passes when the client sends no positive
        // depth.
        int radius = StrikeManager.resolveRadius(weapon, getPreset(stack).radius);
        int depth = StrikeManager.resolveDepth(weapon, radius, 0);
        class_3218 sw = player.method_51469();
        // Expiry is the server tick count plus PENDING_TICKS: used at tick 5000, the target lasts
        // until tick 6200.
        StrikeManager.setPending(player, new StrikeManager.PendingTarget(
                weapon, sw, pos, radius, depth, sw.method_8503().method_3780() + PENDING_TICKS));

        // Preview + confirm/cancel buttons.
        class_5250 confirm = class_2561.method_43471("cosmic_apocalypse.button.confirm")
                .method_27694(s -> s.method_10977(class_124.field_1061).method_10982(true)
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, "/cosmic confirm"))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43471("cosmic_apocalypse.button.confirm.hover"))));
        class_5250 cancel = class_2561.method_43471("cosmic_apocalypse.button.cancel")
                .method_27694(s -> s.method_10977(class_124.field_1080)
                        .method_10958(new class_2558(class_2558.class_2559.field_11750, "/cosmic cancel")));
        // Area of a circle of the resolved radius, rounded: radius 10 gives round(314.159) = 314.
        long area = Math.round(Math.PI * radius * radius);
        player.method_7353(class_2561.method_43469("cosmic_apocalypse.pending",
                class_2561.method_43471(weapon.translationKey())
                        .method_27694(s -> s.method_27703(class_5251.method_27717(weapon.primaryColor))),
                pos.method_10263(), pos.method_10264(), pos.method_10260(), radius, depth, area), false);
        // Confirm and cancel share one line, separated by three spaces. Clicking them runs
        // "/cosmic confirm" or "/cosmic cancel". They hang off an empty root: children inherit
        // their parent's style, so under confirm the gap and cancel would fire the strike too.
        player.method_7353(class_2561.method_43473().method_10852(confirm)
                .method_10852(class_2561.method_43470("   ")).method_10852(cancel), false);
        // A higher-pitched sound than the cycle sound marks that a target is now pending.
        world.method_8396(null, player.method_24515(), class_3417.field_23116,
                class_3419.field_15248, 1.0F, 1.6F);
        return class_1271.method_22427(stack);
    }

    /**
     * The tooltip shows a gray copy of the status, so describe's own text is not restyled, then a
     * dark gray usage hint.
     */
    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        tooltip.add(describe(stack).method_27661().method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43471("cosmic_apocalypse.uplink.help").method_27692(class_124.field_1063));
    }

    /**
     * Always requests the enchantment glint, whatever the stack holds.
     */
    @Override
    public boolean method_7886(class_1799 stack) {
        return true;
    }
}
