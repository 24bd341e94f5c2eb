package dev.symelor.client.render;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_291;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_757;
import net.minecraft.class_9799;
import net.minecraft.class_9801;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;

/**
 * A small effect library over {@link net.minecraft.class_287} immediate-mode quad batches.
 *
 * <p>{@link #beginAdditive} and {@link #beginAlpha} open a textured position+texture+colour batch;
 * {@link #beginSolid} and {@link #beginMesh} open an untextured position+colour batch. The same vertex
 * code serves both.
 */
@Environment(EnvType.CLIENT)
public final class Fx {
    /** Where every batched vertex lands. Set by the begin methods, read every vertex. */
    private static class_287 buf;
    /**
     * Chooses v (position, UV, colour) or vc (position, colour) in vertex; set by each begin.
     */
    private static boolean textured;
    private static Scene scene;
    private static float alphaScale = 1f;

    /**
     * Held only between beginMesh and endMesh; null otherwise.
     */
    private static class_9799 meshAlloc;

    private Fx() {
    }

    /** The camera view and position a batch is emitted against. */
    @Environment(EnvType.CLIENT)
    public static final class Scene {
        public final Matrix4f view;
        public final Vector3f camPos;
        public final Vector3f right = new Vector3f();
        public final Vector3f up = new Vector3f();
        public final Vector3f forward = new Vector3f();

        public Scene(Matrix4f view, Vector3f camPos) {
            this.view = view;
            this.camPos = camPos;
            // The camera's local axes, lifted once from the view matrix's rotation.
            right.set(view.m00(), view.m10(), view.m20()).normalize();
            up.set(view.m01(), view.m11(), view.m21()).normalize();
            forward.set(-view.m02(), -view.m12(), -view.m22()).normalize();
        }
    }

    // ------------------------------------------------------------ model view

    /** Save the current model-view matrix and load identity. {@link #popModelView} restores it. */
    public static void pushIdentityModelView() {
        // Must be paired with popModelView. Each vertex is already multiplied by scene.view, so an
        // identity model-view keeps the stack from transforming it a second time.
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.identity();
        RenderSystem.applyModelViewMatrix();
    }

    public static void popModelView() {
        RenderSystem.getModelViewStack().popMatrix();
        RenderSystem.applyModelViewMatrix();
    }

    // ------------------------------------------------------------------- batches

    /** Start an additive textured batch. */
    public static void beginAdditive(Scene s, class_2960 texture) {
        begin(s, texture, true);
        // Same source factor as beginAlpha; only the destination factor differs, which makes
        // overlapping sprites add up.
        RenderSystem.blendFunc(770, 1);
    }

    /** Start a normal-alpha textured batch. */
    public static void beginAlpha(Scene s, class_2960 texture) {
        begin(s, texture, true);
        RenderSystem.blendFunc(770, 771);
    }

    // ---------------------------------------------------------------- solid geometry

    /**
     * A position+colour batch for solid 3D geometry. {@code blend} turns on blending without depth
     * writes, additive or normal-alpha as {@code additive} picks; otherwise the batch is opaque and
     * writes depth.
     */
    public static void beginSolid(Scene s, boolean blend, boolean additive) {
        scene = s;
        textured = false;
        RenderSystem.setShader(class_757::method_34540);
        if (blend) {
            RenderSystem.enableBlend();
            RenderSystem.blendFunc(770, additive ? 1 : 771);
            RenderSystem.depthMask(false);
        } else {
            RenderSystem.disableBlend();
            RenderSystem.depthMask(true);
        }
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        buf = class_289.method_1348().method_60827(class_293.class_5596.field_27382,
                class_290.field_1576);
    }

