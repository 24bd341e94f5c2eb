/*
 * Draws the terrain fragments that TerrainLift captured, for every strike WorldFx holds. For each
 * fragment, motion turns the strike's impact age plus the partial tick into one offset, angle and
 * scale that all its blocks share. render draws the blocks into the client's shared immediate
 * buffer and flushes it, then edges outlines each fragment with additive beams and adds star
 * flares at the corners. Both passes skip strikes not yet impacted or already settled, and
 * fragments whose scale is 0.01 or less, so they agree on which fragments are visible.
 */
package dev.symelor.client.fx;

import dev.symelor.client.ClientStrike;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.crater.IslandPlan;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** Draws the captured blocks as they lift and move. See {@link TerrainLift}. */
@Environment(EnvType.CLIENT)
final class TerrainLiftRenderer {
    /**
     * Fragments begin fading 380 ticks after completion and are gone 60 ticks later; for example,
     * a completeAge of 410 with td 0 gives k = 1 - 30/60 = 0.5.
     */
    private static final float DISSOLVE_START = 380.0F;
    private static final float DISSOLVE_LEN = 60.0F;

    private TerrainLiftRenderer() {}

    /** Where a fragment is right now. Every block shares it, so the stack stays rigid. */
    private record Motion(double dx, double dy, double dz, float angle, float scale) {}

    /** Computes a fragment's motion at this moment, per weapon. */
    private static Motion motion(ClientStrike s, TerrainLift.Fragment f, float td) {
        // a is the fragment's own age, counted from its delay. Until then the fragment stays
        // exactly where it was captured, at full size.
        float a = s.impactAge + td - f.delay;
        if (a <= 0) return new Motion(0, 0, 0, 0, 1f);
        // u eases from 0 to 1 over the first 70 ticks of the fragment's age.
        float u = Fx.smooth(Math.min(1f, a / 70f)); // rise
        // cx and cz point from the fragment's pivot to the target block's centre. A positive
        // multiple moves the fragment inward and a negative one moves it outward.
        double cx = s.target.method_10263() + 0.5 - f.px, cz = s.target.method_10260() + 0.5 - f.pz;
        // After completion, fragments fade out unless the weapon leaves them floating.
        float k = s.completeAge > DISSOLVE_START && !IslandPlan.floats(s.weapon)
            ? Math.max(0f, 1f - (s.completeAge + td - DISSOLVE_START) / DISSOLVE_LEN) : 1f;
        return switch (s.weapon) {
            case TESSERACT_RIFT -> new Motion(0, f.height * u + Math.sin(a * 0.04f) * 2 * (1 - u), 0, (float) Math.PI * u, k);
            case HELIOS_LANCE -> new Motion(0, f.height * 0.6f * u + Math.sin(a * 0.05f) * 1.5 * (1 - u), 0,
                0.3f * (float) Math.sin(a * 0.02f) * (1 - u), k);
            case LUNAR_RAILGUN -> {
                float t = Math.min(1f, a / 90f);
                // The arc 4·height·t·(1-t) peaks at t = 0.5 at exactly f.height. The fragment
                // drifts outward by 60% of its distance and is hidden once t reaches 1, after 90
                // ticks.
                yield new Motion(-cx * t * 0.6, f.height * 4f * t * (1 - t), -cz * t * 0.6, a * 0.05f * f.spinDir, t >= 1f ? 0f : k);
            }
            case STELLAR_FLARE -> new Motion(0, f.height * 0.8f * u, 0, a * 0.01f * f.spinDir, k * (1 - Fx.range(a, 90, 160)));
            case GALACTIC_JET -> {
                float down = Fx.smooth(Fx.range(a, 40, 140));
                // As down reaches 1, the pivot is pulled onto the target column and sunk to about
                // -s.depth once the rise has finished.
                yield new Motion(cx * down, f.height * 0.5f * Fx.smooth(Math.min(1f, a / 40f)) - (f.height * 0.5f + s.depth) * down,
                    cz * down, a * 0.03f * f.spinDir, k * (1 - Fx.range(a, 120, 150)));
            }
            case QUASAR_CANNON -> new Motion(0, f.height * u, 0, (float) Math.sin(a * 0.06f) * 0.6f * (1 - u), k);
            case METEOR_STORM -> {
                float t = Math.min(1f, a / 70f);
                // This is like the railgun case, but faster: the fragment is thrown outward by
                // 90%, the arc peaks at 0.75·height, and it is hidden after 70 ticks.
                yield new Motion(-cx * t * 0.9, f.height * 3f * t * (1 - t), -cz * t * 0.9, a * 0.09f * f.spinDir, t >= 1f ? 0f : k);
            }
            case ANTIMATTER_BLOOM -> new Motion(0, f.height * 0.35f * u, 0, (float) Math.sin(a * 0.03f) * 0.4f * (1 - u), k);
            case PULSAR_LIGHTHOUSE -> {
                double ang = Fx.smooth(Math.min(1f, a / 120f)) * 2.5 * f.spinDir;
                // The pivot's offset from the target, (-cx, -cz), is rotated by ang, and adding
                // cx/cz turns it back into a displacement. At ang = 0, ox = -cx + cx = 0, so the
                // fragment starts in place.
                double ox = -cx * Math.cos(ang) + cz * Math.sin(ang) + cx;
                double oz = -cx * Math.sin(ang) - cz * Math.cos(ang) + cz;
                yield new Motion(ox, f.height * 0.7f * u, oz, (float) ang, k);
            }
            case SINGULARITY -> {
                float in = Fx.smooth(Math.min(1f, a / 120f));
                double ang = in * 3.0 * f.spinDir;
                // The offset from the target is rotated by ang and shrunk by (1 - in), so the
                // pivot spirals onto the target. At in = 1 it sits 0.45·radius up, at 5% of k.
                double rx = -cx, rz = -cz; // toward the centre...
                double ox = rx * Math.cos(ang) - rz * Math.sin(ang);
                double oz = rx * Math.sin(ang) + rz * Math.cos(ang);
                yield new Motion(cx + ox * (1 - in), s.radius * 0.45f * in, cz + oz * (1 - in),
                    a * 0.04f, k * (1 - in * 0.95f));
            }
            default -> new Motion(0, f.height * 0.4f * u, 0, 0, k);
        };
    }

