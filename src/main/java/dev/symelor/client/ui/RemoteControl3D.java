package dev.symelor.client.ui;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;
import dev.symelor.client.render.WeaponLook;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The remote control, drawn as a small 3D object: a hinged striped cover over the launch button,
 * a screen, side switches and status LEDs. The whole device tilts toward the cursor.
 */
@Environment(EnvType.CLIENT)
final class RemoteControl3D {

    /**
     * cover and press are eased values advanced only by tick(); coverOpen and pressed are only
     * their targets.
     */
    private float cover;      // 0 closed .. 1 open, eased
    private boolean coverOpen;
    private float press;      // 0 resting .. 1 fully pressed, eased
    private boolean pressed;
    private float tiltX, tiltY;

    boolean coverOpen() {
        return coverOpen;
    }

    void toggleCover() {
        coverOpen = !coverOpen;
    }

    void press() {
        // Nothing here clears pressed, so once set, press eases toward 1 and stays there.
        pressed = true;
    }

    boolean pressedDown() {
        // press only approaches 1, so the test uses 0.9. At 0.35 per tick it crosses on the sixth
        // tick (1 - 0.65^6 ≈ 0.92).
        return press > 0.9f;
    }

    void tick() {
        // Exponential easing. Each tick closes 25% of the remaining gap, so from closed the cover
        // goes 0.25, 0.44, 0.58 and never lands exactly on 1.
        cover += ((coverOpen ? 1f : 0f) - cover) * 0.25f;
        press += ((pressed ? 1f : 0f) - press) * 0.35f;
    }

