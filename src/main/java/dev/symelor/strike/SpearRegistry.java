package dev.symelor.strike;

import dev.symelor.net.SpearsPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_18;
import net.minecraft.class_2487;
import net.minecraft.class_2495;
import net.minecraft.class_2499;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7225;

/**
 * The spears' place in the world: a saved record of every standing spear, kept in each
 * world's own data storage. A player can be sent the complete list with
 * {@link #sendTo}, and the client rebuilds the monuments on its side; a newly placed spear
 * is broadcast to every player in its world.
 *
 * <p>One record per spear.
 */
public final class SpearRegistry extends class_18 {
  private static final class_18.class_8645<SpearRegistry> TYPE = new class_18.class_8645<>(
      SpearRegistry::new, SpearRegistry::read, null);

  /**
   * Every entry has exactly four ints, because read drops any other length.
   */
  private final List<int[]> spears = new ArrayList<>(); // each [x, bottom, z, radius]

  public static SpearRegistry get(final class_3218 world) {
    // One registry per world under this key. Changing the key orphans the spears already saved.
    return world.method_17983().method_17924(TYPE, "cosmic_apocalypse_spears");
  }

  /** Records a placed spear and tells the world's players. */
  static void add(final class_3218 world, final int x, final int bottom, final int z, final int radius) {
    final SpearRegistry reg = get(world);
    reg.spears.add(new int[] {x, bottom, z, radius});
    reg.method_80();
    // One payload is built and shared by all players. It carries the full list, not just the new
    // spear.
    final SpearsPayload p = reg.payload();
    for (final class_3222 pl : PlayerLookup.world(world)) {
      // Players whose client lacks the channel are skipped without notice.
      if (ServerPlayNetworking.canSend(pl, SpearsPayload.ID)) ServerPlayNetworking.send(pl, p);
    }
  }

  /** Sends the spears of the player's world to that player, if their client can receive them. */
  public static void sendTo(final class_3222 player) {
    if (ServerPlayNetworking.canSend(player, SpearsPayload.ID)) {
      ServerPlayNetworking.send(player, get(player.method_51469()).payload());
    }
  }

  private SpearsPayload payload() {
    final List<int[]> copy = new ArrayList<>();
    // Cloned so the payload never shares arrays with the stored list.
    for (final int[] s : spears) copy.add(s.clone());
    return new SpearsPayload(copy);
  }

  private static SpearRegistry read(final class_2487 nbt, final class_7225.class_7874 lookup) {
    final SpearRegistry r = new SpearRegistry();
    final class_2499 list = nbt.method_10554("spears", 11); // 11: int array tags
    for (int i = 0; i < list.size(); i++) {
      final int[] a = list.method_36111(i);
      // Malformed entries are dropped silently, which drops that spear from the list.
      if (a.length == 4) r.spears.add(a);
    }
    return r;
  }

  @Override
  public class_2487 method_75(final class_2487 nbt, final class_7225.class_7874 lookup) {
    final class_2499 list = new class_2499();
    // Written in list order, so a reload keeps the order of placement.
    for (final int[] s : spears) list.add(new class_2495(s));
    nbt.method_10566("spears", list);
    return nbt;
  }
}