    private static void begin(Scene s, class_2960 texture, boolean blend) {
        scene = s;
        textured = true;
        RenderSystem.setShader(class_757::method_34543);
        RenderSystem.setShaderTexture(0, texture);
        // Flare and glow textures have their vertex alpha scaled down in v; the factor stays until
        // the next begin. beginSolid and beginMesh leave it as it was, which vc never reads.
        alphaScale = texture.equals(FxTextures.FLARE) ? 0.45f
                : texture.equals(FxTextures.GLOW) ? 0.7f : 1f;
        // Both callers pass true and set the blend function right after this returns.
        if (blend)
            RenderSystem.enableBlend();
        // Never write depth from a translucent batch.
        RenderSystem.depthMask(false);
        RenderSystem.enableDepthTest();
        RenderSystem.disableCull();
        buf = class_289.method_1348().method_60827(class_293.class_5596.field_27382,
                class_290.field_1575);
    }

    /** Finish the batch -- draw and restore state. */
    public static void end() {
        // The null check lets end run with no open batch, and clearing buf before drawing makes a
        // second call a no-op. The restore below runs whatever the batch set: depth writes on,
        // default blend, blending off, culling on.
        if (buf == null)
            return;
        class_9801 built = buf.method_60794();
        buf = null;
        if (built != null)
            class_286.method_43433(built);
        RenderSystem.depthMask(true);
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableCull();
    }

    // ---------------------------------------------------------------- emit API

    // --- large static meshes (built once into a vertex buffer) ---

    /** Start capturing static position+colour geometry for baking. Uses an identity Scene so the
     *  caller's world-space coordinates land verbatim; draw the result with {@link #drawMesh}
     *  and the real view matrix. */
    public static void beginMesh() {
        // camPos is the origin here, so sideVector-based emitters would face the world origin
        // rather than the real camera.
        scene = new Scene(new Matrix4f(), new Vector3f());   // identity view
        textured = false;
        // A fresh allocator per mesh; endMesh closes it and clears the field, so beginMesh and
        // endMesh must alternate.
        meshAlloc = new class_9799(33_554_432);
        buf = new class_287(meshAlloc, class_293.class_5596.field_27382, class_290.field_1576);
    }

    /** Finish a static mesh into a vertex buffer, or null if nothing was emitted. The caller owns
     *  the returned buffer. */
    public static class_291 endMesh() {
        // Must follow beginMesh, since buf and meshAlloc are both dereferenced. A null build means
        // nothing was emitted and no buffer is created.
        class_9801 built = buf.method_60794();
        buf = null;
        class_291 vb = null;
        if (built != null) {
            vb = new class_291(class_291.class_8555.field_44793);
            vb.method_1353();
            vb.method_1352(built); class_291.method_1354();
        }
        // The allocator is closed after the upload above, and also when nothing was built.
        meshAlloc.close(); meshAlloc = null;
        return vb;
    }

    /**
     * Draw a baked mesh with the scene's view matrix and the current projection. {@code blend} draws
     * it with default blending and no depth writes.
     */
    public static void drawMesh(class_291 vb, Scene s, boolean blend) {
        if (vb == null || vb.method_43444()) return;
        if (blend) {
            RenderSystem.enableBlend(); RenderSystem.defaultBlendFunc(); RenderSystem.depthMask(false);
        } else {
            RenderSystem.disableBlend(); RenderSystem.depthMask(true);
        }
        RenderSystem.enableDepthTest(); RenderSystem.disableCull();
        vb.method_1353();
        // The same shader supplier as beginSolid, matching the position+colour format beginMesh
        // recorded.
        vb.method_34427(s.view, RenderSystem.getProjectionMatrix(), class_757.method_34540());
        class_291.method_1354();
        RenderSystem.depthMask(true); RenderSystem.disableBlend(); RenderSystem.enableCull();
    }

    private static void v(float x, float y, float z, float u, float vv, int argb) {
        // Only textured batches scale alpha, by the factor begin picked for the texture,
        // truncating toward zero: alpha 200 under FLARE's 0.45 becomes 90. RGB is left alone.
        if (alphaScale < 1f)
            argb = ((int) (((argb >>> 24) & 0xFF) * alphaScale) << 24) | (argb & 0xFFFFFF);
        buf.method_22918(scene.view, x, y, z).method_22913(u, vv).method_39415(argb);
    }

    private static void vc(float x, float y, float z, int argb) {
        buf.method_22918(scene.view, x, y, z).method_39415(argb);
    }

