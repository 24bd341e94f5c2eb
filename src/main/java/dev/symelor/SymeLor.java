/*
 * Common mod setup: registers the uplink item and its creative group as soon as the class is
 * initialized, then loads config, sets up networking and commands, and hooks StrikeManager into
 * server ticks, server shutdown, player joins and dimension changes. The static fields run in
 * declaration order before onInitialize, so ORBITAL_UPLINK already exists when GROUP is built from
 * it.
 */
package dev.symelor;

import dev.symelor.command.CosmicCommand;
import dev.symelor.config.CosmicConfig;
import dev.symelor.item.OrbitalUplinkItem;
import dev.symelor.net.ServerNetworking;
import dev.symelor.strike.StrikeManager;
import dev.symelor.weapon.WeaponType;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityWorldChangeEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1814;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cosmic Apocalypse — orbital superweapons for Fabric.
 *
 * <p>Common entrypoint: registers content, commands, networking and strike ticking. Rendering is
 * registered separately in the client entrypoint.
 */
public class SymeLor implements ModInitializer {

    /**
     * Namespace for every identifier made by id(); the group's translation key repeats the same
     * text as a literal.
     */
    public static final String MOD_ID = "cosmic_apocalypse";
    /**
     * Logger named "SymeLor" rather than MOD_ID, shared by other classes such as ClientConfig for
     * their warnings.
     */
    public static final Logger LOGGER = LoggerFactory.getLogger("SymeLor");

    /** Blocks that survive every strike — overridable via datapack tag. */
    public static final class_6862<class_2248> STRIKE_IMMUNE =
            class_6862.method_40092(class_7924.field_41254, id("strike_immune"));

    /**
     * Only a registry key is built here, pointing at orbital_strike in that registry; nothing is
     * registered under it in this class.
     */
    public static final class_5321<class_8110> ORBITAL_STRIKE =
            class_5321.method_29179(class_7924.field_42534, id("orbital_strike"));

    /**
     * The item is registered under orbital_uplink when the class is initialized, so it exists
     * before onInitialize and before GROUP below refers to it.
     */
    public static final class_1792 ORBITAL_UPLINK = class_2378.method_10230(class_7923.field_41178, id("orbital_uplink"),
            new OrbitalUplinkItem(new class_1792.class_1793()
                    .method_7889(1)
                    .method_7894(class_1814.field_8904)
                    .method_24359()));

    /**
     * The icon supplier is a lambda, so its stack is created only when asked for; the group's only
     * entry is the uplink.
     */
    public static final class_1761 GROUP = class_2378.method_10230(class_7923.field_44687, id("main"),
            FabricItemGroup.builder()
                    .method_47320(() -> new class_1799(ORBITAL_UPLINK))
                    .method_47321(class_2561.method_43471("itemGroup.cosmic_apocalypse"))
                    .method_47317((context, entries) -> entries.method_45421(ORBITAL_UPLINK))
                    .method_47324());

    /**
     * Joins MOD_ID with the given path, so id("main") gives namespace cosmic_apocalypse with path
     * main.
     */
    public static class_2960 id(String path) {
        return class_2960.method_60655(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // Config loads first, ahead of every hook registered below.
        CosmicConfig.load();
        ServerNetworking.register();

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                CosmicCommand.register(dispatcher));

        // StrikeManager advances once at the end of every server tick and is shut down when the
        // server stops.
        ServerTickEvents.END_SERVER_TICK.register(StrikeManager::tick);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> StrikeManager.shutdown());

        // Late joiners get strike resyncs.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                StrikeManager.resync(handler.field_14140));
        // A player who changes dimension is resynced the same way as one who has just joined.
        ServerEntityWorldChangeEvents.AFTER_PLAYER_CHANGE_WORLD.register(
                (player, origin, destination) -> StrikeManager.resync(player));

        // The count in the log message is the number of WeaponType constants.
        LOGGER.info("Cosmic Apocalypse armed: {} planetary superweapons online",
                WeaponType.values().length);
    }
}
