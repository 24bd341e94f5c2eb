package dev.symelor.client;

import dev.symelor.crater.CraterLayout;
import dev.symelor.crater.CraterShape;
import dev.symelor.net.StrikeSyncPayload;
import dev.symelor.weapon.WeaponType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2338;
import net.minecraft.class_2680;

/**
 * Client-side copy of one strike's parameters, rebuilt from a {@link StrikeSyncPayload}; the
 * {@link CraterShape} is built lazily from the synced seed and shape flags.
 */
@Environment(EnvType.CLIENT)
public final class ClientStrike {

    public final UUID id;
    public final WeaponType weapon;
    public final class_2338 target;
    public final int radius;
    public final int depth;
    public final int chargeTicks;
    public final int travelTicks;
    public final boolean owner;
    private final long seed;
    private final int flags;

    private CraterShape shape;

    public int phase;
    public float phaseAge;
    public float impactAge = -1f;
    public float completeAge = -1f;
    public boolean cancelled;
    public boolean settled;

    public final List<Debris> debris = new ArrayList<>();
    /** Cached polylines for fissures and the rim. */
    public List<float[]> fissurePaths;
    public float[] rimPath;

    public ClientStrike(StrikeSyncPayload payload) {
        this.id = payload.strikeId();
        this.weapon = WeaponType.byIndex(payload.weapon());
        this.target = payload.target();
        this.radius = payload.radius();
        this.depth = payload.depth();
        // At least 1 tick, even if the payload sends 0 or a negative value.
        this.chargeTicks = Math.max(1, payload.chargeTicks());
        this.travelTicks = Math.max(1, payload.travelTicks());
        this.owner = payload.owner();
        this.seed = payload.seed();
        this.flags = payload.shapeFlags();
        // Starting from the synced phase rather than 0 lets a resync land mid-strike.
        this.phase = payload.phase(); // late joiners start at the synced phase
    }

    /**
     * Built on first call and cached; later calls return the same instance.
     */
    public CraterShape shape() {
        if (shape == null) {
            // Bits 0/1 are shape toggles, bits 4-7 the crater layout index.
            shape = new CraterShape(weapon, target.method_10263(), target.method_10264(), target.method_10260(), radius, depth,
                    seed, (flags & 1) != 0, (flags & 2) != 0, CraterLayout.byIndex(flags >> 4 & 0xF));
        }
        return shape;
    }

    public double floorY() {
        // Floor sits below the target by depth scaled by 1 + centralPit. For example, y 64, depth
        // 10, centralPit 0.5 gives 64 − 15 = 49.
        return target.method_10264() - depth * (1.0 + weapon.style.centralPit());
    }

    /** A single ejected block chunk, rendered client-side. */
    @Environment(EnvType.CLIENT)
    public static final class Debris {
        public final class_2680 state;
        public double x, y, z, vx, vy, vz;
        public float ax, ay, az, angle, spin, scale, life, age;

        public Debris(class_2680 state, double x, double y, double z) {
            this.state = state;
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }
}
