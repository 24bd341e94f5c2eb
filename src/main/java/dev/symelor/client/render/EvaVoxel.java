package dev.symelor.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_291;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * EVA Unit-01 as a voxel model. Each part is a colour function sampled on a
 * half-block grid; hidden faces are culled and the visible ones are baked once
 * into cached vertex buffers (one for the body, one per arm segment).
 *
 * <p>Units are Minecraft blocks; the model origin is the FEET point between the
 * legs, +Y up, canonical forward +Z. {@code HEIGHT} is the intrinsic standing height.
 */
@Environment(EnvType.CLIENT)
public final class EvaVoxel {
    private EvaVoxel() {
    }

    public static final float HEIGHT = 128F;  // standing height, blocks

    /**
     * Results of a draw: the throwing hand's position, the direction a spear
     * should fly, and the head's eye position for cockpit vision.
     */
    @Environment(EnvType.CLIENT)
    public record Pose(Vector3f hand, Vector3f spearDir, Vector3f eyes) {
    }

    // --- palette ---
    private static final int PURPLE = 0xFF6E3EB8;   // main body
    private static final int PURPLE_D = 0xFF482882; // shadowed purple
    private static final int PURPLE_L = 0xFF8E62D8; // lit armor rim
    private static final int BLACK = 0xFF1C1626;    // joint wells
    private static final int BLACK_L = 0xFF2E2838;  // joint-well rim (lifted)
    private static final int GREEN = 0xFF66E24A;    // Eva green
    private static final int GREEN_D = 0xFF3C9C2E;  // shadowed green
    private static final int ORANGE = 0xFFF2961C;   // hazard orange
    private static final int GRAY = 0xFFBCBCC6;     // grey panels
    private static final int RED = 0xFFD8202A;      // red accents
    private static final int YELLOW = 0xFFFFF070;   // eyes

    // --- grid ---
    private static final float STEP = 0.5F; // half-block cells
    private static class_291 BODY;      // the whole body mesh except the arms (feet-anchored)
    private static class_291 UP_ARM;    // upper arm, pivot at the shoulder
    private static class_291 FOREARM;   // forearm and hand, pivot at the elbow

    // ===================== shape helpers =====================

