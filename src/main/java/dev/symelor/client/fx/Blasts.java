/*
 * Draws the blast shape for a strike. render scales the radius by the intensity setting, works out
 * a shared fade factor and seeds a Random from the strike id. It then dispatches by weapon to one
 * of five forms, or to Blasts2 for the rest. Each form opens Fx batches (solid, additive or alpha,
 * with a texture), emits billboards, beams, rings, crystals or spheres, and closes each batch with
 * Fx.end, so begin and end calls must stay paired. ia drives growth and fade, while t mostly
 * shifts hue, rotation and texture scroll.
 */
package dev.symelor.client.fx;

import dev.symelor.client.ClientConfig;
import dev.symelor.client.ClientStrike;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.WeaponLook;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * Dedicated blast forms per signature weapon (prism spires, ejecta curtain,
 * mushroom cloud, galactic jet vortex, singularity implosion with a black
 * event horizon); all other weapons are handled by {@link Blasts2}.
 */
@Environment(EnvType.CLIENT)
public final class Blasts {
    /**
     * render draws nothing once ia passes this value. The fade window of 156 plus 104 ends exactly
     * here.
     */
    public static final int TICKS = 260;

    private Blasts() {
    }

    public static void render(Fx.Scene sc, ClientStrike s, WeaponLook L, Vector3f c, float R, float ia, float t) {
        if (ia > TICKS) return;
        // The intensity factor is limited to 0.3 to 2.5. For example, fxIntensity 0.1 with R 10
        // gives a radius of 3.
        R *= Math.clamp(ClientConfig.get().fxIntensity, 0.3F, 2.5F);
        // life stays at 1 until ia reaches 156, then falls smoothly to 0 at ia 260. At ia 208 the
        // clamped argument is 0.5.
        float life = 1F - Fx.smooth(Math.clamp((ia - 156) / 104F, 0F, 1F));
        // Reseeding from the strike id on every call replays the same random sequence each frame,
        // so the layout stays still. Adding or reordering any r call shifts every value drawn
        // after it.
        Random r = new Random(s.id.getLeastSignificantBits());

        switch (s.weapon) {
            case HELIOS_LANCE -> prismSpires(sc, L, c, R, ia, t, life, r);
            case LUNAR_RAILGUN -> ejectaCurtain(sc, L, c, R, ia, t, life, r);
            case STELLAR_FLARE -> mushroom(sc, L, c, R, ia, t, life, r);
            case GALACTIC_JET -> vortex(sc, L, c, R, ia, t, life, r);
            case SINGULARITY -> implosion(sc, L, c, R, ia, t, life, r);
            default -> Blasts2.render(sc, s, L, c, R, ia, t, life, r);
        }
    }

    static final Vector3f UP = new Vector3f(0, 1, 0);

    /** Growth curve shared by all weapon forms. */
    static float grow(float ia, float ticks) {
        // The curve is 0 at ia 0 and holds at 1 from ia equal to ticks onward. grow(ia, 40) at ia
        // 20 is smooth(0.5).
        return Fx.smooth(Math.clamp(ia / ticks, 0F, 1F));
    }