    public static void vertex(float x, float y, float z, float u, float vv, int argb) {
        if (textured)
            v(x, y, z, u, vv, argb);
        else
            vc(x, y, z, argb);
    }

    /** One camera-facing quad. `rotation` spins it in its own plane. */
    public static void billboard(float x, float y, float z, float size, float rotation,
                                 int argb) {
        // Calls v directly, so billboard, streak, ribbon and beam belong inside beginAdditive or
        // beginAlpha batches; beginSolid and beginMesh open position+colour batches.
        float h = size * 0.5f;
        float c = (float) Math.cos(rotation) * h, s = (float) Math.sin(rotation) * h;
        // a is right·cos + up·sin and b the perpendicular, each half the size. Corners are centre
        // ± a ± b, so rotation 0 and size 2 put them one unit along right and up each way. V is 1
        // on the bottom edge and 0 on the top.
        Vector3f r = scene.right, u = scene.up;
        float ax = r.x * c + u.x * s, ay = r.y * c + u.y * s, az = r.z * c + u.z * s;   // rotated right half-edge
        float bx = -r.x * s + u.x * c, by = -r.y * s + u.y * c, bz = -r.z * s + u.z * c; // the perpendicular half-edge
        v(x - ax - bx, y - ay - by, z - az - bz, 0, 1, argb);
        v(x + ax - bx, y + ay - by, z + az - bz, 1, 1, argb);
        v(x + ax + bx, y + ay + by, z + az + bz, 1, 0, argb);
        v(x - ax + bx, y - ay + by, z - az + bz, 0, 0, argb);
    }

    /** A camera-facing strip from (x, y, z) along (dx, dy, dz), `width` across. One far corner is
     *  emitted with zero alpha. */
    public static void streak(float x, float y, float z, float dx, float dy, float dz, float width,
                              int argb) {
        float tx = x + dx, ty = y + dy, tz = z + dz;
        Vector3f side = sideVector(x, y, z, dx, dy, dz, width * 0.5f);
        v(x - side.x, y - side.y, z - side.z, 0, 0, argb);
        v(x + side.x, y + side.y, z + side.z, 1, 0, argb);
        v(tx + side.x, ty + side.y, tz + side.z, 1, 1, argb);
        // Masking the top byte clears only this corner's alpha, so the far end fades along one
        // diagonal; the other far corner keeps full colour.
        v(tx - side.x, ty - side.y, tz - side.z, 0, 1, argb & 0x00FFFFFF);
    }

    /**
     * A camera-facing ribbon through the first `n` points, with per-point width and colour.
     *
     * <p>`vScale`/`vOffset` remap V along the ribbon: point `i` gets V = `i * vScale + vOffset`, so the
     * texture can be scrolled along it.
     */
    public static void ribbon(float[] xs, float[] ys, float[] zs, float[] widths, int[] colors,
                              int n, float vScale, float vOffset) {
        // n points make n − 1 quads; n below 2 emits nothing. Every array needs at least n
        // entries.
        for (int i = 0; i < n - 1; i++) {
            float dx = xs[i + 1] - xs[i], dy = ys[i + 1] - ys[i], dz = zs[i + 1] - zs[i];
            Vector3f s0 = new Vector3f(sideVector(xs[i], ys[i], zs[i], dx, dy, dz, widths[i] * 0.5f));
            Vector3f s1 = sideVector(xs[i + 1], ys[i + 1], zs[i + 1], dx, dy, dz, widths[i + 1] * 0.5f);
            // Example: vScale 0.5 and vOffset 0.25 give V 0.25, 0.75, 1.25 at points 0, 1, 2;
            // advancing vOffset each frame scrolls the texture.
            float v0 = i * vScale + vOffset, v1 = (i + 1) * vScale + vOffset;
            v(xs[i] - s0.x, ys[i] - s0.y, zs[i] - s0.z, 0, v0, colors[i]);
            v(xs[i] + s0.x, ys[i] + s0.y, zs[i] + s0.z, 1, v0, colors[i]);
            v(xs[i + 1] + s1.x, ys[i + 1] + s1.y, zs[i + 1] + s1.z, 1, v1, colors[i + 1]);
            v(xs[i + 1] - s1.x, ys[i + 1] - s1.y, zs[i + 1] - s1.z, 0, v1, colors[i + 1]);
        }
    }