    /** Draws every visible fragment's blocks, then their glowing edges. */
    static void render(class_310 mc, org.joml.Matrix4f positionMatrix,
                              Fx.Scene scene, class_243 cam, float td) {
        // Every block in every fragment goes into this one buffer, which is drawn once after the
        // loops.
        class_4597.class_4598 imm =
            mc.method_22940().method_23000();
        boolean any = false;
        for (ClientStrike s : WorldFx.strikes().values()) {
            if (s.impactAge < 0 || s.settled) continue;
            for (TerrainLift.Fragment f : TerrainLift.get(s)) {
                Motion m = motion(s, f, td);
                if (m.scale <= 0.01f) continue;
                any = true;
                class_4587 ms = new class_4587();
                ms.method_34425(positionMatrix);
                // The pose is relative to the camera, so the camera position is subtracted from
                // the world pivot.
                ms.method_22904(f.px + m.dx - cam.field_1352, f.py + m.dy - cam.field_1351, f.pz + m.dz - cam.field_1350);
                // The fragment tips about the horizontal axis (axisX, 0, axisZ) that its plan
                // chose.
                ms.method_22907(class_7833.method_46356(new Vector3f(f.axisX, 0f, f.axisZ)).rotation(m.angle));
                ms.method_22905(m.scale, m.scale, m.scale);
                // Each block is moved to its centre offset and scaled by the sampling stride. It
                // is then shifted by -0.5, because the block model spans 0 to 1 while the offsets
                // are to centres.
                for (int i = 0; i < f.states.size(); i++) {
                    float[] o = f.offsets.get(i);
                    ms.method_22903();
                    ms.method_46416(o[0], o[1], o[2]);
                    ms.method_22905(f.scale, f.scale, f.scale);
                    ms.method_22904(-0.5, -0.5, -0.5);
                    // 0xF000F0 packs full block and sky light, so lifted blocks render fully
                    // bright.
                    mc.method_1541().method_3353(f.states.get(i), ms, imm,
                        0xF000F0, class_4608.field_21444);
                    ms.method_22909();
                }
            }
        }
        // The buffer is flushed before edges opens its own additive pass.
        if (any) imm.method_22993();

        // Glowing edges outline each fragment as a separate chunk.
        if (any) edges(scene, cam, td);
    }