    // 1 Helios Lance: prism spires with beam forks
    private static void prismSpires(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t,
            float life, Random r) {
        float e = grow(ia, 40);
        int n = 26;
        float[] ax = new float[n];
        float[] az = new float[n];
        float[] len = new float[n];
        Vector3f[] dir = new Vector3f[n];
        // All spire geometry is generated once up front, so the crystal pass and the beam pass
        // share it without drawing more random numbers.
        for (int i = 0; i < n; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            float tilt = 0.15F + r.nextFloat() * 0.6F;
            // The horizontal lean is 0.15 to 0.75 against a vertical 1 before normalizing, so
            // every spire points mostly upward.
            dir[i] = new Vector3f((float) Math.cos(a) * tilt, 1F, (float) Math.sin(a) * tilt).normalize();
            // Taking the square root of a uniform value spreads the bases evenly over the area of
            // a disk of radius 0.6R, not bunched at the center.
            float d = R * 0.6F * (float) Math.sqrt(r.nextFloat());
            ax[i] = c.x + (float) Math.cos(a) * d;
            az[i] = c.z + (float) Math.sin(a) * d;
            // Spire growth is staggered by index. Spire i starts at ia 0.6i, so spire 25 starts at
            // ia 15 and reaches full length at ia 45.
            len[i] = R * (0.5F + r.nextFloat() * 1.3F) * Fx.smooth(Math.clamp(ia / 30 - i * 0.02F, 0F, 1F));
        }
        // 1.1 faceted crystal spires
        Fx.beginSolid(sc, true, true);
        for (int i = 0; i < n; i++) {
            // The crystal is placed by its midpoint, half its length along dir from a base at c.y.
            Vector3f mid = new Vector3f(dir[i]).mul(len[i] * 0.5F).add(ax[i], c.y, az[i]);
            int col = Fx.hue((i * 0.13F + t * 0.004F) % 1F, 0.55F * life);
            Fx.crystal(mid.x, mid.y, mid.z, dir[i], len[i], len[i] * 0.16F, i,
                    Fx.argb(0.8F * life, 0xFFFFFF), col);
        }
        Fx.end();
        // 1.2 rainbow beam forks from the tip of every second spire
        Fx.beginAdditive(sc, FxTextures.BEAM);
        for (int i = 0; i < n; i += 2) {
            Vector3f tip = new Vector3f(dir[i]).mul(len[i]).add(ax[i], c.y, az[i]);
            for (int k = 0; k < 6; k++) {
                // With k from 0 to 5, the offset (k - 2.5) runs from -2.5 to 2.5, fanning six
                // forks evenly around the spire axis. Each fork is 3R long.
                Vector3f d = new Vector3f(dir[i]).add((k - 2.5F) * 0.12F, 0, (k - 2.5F) * 0.07F)
                        .normalize().mul(R * 3.0F);
                Fx.beam(tip.x, tip.y, tip.z, tip.x + d.x, tip.y + d.y, tip.z + d.z,
                        R * 0.02F + 0.5F, R * 0.12F, Fx.argb(0.5F * life, Fx.hue(k / 6F, 1F) & 0xFFFFFF),
                        Fx.argb(0, 0xFFFFFF), 2F, -t * 0.05F);
            }
        }
        Fx.end();
        // 1.3 crown flare and expanding spectrum rings
        Fx.beginAdditive(sc, FxTextures.FLARE);
        Fx.billboard(c.x, c.y + R * 0.8F, c.z, R * 5F * e, t * 0.003F, Fx.argb(0.5F * life, L.inner()));
        Fx.end();
        Fx.beginAdditive(sc, FxTextures.RING);
        for (int k = 0; k < 3; k++) {
            // The three rings are 30 ticks apart, and each loops every 90 ticks. At ia 100, ring 1
            // has q = 130 % 90 / 90 ≈ 0.44, so it grows in size and fades as q rises.
            float q = ((ia + k * 30) % 90) / 90F;
            Fx.billboard(c.x, c.y + R * 0.8F, c.z, R * 6F * q, 0,
                    Fx.argb(0.4F * (1F - q) * life, Fx.hue(k / 3F, 1F) & 0xFFFFFF));
        }
        Fx.end();
    }