    /**
     * A camera-facing beam between two points, with a width and colour at each end. V runs from
     * `vOffset` at the start to `vOffset + vLen` at the end.
     */
    public static void beam(float ax, float ay, float az, float bx, float by, float bz,
                            float wa, float wb, int ca, int cb, float vLen, float vOffset) {
        float dx = bx - ax, dy = by - ay, dz = bz - az;
        Vector3f s0 = new Vector3f(sideVector(ax, ay, az, dx, dy, dz, wa * 0.5f));
        Vector3f s1 = sideVector(bx, by, bz, dx, dy, dz, wb * 0.5f);
        v(ax - s0.x, ay - s0.y, az - s0.z, 0, vOffset, ca);
        v(ax + s0.x, ay + s0.y, az + s0.z, 1, vOffset, ca);
        v(bx + s1.x, by + s1.y, bz + s1.z, 1, vOffset + vLen, cb);
        v(bx - s1.x, by - s1.y, bz - s1.z, 0, vOffset + vLen, cb);
    }

    /** Scratch result of {@link #sideVector}. */
    private static final Vector3f TMP_SIDE = new Vector3f();

    /** The camera-facing direction across the (dx, dy, dz) segment at (x, y, z), `half` long.
     *  Returns the shared scratch vector -- callers must read it immediately and not hold the reference. */
    private static Vector3f sideVector(float x, float y, float z, float dx, float dy, float dz, float half) {
        float vx = x - scene.camPos.x, vy = y - scene.camPos.y, vz = z - scene.camPos.z;
        // The cross product of the segment with the camera-to-point vector is perpendicular to
        // both, which turns the strip's flat side toward the camera.
        float sx = dy * vz - dz * vy, sy = dz * vx - dx * vz, sz = dx * vy - dy * vx;
        float len = (float) Math.sqrt(sx * sx + sy * sy + sz * sz);
        // A segment pointing straight at the camera, or one of zero length, has no usable cross
        // product, so the strip falls back to the camera's right axis.
        if (len < 1e-6f)
            return TMP_SIDE.set(scene.right).mul(half);   // dead-on the camera: face along right
        return TMP_SIDE.set(sx / len * half, sy / len * half, sz / len * half);
    }

    /** A flat annulus in the plane perpendicular to `n`, shaded from `innerColor` to `outerColor`. */
    public static void ring(float cx, float cy, float cz, Vector3f n, float radius, float width,
                            int segments, int innerColor, int outerColor, float angleOffset) {
        Vector3f a = new Vector3f(), b = new Vector3f();
        basis(n, a, b);
        // Example: radius 1 and width 0.2 give edges at 0.9 and 1.1. A width over twice the radius
        // drives the inner edge through the centre.
        float r0 = radius - width * 0.5f, r1 = radius + width * 0.5f;
        // segments must be positive. U runs 0 inner to 1 outer and V wraps once around the whole
        // ring.
        for (int i = 0; i < segments; i++) {
            double t0 = angleOffset + i * Math.PI * 2 / segments;
            double t1 = angleOffset + (i + 1) * Math.PI * 2 / segments;
            float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
            float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
            float px0 = a.x * c0 + b.x * s0, py0 = a.y * c0 + b.y * s0, pz0 = a.z * c0 + b.z * s0;
            float px1 = a.x * c1 + b.x * s1, py1 = a.y * c1 + b.y * s1, pz1 = a.z * c1 + b.z * s1;
            vertex(cx + px0 * r0, cy + py0 * r0, cz + pz0 * r0, 0, (float) i / segments, innerColor);
            vertex(cx + px0 * r1, cy + py0 * r1, cz + pz0 * r1, 1, (float) i / segments, outerColor);
            vertex(cx + px1 * r1, cy + py1 * r1, cz + pz1 * r1, 1, (float) (i + 1) / segments, outerColor);
            vertex(cx + px1 * r0, cy + py1 * r0, cz + pz1 * r0, 0, (float) (i + 1) / segments, innerColor);
        }
    }

