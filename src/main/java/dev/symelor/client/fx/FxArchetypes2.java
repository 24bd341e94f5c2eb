/*
 * Draws one of many procedural visual-effect patterns around a centre point, picked by the
 * variant's type. Each case opens one or more Fx batches (additive with a texture, or solid),
 * emits billboards, beams, rings, crystals, boxes, spheres or raw vertices, and closes each batch
 * with Fx.end before opening the next. Layout comes from a Random reseeded from the variant on
 * every call, so particles keep the same base positions each frame. Motion comes only from scaled
 * time and life added to those fixed values.
 */
package dev.symelor.client.fx;

import dev.symelor.client.render.Fx;
import dev.symelor.client.render.FxTextures;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
final class FxArchetypes2 {
    /**
     * World up axis, used as the normal for flat horizontal rings and as the vertical axis of
     * pylon boxes.
     */
    private static final Vector3f UP = new Vector3f(0f, 1f, 0f);

    private FxArchetypes2() {}

    /**
     * Stateless per call: everything is rebuilt from the arguments. c is used as the effect
     * centre, r scales both v.scale() and v.height(), a multiplies every alpha, t is scaled by
     * v.speed(), and life drives grow-in and fade curves in several cases.
     */
    static void draw(Fx.Scene s, FxLibrary.Variant v, Vector3f c, float r,
                     float life, float t, float a) {
        // Reseeding here on each call is what keeps the layout stable between frames. Within a
        // case, adding, removing or reordering a g call shifts every later value and reshuffles
        // the pattern.
        Random g = new Random(v.seed());
        float size = r * v.scale(), h = r * v.height();
        float sp = v.speed(), sn = v.spin();
        // Base particle budget, e.g. count 0.5 gives 20. Cases wrapped in Math.max still draw a
        // minimum when n is 0, while snowfall, fire tornado, glyph rain, rising stars, lava
        // bubbles and spike field loop on n directly and draw nothing then.
        int n = (int) (v.count() * 40);
        float tt = t * sp;
        switch (v.type()) {
            case SNOWFALL -> {
                Fx.beginAdditive(s, FxTextures.STAR);
                for (int i = 0; i < n * 4; i++) {
                    // A fixed random start plus drifting time, wrapped to one cycle, gives each
                    // flake a looping fall. For example, 0.7 with tt 200 gives 0.7 + 0.4 = 1.1,
                    // wrapped to 0.1. The value stays in [0,1) only while tt is not negative.
                    float f = (g.nextFloat() + tt * 0.002f) % 1f;
                    float x = c.x + (float) g.nextGaussian() * size * 1.5f + (float) Math.sin(tt * 0.02f + i) * size * 0.05f;
                    // Height falls from 3h toward the centre as f grows. Every fourth flake takes
                    // the variant colour instead of white.
                    Fx.billboard(x, c.y + h * 3f * (1f - f),
                            c.z + (float) g.nextGaussian() * size * 1.5f,
                            size * 0.012f + 0.2f, 0f,
                            Fx.argb(a * 0.9f, i % 4 == 0 ? v.c0() : 0xFFFFFF));
                }
                Fx.end();
            }
            case BUBBLES -> {
                Fx.beginAdditive(s, FxTextures.BEAM);
                for (int i = 0; i < Math.max(8, n / 2); i++) {
                    float f = (g.nextFloat() + tt * 0.003f) % 1f;
                    float x = c.x + (float) g.nextGaussian() * size;
                    float z = c.z + (float) g.nextGaussian() * size;
                    // Bubbles swell as they rise: the size factor runs from 0.5 at the bottom to
                    // 1.5 at the top.
                    float rr = size * (0.03f + 0.08f * g.nextFloat()) * (0.5f + f);
                    // The ring normal points from the bubble toward the camera, so each ring faces
                    // the viewer. Alpha falls to zero at the top of the cycle.
                    Vector3f to = new Vector3f(s.camPos).sub(x, c.y + f * h * 2f, z).normalize();
                    Fx.ring(x, c.y + f * h * 2f, z, to, rr, rr * 0.12f, 24,
                            Fx.argb(a * (1f - f), v.c0()), Fx.argb(a * (1f - f) * 0.5f, v.c1()), 0f);
                }
                Fx.end();
            }
            case LASER_FENCE -> {
                Fx.beginAdditive(s, FxTextures.BEAM);
                // Posts are evenly spaced on a circle of radius 1.9·size, and each post is joined
                // by rails to the next one, with the last wrapping back to the first.
                int posts = Math.max(6, n / 4);
                for (int i = 0; i < posts; i++) {
                    double a0 = i * Math.PI * 2 / posts, a1 = (i + 1) * Math.PI * 2 / posts;
                    float x0 = c.x + (float) Math.cos(a0) * size * 1.9f, z0 = c.z + (float) Math.sin(a0) * size * 1.9f;
                    float x1 = c.x + (float) Math.cos(a1) * size * 1.9f, z1 = c.z + (float) Math.sin(a1) * size * 1.9f;
                    Fx.beam(x0, c.y, z0, x0, c.y + h * 0.5f, z0, size * 0.02f, size * 0.02f,
                            Fx.argb(a, 0xFFFFFF), Fx.argb(a, v.c0()), 1f, 0f);
                    for (int k = 1; k <= 3; k++) {
                        // Three rails sit at 1/8, 2/8 and 3/8 of h, below the post tops at h/2.
                        float y = c.y + h * 0.5f * k / 4f;
                        // Each rail blinks to 10% alpha while its sine dips below -0.7. The
                        // offsets i and k desync the rails.
                        float flick = Math.sin(tt * 0.5f + i + k) > -0.7f ? 1f : 0.1f;
                        Fx.beam(x0, y, z0, x1, y, z1, size * 0.008f, size * 0.008f,
                                Fx.argb(a * flick, v.c1()), Fx.argb(a * flick, v.c1()), 1f, 0f);
                    }
                }
                Fx.end();
            }
            case FIRE_TORNADO -> {
                Fx.beginAdditive(s, FxTextures.CLOUD);
                for (int i = 0; i < n * 2; i++) {
                    float f = (g.nextFloat() + tt * 0.004f) % 1f;
                    // The spiral angle grows with height (f·20·sn), and a random angle spreads the
                    // particles around it. Radius widens from 0.1 to 0.6 of size as f rises,
                    // forming a funnel.
                    double phi = f * 20f * sn + g.nextDouble() * Math.PI * 2 + tt * 0.05f;
                    float rr = size * (0.1f + 0.5f * f);
                    Fx.billboard(c.x + (float) Math.cos(phi) * rr, c.y + f * h * 3f,
                            c.z + (float) Math.sin(phi) * rr, size * 0.2f, i,
                            Fx.argb(a * 0.35f * (1f - f * 0.5f),
                                    f < 0.3f ? 0xFFF0C0 : ((i % 2 == 0) ? v.c0() : 0xFF5A10)));
                }
                Fx.end();
            }
            case CRYSTAL_SPIRES -> {
                Fx.beginSolid(s, true, true);
                for (int i = 0; i < Math.max(6, n / 3); i++) {
                    double phi = g.nextDouble() * Math.PI * 2;
                    float dist = size * (0.8f + g.nextFloat() * 1.2f);
                    // Spire height eases up over the first 40 life units and then holds at a
                    // random 0.3–1.1 of h.
                    float sh = h * (0.3f + g.nextFloat() * 0.8f) * Fx.smooth(Math.min(1f, life / 40f));
                    // The axis leans slightly outward along the spire's own angle. The centre is
                    // raised by half the height so the base sits on c.y.
                    Vector3f axis = new Vector3f((float) Math.cos(phi) * 0.2f, 1f, (float) Math.sin(phi) * 0.2f).normalize();
                    Fx.crystal(c.x + (float) Math.cos(phi) * dist, c.y + sh * 0.5f, c.z + (float) Math.sin(phi) * dist,
                            axis, sh * 0.5f, sh * 0.12f, i, Fx.argb(a * 0.8f, 0xFFFFFF),
                            Fx.argb(a * 0.5f, (i % 2 == 0) ? v.c0() : v.c1()));
                }
                Fx.end();
            }
            case LOTUS_PETALS -> {
                Fx.beginSolid(s, true, true);
                // op goes from 0 to 1 over the first 60 life units and opens the petals.
                float op = Fx.smooth(Math.min(1f, life / 60f));
                for (int layer = 0; layer < 3; layer++) {
                    for (int i = 0; i < 8; i++) {
                        double phi = i * Math.PI / 4 + layer * 0.4 + sn * tt * 0.002f;
                        // Tilt is measured from vertical. It starts at 0.3 rad for every layer and
                        // opens to 0.7, 0.95 or 1.2 rad, so outer layers spread wider.
                        float tilt = 0.3f + op * (0.4f + layer * 0.25f);
                        Vector3f dir = new Vector3f((float) (Math.cos(phi) * Math.sin(tilt)), (float) Math.cos(tilt), (float) (Math.sin(phi) * Math.sin(tilt)));
                        float len = size * (0.6f + layer * 0.25f);
                        // The petal midpoint is pushed half its length along dir, so the petal's
                        // base stays at the flower centre.
                        Vector3f mid = new Vector3f(dir).mul(len * 0.5f).add(c.x, c.y + h * 0.1f, c.z);
                        Fx.crystal(mid.x, mid.y, mid.z, dir, len * 0.5f, len * 0.18f, (float) phi,
                                Fx.argb(a * 0.3f, 0xFFFFFF),
                                Fx.argb(a * 0.5f, layer == 0 ? v.c0() : (layer == 1 ? v.c1() : v.c2())));
                    }
                }
                Fx.end();
            }
            case LIGHT_STAIRS -> {
                Fx.beginAdditive(s, FxTextures.BEAM);
                for (int i = 0; i < 24; i++) {
                    double phi = i * 0.4 * sn + tt * 0.002f;
                    float rr = size * 0.9f;
                    // Each of 24 steps climbs 0.08·h and turns 0.4·sn rad. Each beam spans from
                    // 0.6 to 1.0 of the stair radius.
                    float y0 = c.y + i * h * 0.08f;
                    float x = c.x + (float) Math.cos(phi) * rr, z = c.z + (float) Math.sin(phi) * rr;
                    // The brightness peak sits where tt·0.1 ≈ i·0.4. As tt grows it moves to
                    // higher steps, and brightness never drops below 0.4.
                    float bright = 0.4f + 0.6f * (float) Math.max(0, Math.sin(tt * 0.1f - i * 0.4f));
                    Fx.beam(c.x + (float) Math.cos(phi) * rr * 0.6f, y0, c.z + (float) Math.sin(phi) * rr * 0.6f,
                            x, y0, z, size * 0.05f, size * 0.05f,
                            Fx.argb(a * bright, v.c0()), Fx.argb(a * bright, v.c1()), 1f, 0f);
                }
                Fx.end();
            }
            case PLASMA_BALLS -> {
                Fx.beginAdditive(s, FxTextures.GLOW);
                for (int i = 0; i < Math.max(5, n / 6); i++) {
                    // This case animates from life rather than t, still scaled by speed.
                    float f = (g.nextFloat() + life * 0.006f * sp) % 1f;
                    double phi = g.nextDouble() * Math.PI * 2;
                    // Each ball flies outward to 2·size while arcing up and back down. The height
                    // sin(f·π) peaks at 1.5h at f = 0.5 and returns to c.y at the end of the
                    // cycle.
                    float rr = size * 2f * f;
                    float y = c.y + (float) Math.sin(f * Math.PI) * h * 1.5f;
                    float x = c.x + (float) Math.cos(phi) * rr, z = c.z + (float) Math.sin(phi) * rr;
                    Fx.billboard(x, y, z, size * 0.25f, 0, Fx.argb(a * 0.6f, v.c0()));
                    Fx.billboard(x, y, z, size * 0.08f, 0, Fx.argb(a, 0xFFFFFF));
                }
                Fx.end();
            }
            case GLYPH_RAIN -> {
                Fx.beginAdditive(s, FxTextures.BEAM);
                for (int i = 0; i < n; i++) {
                    float f = (g.nextFloat() + tt * 0.005f) % 1f;
                    float x = c.x + (float) g.nextGaussian() * size * 1.2f;
                    float z = c.z + (float) g.nextGaussian() * size * 1.2f;
                    float y = c.y + h * 3f * (1f - f);
                    float sc = size * 0.04f;
                    // The glyph shape advances every 8 units of tt, and i offsets it per glyph.
                    // For example, i = 5 at tt = 20 gives (5+2)%4 = 3, the full four-stroke glyph.
                    int shape = (i + (int) (tt / 8)) % 4;
                    int col = Fx.argb(a * (0.5f + 0.5f * (1f - f)), i % 2 == 0 ? v.c0() : v.c1());
                    // Strokes are added cumulatively: shape 0 is a single horizontal bar, then a
                    // centre vertical, a right vertical, and finally a top bar.
                    Fx.beam(x - sc, y, z, x + sc, y, z, sc * 0.25f, sc * 0.25f, col, col, 1f, 0f);
                    if (shape >= 1) Fx.beam(x, y - sc, z, x, y + sc, z, sc * 0.25f, sc * 0.25f, col, col, 1f, 0f);
                    if (shape >= 2) Fx.beam(x + sc, y - sc, z, x + sc, y + sc, z, sc * 0.25f, sc * 0.25f, col, col, 1f, 0f);
                    if (shape == 3) Fx.beam(x - sc, y + sc, z, x + sc, y + sc, z, sc * 0.25f, sc * 0.25f, col, col, 1f, 0f);
                }
                Fx.end();
            }
            case SONAR_SWEEP -> {
                Fx.beginAdditive(s, FxTextures.BEAM);
                double base = sn * tt * 0.04f;
                for (int k = 0; k < 12; k++) {
                    // Twelve beams trail behind the leading angle 0.04 rad apart, fading linearly.
                    // Together they form a sweeping wedge.
                    double ph = base - k * 0.04;
                    float fade = 1f - k / 12f;
                    Fx.beam(c.x, c.y + 0.8f, c.z, c.x + (float) Math.cos(ph) * size * 2.5f, c.y + 0.8f, c.z + (float) Math.sin(ph) * size * 2.5f,
                            size * 0.02f, size * 0.04f, Fx.argb(a * fade, v.c0()), Fx.argb(a * fade * 0.3f, v.c1()), 1f, 0f);
                }
                // Four static range rings at 0.6, 1.2, 1.8 and 2.4 of size, drawn in the same
                // batch as the sweep.
                for (int k = 1; k <= 4; k++)
                    Fx.ring(c.x, c.y + 0.7f, c.z, UP, size * 0.6f * k, size * 0.008f, 96,
                            Fx.argb(a * 0.4f, v.c0()), Fx.argb(a * 0.4f, v.c0()), 0f);
                Fx.end();
            }
            case RAINBOW_ARCS -> {
                Fx.beginAdditive(s, FxTextures.BEAM);
                for (int i = 0; i < 6; i++) {
                    float rr = size * (1.4f + i * 0.06f);
                    Vector3f prev = null;
                    // 33 points give 32 segments over a half circle in the x–y plane. Depth stays
                    // at c.z, and v.height() stretches the arc vertically.
                    for (int k = 0; k <= 32; k++) {
                        double phi = Math.PI * k / 32.0;
                        Vector3f p = new Vector3f(c.x + (float) Math.cos(phi) * rr, c.y + (float) Math.sin(phi) * rr * v.height(), c.z);
                        if (prev != null) {
                            // Each of the 6 arcs takes hue i/6. Its alpha bits are masked off so
                            // only the RGB goes into argb.
                            int col = Fx.hue(i / 6f, 1f);
                            Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, size * 0.03f, size * 0.03f,
                                    Fx.argb(a * 0.6f, col & 0xFFFFFF), Fx.argb(a * 0.6f, col & 0xFFFFFF), 1f, 0f);
                        }
                        prev = p;
                    }
                }
                Fx.end();
            }
            case STARBURST -> {
                Fx.beginAdditive(s, FxTextures.BEAM);
                float e = Fx.smooth(Math.min(1f, life / 30f));
                for (int i = 0; i < Math.max(12, n / 2); i++) {
                    // Taking the absolute value of the vertical component keeps every ray in the
                    // upper hemisphere.
                    Vector3f dir = new Vector3f((float) g.nextGaussian(), Math.abs((float) g.nextGaussian()), (float) g.nextGaussian()).normalize();
                    // Ray length eases to 2.5·size over the first 30 life units. The end colour
                    // has zero alpha, so each ray fades toward its tip.
                    Vector3f to = new Vector3f(dir).mul(size * 2.5f * e).add(c.x, c.y + h * 0.2f, c.z);
                    Fx.beam(c.x, c.y + h * 0.2f, c.z, to.x, to.y, to.z, size * 0.04f, size * 0.005f,
                            Fx.argb(a, 0xFFFFFF), Fx.argb(0, v.c0()), 1f, 0f);
                }
                Fx.end();
            }
            case RISING_STARS -> {
                Fx.beginAdditive(s, FxTextures.STAR);
                for (int i = 0; i < n * 2; i++) {
                    float f = (g.nextFloat() + tt * 0.003f) % 1f;
                    float x = c.x + (float) g.nextGaussian() * size;
                    float z = c.z + (float) g.nextGaussian() * size;
                    Fx.billboard(x, c.y + f * h * 4f, z, size * 0.04f * (1f - f * 0.5f),
                            0f, Fx.argb(a * (1f - f), (i % 3 == 0) ? 0xFFFFFF : v.c0()));
                }
                Fx.end();
            }
            case MINI_BLACK_HOLES -> {
                for (int i = 0; i < Math.max(3, n / 10); i++) {
                    // Successive holes are spaced by about 2.399 rad, the golden angle, and the
                    // whole set orbits with spin.
                    double phi = i * 2.399 + sn * tt * 0.01f;
                    Vector3f p = new Vector3f(c.x + (float) Math.cos(phi) * size * 1.3f, c.y + h * 0.8f, c.z + (float) Math.sin(phi) * size * 1.3f);
                    float rr = size * 0.12f;
                    // Each hole needs two batches in turn: an additive glowing disc, then a solid
                    // sphere. The begin/end pairs therefore sit inside the loop.
                    Fx.beginAdditive(s, FxTextures.BEAM);
                    Fx.ring(p.x, p.y, p.z, new Vector3f(0.2f, 1f, 0.1f).normalize(), rr * 2f, rr * 0.8f, 48,
                            Fx.argb(a, 0xFFF0D0), Fx.argb(a * 0.5f, v.c0()), tt * 0.05f);
                    Fx.end();
                    Fx.beginSolid(s, false, false);
                    // The colour callback returns opaque black for every vertex, so the core stays
                    // pure black.
                    Fx.sphere(p.x, p.y, p.z, rr, 10, 20, (x, y, z) -> 0xFF000000);
                    Fx.end();
                }
            }
            case DNA_HELIX -> {
                Fx.beginAdditive(s, FxTextures.BEAM);
                // There are 40 rungs, each rising 0.08·h and turning 0.45·sn rad. Rungs span the
                // two opposite strand points.
                for (int i = 0; i < 40; i++) {
                    float y = c.y + i * h * 0.08f;
                    double phi = i * 0.45 * sn + tt * 0.03f;
                    float rr = size * 0.4f;
                    Vector3f a1v = new Vector3f(c.x + (float) Math.cos(phi) * rr, y, c.z + (float) Math.sin(phi) * rr);
                    Vector3f a2v = new Vector3f(c.x - (float) Math.cos(phi) * rr, y, c.z - (float) Math.sin(phi) * rr);
                    Fx.beam(a1v.x, a1v.y, a1v.z, a2v.x, a2v.y, a2v.z, size * 0.015f, size * 0.015f,
                            Fx.argb(a * 0.6f, v.c0()), Fx.argb(a * 0.6f, v.c1()), 1f, 0f);
                }
                Fx.end();
                // A second pass places glow nodes at both rung ends. It repeats the same y and phi
                // formulas, so the two loops must change together or the nodes leave the rungs.
                Fx.beginAdditive(s, FxTextures.GLOW);
                for (int i = 0; i < 40; i++) {
                    float y = c.y + i * h * 0.08f;
                    double phi = i * 0.45 * sn + tt * 0.03f;
                    Fx.billboard(c.x + (float) Math.cos(phi) * size * 0.4f, y, c.z + (float) Math.sin(phi) * size * 0.4f, size * 0.06f, 0, Fx.argb(a, v.c0()));
                    Fx.billboard(c.x - (float) Math.cos(phi) * size * 0.4f, y, c.z - (float) Math.sin(phi) * size * 0.4f, size * 0.06f, 0, Fx.argb(a, v.c1()));
                }
                Fx.end();
            }
            case BUTTERFLIES -> {
                Fx.beginSolid(s, true, true);
                for (int i = 0; i < Math.max(6, n / 3); i++) {
                    // A random offset desyncs each butterfly's path and flap while reusing the
                    // same time-driven curves.
                    float off = g.nextFloat() * 100f;
                    Vector3f p = new Vector3f(c.x + (float) Math.sin(tt * 0.01f + off) * size * 1.5f,
                            c.y + h * (0.3f + 0.5f * (float) (0.5 + 0.5 * Math.sin(tt * 0.015f + off))),
                            c.z + (float) Math.cos(tt * 0.012f + off) * size * 1.5f);
                    // The flap angle swings between about -0.9 and 0.9 rad.
                    float flap = (float) Math.sin(tt * 0.6f + off) * 0.9f;
                    float wing = size * 0.05f;
                    int col = Fx.argb(a * 0.8f, i % 2 == 0 ? v.c0() : v.c1());
                    for (int side = -1; side <= 1; side += 2) {
                        // side·side is always 1, so both wings lift by the same amount. Only the x
                        // offset mirrors between them.
                        Vector3f w = new Vector3f(p).add(side * wing * (float) Math.cos(flap), wing * (float) Math.sin(flap) * side * side, 0);
                        // Four vertices per wing: two along the body at z ± half a wing width, and
                        // two at the wing tip.
                        Fx.vertex(p.x, p.y, p.z - wing * 0.5f, 0, 0, col);
                        Fx.vertex(p.x, p.y, p.z + wing * 0.5f, 0, 0, col);
                        Fx.vertex(w.x, w.y, w.z + wing * 0.4f, 0, 0, col);
                        Fx.vertex(w.x, w.y, w.z - wing * 0.4f, 0, 0, col);
                    }
                }
                Fx.end();
            }
            case CHAIN_RINGS -> {
                Fx.beginAdditive(s, FxTextures.BEAM);
                for (int ch = 0; ch < 4; ch++) {
                    // Four chains point 90° apart and rotate together with spin.
                    double phi = ch * Math.PI / 2 + sn * tt * 0.005f;
                    for (int i = 0; i < 10; i++) {
                        float dist = size * (0.3f + i * 0.2f);
                        float y = c.y + h * 0.5f + (float) Math.sin(i * 0.6f + tt * 0.05f) * h * 0.1f;
                        // Even links use a horizontal axis perpendicular to the chain direction,
                        // and odd links use UP. Neighbouring links are therefore at right angles,
                        // like chain links.
                        Vector3f axis = (i % 2 == 0) ? new Vector3f((float) -Math.sin(phi), 0f, (float) Math.cos(phi)) : UP;
                        Fx.ring(c.x + (float) Math.cos(phi) * dist, y, c.z + (float) Math.sin(phi) * dist,
                                axis, size * 0.08f, size * 0.02f, 16, Fx.argb(a, v.c0()), Fx.argb(a * 0.6f, v.c1()), 0f);
                    }
                }
                Fx.end();
            }
            case MIRROR_ORBIT -> {
                Fx.beginSolid(s, false, false);
                for (int i = 0; i < Math.max(8, n / 3); i++) {
                    // Mirrors are spaced evenly around the circle using the same count as the loop
                    // bound, and they bob with sin(3·phi).
                    double phi = i * Math.PI * 2 / Math.max(8, n / 3) + sn * tt * 0.01f;
                    Vector3f at = new Vector3f(c.x + (float) Math.cos(phi) * size * 1.4f,
                            c.y + h * (0.6f + 0.2f * (float) Math.sin(phi * 3)), c.z + (float) Math.sin(phi) * size * 1.4f);
                    // Each mirror's normal points back at the centre. Fx.basis fills the two
                    // tangent vectors used as the box's other axes.
                    Vector3f n0 = new Vector3f(c).sub(at).normalize();
                    Vector3f ta = new Vector3f(), tbb = new Vector3f();
                    Fx.basis(n0, ta, tbb);
                    // Raising the clipped sine to the sixth power turns it into brief glints: 0.8
                    // becomes about 0.26.
                    float glint = (float) Math.pow(Math.max(0, Math.sin(tt * 0.05f + i)), 6);
                    Fx.box(at, ta, tbb, n0, size * 0.08f, size * 0.08f, size * 0.005f,
                            Fx.lerpColor(0xFF8A90A0, 0xFFFFFFFF, glint), 0xFF4A4E58);
                }
                Fx.end();
            }
            case LAVA_BUBBLES -> {
                Fx.beginAdditive(s, FxTextures.GLOW);
                for (int i = 0; i < n; i++) {
                    float f = (g.nextFloat() + tt * 0.006f) % 1f;
                    float x = c.x + (float) g.nextGaussian() * size * 0.8f;
                    float z = c.z + (float) g.nextGaussian() * size * 0.8f;
                    // swell rises from 0 to 1 and back over the cycle, driving size, lift and
                    // alpha. Each bubble flashes white during its last 10%.
                    float swell = (float) Math.sin(f * Math.PI);
                    Fx.billboard(x, c.y + 0.4f + swell * size * 0.05f, z, size * 0.08f * swell + 0.2f, 0,
                            Fx.argb(a * swell, f > 0.9f ? 0xFFFFFF : v.c0()));
                }
                Fx.end();
            }
            case ARC_PYLONS -> {
                int pN = 6;
                Fx.beginSolid(s, false, false);
                for (int i = 0; i < pN; i++) {
                    double phi = i * Math.PI * 2 / pN;
                    Fx.box(new Vector3f(c.x + (float) Math.cos(phi) * size * 1.5f, c.y + h * 0.25f, c.z + (float) Math.sin(phi) * size * 1.5f),
                            new Vector3f(1, 0, 0), UP, new Vector3f(0, 0, 1),
                            size * 0.03f, h * 0.25f, size * 0.03f, 0xFFB0B4BE, 0xFF5A5E68);
                }
                Fx.end();
                // A separate Random is reseeded from tt/3 mixed with the seed, so the arc pattern
                // holds for 3 time units and then jumps. The pylon layout stays unchanged because
                // it does not use this generator.
                Random arcRnd = new Random((long) (tt / 3) ^ v.seed());
                Fx.beginAdditive(s, FxTextures.BEAM);
                for (int i = 0; i < pN; i++) {
                    // Each link between neighbouring pylons is skipped whenever its draw exceeds
                    // 0.6.
                    if (arcRnd.nextFloat() > 0.6f) continue;
                    double phi = i * Math.PI * 2 / pN, phi2 = (i + 1) * Math.PI * 2 / pN;
                    Vector3f prev2 = new Vector3f(c.x + (float) Math.cos(phi) * size * 1.5f, c.y + h * 0.5f, c.z + (float) Math.sin(phi) * size * 1.5f);
                    Vector3f tgt = new Vector3f(c.x + (float) Math.cos(phi2) * size * 1.5f, c.y + h * 0.5f, c.z + (float) Math.sin(phi2) * size * 1.5f);
                    for (int k = 1; k <= 6; k++) {
                        // Moving 1/(7-k) of the remaining distance each step covers 1/6 of the
                        // span per segment: 1/6, then 1/5 of the rest, and so on. Random jitter up
                        // to ±0.05·size is added at each point.
                        Vector3f p = new Vector3f(prev2).lerp(tgt, 1f / (7 - k)).add((arcRnd.nextFloat() - 0.5f) * size * 0.1f, (arcRnd.nextFloat() - 0.5f) * size * 0.1f, (arcRnd.nextFloat() - 0.5f) * size * 0.1f);
                        // The final point snaps exactly onto the target pylon, so the jitter never
                        // detaches the arc's end.
                        if (k == 6) p.set(tgt);
                        Fx.beam(prev2.x, prev2.y, prev2.z, p.x, p.y, p.z, size * 0.012f, size * 0.012f,
                                Fx.argb(a, 0xFFFFFF), Fx.argb(a * 0.7f, v.c0()), 1f, 0f);
                        prev2 = p;
                    }
                }
                Fx.end();
            }
            case CONSTELLATION -> {
                // All star positions are drawn first into an array, because both the line pass and
                // the star pass read them.
                int m = Math.max(7, n / 4);
                Vector3f[] st = new Vector3f[m];
                for (int i = 0; i < m; i++)
                    st[i] = new Vector3f(c.x + (float) g.nextGaussian() * size * 1.2f, c.y + h * (1.5f + g.nextFloat()), c.z + (float) g.nextGaussian() * size * 1.2f);
                Fx.beginAdditive(s, FxTextures.BEAM);
                // The lines join the stars in generation order, making one open chain with m-1
                // segments.
                for (int i = 1; i < m; i++)
                    Fx.beam(st[i - 1].x, st[i - 1].y, st[i - 1].z, st[i].x, st[i].y, st[i].z,
                            size * 0.006f, size * 0.006f, Fx.argb(a * 0.5f, v.c0()), Fx.argb(a * 0.5f, v.c1()), 1f, 0f);
                Fx.end();
                Fx.beginAdditive(s, FxTextures.STAR);
                for (int i = 0; i < m; i++)
                    Fx.billboard(st[i].x, st[i].y, st[i].z, size * 0.08f, 0, Fx.argb(a * (0.6f + 0.4f * (float) Math.sin(tt * 0.1f + i)), 0xFFFFFF));
                Fx.end();
            }
            case MINI_PORTALS -> {
                Fx.beginAdditive(s, FxTextures.BEAM);
                for (int i = 0; i < Math.max(4, n / 8); i++) {
                    double phi = i * 2.399;
                    Vector3f p = new Vector3f(c.x + (float) Math.cos(phi) * size * 1.6f, c.y + h * (0.3f + (i % 3) * 0.2f), c.z + (float) Math.sin(phi) * size * 1.6f);
                    Vector3f n0 = new Vector3f(c).sub(p).normalize();
                    // Portal i starts opening 8·i life units after the first, then eases fully
                    // open over the next 30.
                    float open = Fx.smooth(Math.min(1f, Math.max(0, life - i * 8) / 30f));
                    // Four concentric rings shrink by 20% each. Ring k spins at (k+1) times the
                    // base rate.
                    for (int k = 0; k < 4; k++)
                        Fx.ring(p.x, p.y, p.z, n0, size * 0.15f * open * (1f - k * 0.2f), size * 0.02f, 48,
                                Fx.argb(a, (k % 2 == 0) ? v.c0() : v.c1()), Fx.argb(a * 0.4f, 0xFFFFFF), tt * 0.05f * (k + 1));
                }
                Fx.end();
            }
            case SPIKE_FIELD -> {
                Fx.beginSolid(s, false, false);
                // Spikes rise over the first 25 life units. After life 120, the second factor
                // starts cutting height by up to 60%, and its input reaches 1 at life 180.
                float e = Fx.smooth(Math.min(1f, life / 25f)) * (1f - Fx.smooth(Math.clamp((life - 120f) / 60f, 0, 1)) * 0.6f);
                for (int i = 0; i < n; i++) {
                    double phi = g.nextDouble() * Math.PI * 2;
                    float dist = size * (1f + g.nextFloat() * 1.2f);
                    Vector3f axis = new Vector3f((float) Math.cos(phi) * 0.4f, 1f, (float) Math.sin(phi) * 0.4f).normalize();
                    float sh = h * (0.1f + 0.3f * g.nextFloat()) * e;
                    // The OR forces full alpha onto the variant colour. Lighter and darker shades
                    // of it are then used for the crystal's two colour arguments.
                    int col = 0xFF000000 | (i % 2 == 0 ? v.c0() : v.c1());
                    Fx.crystal(c.x + (float) Math.cos(phi) * dist, c.y + sh * 0.5f, c.z + (float) Math.sin(phi) * dist,
                            axis, sh * 0.5f, sh * 0.1f, i, Fx.shade(col, 1.2f), Fx.shade(col, 0.6f));
                }
                Fx.end();
            }
            case CLOUD_CROWN -> {
                Fx.beginAdditive(s, FxTextures.CLOUD);
                for (int i = 0; i < 36; i++) {
                    // There are 36 puffs 10° apart on a ring at 2.5h. The sin(3·phi) term gives a
                    // wavy rim that drifts with time.
                    double phi = i * Math.PI / 18 + sn * tt * 0.002f;
                    float rr = size * 1.6f;
                    float y = c.y + h * 2.5f + (float) Math.sin(phi * 3 + tt * 0.01f) * h * 0.1f;
                    Fx.billboard(c.x + (float) Math.cos(phi) * rr, y, c.z + (float) Math.sin(phi) * rr,
                            size * 0.6f, i, Fx.argb(a * 0.18f, (i % 2 == 0) ? v.c0() : 0xFFFFFF));
                }
                Fx.end();
            }
            case PRISM_FAN -> {
                Fx.beginAdditive(s, FxTextures.BEAM);
                Vector3f o = new Vector3f(c).add(0, h * 0.5f, 0);
                double base = sn * tt * 0.01f;
                for (int i = 0; i < 12; i++) {
                    // Offsets from -5.5 to 5.5 times 0.08 rad spread 12 beams over about ±0.44
                    // rad, centred on the rotating base angle.
                    double phi = base + (i - 5.5) * 0.08;
                    Vector3f e = new Vector3f(o).add((float) Math.cos(phi) * size * 3f, h * 2f, (float) Math.sin(phi) * size * 3f);
                    // The ends take zero alpha, so each rainbow beam widens and fades out.
                    Fx.beam(o.x, o.y, o.z, e.x, e.y, e.z, size * 0.02f, size * 0.15f,
                            Fx.argb(a * 0.6f, Fx.hue(i / 12f, 1f) & 0xFFFFFF), Fx.argb(0, 0xFFFFFF), 1f, 0f);
                }
                Fx.end();
            }
            // Variant types not listed here draw nothing.
            default -> {}
        }
    }
}