    // 2 Lunar Railgun: ballistic ejecta curtain, impact streak and a spreading dust wall
    private static void ejectaCurtain(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t,
            float life, Random r) {
        float g = 0.012F;
        // 2.1 ballistic fragments launched from a ring
        Fx.beginAdditive(sc, FxTextures.BEAM);
        // Each fragment draws all of its random values before the culling check below, so skipped
        // fragments do not shift the sequence for later ones.
        for (int i = 0; i < 420; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            float v0 = R * (0.025F + r.nextFloat() * 0.03F);
            float elev = 0.7F + r.nextFloat() * 0.25F; // launch angle in radians
            // A random delay of up to 6 ticks staggers the launches.
            float age = Math.max(0F, ia - r.nextFloat() * 6F);
            float hor = v0 * (float) Math.cos(elev) * age;
            // This is the ballistic height, v0·sin(elev)·age minus a gravity term that grows with
            // age squared.
            float ver = v0 * (float) Math.sin(elev) * age - g * R * 0.02F * age * age;
            // hor0 and ver0 give the position 5 ticks earlier, so each beam is a streak over the
            // last 5 ticks, from a dim grey tail to a bright head.
            float hor0 = v0 * (float) Math.cos(elev) * Math.max(0, age - 5);
            float ver0 = v0 * (float) Math.sin(elev) * Math.max(0, age - 5)
                    - g * R * 0.02F * Math.max(0, age - 5) * Math.max(0, age - 5);
            if (ver < -R * 0.2F) continue; // fell back below the ground plane
            float ca = (float) Math.cos(a), sa = (float) Math.sin(a);
            // Fragments launch from a ring at 0.9R around the impact.
            float r0 = R * 0.9F;
            Fx.beam(c.x + ca * (r0 + hor0), c.y + ver0, c.z + sa * (r0 + hor0),
                    c.x + ca * (r0 + hor), c.y + ver, c.z + sa * (r0 + hor),
                    R * 0.004F + 0.3F, R * 0.012F + 0.6F,
                    Fx.argb(0.2F * life, 0x8A8A90), Fx.argb(0.9F * life, i % 5 == 0 ? 0xFFE0B0 : 0xE8ECF4),
                    1F, 0F);
        }
        // 2.2 impact streak up the column
        float peak = (float) Math.sin(Math.clamp(ia / 70F, 0, 1) * Math.PI) * R * 1.4F;
        // peak follows a sine over the first 70 ticks, reaching 1.4R at ia 35 and dropping back to
        // 0 at ia 70.
        Fx.beam(c.x, c.y - R * 0.2F, c.z, c.x, c.y + peak, c.z, R * 0.18F, R * 0.02F,
                Fx.argb(life, 0xFFFFFF), Fx.argb(0.4F * life, L.mid()), 4F, -t * 0.03F);
        // Closes the beam batch shared by the fragments and the streak.
        Fx.end();
        // 2.3 dust wall spreading across the ground
        Fx.beginAlpha(sc, FxTextures.SMOKE);
        // The dust front expands from 0.9R to 3.1R by ia 120.
        float front = R * (0.9F + 2.2F * grow(ia, 120));
        for (int i = 0; i < 140; i++) {
            // The 140 puffs are spaced evenly around the circle with a small angular jitter.
            double a = (i / 140D) * Math.PI * 2 + r.nextFloat() * 0.05;
            float rr = front * (0.85F + r.nextFloat() * 0.2F);
            float h = R * (0.1F + r.nextFloat() * 0.25F) * (0.6F + grow(ia, 60));
            Fx.billboard(c.x + (float) Math.cos(a) * rr, c.y + h * 0.5F, c.z + (float) Math.sin(a) * rr,
                    h * 1.6F, i + t * 0.004F, Fx.argb(0.55F * life, 0x8C8A86));
        }
        Fx.end();
    }

