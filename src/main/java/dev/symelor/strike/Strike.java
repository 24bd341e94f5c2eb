package dev.symelor.strike;

import dev.symelor.crater.CraterJob;
import dev.symelor.crater.CraterShape;
import dev.symelor.crater.DestructionPolicy;
import dev.symelor.weapon.WeaponType;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.jetbrains.annotations.Nullable;

/**
 * A strike in flight (charge tick 0, impact when age reaches chargeTicks + travelTicks) and
 * then — via {@link #job} — a crater being excavated.
 */
public final class Strike {
  public enum Phase { CHARGING, FIRING, CARVING, DONE, CANCELLED }

  public final UUID id = UUID.randomUUID();
  public final WeaponType weapon;
  public final class_3218 world;
  public final class_2338 target;
  public final int radius, depth;
  public final DestructionPolicy policy;
  /**
   * Null when the strike has no owner.
   */
  @Nullable public final UUID owner;

  public final int chargeTicks;       // the charge window, in simulation ticks
  public final int travelTicks;       // charge-up → impact
  public final CraterShape shape;
  public final List<class_1923> chunks;
  public final long seed;             // THE randomness of this strike
  public final int shapeFlags;        // this strike's architectural bits

  /**
   * Mutable state is package-private and read from outside only through phase() and job().
   */
  Phase phase = Phase.CHARGING;
  /**
   * Impact comes when age reaches chargeTicks + travelTicks. For example, 40 + 20 lands at 60, and
   * ticksToImpact then stays at 0.
   */
  int age;                            // ticks simulated since the charge began
  long impactTick;
  int ticketsAdded;
  @Nullable FloatingIslands.Job islands;
  @Nullable CraterJob job;

  /**
   * Only code in this package can create a strike. The chunks list is stored as passed, so it is
   * shared with the caller.
   */
  Strike(final WeaponType weapon, final class_3218 world, final class_2338 target, final int radius, final int depth,
         final DestructionPolicy policy, @Nullable final UUID owner,
         final int chargeTicks, final int travelTicks,
         final CraterShape shape, final List<class_1923> chunks, final long seed, final int shapeFlags) {
    this.seed = seed;
    this.shapeFlags = shapeFlags;
    this.weapon = weapon;
    this.world = world;
    this.target = target;
    this.radius = radius;
    this.depth = depth;
    this.policy = policy;
    this.owner = owner;
    this.chargeTicks = chargeTicks;
    this.travelTicks = travelTicks;
    this.shape = shape;
    this.chunks = chunks;
  }

  public Phase phase() { return phase; }

  /** Ticks until impact, never below 0. */
  public int ticksToImpact() { return Math.max(0, chargeTicks + travelTicks - age); }

  @Nullable
  public CraterJob job() { return job; }
}
