/*
 * Draws one frame of a weapon's fall onto a planet of radius 1000 around the origin, from its head
 * position, a target point T, progress u and time t. The altitudes of the head and of the camera,
 * measured as distance from the origin minus that radius, become 0..1 weights that switch on the
 * plasma torrent and the re-entry streaks, while u alone drives the landing glow and the final
 * flash. Each effect is its own begin/end batch on Fx, with colors taken from the weapon's
 * WeaponLook.
 */
package dev.symelor.client.cinematic;

import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.SpaceScene;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.weapon.WeaponType;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * The final descent of a weapon onto the planet: a glowing head, a plasma torrent once it is in the atmosphere, streaks past the camera when it is low, and the landing glow with its shockwaves.
 */
@Environment(EnvType.CLIENT)
final class Descent {
    private Descent() {}

    static void render(Fx.Scene s, WeaponType w, Vector3f head, Vector3f T, float u, float t) {
        WeaponLook L = WeaponLook.of(w);
        float PR = 1000f;
        // A copy, because JOML vector methods mutate in place and the shared TARGET_DIR must stay
        // unchanged.
        Vector3f N = new Vector3f(SpaceScene.TARGET_DIR);

        float alt = head.length() - PR;               // > 0 high above, ~0 at the ground
        // air is 0 at 350 or more above the surface, 0.5 at 175 and 1 at the ground; below the
        // surface it clamps to 1.
        float air = Math.clamp(1f - alt / (PR * 0.35f), 0f, 1f);  // in the atmosphere
        float end = Fx.range(u, 0.85f, 1f);           // the impact flash near u=1

        Vector3f dir = new Vector3f(T).sub(head);
        // When head is within 0.01 of T the direction would be a zero vector that cannot be
        // normalized, so it falls back to straight down along -N.
        if (dir.lengthSquared() < 1e-4f) dir.set(N).negate();
        dir.normalize();
        Vector3f a = new Vector3f(), b = new Vector3f();
        Fx.basis(dir, a, b);

        // spark runs from 20 in vacuum to 70 at the ground.
        float spark = PR * (0.02f + 0.05f * air);     // head size grows as it hits denser air
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(head.x, head.y, head.z, spark * 6f, 0, Fx.argb(0.5f + 0.3f * air, L.mid()));
        Fx.billboard(head.x, head.y, head.z, spark * 2f, 0, Fx.argb(1f, 0xFFFFFF));
        Fx.end();

        // plasma torrent: longer, brighter rays as it nears the ground
        if (air > 0f) {
            Fx.beginAdditive(s, FxTextures.BEAM);
            int rays = 32;
            for (int i = 0; i < rays; i++) {
                double th = (i * Math.PI * 2 / rays) + t * 0.05f;
                float len = PR * (0.05f + 0.12f * air) * (0.7f + 0.3f * (float) Math.sin(t * 0.7f + i * 2.1f));
                Vector3f out = new Vector3f(a).mul((float) Math.cos(th)).add(new Vector3f(b).mul((float) Math.sin(th)));
                // tip trails len behind the head, against its travel, and flares out by 0.45 len;
                // at air = 1, len peaks at 170.
                Vector3f tip = new Vector3f(head).sub(new Vector3f(dir).mul(len)).add(new Vector3f(out).mul(len * 0.45f));
                Fx.beam(head.x, head.y, head.z, tip.x, tip.y, tip.z, spark * 0.6f, spark * 0.1f,
                        Fx.argb(air, i % 2 == 0 ? 0xFFF0D0 : 0xFF9A40), Fx.argb(0, L.mid()), 1f, 0);
            }
            // shock rings riding the column
            for (int k = 0; k < 3; k++) {
                // Three rings sit ahead of the head at 0.3, 0.7 and 1.1 spark, widening to 1.2,
                // 2.1 and 3.0 spark and dimming from 0.8 to 0.4 of air.
                Vector3f c = new Vector3f(head).add(new Vector3f(dir).mul(spark * (0.3f + k * 0.4f)));
                Fx.ring(c.x, c.y, c.z, dir, spark * (1.2f + k * 0.9f), spark * 0.3f, 48,
                        Fx.argb(air * (0.8f - k * 0.2f), 0xFFD8A0), Fx.argb(0, 0xFF6A20), t * 0.04f);
            }
            Fx.end();
        }

        // re-entry streaks when the camera is in the atmosphere
        float camAlt = s.camPos.length() - PR;
        // inAir only becomes nonzero once the camera is below 120 above the surface.
        float inAir = Math.clamp(1f - camAlt / (PR * 0.12f), 0f, 1f);
        if (inAir > 0f) {
            Vector3f view = new Vector3f(head).sub(s.camPos).normalize();
            Vector3f va = new Vector3f(), vb = new Vector3f();
            Fx.basis(view, va, vb);
            // A fixed seed gives each particle the same ring position every frame; the streak loop
            // continues this sequence, so changing the cloud count reshuffles the streaks.
            Random r = new Random(3);
            Fx.beginAdditive(s, FxTextures.CLOUD);
            for (int i = 0; i < 70; i++) {
                // Adding t and wrapping makes z fall from 1 toward 0, pulling each puff from 120
                // ahead onto the camera; alpha (1 - z) is zero at the far end, so the jump back
                // does not pop. At z = 0.25 a puff is 30 ahead at 0.26 of inAir.
                float z = 1f - ((r.nextFloat() + t * 0.05f) % 1f);
                double ang = r.nextDouble() * Math.PI * 2;
                float rad = PR * (0.01f + 0.05f * r.nextFloat());
                Vector3f p = new Vector3f(s.camPos).add(new Vector3f(view).mul(PR * 0.12f * z))
                        .add(new Vector3f(va).mul((float) Math.cos(ang) * rad))
                        .add(new Vector3f(vb).mul((float) Math.sin(ang) * rad));
                Fx.billboard(p.x, p.y, p.z, PR * 0.04f, i, Fx.argb(0.35f * inAir * (1f - z), 0xF4F8FF));
            }
            Fx.end();
            Fx.beginAdditive(s, FxTextures.BEAM);
            for (int i = 0; i < 90; i++) {
                float z = 1f - ((r.nextFloat() + t * 0.08f) % 1f);
                double ang = r.nextDouble() * Math.PI * 2;
                float rad = PR * (0.004f + 0.03f * r.nextFloat());
                Vector3f p = new Vector3f(s.camPos).add(new Vector3f(view).mul(PR * 0.10f * z))
                        .add(new Vector3f(va).mul((float) Math.cos(ang) * rad))
                        .add(new Vector3f(vb).mul((float) Math.sin(ang) * rad));
                // The tail offset points back along the view by 20, toward the camera.
                Vector3f tail = new Vector3f(view).mul(-PR * 0.02f);
                Fx.streak(p.x, p.y, p.z, tail.x, tail.y, tail.z, PR * 0.0012f,
                        Fx.argb(0.6f * inAir * (1f - z), i % 4 == 0 ? L.inner() : 0xFFFFFF));
            }
            Fx.end();
        }

        // glow at the landing point, building up before impact
        Vector3f g = new Vector3f(N).mul(PR * 1.003f);
        // pre is built from u over 0.25..1 and scales every landing effect below.
        float pre = Fx.smooth(Fx.range(u, 0.25f, 1f));
        Fx.beginAdditive(s, FxTextures.GLOW);
        Fx.billboard(g.x, g.y, g.z, PR * (0.05f + 0.3f * pre), 0, Fx.argb(0.3f + 0.6f * pre, L.inner()));
        Fx.billboard(g.x, g.y, g.z, PR * (0.02f + 0.1f * pre), 0, Fx.argb(0.5f + 0.5f * pre, 0xFFFFFF));
        Fx.end();
        Fx.beginAdditive(s, FxTextures.BEAM);
        for (int k = 0; k < 5; k++) {  // outward shockwaves at the landing point
            // The five phases are staggered by 0.2 and wrap, so a new wave starts each fifth of a
            // cycle; at pre = 1 a wave grows from radius 42 to 392 as q goes from 0 to 1 while its
            // alpha fades to 0.
            float q = ((t * 0.02f) + k / 5f) % 1f;
            Fx.ring(g.x, g.y, g.z, N, PR * (0.03f + q * 0.25f) * (0.4f + pre), PR * 0.006f, 96,
                    Fx.argb(pre * (1f - q) * 0.8f, L.inner()), Fx.argb(0, L.mid()), 0);
        }
        if (pre > 0f) {  // a flickering rim ring just above the landing point
            // Lifted to 13 above the surface, above the glow at 3.
            Vector3f lip = new Vector3f(N).mul(PR * 1.013f);
            Fx.ringColored(lip.x, lip.y, lip.z, N, PR * (0.02f + 0.08f * pre), PR * 0.015f, 64,
                    k -> Fx.argb(pre * (0.5f + 0.5f * (float) Math.sin(k * 60 + t * 0.3f)), 0xFFE8C0), t * 0.01f);
        }
        Fx.end();

        if (end > 0f) {
            Fx.beginAdditive(s, FxTextures.GLOW);
            // Size grows with end squared: 250 at end = 0.5 and 700 at end = 1.
            Fx.billboard(head.x, head.y, head.z, PR * (0.1f + 0.6f * end * end), 0,
                    Fx.argb(0.35f * end, 0xFFF0E0));
            Fx.end();
        }
    }
}