    /** Glowing box edges around each fragment, plus a flare at each corner. */
    private static void edges(Fx.Scene scene, class_243 cam, float td) {
        Fx.beginAdditive(scene, FxTextures.BEAM);
        List<Vector3f> flares = new ArrayList<>();
        for (ClientStrike s : WorldFx.strikes().values()) {
            if (s.impactAge < 0 || s.settled) continue;
            WeaponLook L = WeaponLook.of(s.weapon);
            for (TerrainLift.Fragment f : TerrainLift.get(s)) {
                Motion m = motion(s, f, td);
                if (m.scale <= 0.01f) continue;
                // The glow ramps up over the first 20 ticks after the delay and is multiplied by
                // scale, so the edges fade along with a dissolving fragment.
                float glow = Math.min(1f, (s.impactAge + td - f.delay) / 20f) * m.scale;
                if (glow <= 0f) continue;
                org.joml.Matrix4f t = new org.joml.Matrix4f()
                    .translate((float) (f.px + m.dx - cam.field_1352), (float) (f.py + m.dy - cam.field_1351), (float) (f.pz + m.dz - cam.field_1350))
                    .rotate(m.angle, f.axisX, 0f, f.axisZ)
                    .scale(m.scale);
                // Bits 0, 1 and 2 of i select the +x, +y and +z half-extent, so the corners are
                // the unit box mapped through the fragment's transform.
                Vector3f[] c = new Vector3f[8];
                for (int i = 0; i < 8; i++) c[i] = t.transformPosition(new Vector3f(
                    (i & 1) == 0 ? -f.halfX : f.halfX, (i & 2) == 0 ? -f.halfY : f.halfY,
                    (i & 4) == 0 ? -f.halfZ : f.halfZ));
                int col = Fx.argb(0.9f * glow, L.inner());
                int col2 = Fx.argb(0.9f * glow, L.mid());
                // Flipping a single bit gives a neighbouring corner, and requiring j > i draws
                // each of the 12 box edges once.
                for (int i = 0; i < 8; i++) for (int b = 0; b < 3; b++) {
                    int j = i ^ (1 << b);
                    if (j > i) Fx.beam(c[i].x, c[i].y, c[i].z, c[j].x, c[j].y, c[j].z, 0.35f, 0.35f, col, col2, 1f, 0f);
                }
                // Two diagonals across the bottom face.
                int vein = Fx.argb(0.85f * glow, L.outer());
                // Corners 0 and 5 differ only in x and z with y clear, as do corners 1 and 4, so
                // these beams cross the bottom face.
                Fx.beam(c[0].x, c[0].y, c[0].z, c[5].x, c[5].y, c[5].z, 0.5f, 0.5f, vein, vein, 1f, 0f);
                Fx.beam(c[1].x, c[1].y, c[1].z, c[4].x, c[4].y, c[4].z, 0.5f, 0.5f, vein, vein, 1f, 0f);
                // Corners stop being collected once 400 have been gathered; a fragment that starts
                // below the cap still adds all 8, so at most 407 are collected.
                if (flares.size() < 400) for (Vector3f p : c) flares.add(p);
            }
        }
        Fx.end();
        // A bright flare at each corner where the edges meet.
        Fx.beginAdditive(scene, FxTextures.STAR);
        for (Vector3f p : flares) Fx.billboard(p.x, p.y, p.z, 2.2f, 0f, 0xC0FFFFFF);
        Fx.end();
    }

}