    /** Draw centered at (cx, cy) with the given on-screen size, pitching toward the cursor. */
    void draw(class_332 ctx, float cx, float cy, float size, float mx, float my, float time,
              WeaponLook L, boolean hover) {
        // Face the cursor: pitch/yaw follow the mouse around the device's center.
        tiltX += (Math.clamp((my - cy) / size, -1f, 1f) * 0.25f - tiltX) * 0.1f;
        // The mouse offset is clamped to one size either way, giving at most 0.25 rad pitch and
        // 0.35 rad yaw. It eases 10% per draw call, not per tick, so its speed follows the frame
        // rate.
        tiltY += (Math.clamp((mx - cx) / size, -1f, 1f) * 0.35f - tiltY) * 0.1f;

        ctx.method_51452();
        // Clearing depth first means the device's parts depth-test only against each other, not
        // against anything drawn before it.
        RenderSystem.clear(256, class_310.field_1703); // depth buffer bit
        // The model is laid out in units where 130 spans size pixels, so size 260 gives s = 2.
        final float s = size / 130f;
        // Scaled, y-flipped view centred on (cx, cy), tilted toward the cursor with a slight sway.
        final Matrix4f view = new Matrix4f(ctx.method_51448().method_23760().method_23761())
            .translate(cx, cy, 300f).scale(s, -s, s)
            .rotateX(0.95f + tiltX).rotateY(-0.35f + tiltY + (float) Math.sin(time * 0.02f) * 0.04f);
        // A point far along the view's +Z axis is mapped back into model space and used as a
        // distant camera position.
        final Vector3f camPos = new Matrix4f(view).invert().transformPosition(new Vector3f(0, 0, 100000f));
        final Fx.Scene sc = new Fx.Scene(view, camPos);

        // An axis-aligned frame for parts that never rotate.
        final Vector3f X = new Vector3f(1, 0, 0), Y = new Vector3f(0, 1, 0), Z = new Vector3f(0, 0, 1);
        Fx.beginSolid(sc, false, false);

        // Body shell. Local Z+ is the nose.
        Fx.box(new Vector3f(0, 0, 0), X, Y, Z, 34, 7, 58, 0xFF3A3F4C, 0xFF242833);
        Fx.box(new Vector3f(0, 7.5f, -4), X, Y, Z, 31, 1, 50, 0xFF4E5566, 0xFF30353F);   // top plate
        Fx.box(new Vector3f(0, -1, 50), X, Y, Z, 30, 9, 12, 0xFF1A1C22, 0xFF121418);     // nose tip
        for (int i = 0; i < 5; i++) {                                                     // nose slats
            Fx.box(new Vector3f(0, 8.5f, 42 + i * 3.2f), X, Y, Z, 26, 0.6f, 0.8f, 0xFF2A2D35, 0xFF202228);
        }
        Fx.box(new Vector3f(24, 6, -64), X, Y, Z, 2.2f, 2.2f, 8, 0xFF2A2D35, 0xFF1C1E24);   // antenna
        Fx.box(new Vector3f(24, 6, -84), X, Y, Z, 0.9f, 0.9f, 16, 0xFF9AA0AE, 0xFF6A707E);

        // Screen inset into the top plate.
        Fx.box(new Vector3f(0, 8.6f, -38), X, Y, Z, 24, 0.6f, 12, 0xFF101216, 0xFF101216);
        int scr = Fx.shade(0xFF000000 | L.mid(), 0.35f);
        Fx.box(new Vector3f(0, 9.3f, -38), X, Y, Z, 21, 0.2f, 9.5f, scr, scr);

        // Side switches: a base plate and a lever that flips with the cover state.
        for (int k = -1; k <= 1; k += 2) {
            Fx.box(new Vector3f(k * 22, 9, 26), X, Y, Z, 4, 1, 4, 0xFF5A606E, 0xFF3A3F4C);
            // The lever leans 0.5 rad from vertical, toward -Z when open and +Z when closed. It
            // follows coverOpen directly, so it snaps rather than easing.
            final Vector3f tgr = new Vector3f(0, (float) Math.cos(0.5), (float) -Math.sin(0.5) * (coverOpen ? 1 : -1));
            // This completes a frame from X and the lever axis for the lever box.
            final Vector3f tgz = new Vector3f(X).cross(tgr).normalize();
            // The lever is offset 4 units along its own axis from the switch top.
            Fx.box(new Vector3f(tgr).mul(4f).add(k * 22, 10, 26), X, tgr, tgz, 0.9f, 4, 0.9f, 0xFFD8DCE4, 0xFFA8ACB6);
        }

        // Launch button on the top — depresses while pressed.
        cylinder(0, 7.5f, 0, 22, 4, 40, 0xFF2A2D35, 0xFF4A505E);
        cylinder(0, 7.5f, 0, 18.5f, 4.6f, 40, 0xFF101114, 0xFF1A1C22);
        for (int b = 0; b < 6; b++) {                     // bolts on the button ring
            // Six bolts 60 degrees apart, turned 30 degrees off the axes.
            final double a = b * Math.PI / 3 + Math.PI / 6;
            Fx.box(new Vector3f((float) Math.cos(a) * 20.2f, 11.8f, (float) Math.sin(a) * 20.2f),
                X, Y, Z, 1, 0.5f, 1, 0xFFB8BCC6, 0xFF7A808C);
        }
        // The cap goes from 6 high at rest to 1.8 fully pressed, and the dome rides on top of it.
        final float bh = 6f - 4.2f * press;                               // button height
        // The brighter red shows only while hovered with the cover open.
        final int red = hover && coverOpen ? 0xFFFF3A2A : 0xFFE0221A;
        cylinder(0, 12, 0, 14.5f, bh, 40, red, Fx.shade(red, 0.55f));     // side
        dome(0, 12 + bh, 0, 14.5f, 3.5f, red);

        // Hinged safety cover over the button, pivoting open at the rear hinge.
        final float ang = cover * 1.95f;
        // cy2 and cz2 are the lid's up and forward axes, that is Y and Z rotated by ang about X so
        // the far end lifts toward +Y.
        final Vector3f cy2 = new Vector3f(0, (float) Math.cos(ang), (float) -Math.sin(ang));
        final Vector3f cz2 = new Vector3f(0, (float) Math.sin(ang), (float) Math.cos(ang));
        final Vector3f hinge = new Vector3f(0, 21, -23); // rear hinge line
        // lid is the middle of the 46-unit lid, 23 units from the hinge.
        Vector3f lid = new Vector3f(hinge).add(new Vector3f(cz2).mul(23));
        for (int i = 0; i < 8; i++) {                     // warning stripes along the lid
            // Eight stripes of 5.75 units make 46. Stripe i is centred i * 5.75 + 2.875 from the
            // hinge.
            final float z0 = -23 + i * 5.75f;
            final Vector3f c = new Vector3f(hinge).add(new Vector3f(cz2).mul(z0 + 23 + 2.875f));
            final int col = i % 2 == 0 ? 0xFFF2C21A : 0xFF16161A;
            Fx.box(c, X, cy2, cz2, 23, 0.8f, 2.875f, col, Fx.shade(col, 0.7f));
        }
        // The lip hangs 4.5 below the lid plane at its far end, 45.5 from the hinge.
        Fx.box(new Vector3f(lid).sub(new Vector3f(cy2).mul(4.5f)).add(new Vector3f(cz2).mul(22.5f)),
            X, cy2, cz2, 23, 4.5f, 0.6f, 0xFFF2C21A, 0xFFB08A10);                            // front lip
        for (int k = -1; k <= 1; k += 2) {
            Fx.box(new Vector3f(lid).sub(new Vector3f(cy2).mul(4.5f)).add(new Vector3f(X).mul(k * 22.5f)),
                X, cy2, cz2, 0.6f, 4.5f, 23, 0xFFF2C21A, 0xFFB08A10);                        // side flanges
        }
        Fx.box(hinge, X, Y, Z, 20, 1.5f, 1.5f, 0xFF9AA0AE, 0xFF5A606E);                         // hinge pin

        // Status LEDs on the face; their glow is added in the pass below.
        for (int i = 0; i < 4; i++) {
            // Two LEDs can light when closed and four when open. Each drops out while its sine is
            // below -0.6, and the index shifts the phase. This must match the glow test below.
            final boolean on = i < (coverOpen ? 4 : 2) && Math.sin(time * 0.3f + i) > -0.6f;
            final int c = on ? (coverOpen ? 0xFFFF3A2A : 0xFF000000 | L.inner()) : 0xFF20242A;
            Fx.box(new Vector3f(-18 + i * 12, 8.8f, -22), X, Y, Z, 2.2f, 0.8f, 1.4f, c, Fx.shade(c, 0.6f));
        }
        Fx.end();

        // Additive glow pass: antenna beacon, screen light, button glow, LEDs.
        Fx.beginAdditive(sc, FxTextures.GLOW);
        // A hard blink between full and 0.2 rather than a fade.
        final float blink = Math.sin(time * 0.25f) > 0 ? 1f : 0.2f;
        Fx.billboard(24, 6, -100, 10, 0, Fx.argb(blink, coverOpen ? 0xFF3A2A : L.inner())); // tip beacon
        Fx.billboard(0, 10, -38, 50, 0, Fx.argb(0.25f, L.mid()));   // screen light cast
        if (coverOpen) {   // pulsing button glow while the cover is open, brighter when pressed
            final float fl = 0.5f + 0.5f * (float) Math.sin(time * 0.3f);
            // Alpha pulses between 0.25 and 0.5, and a full press adds 0.5 for a peak of 1.0.
            Fx.billboard(0, 16, 0, 60 + 15 * fl, 0, Fx.argb(0.25f + 0.25f * fl + press * 0.5f, 0xFF2A1A));
        }
        for (int i = 0; i < 4; i++) {
            // The same test as the solid LED pass, so glow appears only on lit LEDs.
            final boolean on = i < (coverOpen ? 4 : 2) && Math.sin(time * 0.3f + i) > -0.6f;
            if (on) Fx.billboard(-18 + i * 12, 10, -22, 9, 0, Fx.argb(0.8f, coverOpen ? 0xFF3A2A : L.inner()));
        }
        Fx.end();

        // Leaves depth test and standard blending on for whatever draws after the device.
        RenderSystem.enableDepthTest();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
    }