    // 3 Stellar Flare: detailed mushroom cloud
    private static void mushroom(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t,
            float life, Random r) {
        // The cap rises over 150 ticks. Its height goes from 0.4R to 2.8R and its radius from
        // 0.45R to 1.2R, while heat falls from 1 to 0 over 180 ticks.
        float rise = grow(ia, 150);
        float h = R * (0.4F + 2.4F * rise);
        float capR = R * (0.45F + 0.75F * rise);
        float heat = 1F - grow(ia, 180);
        // 3.1 dark rolling torus of the cap
        Fx.beginAlpha(sc, FxTextures.SMOKE);
        for (int i = 0; i < 160; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            // Adding ia·0.03 moves each puff around the tube's cross-section, so the torus appears
            // to roll.
            double roll = r.nextDouble() * Math.PI * 2 + ia * 0.03;
            float tube = capR * 0.45F;
            // This is a torus with a major radius of 0.75·capR and a tube radius of 0.45·capR.
            float ring = capR * 0.75F + (float) Math.cos(roll) * tube;
            float x = c.x + (float) Math.cos(a) * ring;
            float z = c.z + (float) Math.sin(a) * ring;
            float y = c.y + h + (float) Math.sin(roll) * tube;
            // The color shifts from dark brown toward grey as the cloud rises. Its alpha byte is
            // masked off and replaced through argb.
            int col = Fx.lerpColor(0xFF3A2418, 0xFF6A5A50, rise);
            Fx.billboard(x, y, z, tube * (1.3F + r.nextFloat()), i, Fx.argb(0.65F * life, col & 0xFFFFFF));
        }
        // column mass
        for (int i = 0; i < 60; i++) {
            float q = i / 60F;
            // The column width wobbles with height and time and narrows by up to 40% toward the
            // top.
            float sw = R * (0.25F + 0.15F * (float) Math.sin(q * 9 + t * 0.02F)) * (1F - q * 0.4F);
            Fx.billboard(c.x + (float) r.nextGaussian() * sw * 0.3F, c.y + h * q,
                    c.z + (float) r.nextGaussian() * sw * 0.3F, sw * 1.8F, i,
                    Fx.argb(0.55F * life, 0x4A362A));
        }
        // ground debris skirt
        float skirt = R * (0.8F + 2.0F * grow(ia, 90));
        for (int i = 0; i < 90; i++) {
            double a = i / 90D * Math.PI * 2;
            Fx.billboard(c.x + (float) Math.cos(a) * skirt, c.y + R * 0.08F, c.z + (float) Math.sin(a) * skirt,
                    R * 0.5F, i, Fx.argb(0.5F * life, 0x5A4A40));
        }
        Fx.end();
        // 3.2 self-lit cap: pale yellow at first, cooling to red as it ages
        Fx.beginAdditive(sc, FxTextures.CLOUD);
        // The new seed comes from the strike-seeded generator, so the lit cap stays the same from
        // frame to frame.
        r.setSeed(r.nextLong());
        for (int i = 0; i < 120; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            double roll = r.nextDouble() * Math.PI * 2 + ia * 0.03;
            float tube = capR * 0.35F;
            float ring = capR * 0.7F + (float) Math.cos(roll) * tube;
            // As heat drops, the color moves from pale yellow at 1 - heat = 0 toward red at 1 -
            // heat = 1.
            int col = Fx.lerpColor(0xFFFFF0C0, 0xFFFF3A10, 1F - heat) & 0xFFFFFF;
            Fx.billboard(c.x + (float) Math.cos(a) * ring, c.y + h + (float) Math.sin(roll) * tube,
                    c.z + (float) Math.sin(a) * ring, tube * 1.5F, i,
                    Fx.argb((0.25F + 0.5F * heat) * life, col));
        }
        for (int i = 0; i < 30; i++) {
            float q = i / 30F;
            Fx.billboard(c.x, c.y + h * q, c.z, R * 0.4F, i, Fx.argb((0.2F + 0.4F * heat) * life * (1 - q * 0.5F),
                    0xFF8A30));
        }
        Fx.end();
        // 3.3 glow at the cap and the ground, plus a shock ring around the stem
        Fx.beginAdditive(sc, FxTextures.GLOW);
        Fx.billboard(c.x, c.y + h, c.z, capR * 3F, 0, Fx.argb(0.5F * heat * life, 0xFFB050));
        // The ground glow's size scales with heat, so it shrinks to nothing at ia 180.
        Fx.billboard(c.x, c.y + R * 0.1F, c.z, R * 4F * heat, 0, Fx.argb(0.6F * heat, 0xFFE8B0));
        Fx.end();
        Fx.beginAdditive(sc, FxTextures.BEAM);
        // The shock ring sits at 55% of the stem height and reaches full radius, 1.6·capR, by ia
        // 50.
        Fx.ring(c.x, c.y + h * 0.55F, c.z, UP, capR * 1.6F * grow(ia, 50), R * 0.08F, 96,
                Fx.argb(0.6F * life * heat, 0xFFFFFF), Fx.argb(0, 0xFFFFFF), 0F);
        Fx.end();
    }