    /** Signed distance to a capsule from a to b whose radius tapers from ra to rb. */
    private static float capsule(float px, float py, float pz,
                                 float ax, float ay, float az,
                                 float bx, float by, float bz,
                                 float ra, float rb) {
        float abx = bx - ax, aby = by - ay, abz = bz - az;
        // t is the projection of p onto the segment, clamped to 0..1. a and b must differ, or the
        // division is by zero.
        float t = Math.clamp(
                ((px - ax) * abx + (py - ay) * aby + (pz - az) * abz) / (abx * abx + aby * aby + abz * abz),
                0, 1);
        float dx = px - (ax + abx * t), dy = py - (ay + aby * t), dz = pz - (az + abz * t);
        // The radius varies linearly with t. For example, ra 1.2 and rb 0.45 at t = 0.5 give
        // 0.825.
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz) - (ra + (rb - ra) * t);
    }

    /** Clamped 0..1 position of a value between two bounds. */
    private static float along(float py, float ay, float by) {
        // ay and by must differ.
        return Math.clamp((py - ay) / (by - ay), 0, 1);
    }

    private static boolean ell(float x, float y, float z,
                               float cx, float cy, float cz, float rx, float ry, float rz) {
        float a = (x - cx) / rx, b = (y - cy) / ry, c = (z - cz) / rz;
        return a * a + b * b + c * c < 1F;
    }

    private static boolean in(float v, float lo, float hi) {
        // The interval is half-open, so touching ranges such as 6..9.2 and 9.2..27 never both
        // match.
        return v >= lo && v < hi;
    }

    // ===================== body =====================
    // Feet at the origin, +Y up, canonical +Z forward, ~128 blocks tall.
    // Head, pylons, torso and legs share this grid; the arms are separate
    // meshes posed in draw.

    private static int bodyAt(float x, float y, float z) {
        float ax = Math.abs(x);
        int c;
        // Checks run in priority order and the first non-zero colour wins, so the head overrides
        // the pylons, the pylons override the torso, and so on.
        if ((c = head(x, ax, y, z)) != 0) return c;
        if ((c = pylons(ax, y, z)) != 0) return c;
        if ((c = torso(x, ax, y, z)) != 0) return c;
        for (int sd = -1; sd <= 1; sd += 2) {
            if ((c = leg(x, y, z, sd)) != 0) return c;
        }
        return 0;
    }

    private static int head(float x, float ax, float y, float z) {
        // horn: one tapered capsule with a green band part way along
        if (capsule(x, y, z, 0, 117.5F, 5.5F, 0, 122.5F, 20F, 1.2F, 0.45F) < 0) {
            float tt = along(z, 5.5F, 20F);
            return tt > 0.42F && tt < 0.56F ? GREEN : PURPLE;
        }
        // V-fin
        if (ax < 2.7F && in(y, 105.5F, 111F) && in(z, 2.5F, 9.6F)) {
            if (y < 106.4F) return BLACK; // notch base
            // The stripes alternate every half block, one cell each. x = 0.25 is grey and x = 0.75
            // is the darker shade; negative x works too, since -1 % 2 is non-zero.
            if (z > 8.6F && y < 109F) return (Math.floor(x * 2) % 2 == 0) ? GRAY : 0xFFA0A0AA; // vents
            return y > 110.2F ? GREEN_D : GREEN; // tips
        }
        // skull: a smooth ellipsoid with a flat + carved front
        if (ell(x, y, z, 0, 113F, 1.8F, 4.7F, 6.4F, 6.4F) && y > 107.5F) {
            float front = z - 1.8F;
            // eyes in a dark socket
            if (front > 3.8F && in(y, 111.6F, 114.2F) && in(ax, 1F, 3.8F)) return YELLOW;
            if (front > 3.2F && in(y, 110.8F, 115F) && in(ax, 0.6F, 4.3F)) return BLACK;
            // ridge along the top
            if (ax < 0.9F && y > 115F) return PURPLE_L;
            if (front < -4.5F) return PURPLE_D; // back of the skull
            return PURPLE;
        }
        // side plates
        if (in(ax, 4F, 5.8F) && in(y, 108.5F, 116F) && in(z, -1.5F, 4.5F))
            return y > 114.5F ? GREEN : PURPLE_D;

        // neck
        if (ell(x, y, z, 0, 104.5F, 1.2F, 3.4F, 4.2F, 3.4F)) return BLACK;
        if (ax < 2.2F && in(y, 97F, 106F) && in(z, -9.5F, -5F)) // nuchal bone
            return y > 104.5F ? GRAY : BLACK_L;
        return 0;
    }

    private static int pylons(float ax, float y, float z) {
        // shoulder pylons on both sides
        float px = ax - 21.2F;
        if (Math.abs(px) < 2.4F && in(y, 89, 127) && Math.abs(z) < 3.6F) {
            if (y > 125F) return GREEN; // blade tip
            // vertical stripe (outer)
            if (px > 1.6F && in(y, 108, 123)) return GREEN;
            // vertical stripe (front)
            if (z > 2.8F && in(y, 95, 121) && Math.abs(px) < 0.9F) return GREEN;
            // connecting belt
            if (in(y, 89, 91)) return PURPLE_D;
            // dark plate, lighter on the outer and front faces
            return (px > 1.6F || z > 2.8F) ? BLACK_L : BLACK;
        }
        // round plugs on the outer faces
        float dy = y - 104F, dz = z;
        if (in(ax, 23.4F, 24.4F) && dy * dy + dz * dz < 5.5F)
            return dy * dy + dz * dz < 1.5F ? RED : GRAY;
        return 0;
    }

    private static int torso(float x, float ax, float y, float z) {
        // shoulders: flattened ellipsoids
        for (int sd = -1; sd <= 1; sd += 2) {
            if (ell(x, y, z, sd * 16.5F, 100.5F, 0, 6.2F, 4.6F, 6.0F))
                return y > 103.5F ? PURPLE_L : PURPLE;
        }
        // chest/torso body: a tapered mass, front and back
        if (in(y, 79, 102.5F)) {
            // Half-width grows 0.31 per block and depth 0.15 per block. At y = 102.5 they reach
            // about 16.5 and 9.1.
            float w = 9.2F + (y - 79F) * 0.31F;
            float d = 5.6F + (y - 79F) * 0.15F;
            if (ax < w && in(z, -6.2F, d)) {
                // The front shell is the outer 1.6 blocks of the depth.
                boolean front = z > d - 1.6F;
                if (front) {
                    if (y < 90F) { // V-recess
                        // The V widens 0.95 per block, from 0 at y = 79 to 10.45 at y = 90.
                        float vc = (y - 79F) * 0.95F;
                        if (ax > vc - 2.8F && ax < vc + 2.6F) return GREEN;
                        if (ax <= vc - 2.8F) return ax < 1F ? BLACK : BLACK_L;
                    } else if (y < 91.6F) return BLACK; // collar
                    else if (y < 100.5F) { // chest plate
                        // The orange wedge's half-width runs from 1.2 at y = 91.6 to 5.65 at y =
                        // 100.5.
                        if (ax < 1.2F + (y - 91.6F) * 0.5F) return ORANGE;
                        if (ax < 12.5F) {
                            float k1x = ax - 6.2F, k1y = y - 96.2F;
                            float k2x = ax - 9.6F, k2y = y - 94.4F;
                            if (k1x * k1x + k1y * k1y < 2.6F || k2x * k2x + k2y * k2y < 1.5F)
                                return RED;
                            if (in(y, 98.6F, 99.2F)) return 0xFF9A9AA4; // bridge
                            return GRAY;
                        }
                        return GREEN;
                    }
                }
                // Front cells that no front rule matched fall through to these side rules.
                if (ax > w - 2.2F) return PURPLE_D; // side seam
                if (z < -5.2F) return ax < 3F ? BLACK : PURPLE_D; // spine
                return PURPLE;
            }
        }
        // waist: ellipsoid with alternating bands
        if (in(y, 72.5F, 81F) && ell(x, y, z, 0, 77F, 0, 7.8F, 6F, 5.2F))
            return (Math.floor(y) % 2 == 0) ? BLACK : BLACK_L;
        // upper abdomen block
        if (in(y, 65.5F, 74F) && ax < 11.2F && Math.abs(z) < 5.6F) {
            if (ax < 3F) return BLACK; // centre strip
            if (ax > 9.2F) return PURPLE_D;
            return PURPLE;
        }
        // pelvis plate, tapering downward
        if (in(y, 57.5F, 74F) && in(z, 4.4F, 7.4F) && ax < 0.4F + (74F - y) * 0.36F)
            return (y < 61F) ? BLACK : PURPLE_D;
        return 0;
    }

    private static int leg(float x, float y, float z, int sd) {
        float lx = x - sd * 7.2F;
        float lax = Math.abs(lx);
        // thigh: tapered capsule
        if (capsule(x, y, z, sd * 7F, 44.5F, 0, sd * 7.6F, 68F, 0, 5.2F, 6.5F) < 0) {
            // sd * lx is negative toward the centre line, on whichever side the leg is.
            if (sd * lx < -2.8F) return PURPLE_D; // inner thigh is in shadow
            if (z > 5.2F && in(y, 52, 64)) return PURPLE_L; // front armor
            return PURPLE;
        }
        // knee joint well
        if (ell(x, y, z, sd * 7F, 41.5F, 0.8F, 4.8F, 4.6F, 4.8F))
            return BLACK;
        // knee armor plate (forward)
        if (lax < 1.7F && in(y, 37, 51) && in(z, 4F, 7.4F))
            return y > 46F ? ORANGE : PURPLE_D;
        // shin: tapered capsule
        if (capsule(x, y, z, sd * 6.6F, 6.5F, 0.6F, sd * 7F, 38F, 0, 3.3F, 4.9F) < 0) {
            if (in(y, 6, 9.2F)) return BLACK; // ankle joint
            if (z > 3F && in(y, 9.2F, 27F)) return GREEN; // shin shield
            if (lax > 4.1F && in(y, 20, 36)) return PURPLE_D; // outer seam
            return PURPLE;
        }
        // foot
        if (lax < 4.2F && in(y, 0, 6F) && in(z, -4.5F, 11F)) {
            // Returning 0 carves the toe instead of falling through to the later foot rules. At z
            // = 11, cells above y = 2.85 are removed.
            if (z > 6.5F && y > 6F - (z - 6.5F) * 0.7F) return 0; // sloped toe
            if (y < 1.5F) return ORANGE; // sole
            if (z > 2F && y > 2.4F) return lax < 3.2F ? GREEN : GREEN_D; // boot top
            if (z < -2.5F) return PURPLE_D; // heel
            return PURPLE;
        }
        return 0;
    }

    // ===================== arms (local, pivot at origin, -Y toward the hand) ==

    private static int upperArmAt(float x, float y, float z) {
        if (x * x + y * y + z * z < 25F) return PURPLE_D; // shoulder ball
        if (capsule(x, y, z, 0, -3, 0, 0, -25, 0, 4.2F, 3.6F) < 0) {
            if (x < -2.2F) return BLACK; // inner shadow
            if (x > 2.6F && in(y, -20, -8)) return GREEN;
            if (in(y, -6, -5.2F) || in(y, -16, -15.2F)) return PURPLE_D; // bands
            return PURPLE;
        }
        // Centred at y = -27, where draw places the forearm pivot.
        if (x * x + (y + 27F) * (y + 27F) + z * z < 13F) return BLACK; // elbow
        return 0;
    }

    private static int forearmAt(float x, float y, float z) {
        // forearm: tapered capsule widening toward the wrist
        if (capsule(x, y, z, 0, -1, 0, 0, -22, 0, 4.2F, 5.0F) < 0) {
            if (x > 3F && in(y, -19, -5)) return GREEN; // outer stripe
            if (x < -3.4F && in(y, -18, -6)) return BLACK_L; // inner panel
            if (in(y, -3.2F, -2.4F)) return BLACK; // elbow ring
            return PURPLE;
        }
        if (x * x + z * z < 21F && in(y, -24.2F, -22F)) return BLACK; // wrist joint
        // palm
        if (Math.abs(x) < 3.4F && in(y, -30, -24.2F) && Math.abs(z) < 2.4F)
            return y > -26F ? PURPLE : PURPLE_D;
        // four fingers, the middle two longer
        for (int f = 0; f < 4; f++) {
            // The finger centres are x = -2.4, -0.8, 0.8 and 2.4.
            float fx = -2.4F + f * 1.6F;
            float len = (f == 1 || f == 2) ? 5.5F : 4.6F;
            if (Math.abs(x - fx) < 0.7F && in(y, -30 - len, -30) && Math.abs(z) < 0.9F)
                return y > -31.5F ? GRAY : PURPLE_D;
        }
        // thumb
        if (in(x, -1F, 1F) && in(y, -29, -25) && in(z, 2.4F, 4.6F)) return PURPLE_D;
        return 0;
    }

    // ===================== mesher (cached, hidden faces culled) =====

    @Environment(EnvType.CLIENT)
    private interface ColorFn {
        /**
         * Returns an ARGB colour, or 0 for an empty cell.
         */
        int at(float x, float y, float z);
    }

    private static class_291 bake(ColorFn fn, float x0, float x1, float y0, float y1, float z0, float z1) {
        // ceil rounds a partial cell up, so the grid can overshoot the upper bound by less than
        // one cell. The body grid is 104 × 256 × 66 = 1,757,184 ints.
        int nx = (int) Math.ceil((x1 - x0) / STEP);
        int ny = (int) Math.ceil((y1 - y0) / STEP);
        int nz = (int) Math.ceil((z1 - z0) / STEP);
        int[] grid = new int[nx * ny * nz];
        // Each cell is sampled at its centre, so it is filled only when its centre falls inside a
        // shape.
        for (int i = 0; i < nx; i++)
            for (int j = 0; j < ny; j++)
                for (int k = 0; k < nz; k++)
                    grid[(i * ny + j) * nz + k] = fn.at(
                            x0 + (i + 0.5F) * STEP, y0 + (j + 0.5F) * STEP, z0 + (k + 0.5F) * STEP);

        Fx.beginMesh();
        int[][] dirs = {{1, 0, 0}, {-1, 0, 0}, {0, 1, 0}, {0, -1, 0}, {0, 0, 1}, {0, 0, -1}};
        // Indices follow the dirs order. Top faces are brightest, and bottom faces are darkest at
        // half brightness.
        float[] light = {0.84F, 0.74F, 1.0F, 0.5F, 0.92F, 0.66F}; // +X,-X,+Y,-Y,+Z,-Z

        for (int i = 0; i < nx; i++)
            for (int j = 0; j < ny; j++)
                for (int k = 0; k < nz; k++) {
                    int c = grid[(i * ny + j) * nz + k];
                    // 0 means empty, so a colour function cannot draw the value 0. Every palette
                    // entry has alpha FF and is therefore non-zero.
                    if (c == 0) continue;
                    // Multiplying the cell indices by large constants gives each cell a fixed
                    // brightness, so a rebake reproduces the same speckle. Bits 8..11 give 0..15,
                    // which maps to a factor of 0.95..1.05 (nibble 0 gives 0.95, nibble 15 gives
                    // 1.05).
                    int h = i * 73856093 ^ j * 19349663 ^ k * 83492791;
                    float jitter = 0.95F + ((h >>> 8) & 0xF) / 15F * 0.1F; // per-voxel brightness variation
                    for (int d = 0; d < 6; d++) {
                        int a = i + dirs[d][0], b = j + dirs[d][1], e = k + dirs[d][2];
                        // A neighbour outside the grid counts as empty, so cells on the boundary
                        // still get their outer faces. Only faces between a filled cell and an
                        // empty one are emitted.
                        if (a < 0 || a >= nx || b < 0 || b >= ny || e < 0 || e >= nz
                                || grid[(a * ny + b) * nz + e] == 0)
                            face(x0 + i * STEP, y0 + j * STEP, z0 + k * STEP, d, Fx.shade(c, light[d] * jitter));
                    }
                }
        return Fx.endMesh();
    }

    /**
     * d uses the same order as dirs in bake. Each case draws the side of the cube from (x,y,z) to
     * +s that faces that direction.
     */
    private static void face(float x, float y, float z, int d, int c) {
        float s = STEP;
        switch (d) {
            case 0 -> quad(x + s, y, z, x + s, y + s, z, x + s, y + s, z + s, x + s, y, z + s, c);
            case 1 -> quad(x, y, z, x, y, z + s, x, y + s, z + s, x, y + s, z, c);
            case 2 -> quad(x, y + s, z, x, y + s, z + s, x + s, y + s, z + s, x + s, y + s, z, c);
            case 3 -> quad(x, y, z, x + s, y, z, x + s, y, z + s, x, y, z + s, c);
            case 4 -> quad(x, y, z + s, x + s, y, z + s, x + s, y + s, z + s, x, y + s, z + s, c);
            default -> quad(x, y, z, x, y + s, z, x + s, y + s, z, x + s, y, z, c);
        }
    }

    private static void quad(float ax, float ay, float az, float bx, float by, float bz,
                             float cx, float cy, float cz, float dx, float dy, float dz, int c) {
        Fx.vertex(ax, ay, az, 0, 0, c);
        Fx.vertex(bx, by, bz, 0, 0, c);
        Fx.vertex(cx, cy, cz, 0, 0, c);
        Fx.vertex(dx, dy, dz, 0, 0, c);
    }

    /**
     * A mesh is rebaked when it is null or when method_43444() returns true.
     */
    private static void ensure() {
        if (BODY == null || BODY.method_43444()) {
            // The bounds must enclose every non-zero cell of the colour function, or geometry is
            // cut off. x ±26 covers the plugs (|x| < 24.4), y up to 128 covers the pylon tips at
            // 127, and z 22 covers the horn tip at 20 plus its 0.45 radius.
            BODY = bake(EvaVoxel::bodyAt, -26, 26, 0, HEIGHT, -11, 22); // bounds cover pylons and horn
        }
        if (UP_ARM == null || UP_ARM.method_43444()) {
            // The elbow sphere reaches about y = -30.6, inside -32. The forearm's longest fingers
            // reach -35.5, inside -37.
            UP_ARM = bake(EvaVoxel::upperArmAt, -6, 6, -32, 6, -6, 6);
        }
        if (FOREARM == null || FOREARM.method_43444()) {
            FOREARM = bake(EvaVoxel::forearmAt, -6, 6, -37, 2, -6, 6);
        }
    }

    /**
     * Draw the whole mech standing at {@code feet}, facing {@code fwd}, scaled to
     * {@code height}; {@code throwT} (0..1) drives the throwing arm. Returns the
     * throwing hand's position, the spear direction and where the eyes sit.
     */
    public static Pose draw(Fx.Scene sc, Vector3f feet, Vector3f fwd, Vector3f up, float height, float throwT) {
        ensure();
        // For example, a height of 64 gives a scale of 0.5.
        float s = height / HEIGHT;
        Vector3f F = new Vector3f(fwd).normalize();
        // This removes the part of up that lies along fwd, so U is perpendicular to F. fwd must be
        // non-zero and up must not be parallel to it, or normalize gets a zero-length vector.
        Vector3f U = new Vector3f(up).sub(new Vector3f(F).mul(up.dot(F))).normalize();
        // U × F maps model +X to S. With U = +Y and F = +Z this gives S = +X, so the canonical
        // axes carry over unchanged.
        Vector3f S = new Vector3f(U).cross(F).normalize();
        float e = Math.clamp(throwT, 0, 1);
        // Eases the throw. For example, 0.25 maps to about 0.156 and 0.5 stays 0.5.
        e = e * e * (3F - 2F * e); // smoothstep

        // The constructor is column-major, so the columns are S, U and F. The lean is applied
        // last, in scaled model space, so it pivots about the feet: 0.08 rad at e = 0 to -0.10 rad
        // at e = 1.
        Matrix4f M = new Matrix4f().translate(feet)
                .mul(new Matrix4f(S.x, S.y, S.z, 0, U.x, U.y, U.z, 0, F.x, F.y, F.z, 0, 0, 0, 0, 1))
                .scale(s)
                .rotateX(0.08F - 0.18F * e); // lean that shifts during the throw
        draw(BODY, sc, M);

        // right arm throws; its forearm matrix also gives the hand position
        float theta = (float) Math.toRadians(200 - 140 * e); // up -> forward -> down
        float phi = (float) Math.toRadians(70 - 60 * e);

        // The right shoulder pivot is at x = -17.5, y = 99. r2 is chained from r1, so the forearm
        // follows the upper arm, and -27 matches the elbow centre in upperArmAt.
        Matrix4f r1 = new Matrix4f(M).translate(-17.5F, 99, 0).rotateX(-theta);
        Matrix4f r2 = new Matrix4f(r1).translate(0, -27, 0).rotateX(-phi);
        draw(UP_ARM, sc, r1);
        draw(FOREARM, sc, r2);

        // left arm: the same meshes mirrored, held forward
        Matrix4f l1 = new Matrix4f(M).translate(17.5F, 99, 0).scale(-1, 1, 1)
                .rotateX((float) -Math.toRadians(92));
        Matrix4f l2 = new Matrix4f(l1).translate(0, -27, 0).rotateX((float) -Math.toRadians(10));
        draw(UP_ARM, sc, l1);
        draw(FOREARM, sc, l2);

        // Forearm-local (0, -27, 0) lies inside the palm (y -30..-24.2), so the point follows both
        // arm rotations.
        Vector3f hand = r2.transformPosition(new Vector3f(0, -27, 0));
        Vector3f eyes = M.transformPosition(new Vector3f(0, 113, 7.5F)); // eye position in the head
        // the spear tilts from upward to slightly downward as the throw progresses
        Vector3f spearDir = new Vector3f(F).add(new Vector3f(U).mul(0.5F - 0.7F * e)).normalize();
        return new Pose(hand, spearDir, eyes);
    }

    private static void draw(class_291 mesh, Fx.Scene sc, Matrix4f model) {
        // The view is copied, so sc.view itself is left unchanged.
        Fx.drawMesh(mesh, new Fx.Scene(new Matrix4f(sc.view).mul(model), sc.camPos), false);
    }
}