    // ---- primitives --------------------------------------------------------------------

    private static void cylinder(float x, float y, float z, float r, float h, int seg, int top, int side) {
        // Each segment emits a side quad and a top quad whose first two vertices coincide at the
        // centre, so the top closes as a fan of triangles.
        for (int i = 0; i < seg; i++) {
            final double a0 = i * Math.PI * 2 / seg;
            final double a1 = (i + 1) * Math.PI * 2 / seg;
            final float c0 = (float) Math.cos(a0), s0 = (float) Math.sin(a0);
            final float c1 = (float) Math.cos(a1), s1 = (float) Math.sin(a1);
            // Sides are shaded by angle toward 2.3 rad, from 0.55 facing away up to 1.0 facing it.
            final float light = 0.55f + 0.45f * (float) Math.max(0, Math.cos((a0 + a1) / 2 - 2.3));
            final int sc = Fx.shade(side, light);
            Fx.vertex(x + c0 * r, y, z + s0 * r, 0, 0, sc);
            Fx.vertex(x + c1 * r, y, z + s1 * r, 0, 0, sc);
            Fx.vertex(x + c1 * r, y + h, z + s1 * r, 0, 0, sc);
            Fx.vertex(x + c0 * r, y + h, z + s0 * r, 0, 0, sc);
            Fx.vertex(x, y + h, z, 0, 0, top);
            Fx.vertex(x, y + h, z, 0, 0, top);
            Fx.vertex(x + c1 * r, y + h, z + s1 * r, 0, 0, top);
            Fx.vertex(x + c0 * r, y + h, z + s0 * r, 0, 0, top);
        }
    }

