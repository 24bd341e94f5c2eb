package dev.symelor.client.render;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * The launcher: a coil-gun body of rails, a ring stack of actuator bosses, side capacitor banks with
 * fins, a flared muzzle and a rear plate. It carries the loaded {@link SpearModel} along its axis until
 * the shot, and glows, sparks and rings with charge and on fire.
 */
@Environment(EnvType.CLIENT)
public final class SpearLauncher {
    private SpearLauncher() {}

    private static final int HULL = 0xFF2A1416;      // dark body
    private static final int HULL_L = 0xFF6A3436;    // the hull's lighter edge
    private static final int RED = 0xFFC0201A;       // crimson actuator
    private static final int RED_D = 0xFF6A0C0A;     // deep red
    private static final int BLACK = 0xFF16141A;     // coil / breach void
    private static final int STEEL = 0xFF8A8E98;     // rail steel
    private static final int STEEL_L = 0xFFC8CCD6;   // rail highlight
    private static final int ORANGE = 0xFFA030;      // charge glow (RGB, alpha added by Fx.argb)
    private static final int AMBER = 0xFFD060;       // charge highlight (RGB)

    /**
     * Returns P + D·d + A·a + B·b as a new vector and leaves the inputs untouched. Example: P = 0,
     * D = x, A = y, d = 2, a = 3, b = 0 gives (2, 3, 0).
     */
    private static Vector3f at(Vector3f P, Vector3f D, float d, Vector3f A, float a, Vector3f B, float b) {
        return new Vector3f(P).add(new Vector3f(D).mul(d)).add(new Vector3f(A).mul(a)).add(new Vector3f(B).mul(b));
    }

    /** How far the spear has travelled along the body after firing, 0..1, easing in over 0.3 s. */
    private static float travel(float fp) {
        // Negative fp clamps to 0. Example: fp = 0.15 gives u = 0.5 and travel 0.25; from 0.3 on
        // it stays at 1.
        float u = Math.clamp(fp / 0.3F, 0.0F, 1.0F);
        return u * u;
    }