    // 4 Galactic Jet: spiral vortex around a vertical light pillar
    private static void vortex(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t,
            float life, Random r) {
        float e = grow(ia, 60);
        float spin = ia * 0.05F;
        // 4.1 spiral arms rising into a cone
        Fx.beginAdditive(sc, FxTextures.GLOW);
        for (int i = 0; i < 900; i++) {
            // The 900 points are split evenly across three arms by index.
            int arm = i % 3;
            float q = r.nextFloat(); // 0 center .. 1 rim
            float rad = R * 2.4F * q * e;
            // Each arm is offset by 120 degrees and winds 5.5 radians from center to rim. The term
            // spin·(1.6 - q) turns inner points faster than outer ones, and the Gaussian term
            // scatters the arm.
            double a = arm * Math.PI * 2 / 3 + q * 5.5 + spin * (1.6F - q) + r.nextGaussian() * 0.18;
            // Height is 1.8R above the base at the center (q = 0) and falls quadratically to the
            // base at the rim.
            float y = c.y + R * 0.1F + R * 1.8F * (1 - q) * (1 - q) * e; // cone profile
            // The inner quarter of the radius is white. Further out, the color depends on the arm.
            int col = q < 0.25F ? 0xFFFFFF : (arm == 0 ? L.mid() : arm == 1 ? L.accent() : L.inner());
            Fx.billboard(c.x + (float) Math.cos(a) * rad, y, c.z + (float) Math.sin(a) * rad,
                    R * (0.03F + 0.05F * r.nextFloat()), 0, Fx.argb(0.85F * life, col));
        }
        Fx.billboard(c.x, c.y + R * 0.3F, c.z, R * 2.2F * e, 0, Fx.argb(0.45F * life, L.mid()));
        Fx.end();
        // 4.2 banded rings spinning with the vortex
        Fx.beginAdditive(sc, FxTextures.BEAM);
        for (int band = 0; band < 6; band++) {
            // The lambda needs an effectively final copy of the loop index.
            int b = band;
            Fx.ringColored(c.x, c.y + R * 0.15F + band * R * 0.05F, c.z, UP,
                    R * (0.4F + band * 0.32F) * e, R * 0.06F, 128,
                    k -> Fx.argb(0.4F * life * (0.5F + 0.5F * (float) Math.sin(k * 30F + b * 2 - spin * 3F)),
                            b % 2 == 0 ? L.mid() : L.accent()),
                    spin / (b + 1));
        }
        // 4.3 vertical light pillar
        Fx.beam(c.x, c.y, c.z, c.x, c.y + R * 12F, c.z, R * 0.25F * e, R * 0.9F,
                Fx.argb(life, 0xF0E0FF), Fx.argb(0, L.mid()), 10F, -t * 0.1F);
        // This second pillar is wider, shorter and fainter than the first and fades to the outer
        // color.
        Fx.beam(c.x, c.y, c.z, c.x, c.y + R * 8F, c.z, R * 0.6F * e, R * 1.6F,
                Fx.argb(0.35F * life, L.mid()), Fx.argb(0, L.outer()), 10F, -t * 0.06F);
        Fx.end();
    }

