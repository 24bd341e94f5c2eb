/*
 * Wires the mod's payloads into Fabric networking and handles fire requests from modded clients.
 * register sets up both server-to-client payload types, sends the spear list on join and after a
 * world change, and routes each FireRequestPayload to handle. handle checks permission, then
 * either cancels the sender's own strike, or validates indices and distance, clamps radius and
 * depth against config and passes them to StrikeManager.schedule, showing any error in red.
 */
package dev.symelor.net;

import dev.symelor.config.CosmicConfig;
import dev.symelor.config.DestructionPreset;
import dev.symelor.crater.CraterLayout;
import dev.symelor.strike.SpearRegistry;
import dev.symelor.strike.Strike;
import dev.symelor.strike.StrikeManager;
import dev.symelor.weapon.WeaponType;

import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class ServerNetworking {

    private ServerNetworking() {}

    /**
     * The client-to-server payload type is registered before its receiver, so incoming requests
     * can be decoded.
     */
    public static void register() {
        PayloadTypeRegistry.playS2C().register(StrikeSyncPayload.ID, StrikeSyncPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SpearsPayload.ID, SpearsPayload.CODEC);

        // Send the known spears on join and after a dimension change.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                SpearRegistry.sendTo(handler.method_32311()));
        // The same send as on join, repeated after each dimension change.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register((player, from, to) ->
                SpearRegistry.sendTo(player));

        PayloadTypeRegistry.playC2S().register(FireRequestPayload.ID, FireRequestPayload.CODEC);
        ServerPlayNetworking.registerGlobalReceiver(FireRequestPayload.ID,
                (payload, context) -> handle(context.player(), payload));
    }

    /**
     * Permission is checked first, so even cancelling needs the configured level.
     */
    private static void handle(class_3222 player, FireRequestPayload p) {
        if (!player.method_5687(CosmicConfig.get().permissionLevel)) {
            player.method_7353(class_2561.method_43471("cosmic_apocalypse.error.permission")
                    .method_27692(class_124.field_1061), false);
            return;
        }

        if (p.cancel()) {
            // Only a strike owned by this player's UUID can be cancelled; a missing strike and a
            // refused cancel both report too_late on the action bar.
            Strike s = StrikeManager.findOwned(player.method_5667());
            boolean ok = s != null && StrikeManager.cancel(s);
            player.method_7353(class_2561.method_43471(ok
                    ? "cosmic_apocalypse.strike.cancelled"
                    : "cosmic_apocalypse.error.too_late"), true);
            return;
        }

        // Re-validate everything; never trust the client's numbers beyond clamping.
        if (p.weapon() < 0 || p.weapon() >= WeaponType.values().length) return;
        // Out-of-range indices are dropped without telling the player.
        if (p.preset() < 0 || p.preset() >= DestructionPreset.values().length) return;

        // Range check: reject targets more than twice the uplink range away.
        if (player.method_24515().method_10262(p.target()) > 512.0 * 512.0 * 4) {
            player.method_7353(class_2561.method_43471("cosmic_apocalypse.uplink.no_target")
                    .method_27692(class_124.field_1061), false);
            return;
        }

        // Radius 300 with maxRadius 200 becomes 200, and 0 or a negative value takes the preset's
        // radius; resolveRadius then adjusts the value for the weapon.
        WeaponType weapon = WeaponType.byIndex(p.weapon());
        // 0 = use the preset's radius.
        int requested = p.radius() > 0
                ? Math.min(p.radius(), CosmicConfig.get().maxRadius)
                : DestructionPreset.values()[p.preset()].radius;
        int radius = StrikeManager.resolveRadius(weapon, requested);
        // Depth is clamped to 0..maxDepth before resolving, so -5 becomes 0; the flag passed to
        // schedule is true only when the raw requested depth is positive.
        int depth = StrikeManager.resolveDepth(weapon, radius,
                Math.max(0, Math.min(p.depth(), CosmicConfig.get().maxDepth)));
        // The layout index reaches CraterLayout.byIndex unchecked, so byIndex decides what an
        // out-of-range index becomes.
        StrikeManager.Result result = StrikeManager.schedule(player.method_51469(), weapon,
                p.target(), radius, depth, player, p.depth() > 0, CraterLayout.byIndex(p.layout()));
        // Success sends nothing here; the error is copied before it is colored red, so the
        // Result's own text keeps its style.
        if (result.error() != null) {
            player.method_7353(result.error().method_27661().method_27692(class_124.field_1061), false);
        }
    }
}