    /**
     * Draws the launcher at {@code P} along {@code D}, scaled by {@code k}, at time {@code t}, with charge
     * {@code cp} (0..1) and time since firing {@code fp} ({@code 0} before the shot). Returns the muzzle
     * point (shifted on recoil).
     */
    public static Vector3f draw(Fx.Scene s, Vector3f P, Vector3f D, float k, float t,
                                float cp, float fp) {
        Vector3f A = new Vector3f();
        Vector3f B = new Vector3f();
        Fx.basis(D, A, B);

        // Recoil — a jolt back along the axis on the shot, returning within 0.4 s.
        float recoil = fp > 0.0F ? (float) Math.sin(Math.min(1.0F, fp / 0.4F) * Math.PI) * -8.0F * k : 0.0F;
        // Everything below is placed from C, so the muzzle moves with the recoil too. Example: fp
        // = 0.2 gives sin(π/2)·-8k, the deepest jolt.
        Vector3f C = new Vector3f(P).add(new Vector3f(D).mul(recoil));

        // The body runs from -150k to +150k along D.
        float half = 150.0F * k;   // body half-length
        float ringR = 19.0F * k;   // actuator ring radius
        // Must stay above 1: both ring spacings divide by rings - 1.
        int rings = 12;
        // This is 0 before the shot, because fp is 0 then.
        float fired = travel(fp);

        Fx.beginSolid(s, false, false);
        {
            // === A. RAILS, cross-ties and the truss under the body
            for (int sd = -1; sd <= 1; sd += 2) {
                Fx.box(at(C, D, 0.0F, A, sd * 9 * k, B, 0.0F), D, A, B, half, 2.2F * k, 4.0F * k, STEEL_L, STEEL);
                Fx.box(at(C, D, 0.0F, A, sd * 10.5F * k, B, 0.0F), D, A, B, half, 0.8F * k, 6.0F * k, HULL_L, BLACK);
            }
            for (int i = 0; i <= 24; i++) {
                // 25 ties, ends included. At k = 1 they sit 12.5 apart.
                float d = -half + i * (2.0F * half / 24.0F);
                Fx.box(at(C, D, d, A, 0.0F, B, -6.0F * k), D, A, B, 1.5F * k, 12.0F * k, 1.2F * k, HULL_L, HULL);
            }
            Greebles.truss(at(C, D, -half, A, 0.0F, B, -16.0F * k), at(C, D, half, A, 0.0F, B, -16.0F * k), 9.0F * k,
                    HULL, HULL_L);

            // === B. ACTUATOR RINGS — eight bosses per ring, alternating red and hull
            for (int r = 0; r < rings; r++) {
                // This matches the glow positions at the frac formula below. At k = 1 the rings
                // run from -120 to +120, about 21.8 apart.
                float d = -half * 0.8F + r * (1.6F * half / (rings - 1));
                Vector3f c = at(C, D, d, A, 0.0F, B, 0.0F);
                for (int q = 0; q < 8; q++) {
                    // 45° steps offset by 22.5°, so no boss sits on the A or B axis.
                    double a = q * Math.PI / 4.0 + Math.PI / 8.0;
                    Vector3f out = new Vector3f(A).mul((float) Math.cos(a)).add(new Vector3f(B).mul((float) Math.sin(a)));
                    // tan is perpendicular to both out and D, so each boss faces outward.
                    Vector3f tan = new Vector3f(out).cross(D).normalize();
                    Fx.box(new Vector3f(c).add(new Vector3f(out).mul(ringR)), out, tan, D, 2.4F * k, 7.6F * k, 2.6F * k,
                            q % 2 == 0 ? RED : HULL_L, q % 2 == 0 ? RED_D : HULL);
                }
            }

            // === C. REAR PLATE with its emblem
            Vector3f rear = at(C, D, -half - 6.0F * k, A, 0.0F, B, 0.0F);
            Fx.box(at(rear, D, 0.0F, A, 0.0F, B, 12.0F * k), D, A, B, 5.0F * k, 7.0F * k, 70.0F * k, HULL_L, HULL);
            Fx.box(at(rear, D, 0.0F, A, 0.0F, B, 30.0F * k), D, A, B, 5.0F * k, 48.0F * k, 7.0F * k, HULL_L, HULL);
            Fx.box(at(rear, D, -5.5F * k, A, 0.0F, B, 30.0F * k), D, A, B, 0.6F * k, 12.0F * k, 12.0F * k, RED, RED_D);
            Fx.box(at(rear, D, -6.2F * k, A, 0.0F, B, 30.0F * k), D, A, B, 0.3F * k, 2.0F * k, 9.0F * k,
                    0xFFF0F0F0, 0xFFC0C0C0);
            Fx.box(at(rear, D, -6.2F * k, A, 0.0F, B, 32.0F * k), D, A, B, 0.3F * k, 6.0F * k, 1.6F * k,
                    0xFFF0F0F0, 0xFFC0C0C0);

            // === D. SIDE CAPACITOR BANKS and fins — the fins shift from cold to hot with charge
            int hot = Fx.lerpColor(0xFF3A3E48, 0xFFE04018, cp);
            for (int sd = -1; sd <= 1; sd += 2) {
                for (int i = 0; i < 6; i++) {
                    // Six banks from -0.7·half to +0.7·half. The gauges use the same spacing so
                    // they sit on the banks.
                    Vector3f c = at(C, D, -half * 0.7F + i * half * 0.28F, A, sd * 34 * k, B, -6.0F * k);
                    Fx.box(c, D, A, B, 9.0F * k, 6.0F * k, 6.0F * k, STEEL_L, STEEL);
                    Fx.box(new Vector3f(c).add(new Vector3f(B).mul(6.2F * k)), D, A, B, 9.0F * k, 6.0F * k, 0.4F * k,
                            BLACK, BLACK);
                    Greebles.strut(c, at(C, D, -half * 0.7F + i * half * 0.28F, A, sd * 12 * k, B, -10.0F * k), 1.2F * k,
                            HULL, HULL_L);
                }
                Greebles.fins(at(C, D, -half * 0.6F, A, sd * 46 * k, B, -6.0F * k), D, new Vector3f(A).mul(sd),
                        half * 1.1F, 16, 14.0F * k, Fx.shade(hot, 0.6F), hot);
            }

            // === E. MUZZLE FLARE — four rings widening toward the front
            for (int m = 0; m < 4; m++) {
                Vector3f c = at(C, D, half + m * 5 * k, A, 0.0F, B, 0.0F);
                // Radii grow from 1.15·ringR to 1.69·ringR.
                float rr = ringR * (1.15F + m * 0.18F);
                for (int q = 0; q < 8; q++) {
                    double a = q * Math.PI / 4.0 + Math.PI / 8.0;
                    Vector3f out = new Vector3f(A).mul((float) Math.cos(a)).add(new Vector3f(B).mul((float) Math.sin(a)));
                    Vector3f tan = new Vector3f(out).cross(D).normalize();
                    Fx.box(new Vector3f(c).add(new Vector3f(out).mul(rr)), out, tan, D, 2.0F * k,
                            8.5F * k * (1.0F + m * 0.18F), 2.0F * k, BLACK, HULL_L);
                }
            }

            // === F. THE SPEAR — rides forward along the body on fire and is gone once it has left
            float len = 240.0F * k;
            // The spear disappears once fp reaches 0.3.
            if (fired < 1.0F) {
                // At k = 1 the spear base moves from -127.5 to 172.5 + 48 = 220.5.
                float back = -half * 0.85F + fired * (2.0F * half + len * 0.2F);
                SpearModel.draw(at(C, D, back, A, 0.0F, B, 0.0F), D, B, len, 3.4F * k, t);
            }

            // === G. CLAMPS — open outward near full charge, stay open after the shot
            float open = fp > 0.0F ? 1.0F : Math.clamp((cp - 0.85F) / 0.15F, 0.0F, 1.0F);
            for (int i = 0; i < 4; i++) {
                float d = -half * 0.6F + i * half * 0.38F;
                for (int sd = -1; sd <= 1; sd += 2) {
                    // The clamp offset grows from 5k to 11k.
                    float off = (5.0F + 6.0F * open) * k;
                    Fx.box(at(C, D, d, A, sd * off, B, 0.0F), D, A, B, 4.0F * k, 1.6F * k, 3.0F * k, RED, RED_D);
                    Greebles.strut(at(C, D, d, A, sd * off, B, 0.0F), at(C, D, d, A, sd * 9 * k, B, 0.0F), 0.8F * k,
                            STEEL, STEEL_L);
                }
            }
        }
        Fx.end();

        Fx.beginAdditive(s, FxTextures.BEAM);
        {
            // === H. RING GLOW — pulses with charge; on fire a bright band chases the spear down the body
            for (int r = 0; r < rings; r++) {
                // Same positions as the actuator rings, since frac·1.6·half equals
                // r·1.6·half/(rings-1).
                float frac = (float) r / (rings - 1);
                float d = -half * 0.8F + frac * 1.6F * half;
                Vector3f c = at(C, D, d, A, 0.0F, B, 0.0F);
                // Full brightness where frac equals fired, fading to 0 at 0.25 away. Example:
                // fired 0.5 and ring 6 give about 0.82.
                float chase = fp > 0.0F ? Math.max(0.0F, 1.0F - Math.abs(frac - fired) * 4.0F) : 0.0F;
                float pulse = 0.5F + 0.5F * (float) Math.sin(t * 0.2F - r * 0.5F);
                // max ensures the chase never dims the charge glow.
                float g = Math.max(cp * (0.35F + 0.25F * pulse), chase);
                Fx.ring(c.x, c.y, c.z, D, ringR * 0.82F, 2.2F * k, 8, Fx.argb(g, chase > 0.5F ? 0xFFFFFF : AMBER),
                        Fx.argb(g * 0.7F, ORANGE), 0.3926991F);
            }

            // === I. CAPACITOR GAUGES — each bank fills in turn as charge climbs
            for (int sd = -1; sd <= 1; sd += 2) {
                for (int i = 0; i < 6; i++) {
                    Vector3f c = at(C, D, -half * 0.7F + i * half * 0.28F, A, sd * 34 * k, B, 0.4F * k);
                    // Bank i fills while cp goes from i/6 to (i+1)/6. Example: cp = 0.5 fills
                    // banks 0–2; bank 3 gets 0 and is skipped below.
                    float fill = Math.clamp(cp * 6.0F - i, 0.0F, 1.0F);
                    Vector3f e0 = new Vector3f(c).sub(new Vector3f(D).mul(8.0F * k));
                    Vector3f e1 = new Vector3f(e0).add(new Vector3f(D).mul(16.0F * k * fill));
                    if (fill > 0.0F) {
                        Fx.beam(e0.x, e0.y, e0.z, e1.x, e1.y, e1.z, 1.6F * k, 1.6F * k, Fx.argb(0.9F, ORANGE),
                                Fx.argb(0.9F, AMBER), 1.0F, 0.0F);
                    }
                }
            }

            // === J. ARCS — short sparks off a rail near full charge, re-seeded every two time units
            if (cp > 0.7F && fp == 0.0F) {
                // The cast truncates toward zero, so the arcs hold still for two time units and
                // then jump. Every t between -2 and 2 shares seed 0.
                Random rnd = new Random((long) (t / 2.0F));
                for (int i = 0; i < 4; i++) {
                    float d = -half + rnd.nextFloat() * 2.0F * half;
                    Vector3f p = at(C, D, d, A, -9.0F * k, B, 2.0F * k);
                    // Five steps of 3.6k carry each arc from -9k to +9k along A, from one rail to
                    // the other.
                    for (int seg = 1; seg <= 5; seg++) {
                        Vector3f q = at(C, D, d + (rnd.nextFloat() - 0.5F) * 6.0F * k, A, -9.0F * k + seg * 3.6F * k, B,
                                2.0F * k + (rnd.nextFloat() - 0.5F) * 5.0F * k);
                        Fx.beam(p.x, p.y, p.z, q.x, q.y, q.z, 0.6F * k, 0.6F * k, Fx.argb(1.0F, 0xFFFFFF),
                                Fx.argb(0.8F, AMBER), 1.0F, 0.0F);
                        p = q;
                    }
                }
            }
        }
        // Placed from C, so the returned point includes the recoil.
        Vector3f muzzle = at(C, D, half + 20.0F * k, A, 0.0F, B, 0.0F);
        {
            // === K. SHOCK RINGS — expand out of the muzzle shortly after the shot
            if (fp > 0.25F && fp < 0.6F) {
                // q runs from 0 to 1 across the 0.25..0.6 window.
                float q = (fp - 0.25F) / 0.35F;
                for (int i = 0; i < 6; i++) {
                    // Each ring starts a little later. The 1.3 factor lets ring 0 reach full size
                    // at q ≈ 0.77, before the window ends.
                    float qi = Math.clamp(q * 1.3F - i * 0.06F, 0.0F, 1.0F);
                    // The distance is also scaled by i, so ring 0 stays at the muzzle.
                    Vector3f c = new Vector3f(muzzle).add(new Vector3f(D).mul(qi * 60.0F * k * i));
                    Fx.ring(c.x, c.y, c.z, D, ringR * (1.2F + qi * 4.0F), 3.0F * k, 8,
                            Fx.argb(1.0F - qi, i % 2 == 0 ? ORANGE : AMBER), Fx.argb(0.0F, 0xFF2010), 0.3926991F);
                }
            }
        }
        Fx.end();

        Fx.beginAdditive(s, FxTextures.GLOW);
        {
            // Soft glows at the muzzle and on the rear emblem, brightening with charge.
            Fx.billboard(muzzle.x, muzzle.y, muzzle.z, ringR * (1.0F + 2.0F * cp), 0.0F,
                    Fx.argb(0.25F + 0.4F * cp, ORANGE));
            // 7k behind the rear plate centre, at the emblem's B height of 30k.
            Vector3f emblem = at(C, D, -half - 6.0F * k - 7.0F * k, A, 0.0F, B, 30.0F * k);
            Fx.billboard(emblem.x, emblem.y, emblem.z, 30.0F * k, 0.0F, Fx.argb(0.3F + 0.3F * cp, 0xFF2010));
        }
        Fx.end();

        // The muzzle point, recoil and all.
        return muzzle;
    }

}
