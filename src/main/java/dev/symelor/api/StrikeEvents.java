/*
 * Two Fabric events let other code veto strikes: ALLOW_STRIKE for a whole strike and ALLOW_COLUMN
 * for a single x/z column. Each combined invoker asks its listeners in order and returns false at
 * the first refusal without asking the rest; with no listeners it returns true.
 */
package dev.symelor.api;

import dev.symelor.weapon.WeaponType;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.jetbrains.annotations.Nullable;

/**
 * Interception hooks for strikes.
 *
 * <p>Listeners may veto a whole strike or individual columns; any listener returning false vetoes.
 */
public final class StrikeEvents {
    private StrikeEvents() {}

    /**
     * source is nullable, so listeners must handle a strike that has no player behind it.
     */
    public static final Event<AllowStrike> ALLOW_STRIKE = EventFactory.createArrayBacked(
            AllowStrike.class, listeners -> (world, target, weapon, radius, source) -> {
                for (AllowStrike listener : listeners) {
                    if (!listener.allowStrike(world, target, weapon, radius, source)) return false;
                }
                return true;
            });

    /**
     * Only the world and the column's x and z reach listeners; a veto here covers that single
     * column, not the strike.
     */
    public static final Event<AllowColumn> ALLOW_COLUMN = EventFactory.createArrayBacked(
            AllowColumn.class, listeners -> (world, x, z) -> {
                for (AllowColumn listener : listeners) {
                    if (!listener.allowColumn(world, x, z)) return false;
                }
                return true;
            });

    @FunctionalInterface
    public interface AllowStrike {
        boolean allowStrike(class_3218 world, class_2338 target, WeaponType weapon,
                            int radius, @Nullable class_3222 source);
    }

    @FunctionalInterface
    public interface AllowColumn {
        boolean allowColumn(class_3218 world, int x, int z);
    }
}