    /**
     * An annulus coloured by arc position (0..1 around the ring). {@link #ring} stays for the two-colour
     * case; this is the same geometry with a colour function instead of an inner/outer pair.
     */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface ColorFn {
        /** Colour at arc position `t` in [0..1]. */
        int at(float t);
    }

    public static void ringColored(float cx, float cy, float cz, Vector3f n, float radius,
                                   float width, int segments, ColorFn colors, float angleOffset) {
        Vector3f a = new Vector3f(), b = new Vector3f();
        basis(n, a, b);
        float r0 = radius - width * 0.5f, r1 = radius + width * 0.5f;
        // Unlike ring, V goes 0 to 1 within every segment, repeating the texture per segment.
        // colors is queried at 0 and at exactly 1, so a closed ring stays seamless only if both
        // give the same colour.
        for (int i = 0; i < segments; i++) {
            double t0 = angleOffset + i * Math.PI * 2 / segments;
            double t1 = angleOffset + (i + 1) * Math.PI * 2 / segments;
            int k0 = colors.at((float) i / segments), k1 = colors.at((float) (i + 1) / segments);
            float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
            float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
            float px0 = a.x * c0 + b.x * s0, py0 = a.y * c0 + b.y * s0, pz0 = a.z * c0 + b.z * s0;
            float px1 = a.x * c1 + b.x * s1, py1 = a.y * c1 + b.y * s1, pz1 = a.z * c1 + b.z * s1;
            vertex(cx + px0 * r0, cy + py0 * r0, cz + pz0 * r0, 0, 0, k0);
            vertex(cx + px0 * r1, cy + py0 * r1, cz + pz0 * r1, 1, 0, k0);
            vertex(cx + px1 * r1, cy + py1 * r1, cz + pz1 * r1, 1, 1, k1);
            vertex(cx + px1 * r0, cy + py1 * r0, cz + pz1 * r0, 0, 1, k1);
        }
    }

    /** A UV sphere. Per-vertex colour lets a sphere shade toward its edge or carry a hot core and a
     *  cold limb. */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface SphereColor {
        /** Colour at the sphere point with unit-sphere coordinates `(nx, ny, nz)`. */
        int at(float nx, float ny, float nz);
    }

    public static void sphere(float cx, float cy, float cz, float r, int lat, int lon,
                              SphereColor color) {
        for (int i = 0; i < lat; i++) {
            // Latitude runs from −90° to +90°; the first and last rows shrink to a radius near
            // zero at the poles, so their quads collapse to triangles.
            double phi0 = Math.PI * i / lat - Math.PI / 2;
            double phi1 = Math.PI * (i + 1) / lat - Math.PI / 2;
            float y0 = (float) Math.sin(phi0), y1 = (float) Math.sin(phi1);
            float r0 = (float) Math.cos(phi0), r1 = (float) Math.cos(phi1);
            for (int j = 0; j < lon; j++) {
                double t0 = 2 * Math.PI * j / lon, t1 = 2 * Math.PI * (j + 1) / lon;
                float c0 = (float) Math.cos(t0), s0 = (float) Math.sin(t0);
                float c1 = (float) Math.cos(t1), s1 = (float) Math.sin(t1);
                // nx, ny, nz lie on the unit sphere, so SphereColor gets a direction and r only
                // scales the position.
                sv(cx, cy, cz, r, r0 * c0, y0, r0 * s0, color, (float) j / lon, (float) i / lat);
                sv(cx, cy, cz, r, r0 * c1, y0, r0 * s1, color, (float) (j + 1) / lon, (float) i / lat);
                sv(cx, cy, cz, r, r1 * c1, y1, r1 * s1, color, (float) (j + 1) / lon, (float) (i + 1) / lat);
                sv(cx, cy, cz, r, r1 * c0, y1, r1 * s0, color, (float) j / lon, (float) (i + 1) / lat);
            }
        }
    }

    private static void sv(float cx, float cy, float cz, float r, float nx, float ny, float nz,
                           SphereColor c, float u, float vv) {
        vertex(cx + nx * r, cy + ny * r, cz + nz * r, u, vv, c.at(nx, ny, nz));
    }

