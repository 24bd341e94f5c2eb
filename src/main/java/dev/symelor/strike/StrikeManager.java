package dev.symelor.strike;

import dev.symelor.SymeLor;
import dev.symelor.api.StrikeEvents;
import dev.symelor.config.CosmicConfig;
import dev.symelor.crater.CraterJob;
import dev.symelor.crater.CraterLayout;
import dev.symelor.crater.CraterShape;
import dev.symelor.crater.DestructionPolicy;
import dev.symelor.crater.IslandPlan;
import dev.symelor.net.StrikeSyncPayload;
import dev.symelor.weapon.WeaponType;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1923;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3230;
import net.minecraft.class_3532;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side lifecycle for strikes: scheduling and admission, the charging,
 * travel, chunk hold, impact and carving phases, entity effects at the
 * single impact moment, ticket preloading with a hold timeout, pending
 * aimed-call targets, per-player cooldowns, and the ticket release queue.
 *
 * <p>Ticket removal is deferred onto a queue that is drained at the start of
 * {@link #tick}.
 */
public final class StrikeManager {
	/** Held loading tickets; level is irrelevant for adds/removes. */
	private static final class_3230<class_1923> TICKET =
			class_3230.method_14291("cosmic_apocalypse_strike", Comparator.comparingLong(class_1923::method_8324));

	/** Active strikes keyed by id, in scheduling order (parallel strikes). */
	private static final Map<UUID, Strike> ACTIVE = new LinkedHashMap<>();
	/**
	 * Server tick of each player's last admitted strike, keyed by player id.
	 */
	private static final Map<UUID, Long> LAST_FIRED = new HashMap<>();
	/**
	 * At most one pending target per player; setPending replaces any earlier one.
	 */
	private static final Map<UUID, PendingTarget> PENDING = new HashMap<>();
	/**
	 * Ticket releases waiting to run, drained a limited number per tick.
	 */
	private static final ArrayDeque<TicketRelease> RELEASE_QUEUE = new ArrayDeque<>();

	private StrikeManager() {
	}

	/** A player-aimed-call confirmation waiting to be fired. */
	public record PendingTarget(WeaponType weapon, class_3218 world, class_2338 pos, int radius, int depth,
			long expiresAt) {
	}

	/** Outcome of a scheduling request: the strike, or a localized error. */
	public record Result(@Nullable Strike strike, @Nullable class_2561 error) {
		static Result fail(class_2561 error) {
			return new Result(null, error);
		}
	}

	// ---------------------------------------------------------------------
	// Scheduling
	// ---------------------------------------------------------------------

	/** Clears all per-player fire cooldowns. */
	public static void resetCooldowns() {
		LAST_FIRED.clear();
	}

	/**
	 * Resolves the effective radius: a positive {@code requested} value wins,
	 * then the weapon-specific radius, then the global default preset — all
	 * scaled by the weapon's radius multiplier and capped at the
	 * configured maximum.
	 */
	public static int resolveRadius(WeaponType weapon, int requested) {
		CosmicConfig.WeaponSettings s = CosmicConfig.get().weapon(weapon);
		int base = requested > 0 ? requested
				: s.radius > 0 ? s.radius : CosmicConfig.get().defaultPreset.radius;
		// Rounds after scaling and then caps. Example: base 100 with scale 1.5 gives 150, limited
		// to maxRadius. There is no lower bound here; schedule rejects radii under 4.
		return (int) Math.min(CosmicConfig.get().maxRadius, Math.round(base * weapon.radiusScale()));
	}

	/** Resolves the effective depth: requested, weapon value, or the ratio. */
	public static int resolveDepth(WeaponType weapon, int radius, int requested) {
		CosmicConfig.WeaponSettings s = CosmicConfig.get().weapon(weapon);
		if (requested > 0) return requested;
		if (s.depth > 0) return s.depth;
		// A ratio-derived depth is never below 4. Example: radius 40 with ratio 0.5 gives 20.
		return Math.max(4, (int) Math.round(radius * s.depthRatio));
	}

	/** Schedules with the automatic layout and no exact-depth override. */
	public static Result schedule(class_3218 world, WeaponType weapon, class_2338 target, int radius, int depth,
			@Nullable class_3222 source) {
		return schedule(world, weapon, target, radius, depth, source, false, CraterLayout.AUTO);
	}

	/**
	 * Validates and admits a strike request, returning the scheduled strike or
	 * a localized reason why not. Must be called on the server thread.
	 *
	 * @param exactDepth when true, skips the automatic bedrock-reach depth
	 *                   increase
	 * @param requestedLayout how the impact shape is composed
	 */
	public static Result schedule(class_3218 world, WeaponType weapon, class_2338 target, int radius, int depth,
			@Nullable class_3222 source, boolean exactDepth, CraterLayout requestedLayout) {
		CosmicConfig cfg = CosmicConfig.get();
		CosmicConfig.WeaponSettings ws = cfg.weapon(weapon);
		class_2561 nameKey = class_2561.method_43471(weapon.translationKey());

		if (!ws.enabled) {
			return Result.fail(class_2561.method_43469("cosmic_apocalypse.error.disabled", nameKey));
		}
		if (radius < 4 || radius > cfg.maxRadius) {
			return Result.fail(class_2561.method_43469("cosmic_apocalypse.error.radius", radius, cfg.maxRadius));
		}

		// Optionally carve all the way to bedrock: impact height above the
		// bottom of the build world plus headroom.
		if (cfg.craterToBedrock && !exactDepth) {
			// Runs before depth validation, so the clamped value is what gets checked. For
			// example, target y 64 with bottom -64 gives 64+64+6 = 134, capped at maxDepth.
			int bottom = world.method_31607();
			depth = Math.min(cfg.maxDepth, Math.max(depth,
					target.method_10264() - bottom + 6));
		}

		if (depth < 2 || depth > cfg.maxDepth) {
			return Result.fail(class_2561.method_43469("cosmic_apocalypse.error.depth", depth, cfg.maxDepth));
		}
		// The target y must satisfy bottom <= y < top.
		if (target.method_10264() < world.method_31607() || target.method_10264() >= world.method_31600()) {
			return Result.fail(class_2561.method_43469("cosmic_apocalypse.error.height", target.method_10264()));
		}
		if (!world.method_8621().method_11952(target)) {
			return Result.fail(class_2561.method_43471("cosmic_apocalypse.error.border"));
		}
		if (ACTIVE.size() >= cfg.maxConcurrentStrikes) {
			return Result.fail(class_2561.method_43469("cosmic_apocalypse.error.concurrent", cfg.maxConcurrentStrikes));
		}
		// Operators at permission level 4 skip the cooldown, but the one-strike-per-owner rule
		// below still applies to them.
		if (source != null && !source.method_5687(4) && cfg.cooldownSeconds > 0) {
			Long last = LAST_FIRED.get(source.method_5667());
			long now = world.method_8503().method_3780();
			if (last != null && now - last < (long) cfg.cooldownSeconds * 20L) {
				// The remaining seconds are floor-divided and then increased by one. Example: a 30
				// s cooldown (600 ticks) with 250 ticks elapsed reports 350/20+1 = 18.
				long wait = ((long) cfg.cooldownSeconds * 20L - (now - last)) / 20L + 1;
				return Result.fail(class_2561.method_43469("cosmic_apocalypse.error.cooldown", wait));
			}
		}
		// Each owner may have only one strike in ACTIVE at a time.
		if (source != null) {
			for (Strike active : ACTIVE.values()) {
				if (source.method_5667().equals(active.owner)) {
					return Result.fail(class_2561.method_43471("cosmic_apocalypse.error.already_firing"));
				}
			}
		}

		// Operator precedence makes this the world seed XOR (packed target times 31) XOR (weapon
		// ordinal times the constant) XOR the world time. The products are computed before the
		// XORs.
		long seed = world.method_8412() ^ target.method_10063() * 31L
				^ weapon.ordinal() * 25214903917L ^ world.method_8510();

		// Resolve the requested layout to a concrete one for this strike.
		CraterLayout layout = requestedLayout.resolve(weapon, seed);

		CraterShape shape = new CraterShape(weapon, target.method_10263(), target.method_10264(),
				target.method_10260(), radius, depth, seed,
				cfg.fissuresEnabled, cfg.cavitiesEnabled, layout);

		// Fall back to a single crater when a composed layout's estimated
		// chunk span exceeds the chunk budget.
		if (layout != CraterLayout.SINGLE) {
			// This is a rough square estimate. Extent 200 gives 400 columns, 400/16+2 = 27 chunks
			// per side and 729 in total. The layout falls back to SINGLE instead of failing; the
			// exact chunk check below can still reject.
			int columns = shape.extent() * 2;
			int estimatedChunks = columns / 16 + 2;
			if ((long) estimatedChunks * estimatedChunks > cfg.maxStrikeChunks) {
				layout = CraterLayout.SINGLE;
				shape = new CraterShape(weapon, target.method_10263(), target.method_10264(),
						target.method_10260(), radius, depth, seed,
						cfg.fissuresEnabled, cfg.cavitiesEnabled, layout);
			}
		}

		// Reject overlapping strikes in the same world (footprints intersect).
		if (cfg.rejectOverlappingStrikes) {
			for (Strike active : ACTIVE.values()) {
				if (active.world != world) continue;
				// Compares centres on each axis separately, so the footprint test is square, not
				// circular. Strikes in other worlds are never compared.
				double reach = active.shape.extent() + shape.extent();
				if (Math.abs(active.target.method_10263() - target.method_10263()) < reach
						&& Math.abs(active.target.method_10260() - target.method_10260()) < reach) {
					return Result.fail(class_2561.method_43471("cosmic_apocalypse.error.overlap"));
				}
			}
		}

		// Build the chunk-ticket list, nearest-first for the hold phase, and
		// refuse strikes whose chunk count or estimated block volume exceeds
		// its budget.
		List<class_1923> chunks = CraterJob.affectedChunks(shape);
		// Squared distance is held in longs so large coordinates cannot overflow. The order
		// matters because holdTickets adds tickets in list order, so the nearest chunks load
		// first.
		chunks.sort(Comparator.comparingLong(p -> {
			long cdx = p.method_33940() - target.method_10263();
			long cdz = p.method_33942() - target.method_10260();
			return cdx * cdx + cdz * cdz;
		}));
		if (chunks.size() > cfg.maxStrikeChunks) {
			return Result.fail(class_2561.method_43469("cosmic_apocalypse.error.chunks",
					chunks.size(), cfg.maxStrikeChunks));
		}
		long volume = estimateVolume(world, target, radius, depth);
		if (volume > cfg.maxBlocksPerStrike) {
			return Result.fail(class_2561.method_43469("cosmic_apocalypse.error.volume", volume, cfg.maxBlocksPerStrike));
		}

		// Listeners are consulted last, so they only see requests that passed every built-in
		// check.
		if (!StrikeEvents.ALLOW_STRIKE.invoker().allowStrike(world, target, weapon, radius, source)) {
			return Result.fail(class_2561.method_43471("cosmic_apocalypse.error.vetoed"));
		}

		Strike strike = new Strike(weapon, world, target.method_10062(), radius, depth,
				ws.policy, source == null ? null : source.method_5667(),
				voyageCharge(ws.chargeTicks, weapon, radius),
				ws.travelTicks,
				shape, chunks, seed,
				(cfg.fissuresEnabled ? 1 : 0) | (cfg.cavitiesEnabled ? 2 : 0) | (layout.ordinal() << 4));
		ACTIVE.put(strike.id, strike);
		if (source != null) {
			// The cooldown is stamped at admission, not at impact. Operators are stamped too, even
			// though the check above skips them.
			LAST_FIRED.put(source.method_5667(), (long) world.method_8503().method_3780());
		}
		// Broadcast phase codes: 0 charging, 1 firing, 2 impact/carving, 3 done, 4 cancelled or
		// crashed.
		broadcast(strike, 0, strike.chargeTicks);
		SymeLor.LOGGER.info("Strike {} scheduled: {} at {} r={} d={} policy={} chunks={} by {}",
				strike.id, weapon.id(), target.method_23854(), radius, depth, ws.policy,
				chunks.size(), source == null ? "console" : source.method_5477().getString());
		return new Result(strike, null);
	}

	/** Charge length: base charge scaled by radius and threat level. */
	public static int voyageCharge(int base, WeaponType weapon, int radius) {
		// Radii up to 64 add nothing, and each doubling above 64 adds 1. Threat levels below 4
		// cannot push the factor under 1.2. Example: radius 128 with threat 6 gives kt = 1+1 = 2
		// and factor 2.8, so a base of 100 becomes 280.
		double kt = Math.max(0, Math.log(radius / 64.0) / Math.log(2)) + (weapon.threatLevel - 4) * 0.5;
		double factor = 1.2 + Math.max(0, kt) * 0.8;
		return (int) Math.round(base * factor);
	}

	/** Estimated carved-column block volume, for the admission budget. */
	public static long estimateVolume(class_3218 world, class_2338 target, int radius, int depth) {
		// The target was already checked to be at or above the bottom, so this is never negative.
		int worldDepth = Math.min(depth, target.method_10264() - world.method_31607());
		int mound = Math.max(0, world.method_31600() - target.method_10264());
		long columnAvg = worldDepth + Math.min(mound, 48);
		// Uses radius, not the shape extent. Example: r=50, depth 40 and a 48-block mound give a
		// column of 88, which estimates about 648,000 blocks.
		return (long) (Math.PI * radius * radius * 1.25 * columnAvg * 0.75);
	}

	/** True when the vertical reach φ plausibly touches the world's bedrock. */
	public static boolean reachesBedrock(class_3218 world, Strike strike) {
		// Counts as reaching bedrock when the deepest point comes within 5 blocks of the world
		// bottom.
		double maxPhi = strike.depth * (1.1 + strike.weapon.style.centralPit());
		return strike.target.method_10264() - maxPhi <= world.method_31607() + 5;
	}

	// ---------------------------------------------------------------------
	// Pending aimed-call targets
	// ---------------------------------------------------------------------

	public static void setPending(class_3222 player, PendingTarget pending) {
		PENDING.put(player.method_5667(), pending);
	}

	/** Consumes the player's pending target if present and unexpired. */
	@Nullable
	public static PendingTarget takePending(class_3222 player) {
		PendingTarget p = PENDING.remove(player.method_5667());
		// The entry is removed before the expiry check, so an expired target is also discarded and
		// every target is single-use.
		if (p == null || p.expiresAt < player.method_5682().method_3780()) return null;
		return p;
	}

	public static boolean clearPending(class_3222 player) {
		return PENDING.remove(player.method_5667()) != null;
	}

	// ---------------------------------------------------------------------
	// Cancel / removal
	// ---------------------------------------------------------------------

	/** Cancels a strike before it carves: no destruction happens at all. */
	public static boolean cancel(Strike strike) {
		// Once carving has started a strike cannot be cancelled, and false is returned.
		if (strike.phase != Strike.Phase.CHARGING && strike.phase != Strike.Phase.FIRING) return false;
		strike.phase = Strike.Phase.CANCELLED;
		releaseTickets(strike);
		ACTIVE.remove(strike.id);
		broadcast(strike, 4, 0);
		SymeLor.LOGGER.info("Strike {} cancelled before impact", strike.id);
		return true;
	}

	/** Returns the owner's in-flight strike, if any. */
	@Nullable
	public static Strike findOwned(UUID owner) {
		for (Strike strike : ACTIVE.values()) {
			if (owner.equals(strike.owner)) return strike;
		}
		return null;
	}

	// ---------------------------------------------------------------------
	// Tick
	// ---------------------------------------------------------------------

	public static void tick(MinecraftServer server) {
		// Drained first, so releases queued during the previous tick go out before new work. The
		// limit shares preloadChunksPerTick with ticket adds.
		drainReleases(CosmicConfig.get().preloadChunksPerTick);
		FloatingIslands.tick(server.method_3780());
		Shockwave.tick();
		if (ACTIVE.isEmpty()) return;

		// Split the global carve budget over strikes currently in CARVING so
		// several parallel jobs cannot multiply main-thread time N-fold.
		// ACTIVE preserves scheduling order, so strikes are ticked oldest-first.
		int carving = 0;
		for (Strike strike : ACTIVE.values()) {
			if (strike.phase == Strike.Phase.CARVING) carving++;
		}
		// The budget is in nanoseconds. For example, 10 ms shared by 2 carving strikes gives
		// 5,000,000 ns each. The count is taken before ticking, so a strike that enters CARVING
		// this tick is not included in it.
		long budget = CosmicConfig.get().carveBudgetMsPerTick * 1_000_000L / Math.max(1, carving);
		// Iterates a copy because cancel, advanceJob and the crash handler all remove from ACTIVE
		// during the loop.
		List<Strike> snapshot = new ArrayList<>(ACTIVE.values());
		for (Strike strike : snapshot) {
			try {
				tickStrike(strike, budget);
			} catch (Throwable t) {
				SymeLor.LOGGER.error("Strike {} crashed; abandoning it", strike.id, t);
				if (strike.job != null) strike.job.abort("exception: " + t);
				strike.phase = Strike.Phase.DONE;
				releaseTickets(strike);
				ACTIVE.remove(strike.id);
				broadcast(strike, 4, 0);
				notifyOwner(strike, class_2561.method_43469("cosmic_apocalypse.strike.failed", t.toString())
						.method_27692(class_124.field_1061));
			}
		}
	}

	private static void tickStrike(Strike strike, long budget) {
		// age accumulates across all phases, so chargeTicks and travelTicks are compared against
		// the total age since scheduling.
		strike.age++;
		switch (strike.phase) {
			case CHARGING -> {
				// Tickets are added while charging only with preloading on; FIRING always adds
				// them.
				if (CosmicConfig.get().preloadChunks) holdTickets(strike);
				ServerEffects.charging(strike);
				if (strike.age >= strike.chargeTicks) {
					// Enter the travel phase; tickets keep being added while it runs.
					strike.phase = Strike.Phase.FIRING;
					broadcast(strike, 1, strike.travelTicks);
				}
			}
			case FIRING -> {
				holdTickets(strike);
				ServerEffects.firing(strike);
				// Returns from tickStrike, not just this case: nothing happens until the full
				// charge-plus-travel time has passed.
				if (strike.age < strike.chargeTicks + strike.travelTicks) return;
				// Impact only once every chunk is loaded, else hold.
				int loaded = loadedChunks(strike);
				if (loaded >= strike.chunks.size()) {
					impact(strike, budget);
				} else {
					// Counts ticks held past the scheduled impact. A 30 s timeout allows 600
					// ticks. The progress message repeats every 40 ticks (2 s).
					int held = strike.age - strike.chargeTicks - strike.travelTicks;
					if (held > CosmicConfig.get().impactHoldTimeoutSeconds * 20) {
						notifyOwner(strike, class_2561.method_43469(
								"cosmic_apocalypse.error.load_timeout", loaded, strike.chunks.size())
								.method_27692(class_124.field_1061));
						// cancel succeeds here because the phase is still FIRING, and it queues
						// the tickets for release.
						cancel(strike);
					} else if (held % 40 == 0) {
						notifyOwnerActionBar(strike, class_2561.method_43469(
								"cosmic_apocalypse.strike.holding", loaded, strike.chunks.size())
								.method_27692(class_124.field_1054));
					}
				}
			}
			case CARVING -> advanceJob(strike, budget);
			default -> {
			}
		}
	}

	private static int loadedChunks(Strike strike) {
		int count = 0;
		for (class_1923 pos : strike.chunks) {
			if (strike.world.method_14178().method_21730(pos.field_9181, pos.field_9180) != null) count++;
		}
		return count;
	}

	// ---------------------------------------------------------------------
	// Impact
	// ---------------------------------------------------------------------

	private static void impact(Strike strike, long budget) {
		// CARVING is set first, so a later tick cannot re-enter impact. If anything below throws,
		// the crash handler treats the strike as a carving failure.
		strike.phase = Strike.Phase.CARVING;
		broadcast(strike, 2, 0);
		strike.impactTick = strike.world.method_8503().method_3780();

		// Capture floating islands before the carve job is created.
		if (IslandPlan.floats(strike.weapon)) {
			strike.islands = FloatingIslands.capture(strike);
		}
		// Entities are hit before any block is carved, so the bowl test uses the planned shape,
		// not the terrain.
		affectEntities(strike);
		strike.job = new CraterJob(strike.world, strike.shape, strike.policy, CosmicConfig.get());
		ServerEffects.impact(strike);
		Shockwave.start(strike);
		// The first carve slice runs in the impact tick itself.
		advanceJob(strike, budget);
	}

	/** The most recently finished job, retained for diagnostics. */
	@Nullable
	private static CraterJob lastJob;

	/** The most recently finished carve job, or null before the first strike. */
	@Nullable
	public static CraterJob lastJob() {
		return lastJob;
	}

	/**
	 * Returns the live map, so changes made by callers affect scheduling directly.
	 */
	public static java.util.Map<java.util.UUID, Strike> active() {
		return ACTIVE;
	}

	private static void advanceJob(Strike strike, long budget) {
		CraterJob job = strike.job;
		// A true return from tick means the job has finished, whether it succeeded or failed.
		if (job == null || !job.tick(budget)) return;
		lastJob = job;
		strike.phase = Strike.Phase.DONE;
		// Floating islands (if any) keep their tickets after a successful
		// carve; everything else releases now.
		boolean hulls = strike.islands != null && !strike.islands.positions.isEmpty()
				&& job.state() != CraterJob.State.FAILED;
		if (!hulls) releaseTickets(strike);
		ACTIVE.remove(strike.id);
		broadcast(strike, 3, 0);
		SymeLor.LOGGER.info(
				"Strike {} finished: {} carve tick(s), {} ms main thread (worst tick {} ms, {}); "
						+ "removed={} fluids={} bedrock={} sealed={} lined={} rim={} protectedColumns={} failure={}",
				strike.id, job.ticksUsed(), job.millisUsed(), job.maxTickMillis(),
				job.phaseBreakdown(), job.removedBlocks, job.removedFluids, job.removedBedrock,
				job.sealedFluids, job.linedBlocks, job.rimBlocks, job.skippedProtected,
				job.failure());
		if (job.state() == CraterJob.State.FAILED) {
			notifyOwner(strike, class_2561.method_43469("cosmic_apocalypse.strike.failed",
					String.valueOf(job.failure())).method_27692(class_124.field_1061));
		} else {
			FloatingIslands.schedule(strike.islands, strike.impactTick);
			if (strike.weapon == WeaponType.LONGINUS_SPEAR) {
				SpearMonument.place(strike);
			}
			notifyOwner(strike, class_2561.method_43469("cosmic_apocalypse.strike.complete",
					class_2561.method_43471(strike.weapon.translationKey()),
					job.removedBlocks, job.removedFluids, job.removedBedrock,
					job.sealedFluids, job.ticksUsed()));
			if (strike.policy == DestructionPolicy.CONVENTIONAL && reachesBedrock(strike.world, strike)) {
				notifyOwner(strike, class_2561.method_43471("cosmic_apocalypse.strike.bedrock_kept")
						.method_27692(class_124.field_1080));
			}
		}
	}

	// ---------------------------------------------------------------------
	// Entity effects (single impact moment)
	// ---------------------------------------------------------------------

	private static void affectEntities(Strike strike) {
		var cfg = CosmicConfig.get();
		int extent = strike.shape.extent();
		// The box is 1.5 times the extent horizontally and spans the full world height.
		class_238 box = new class_238(strike.target.method_10263() - extent * 1.5, strike.world.method_31607(),
				strike.target.method_10260() - extent * 1.5, strike.target.method_10263() + extent * 1.5,
				strike.world.method_31600(), strike.target.method_10260() + extent * 1.5);

		// Damage source of the mod's orbital-strike damage type.
		class_1282 source = new class_1282(
				strike.world.method_30349().method_30530(class_7924.field_42534)
						.method_40290(SymeLor.ORBITAL_STRIKE));

		CraterShape.Column col = new CraterShape.Column();
		for (class_1297 entity : strike.world.method_8335(null, box)) {
			if (!entity.method_5805()) continue;
			double x = entity.method_23317();
			double z = entity.method_23321();
			strike.shape.sample(class_3532.method_15357(x), class_3532.method_15357(z), col);
			// Inside the bowl = at or above the crater floor (one-block slack for
			// the rounded voxel border).
			boolean inside = col.craterFloor != Integer.MIN_VALUE && entity.method_23318() >= col.craterFloor - 1;
			if (inside) {
				if (entity instanceof class_3222 player) {
					if (cfg.damagePlayers) player.method_5643(source, 1.0e6f);
				} else if (entity instanceof class_1309 living) {
					if (cfg.damageEntities) living.method_5643(source, 1.0e6f);
				} else {
					// Non-living entities are removed outright instead of damaged.
					if (cfg.damageEntities) entity.method_31472();
				}
			} else if (cfg.shockwaveKnockback && !(col.normalized > 2.5)) {
				class_243 push = new class_243(entity.method_23317() - strike.target.method_10263(),
						0, entity.method_23321() - strike.target.method_10260());
				// Skips entities at the exact centre, where the direction cannot be normalized.
				if (push.method_1027() < 1.0e-4) continue;
				// Example: normalized 1.0 gives strength 2.4 and an upward push of 1.0. At 0 the
				// strength reaches the 4.0 cap.
				double strength = Math.min(4.0, (2.5 - col.normalized) * 1.6);
				entity.method_60491(push.method_1029().method_1021(strength).method_1031(0, 0.4 + strength * 0.25, 0));
				entity.field_6037 = true;
			}
		}
	}

	// ---------------------------------------------------------------------
	// Chunk tickets
	// ---------------------------------------------------------------------

	/** Adds tickets for a few chunks per tick (the detonation-site hold phase). */
	private static void holdTickets(Strike strike) {
		// ticketsAdded always counts a prefix of chunks. releaseTickets depends on this to release
		// exactly the tickets that were added.
		int added = Math.min(strike.chunks.size(),
				strike.ticketsAdded + CosmicConfig.get().preloadChunksPerTick);
		for (int i = strike.ticketsAdded; i < added; i++) {
			class_1923 chunk = strike.chunks.get(i);
			strike.world.method_14178().method_17297(TICKET, chunk, 0, chunk);
		}
		strike.ticketsAdded = added;
	}

	/** Defers ticket release to the release queue. */
	static void releaseTickets(Strike strike) {
		for (int i = 0; i < strike.ticketsAdded; i++) {
			RELEASE_QUEUE.add(new TicketRelease(strike.world, strike.chunks.get(i)));
		}
		// Resetting to zero means a second release for the same strike queues nothing, so tickets
		// are never released twice.
		strike.ticketsAdded = 0;
	}

	private record TicketRelease(class_3218 world, class_1923 pos) {
		void run() {
			world.method_14178().method_17300(TICKET, pos, 0, pos);
		}
	}

	/** Releases up to {@code max} queued tickets. */
	private static void drainReleases(int max) {
		for (int i = 0; i < max && !RELEASE_QUEUE.isEmpty(); i++) {
			RELEASE_QUEUE.poll().run();
		}
	}

	// ---------------------------------------------------------------------
	// Networking
	// ---------------------------------------------------------------------

	/** Broadcasts a phase change to every capable player in the world. */
	static void broadcast(Strike strike, int phase, int phaseTicks) {
		for (class_3222 player : strike.world.method_18456()) {
			if (!ServerPlayNetworking.canSend(player, StrikeSyncPayload.ID)) continue;
			ServerPlayNetworking.send(player, payload(strike, phase, phaseTicks, player));
		}
	}

	private static StrikeSyncPayload payload(Strike strike, int phase, int phaseTicks, class_3222 player) {
		// The owner flag is computed per recipient.
		return new StrikeSyncPayload(strike.id, strike.weapon.ordinal(), strike.target, strike.radius,
				strike.depth, phase, phaseTicks,
				player.method_5667().equals(strike.owner), strike.seed, strike.shapeFlags,
				strike.chargeTicks, strike.travelTicks);
	}

	/** Sends a strike message to the owner (or the console if unknown). */
	static void notifyOwner(Strike strike, class_2561 message) {
		if (strike.owner == null) {
			SymeLor.LOGGER.info(message.getString());
			return;
		}
		class_3222 player = strike.world.method_8503().method_3760().method_14602(strike.owner);
		// An offline owner receives nothing.
		if (player != null) player.method_7353(message, false);
	}

	/** Sends an action-bar progress message to the owner, if online. */
	static void notifyOwnerActionBar(Strike strike, class_2561 message) {
		if (strike.owner == null) return;
		class_3222 player = strike.world.method_8503().method_3760().method_14602(strike.owner);
		if (player != null) player.method_7353(message, true);
	}

	/** Re-sends every live strike in the player's world to that player. */
	public static void resync(class_3222 player) {
		if (!ServerPlayNetworking.canSend(player, StrikeSyncPayload.ID)) return;
		for (Strike strike : ACTIVE.values()) {
			if (strike.world != player.method_51469()) continue;
			int phase = switch (strike.phase) {
				case CHARGING -> 0;
				case FIRING -> 1;
				// Carving and any later phase are reported as 2.
				default -> 2;
			};
			// Remaining charge ticks while charging, otherwise ticks to impact.
			int remaining = strike.phase == Strike.Phase.CHARGING
					? strike.chargeTicks - strike.age : strike.ticksToImpact();
			ServerPlayNetworking.send(player,
					payload(strike, phase, Math.max(0, remaining), player));
		}
	}

	/** Shuts down cleanly: aborts jobs, finishes releases, drops pending. */
	public static void shutdown() {
		for (Iterator<Strike> it = ACTIVE.values().iterator(); it.hasNext(); ) {
			Strike strike = it.next();
			if (strike.job != null) strike.job.abort("server stopping");
			releaseTickets(strike);
			it.remove();
		}
		// Every queued release runs at once, including those from strikes removed just above.
		drainReleases(Integer.MAX_VALUE);
		FloatingIslands.clear();
		Shockwave.clear();
		PENDING.clear();
		LAST_FIRED.clear();
	}
}