    // 5 Singularity: accretion disk, photon ring and an absolute-black core
    private static void implosion(Fx.Scene sc, WeaponLook L, Vector3f c, float R, float ia, float t,
            float life, Random r) {
        float e = grow(ia, 50);
        // The hole grows to 0.45R by ia 50, then shrinks to 40% of that, 0.18R, between ia 180 and
        // 240.
        float hole = R * 0.45F * e * (1F - 0.6F * Fx.smooth(Math.clamp((ia - 180) / 60F, 0, 1)));
        Vector3f center = new Vector3f(c).add(0, R * 0.9F, 0); // raised above the impact point
        // The disk normal is tilted slightly off vertical.
        Vector3f n = new Vector3f(0.15F, 1F, 0.1F).normalize();
        // 5.1 banded accretion disk, white-hot inside fading to orange outside
        Fx.beginAdditive(sc, FxTextures.BEAM);
        for (int band = 0; band < 10; band++) {
            int b = band;
            // Band radii run from 1.3·hole for band 0 to 4.45·hole for band 9.
            float rr = hole * (1.3F + band * 0.35F);
            // Band 0 is white-hot, and the color lerps to orange at band 9. Alpha drops by 0.06
            // per band and pulses around the ring.
            Fx.ringColored(center.x, center.y, center.z, n, rr, hole * 0.3F, 160,
                    k -> Fx.argb(life * (0.8F - b * 0.06F) * (0.6F + 0.4F * (float) Math.sin(k * 50F + b * 3 + ia * 0.2F)),
                            Fx.lerpColor(0xFFFFF6E0, 0xFFFF6A10, b / 9F) & 0xFFFFFF),
                    ia * 0.02F / (b + 1));
        }
        // matter streams curving into the hole
        for (int i = 0; i < 300; i++) {
            double a0 = r.nextDouble() * Math.PI * 2;
            // q climbs 0.006 per tick from a random phase and wraps at 1, so each stream loops
            // every ~167 ticks.
            float q = (ia * 0.006F + r.nextFloat()) % 1F;
            // As q goes from 0 to 1, the radius shrinks from 3.2R + hole to hole, the angle winds
            // by q², and the height rises from 0.9R below the center up to it.
            float rad = R * 3.2F * (1 - q) + hole;
            double a = a0 + q * q * 5;
            float y = center.y - R * 0.9F * (1 - q) * (1 - q);
            float rad2 = rad + R * 0.12F;
            double a2 = a - 0.08;
            // Each beam runs from a transparent tail to a head whose alpha grows with q, so matter
            // brightens as it nears the hole.
            Fx.beam(center.x + (float) Math.cos(a2) * rad2, y - R * 0.02F, center.z + (float) Math.sin(a2) * rad2,
                    center.x + (float) Math.cos(a) * rad, y, center.z + (float) Math.sin(a) * rad,
                    R * 0.005F + 0.3F, R * 0.012F + 0.4F, Fx.argb(0f, 0xFFB050),
                    Fx.argb(0.8F * life * q, i % 4 == 0 ? 0xFFFFFF : 0xFFC070), 1F, 0F);
        }
        // 5.2 photon ring: a hard bright edge facing the camera
        Vector3f toCam = new Vector3f(center).negate().normalize();
        // The normal points from center toward the coordinate origin, which the code treats as the
        // camera.
        Fx.ring(center.x, center.y, center.z, toCam, hole * 1.15F, hole * 0.08F, 128,
                Fx.argb(life, 0xFFFFFF), Fx.argb(0.6F * life, 0xFFD890), 0F);
        // Closes the beam batch opened at 5.1, which covers the disk, the streams and the photon
        // ring.
        Fx.end();
        // 5.3 event horizon: absolute black sphere, no light at all
        Fx.beginSolid(sc, false, false);
        // Very small holes are skipped, as in the first ticks while e is near 0.
        if (hole > 0.5F) {
            Fx.sphere(center.x, center.y, center.z, hole, 24, 48, (x, y, z) -> 0xFF000000);
        }
        Fx.end();
        // 5.4 late expanding shock ring
        if (ia > 200) {
            // Between ia 200 and 250, the ring expands to 4R as its alpha fades from 1 to 0.
            float q = Fx.smooth(Math.clamp((ia - 200) / 50F, 0, 1));
            Fx.beginAdditive(sc, FxTextures.BEAM);
            Fx.ring(center.x, center.y, center.z, n, R * 4F * q, R * 0.15F, 160,
                    Fx.argb(1F - q, 0xFFFFFF), Fx.argb(0, L.mid()), 0F);
            Fx.end();
        }
    }
}