    /**
     * A solid 3D box centred at `c`. `ax`/`ay`/`az` are its basis and `hx`/`hy`/`hz` its half-extents.
     *
     * <p>A Fx batch has no lighting of its own, so faces are shaded flat: the top face gets `top`, the
     * bottom face `side` at 55%, the first two faces `side` at 80%, and the rest plain `side`.
     */
    public static void box(Vector3f c, Vector3f ax, Vector3f ay, Vector3f az, float hx, float hy,
                           float hz, int top, int side) {
        float[][] corners = new float[8][3];
        for (int i = 0; i < 8; i++) {
            // Corner index bits pick the sign: bit 0 on ax, bit 1 on ay, bit 2 on az.
            float sx = (i & 1) == 0 ? -hx : hx;
            float sy = (i & 2) == 0 ? -hy : hy;
            float sz = (i & 4) == 0 ? -hz : hz;
            corners[i][0] = c.x + ax.x * sx + ay.x * sy + az.x * sz;
            corners[i][1] = c.y + ax.y * sx + ay.y * sy + az.y * sz;
            corners[i][2] = c.z + ax.z * sx + ay.z * sy + az.z * sz;
        }
        int[][] faces = { { 0, 1, 3, 2 }, { 4, 6, 7, 5 }, { 0, 4, 5, 1 }, { 2, 3, 7, 6 }, { 0, 2, 6, 4 }, { 1, 5, 7, 3 } };
        for (int f = 0; f < 6; f++) {
            // Face 3 (bit 1 set throughout) is +ay and gets top; face 2 is −ay at 55%; faces 0 and
            // 1 are −az and +az at 80%; faces 4 and 5, −ax and +ax, stay plain side.
            int col = f == 3 ? top : f == 2 ? shade(side, 0.55f) : f < 2 ? shade(side, 0.8f) : side;
            for (int k = 0; k < 4; k++) {
                float[] p = corners[faces[f][k]];
                vertex(p[0], p[1], p[2], 0, 0, col);
            }
        }
    }

    /**
     * A double-pointed shard centred at (x,y,z): tips `len` out along `axis` in both directions and a
     * four-point mid-section `width` out. `spin` rotates the cross-section so siblings don't line up.
     * Both tips take `colTip` and the mid-section `colMid`.
     */
    public static void crystal(float x, float y, float z, Vector3f axis, float len, float width, float spin, int colTip, int colMid) {
        Vector3f a = new Vector3f(), b = new Vector3f();
        Fx.basis(axis, a, b);
        float cs = (float) Math.cos(spin), sn = (float) Math.sin(spin);
        Vector3f[] mid = new Vector3f[4];
        for (int i = 0; i < 4; i++) {
            // Angle addition: c and s are the cosine and sine of i·90° + spin, so the four mid
            // points sit a quarter turn apart, turned by spin.
            float c = (float) Math.cos(i * Math.PI / 2) * cs - (float) Math.sin(i * Math.PI / 2) * sn;
            float s = (float) Math.sin(i * Math.PI / 2) * cs + (float) Math.cos(i * Math.PI / 2) * sn;
            mid[i] = new Vector3f(x + (a.x * c + b.x * s) * width, y + (a.y * c + b.y * s) * width, z + (a.z * c + b.z * s) * width);
        }
        // Tips use axis unnormalised while basis normalises its own copy, so the tips reach len
        // only for a unit axis.
        float tx = x + axis.x * len, ty = y + axis.y * len, tz = z + axis.z * len;
        float bx = x - axis.x * len, by = y - axis.y * len, bz = z - axis.z * len;
        for (int i = 0; i < 4; i++) {
            Vector3f m0 = mid[i], m1 = mid[(i + 1) % 4];
            // Each face is sent as a quad whose fourth vertex repeats the tip, drawing a triangle.
            // The lower face lists m1 before m0 so it winds opposite to the upper one.
            vertex(tx, ty, tz, .5f, 0, colTip); vertex(m0.x, m0.y, m0.z, 0, 1, colMid); vertex(m1.x, m1.y, m1.z, 1, 1, colMid); vertex(tx, ty, tz, .5f, 0, colTip);
            vertex(bx, by, bz, .5f, 0, colTip); vertex(m1.x, m1.y, m1.z, 1, 1, colMid); vertex(m0.x, m0.y, m0.z, 0, 1, colMid); vertex(bx, by, bz, .5f, 0, colTip);
        }
    }