    /**
     * Quarter-round profile: ring radius shrinks by cosine while height grows by sine, so the last
     * ring closes to a point at the top.
     */
    private static void dome(float x, float y, float z, float r, float h, int col) {
        final int rings = 8;
        final int seg = 40;
        for (int i = 0; i < rings; i++) {
            final float frac0 = (float) i / rings;
            final float frac1 = (float) (i + 1) / rings;
            final float r0 = r * (float) Math.cos(frac0 * Math.PI / 2);
            final float r1 = r * (float) Math.cos(frac1 * Math.PI / 2);
            final float y0 = y + h * (float) Math.sin(frac0 * Math.PI / 2);
            final float y1 = y + h * (float) Math.sin(frac1 * Math.PI / 2);
            for (int j = 0; j < seg; j++) {
                final double a0 = j * Math.PI * 2 / seg;
                final double a1 = (j + 1) * Math.PI * 2 / seg;
                final int c0 = domeColor(col, a0, frac0);
                final int c1 = domeColor(col, a1, frac0);
                final int c2 = domeColor(col, a1, frac1);
                final int c3 = domeColor(col, a0, frac1);
                Fx.vertex(x + (float) Math.cos(a0) * r0, y0, z + (float) Math.sin(a0) * r0, 0, 0, c0);
                Fx.vertex(x + (float) Math.cos(a1) * r0, y0, z + (float) Math.sin(a1) * r0, 0, 0, c1);
                Fx.vertex(x + (float) Math.cos(a1) * r1, y1, z + (float) Math.sin(a1) * r1, 0, 0, c2);
                Fx.vertex(x + (float) Math.cos(a0) * r1, y1, z + (float) Math.sin(a0) * r1, 0, 0, c3);
            }
        }
    }

    /** Rounded-dome shading: directional light fading toward the top plus a pale specular band. */
    private static int domeColor(int col, double a, float frac) {
        final float dir = (float) Math.cos(a - 2.3);                  // facing the light direction
        // At the base the light follows direction, and at the top it flattens to 0.95.
        final float light = 0.75f + 0.25f * dir * (1 - frac) + 0.2f * frac;
        final int c = Fx.shade(col, Math.min(1.2f, light));
        // The specular band peaks at frac 0.55 and vanishes below about 0.22 or above 0.88. It
        // shows only on the lit side and is cubed to sharpen it.
        final float spec = (float) Math.pow(Math.max(0, 1 - Math.abs(frac - 0.55f) * 3) * Math.max(0, dir), 3);
        return Fx.lerpColor(c, 0xFFFFE8E0, spec * 0.8f);
    }
}