    /** Two unit vectors perpendicular to `n`. */
    public static void basis(Vector3f n, Vector3f a, Vector3f b) {
        Vector3f nn = new Vector3f(n).normalize();
        // A reference nearly parallel to n would give a cross product near zero, so y-up is
        // swapped for x once |n.y| reaches 0.95. n must be non-zero.
        Vector3f ref = Math.abs(nn.y) < 0.95f ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0);
        nn.cross(ref, a).normalize();
        // b is n × a, so n, a and b are mutually perpendicular.
        nn.cross(a, b).normalize();
    }

    // ------------------------------------------------------------------- colour

    /** Pack ARGB. `a` in 0..1. */
    public static int argb(float a, int rgb) {
        // Example: a = 0.5 rounds 127.5 to 128; values outside 0..1 clamp to 0 or 255.
        int ai = Math.clamp(Math.round(a * 255), 0, 255);
        return (ai << 24) | (rgb & 0xFFFFFF);
    }

    public static int argb(float a, float r, float g, float b) {
        return (Math.clamp(Math.round(a * 255), 0, 255) << 24)
                | (Math.clamp(Math.round(r * 255), 0, 255) << 16)
                | (Math.clamp(Math.round(g * 255), 0, 255) << 8)
                | Math.clamp(Math.round(b * 255), 0, 255);
    }

    public static int lerpColor(int c0, int c1, float t) {
        t = Math.clamp(t, 0, 1);
        // Alpha uses >>> so a high alpha bit is not sign-extended. Channels truncate, so halfway
        // between 0 and 255 gives 127.
        int a = (int) (((c0 >>> 24) & 0xFF) * (1 - t) + ((c1 >>> 24) & 0xFF) * t);
        int r = (int) (((c0 >> 16) & 0xFF) * (1 - t) + ((c1 >> 16) & 0xFF) * t);
        int g = (int) (((c0 >> 8) & 0xFF) * (1 - t) + ((c1 >> 8) & 0xFF) * t);
        int b = (int) ((c0 & 0xFF) * (1 - t) + (c1 & 0xFF) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    /** Multiply RGB by `f` (alpha kept). */
    public static int shade(int argb, float f) {
        // f above 1 saturates at 255. f must not be negative: a negative channel would spill into
        // the others when shifted.
        int r = Math.min(255, (int) (((argb >> 16) & 0xFF) * f));
        int g = Math.min(255, (int) (((argb >> 8) & 0xFF) * f));
        int b = Math.min(255, (int) ((argb & 0xFF) * f));
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }

    /** A pure hue. `h` in 0..1 around the wheel. */
    public static int hue(float h, float alpha) {
        // h·6 picks the sector: h 0 is red, 1/3 green, 2/3 blue, and h 1 comes back to red.
        float r = Math.clamp(Math.abs(h * 6 - 3) - 1, 0, 1);
        float g = Math.clamp(2 - Math.abs(h * 6 - 2), 0, 1);
        float b = Math.clamp(2 - Math.abs(h * 6 - 4), 0, 1);
        return argb(alpha, r, g, b);
    }

    // ----------------------------------------------------------------- curves

    /** A smooth 0..1 ramp (smoothstep). */
    public static float smooth(float t) {
        t = Math.clamp(t, 0, 1);
        // Example: t 0.25 gives 0.15625; the slope is zero at both ends.
        return t * t * (3 - 2 * t);
    }

    /** A window: 0 until `a`, rising to 1 at `b`, staying 1. */
    public static float range(float t, float a, float b) {
        // a equal to b divides by zero. With a greater than b the ramp runs backward: 1 up to b,
        // falling to 0 at a.
        return Math.clamp((t - a) / (b - a), 0, 1);
    }
}
