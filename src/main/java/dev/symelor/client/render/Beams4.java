/*
 * Draws the beam effects for twelve weapon types: render switches on the WeaponType and hands the
 * same geometry to one private method per case, and any other type draws nothing. Each method
 * builds its shapes from the start point a, the end point h (or to, for rods), the axis dir and
 * the side vectors A and B. It scales every size by W, drives every animation phase from t, and
 * passes a multiple of k as the first argument of nearly every argb call. Drawing is bracketed in
 * begin…/end pairs, one pair per texture or pass, and each pair is closed before the next opens.
 * Nothing is kept between frames; the fixed Random seeds give the scattered pieces the same layout
 * on every frame.
 */
package dev.symelor.client.render;

import dev.symelor.weapon.WeaponType;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.joml.Vector3f;

/**
 * Beam-based visuals: mirror, comet, dragon, aurora, zipper, twins, rods, planet,
 * swarm, string, spear, omega.
 */
@Environment(EnvType.CLIENT)
final class Beams4 {
  private Beams4() {}

  /**
   * Only ORBITAL_RODS receives to and head in place of h. Every other case ignores those two
   * arguments, and a type with no case falls to default and draws nothing.
   */
  static void render(Fx.Scene s, WeaponType w, WeaponLook L, Vector3f a, Vector3f to, Vector3f h,
      Vector3f dir, Vector3f A, Vector3f B, float W, float t, float k, float head) {
    switch (w) {
      case SOLAR_MIRROR -> mirror(s, L, a, h, dir, A, B, W, t, k);
      case COMET_HARPOON -> comet(s, L, a, h, dir, A, B, W, t, k);
      case PLASMA_SERPENT -> serpent(s, L, a, h, dir, A, B, W, t, k);
      case AURORA_CURTAIN -> curtain(s, L, a, h, dir, A, B, W, t, k);
      case VOID_ZIPPER -> zipper(s, L, a, h, dir, A, B, W, t, k);
      case BINARY_STARS -> binary(s, L, a, h, dir, A, B, W, t, k);
      case ORBITAL_RODS -> rods(s, L, a, to, head, dir, A, B, W, t, k);
      case ROGUE_PLANET -> rogue(s, L, a, h, dir, A, B, W, t, k);
      case QUANTUM_SWARM -> swarm(s, L, a, h, dir, A, B, W, t, k);
      case COSMIC_STRING -> string(s, L, a, h, dir, A, B, W, t, k);
      case LONGINUS_SPEAR -> spear(s, L, a, h, dir, A, B, W, t, k);
      case OMEGA_COLLAPSE -> omega(s, L, a, h, dir, A, B, W, t, k);
      default -> { }
    }
  }

  /** Solar Mirror: mirrored shafts off planes, most flaring outward + core flare. */
  private static void mirror(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
      Vector3f A, Vector3f B, float W, float t, float k) {
    Fx.beginAdditive(s, FxTextures.BEAM);
    // Widths taper from W*14 at a to W*0.8 at h, and the last argument scrolls with t in the
    // opposite sign to the ring phase below.
    Fx.beam(a.x, a.y, a.z, h.x, h.y, h.z, W * 14f, W * 0.8f,
        Fx.argb(0.15f * k, L.mid()), Fx.argb(0.6f * k, L.inner()), 6f, -t * 0.03f); // outer flare
    Fx.beam(a.x, a.y, a.z, h.x, h.y, h.z, W * 5f, W * 0.4f,
        Fx.argb(0.3f * k, L.inner()), Fx.argb(k, 0xFFFFFF), 6f, -t * 0.08f); // core shaft
    for (int i = 0; i < 14; i++) { // reflection planes, widest near the gun
      // The (i + 0.5) / 14 term centres each plane in one of 14 equal slices, so no plane sits
      // exactly on a or h; for example, i=0 gives u≈0.036.
      float u = (i + 0.5f) / 14f;
      Vector3f p = new Vector3f(a).lerp(h, u);
      // The radius falls linearly from 14W at u=0 toward W at u=1: i=0 gives about 13.54W and i=13
      // gives about 1.46W.
      float rr = W * (14f - 13f * u);
      // Adding i to the last argument keeps neighbouring planes out of step with each other.
      Fx.ring(p.x, p.y, p.z, dir, rr, W * 0.1f, 6,
          Fx.argb(0.4f * k, 0xFFF8E0), Fx.argb(0f, L.mid()), t * 0.01f + i);
    }
    Fx.end();
    Fx.beginAdditive(s, FxTextures.FLARE);
    Fx.billboard(h.x, h.y, h.z, W * 16f, t * 0.01f, Fx.argb(0.8f * k, 0xFFF8E0));
    Fx.end();
  }

  /** Comet Harpoon: twisting braid cable + trailing comet, head glow. */
  private static void comet(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
      Vector3f A, Vector3f B, float W, float t, float k) {
    Fx.beginSolid(s, false, false);
    // The lambda's x and z feed a sine remapped to 0..1, which mixes the two rock colours in bands
    // across the sphere.
    Fx.sphere(h.x, h.y, h.z, W * 2.2f, 12, 24, (x, y, z) -> Fx.lerpColor(0xFFD0E8F4, 0xFF7A8A9A,
        (float) (0.5 + 0.5 * Math.sin(x * 9 + z * 7))));            // frozen rock
    Fx.end();
    Fx.beginAdditive(s, FxTextures.BEAM);
    // The tail runs back from h along -dir for 0.8 of the a–h distance plus 20W; with distance 100
    // and W=1 that is 100 units.
    Vector3f tail = new Vector3f(h).sub(new Vector3f(dir).mul(a.distance(h) * 0.8f + W * 20f));
    Fx.beam(h.x, h.y, h.z, tail.x, tail.y, tail.z, W * 4f, W * 14f,
        Fx.argb(0.7f * k, L.inner()), Fx.argb(0f, L.outer()), 6f, t * 0.05f); // coma
    Fx.beam(h.x, h.y, h.z, tail.x, tail.y, tail.z, W * 1.5f, W * 4f,
        Fx.argb(k, 0xFFFFFF), Fx.argb(0f, L.mid()), 6f, t * 0.1f);           // ion tail
    int links = 30;
    for (int i = 0; i < links; i++) { // harpoon cable braid
      // Each link covers 0.7 of its 1/30 slice, leaving a gap before the next one.
      Vector3f p0 = new Vector3f(a).lerp(h, (float) i / links);
      Vector3f p1 = new Vector3f(a).lerp(h, (i + 0.7f) / links);
      float ph = i * 0.7f + t * 0.1f;
      // Only p0 is pushed sideways along A, so each link slants from the offset point back to the
      // straight line at p1, which makes the braid.
      p0.add(new Vector3f(A).mul((float) Math.sin(ph) * W));
      Fx.beam(p0.x, p0.y, p0.z, p1.x, p1.y, p1.z, W * 0.3f, W * 0.3f,
          Fx.argb(0.8f * k, L.mid()), Fx.argb(0.8f * k, L.accent()), 1f, 0f);
    }
    Fx.end();
    Fx.beginAdditive(s, FxTextures.GLOW);
    Fx.billboard(h.x, h.y, h.z, W * 14f, 0f, Fx.argb(0.6f * k, L.inner()));
    Fx.end();
  }

  /** Plasma Serpent: segmented dragon winding toward the gun, horns + glowing eyes. */
  private static void serpent(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
      Vector3f A, Vector3f B, float W, float t, float k) {
    int n = 80;
    float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
    int[] cs = new int[n];
    float len = a.distance(h);
    // The body length is capped at 120W. With len 500 and W 2 the body is 240 long, and the thin
    // link drawn after the horns fills the rest of the way to a.
    float body = Math.min(len, W * 120f);
    Vector3f[] pts = new Vector3f[n];
    for (int i = 0; i < n; i++) {
      float u = i / (float) (n - 1);
      // u=0 at the head (h). Amplitude grows and width shrinks along the body toward the muzzle.
      float back = u * body;
      // The phase advances one radian per 6W of body and moves with t, so the waves travel along
      // the body.
      double ph = back / (W * 6f) - t * 0.25f;
      // Amplitude grows from 1.2W at the head (u=0) to 4W at the far end.
      float amp = W * 4f * (0.3f + 0.7f * u);
      pts[i] = new Vector3f(h).sub(new Vector3f(dir).mul(back))
          .add(new Vector3f(A).mul((float) Math.sin(ph) * amp))
          .add(new Vector3f(B).mul((float) Math.cos(ph * 0.7) * amp * 0.6f));
      xs[i] = pts[i].x; ys[i] = pts[i].y; zs[i] = pts[i].z;
      // Width shrinks from 2.6W at u=0 to 0.56W at u=1.
      ws[i] = W * (2.4f * (1f - u * 0.85f) + 0.2f);
      // Both colour endpoints get a full top byte before lerpColor, and the top byte is then
      // masked off so that k alone fills the first argument of argb.
      cs[i] = Fx.argb(k, Fx.lerpColor(0xFF000000 | L.inner(), 0xFF000000 | L.outer(), u) & 0xFFFFFF);
    }
    Fx.beginAdditive(s, FxTextures.BEAM);
    Fx.ribbon(xs, ys, zs, ws, cs, n, 0.5f, -t * 0.1f);
    // Every fourth point carries a fin, 20 in all at indices 0..76, shrinking from 2.5W at i=0 to
    // 0.125W at i=76.
    for (int i = 0; i < n; i += 4) { // feathered fins
      Vector3f p = pts[i];
      Vector3f fin = new Vector3f(p).add(new Vector3f(B).mul(W * 2.5f * (1f - i / (float) n)));
      Fx.beam(p.x, p.y, p.z, fin.x, fin.y, fin.z, W * 0.4f, W * 0.05f,
          Fx.argb(k, L.accent()), Fx.argb(0f, L.mid()), 1f, 0f);
    }
    for (int sgn = -1; sgn <= 1; sgn += 2) { // twin horns
      Vector3f horn = new Vector3f(h).add(new Vector3f(A).mul(sgn * W * 2f))
          .sub(new Vector3f(dir).mul(W * 3f));
      Fx.beam(h.x, h.y, h.z, horn.x, horn.y, horn.z, W * 0.5f, W * 0.1f, Fx.argb(k, 0xFFFFFF),
          Fx.argb(k, L.accent()), 1f, 0f);
    }
    // Joins the last body point to a, so the line still reaches the gun when the body was capped
    // shorter than len.
    Fx.beam(pts[n - 1].x, pts[n - 1].y, pts[n - 1].z, a.x, a.y, a.z, W * 0.3f, W * 0.3f,
        Fx.argb(0.3f * k, L.mid()), Fx.argb(0.3f * k, L.mid()), 1f, 0f);
    Fx.end();
    Fx.beginAdditive(s, FxTextures.GLOW);
    Fx.billboard(h.x, h.y, h.z, W * 8f, 0f, Fx.argb(k, L.accent()));
    for (int e = -1; e <= 1; e += 2) {
      Vector3f eye = new Vector3f(h).add(new Vector3f(A).mul(e * W * 0.7f)).add(new Vector3f(B).mul(W * 0.5f));
      // The eyes pass a fixed 1f to argb instead of k, so they do not follow k.
      Fx.billboard(eye.x, eye.y, eye.z, W * 1.5f, 0f, Fx.argb(1f, 0xFFFFA0));
    }
    Fx.end();
  }

  /** Aurora Curtain: luminous bands fanning from the gun to the hit point, rippling sideways. */
  private static void curtain(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
      Vector3f A, Vector3f B, float W, float t, float k) {
    Fx.beginAdditive(s, FxTextures.BEAM);
    int n = 60;
    for (int i = 0; i < n; i++) {
      // Spreads the 60 bands evenly across A, from -15W to +15W.
      float x = (i / (float) (n - 1) - 0.5f) * W * 30f;
      float wav = (float) Math.sin(x / (W * 3f) + t * 0.08f) * W * 2f;
      Vector3f top = new Vector3f(a).add(new Vector3f(A).mul(x)).add(new Vector3f(B).mul(wav));
      // The bottom ends use 0.6 of the offset, so the fan narrows from 30W wide at a to 18W wide
      // at h.
      Vector3f bot = new Vector3f(h).add(new Vector3f(A).mul(x * 0.6f)).add(new Vector3f(B).mul(wav));
      // sh stays in 0..1, so each band's first argb argument ranges from 0.4k to 0.9k and shimmers
      // across the bands as t changes.
      float sh = 0.5f + 0.5f * (float) Math.sin(i * 0.6f - t * 0.15f);
      Fx.beam(bot.x, bot.y, bot.z, top.x, top.y, top.z, W * 0.8f, W * 0.4f,
          Fx.argb(k * (0.4f + 0.5f * sh), L.mid()), Fx.argb(0f, L.outer()), 2f, -t * 0.05f);
    }
    Fx.end();
    Fx.beginAdditive(s, FxTextures.GLOW);
    Fx.billboard(h.x, h.y, h.z, W * 20f, 0f, Fx.argb(0.4f * k, L.mid()));
    Fx.end();
  }

  /** Void Zipper: cloudy seam with zipper teeth, twin glowing edges, bolt head. */
  private static void zipper(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
      Vector3f A, Vector3f B, float W, float t, float k) {
    float len = a.distance(h);
    // void body: colored cloud puffs along the beam
    Fx.beginAdditive(s, FxTextures.CLOUD);
    // The four colours repeat in turn through i % 4.
    int[] other = {0xFF60E0, 0x40FFE0, 0xFFE040, 0x6040FF};
    // One puff per 1.5W of length plus 10, capped at 200; for example, len 60 with W 1 gives 40 +
    // 10 = 50 puffs.
    int n = Math.min(200, (int) (len / (W * 1.5f)) + 10);
    for (int i = 0; i < n; i++) {
      float u = (i + 0.5f) / n;
      Vector3f p = new Vector3f(a).lerp(h, u);
      Fx.billboard(p.x, p.y, p.z, W * 3.5f, i + t * 0.02f, Fx.argb(0.35f * k, other[i % 4]));
    }
    Fx.end();
    Fx.beginAdditive(s, FxTextures.BEAM);
    // One tooth per 1.2W plus 6, capped at 160; len 60 with W 1 gives 56 teeth. Because u = i /
    // teeth never reaches 1, the last tooth stops short of h.
    int teeth = Math.min(160, (int) (len / (W * 1.2f)) + 6);
    for (int i = 0; i < teeth; i++) { // alternating zipper teeth
      float u = i / (float) teeth;
      Vector3f p = new Vector3f(a).lerp(h, u);
      // Even teeth point along +A and odd teeth along -A, which gives the alternating interlock.
      float side = (i % 2 == 0) ? 1f : -1f;
      Vector3f q = new Vector3f(p).add(new Vector3f(A).mul(side * W * 1.4f));
      Fx.beam(p.x, p.y, p.z, q.x, q.y, q.z, W * 0.25f, W * 0.25f, Fx.argb(k, 0xFFFFFF),
          Fx.argb(k * 0.6f, 0xC0C0D0), 1f, 0f);
    }
    for (int e = -1; e <= 1; e += 2) { // twin glowing edges
      Vector3f off = new Vector3f(A).mul(e * W * 0.9f);
      Fx.beam(a.x + off.x, a.y + off.y, a.z + off.z, h.x + off.x, h.y + off.y, h.z + off.z,
          W * 0.12f, W * 0.12f, Fx.argb(k, 0xFFFFFF), Fx.argb(k, 0xFFFFFF), 1f, 0f);
    }
    Fx.end();
    Fx.beginSolid(s, false, false);
    // The box sits on h and uses the same dir, A and B frame as the beam.
    Fx.box(h, dir, A, B, W * 1.5f, W * 2f, W * 1f, 0xFFE8E8F0, 0xFF8A8A96);   // zipper-pull bolt
    Fx.end();
  }

  /** Binary Stars: two spiralling star trails winding around the line, fusion core. */
  private static void binary(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
      Vector3f A, Vector3f B, float W, float t, float k) {
    int n = 70;
    for (int st = 0; st < 2; st++) {
      float[] xs = new float[n], ys = new float[n], zs = new float[n], ws = new float[n];
      int[] cs = new int[n];
      for (int i = 0; i < n; i++) {
        float u = i / (float) (n - 1);
        // The st * PI term starts the second trail on the opposite side. The u * 16 term winds
        // about 2.5 turns between a and h.
        double th = st * Math.PI + u * 16f - t * 0.25f;
        // The orbit radius shrinks from 2.5W at a to 0.25W at h, so the two trails close in on the
        // hit point.
        float r = W * 2.5f * (1f - u * 0.9f);
        Vector3f p = new Vector3f(a).lerp(h, u)
            .add(new Vector3f(A).mul((float) Math.cos(th) * r))
            .add(new Vector3f(B).mul((float) Math.sin(th) * r));
        xs[i] = p.x; ys[i] = p.y; zs[i] = p.z; ws[i] = W * 1.2f;
        cs[i] = Fx.argb(k, st == 0 ? 0xFF5030 : 0x4080FF);
      }
      // The begin/end pair sits inside the st loop, so each trail is its own pass.
      Fx.beginAdditive(s, FxTextures.BEAM);
      Fx.ribbon(xs, ys, zs, ws, cs, n, 0.3f, -t * 0.12f);
      Fx.end();
    }
    Fx.beginAdditive(s, FxTextures.GLOW);
    Fx.billboard(h.x, h.y, h.z, W * 12f, 0f, Fx.argb(k, 0xFFFFFF));
    Fx.billboard(h.x, h.y, h.z, W * 22f, 0f, Fx.argb(0.4f * k, 0xC080C0));
    Fx.end();
  }

  /** Orbital Rods: rods converging from around the gun onto the target, staggered in time. */
  private static void rods(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f to, float head,
      Vector3f dir, Vector3f A, Vector3f B, float W, float t, float k) {
    int count = 60;
    Fx.beginAdditive(s, FxTextures.BEAM);
    for (int i = 0; i < count; i++) {
      // Rods launch at different phases so they arrive one after another.
      float stagger = (i % 12) * 0.03f;
      // Progress along each path is head*1.4 minus the stagger, clamped to 0..1. Rods with no
      // stagger arrive once head reaches about 0.714, and rods with the most stagger arrive at
      // about 0.95. At head 0.5 those last ones are only 0.37 of the way.
      float hi = Math.clamp(head * 1.4f - stagger, 0f, 1f);
      // Each rod turns 2.399 radians past the previous one around the axis.
      double ang = i * 2.399;
      // Landing spread runs from 2W up to 15.2W in seven steps set by i % 7. Launch points all sit
      // on a 3W circle around a.
      float spread = W * (2f + (i % 7) * 2.2f);
      Vector3f start = new Vector3f(a).add(new Vector3f(A).mul((float) Math.cos(ang) * W * 3f))
          .add(new Vector3f(B).mul((float) Math.sin(ang) * W * 3f));
      Vector3f end = new Vector3f(to).add(new Vector3f(A).mul((float) Math.cos(ang) * spread))
          .add(new Vector3f(B).mul((float) Math.sin(ang) * spread));
      Vector3f p = new Vector3f(start).lerp(end, hi);
      // The streak trails 10W behind the rod's head, pointing back along its own start-to-end
      // path.
      Vector3f tail = new Vector3f(p).sub(new Vector3f(end).sub(start).normalize().mul(W * 10f));
      Fx.beam(tail.x, tail.y, tail.z, p.x, p.y, p.z, W * 0.05f, W * 0.3f,
          Fx.argb(0f, L.outer()), Fx.argb(k, 0xFFFFFF), 1f, 0f);
      Fx.ring(p.x, p.y, p.z, dir, W * 0.8f, W * 0.15f, 16,
          Fx.argb(0.6f * k, L.accent()), Fx.argb(0f, L.outer()), 0f);
    }
    Fx.end();
  }

  /** Rogue Planet: dark cratered world rushes in with a molten front side, impact bloom. */
  private static void rogue(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
      Vector3f A, Vector3f B, float W, float t, float k) {
    float R = W * 7f;
    Fx.beginSolid(s, false, false);
    Fx.sphere(h.x, h.y, h.z, R, 20, 40, (x, y, z) -> {
      float g = (float) (0.5 + 0.5 * Math.sin(x * 8 + z * 6) * Math.cos(y * 7)); // craters
      // front is the dot product of the lambda's coordinates with dir. Only positive values are
      // kept, and they shift the colour toward the molten orange by up to 0.8 of their size.
      float front = (x * dir.x + y * dir.y + z * dir.z);
      int base = Fx.lerpColor(0xFF4A3A30, 0xFF8A6A50, g);
      return Fx.lerpColor(base, 0xFFFFB050, Math.max(0f, front) * 0.8f); // molten side
    });
    Fx.end();
    Fx.beginAdditive(s, FxTextures.BEAM);
    for (int k2 = 0; k2 < 3; k2++) { // crater glow rings
      // The three rings sit 0.7R, 0.85R and 1.0R ahead of h along dir, with radii 0.8R, 1.05R and
      // 1.3R and first argb arguments 0.9k, 0.65k and 0.4k.
      Vector3f c = new Vector3f(h).add(new Vector3f(dir).mul(R * (0.7f + k2 * 0.15f)));
      Fx.ring(c.x, c.y, c.z, dir, R * (0.8f + k2 * 0.25f), R * 0.25f, 64,
          Fx.argb(k * (0.9f - k2 * 0.25f), 0xFFE0A0), Fx.argb(0f, 0xFF6020), t * 0.05f);
    }
    Vector3f tail = new Vector3f(h).sub(new Vector3f(dir).mul(R * 14f));
    Fx.beam(h.x, h.y, h.z, tail.x, tail.y, tail.z, R * 1.6f, R * 3f,
        Fx.argb(0.7f * k, L.mid()), Fx.argb(0f, 0x3A2A20), 4f, t * 0.04f); // meteor tail
    Fx.end();
    Fx.beginAlpha(s, FxTextures.SMOKE);
    // Seed 5 is fixed, so the 40 smoke puffs keep the same spots relative to h every frame.
    Random r = new Random(5);
    for (int i = 0; i < 40; i++) {
      // Each puff sits between 2R and 16R behind h and scatters sideways with a Gaussian spread of
      // R on both A and B.
      Vector3f p = new Vector3f(h).sub(new Vector3f(dir).mul(R * (2f + r.nextFloat() * 14f)))
          .add(new Vector3f(A).mul((float) r.nextGaussian() * R))
          .add(new Vector3f(B).mul((float) r.nextGaussian() * R));
      Fx.billboard(p.x, p.y, p.z, R * 2.5f, i, Fx.argb(0.4f * k, 0x2A2420));
    }
    Fx.end();
    Fx.beginAdditive(s, FxTextures.GLOW);
    Fx.billboard(h.x, h.y, h.z, R * 4f, 0f, Fx.argb(0.5f * k, L.inner()));
    Fx.end();
  }

  /** Quantum Swarm: cloud whose individuals orbit and periodically morph into a square lattice. */
  private static void swarm(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
      Vector3f A, Vector3f B, float W, float t, float k) {
    // Reseeding with 21 on every call gives each of the 900 points the same u and angle every
    // frame, so only t and morph move them.
    Random r = new Random(21);
    int n = 900;
    // morph swings between 0 and 1 with a period of about 209 units of t.
    float morph = (float) (0.5 + 0.5 * Math.sin(t * 0.03f)); // 0 swarm → grid → swarm
    Fx.beginAdditive(s, FxTextures.STAR);
    for (int i = 0; i < n; i++) {
      float u = r.nextFloat();
      Vector3f c = new Vector3f(a).lerp(h, u);
      double ang = r.nextDouble() * Math.PI * 2;
      // The radius grows from 0.9W near a to 3.9W near h.
      float rad = W * 3f * (0.3f + u);
      // Free swarm: orbiting jitter; grid: square lattice around the line.
      float sx = (float) Math.cos(ang + u * 30 - t * 0.2f) * rad;
      float sy = (float) Math.sin(ang + u * 30 - t * 0.2f) * rad;
      // The larger of |cos| and |sin| is never below about 0.707, so the division cannot blow up.
      float side = (float) Math.max(Math.abs(Math.cos(ang)), Math.abs(Math.sin(ang)));
      // Dividing by that larger value pushes the circle point out onto a square of half-side rad.
      // At 45°, side≈0.707 and qx = qy = rad, the square's corner.
      float qx = (float) Math.cos(ang) / side * rad;
      float qy = (float) Math.sin(ang) / side * rad;
      // Blends linearly from the orbiting circle position at morph=0 to the lattice position at
      // morph=1.
      float x = sx + (qx - sx) * morph;
      float y = sy + (qy - sy) * morph;
      Vector3f p = c.add(new Vector3f(A).mul(x)).add(new Vector3f(B).mul(y));
      Fx.billboard(p.x, p.y, p.z, W * 0.5f, 0f,
          Fx.argb(k, (i % 3 == 0) ? L.outer() : L.inner()));
    }
    Fx.end();
  }

  /** Cosmic String: taut vibrating filament with expanding twang wavefronts. */
  private static void string(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
      Vector3f A, Vector3f B, float W, float t, float k) {
    int n = 80;
    Fx.beginAdditive(s, FxTextures.BEAM);
    Vector3f prev = null;
    for (int i = 0; i <= n; i++) {
      float u = i / (float) n;
      // sin(u*9π) is zero at u=0 and u=1, so the filament stays pinned at a and h with nine
      // half-waves between. Its swing rises and falls with sin(t*0.5), up to 2W.
      float wave = (float) Math.sin(u * Math.PI * 9) * (float) Math.sin(t * 0.5f) * W * 2f;
      Vector3f p = new Vector3f(a).lerp(h, u).add(new Vector3f(A).mul(wave));
      // The first point only seeds prev, so the 81 points make 80 segments.
      if (prev != null) {
        Fx.beam(prev.x, prev.y, prev.z, p.x, p.y, p.z, W * 0.12f, W * 0.12f,
            Fx.argb(k, 0xFFFFFF), Fx.argb(k, L.inner()), 1f, 0f);
      }
      prev = p;
    }
    for (int i = 0; i < 12; i++) { // expanding twang ripples
      float u = (i + 0.5f) / 12f;
      Vector3f p = new Vector3f(a).lerp(h, u);
      // q climbs from 0 to 1 and wraps, and each ring is 0.3 out of step with the previous one.
      // The radius grows from W to 11W while the first argb argument fades from 0.6k to 0.
      float q = (t * 0.03f + i * 0.3f) % 1f;
      Fx.ring(p.x, p.y, p.z, dir, W * (1f + q * 10f), W * 0.1f, 48,
          Fx.argb(k * (1f - q) * 0.6f, L.mid()), Fx.argb(0f, L.outer()), 0f);
    }
    Fx.end();
  }

  /** Longinus Spear: enormous lance; long luminous trail behind, halo rings riding it,
   * tip flash. */
  private static void spear(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
      Vector3f A, Vector3f B, float W, float t, float k) {
    // The lance is 70W long.
    float len = W * 70f;
    Vector3f back = new Vector3f(dir).negate();
    // The lance model itself.
    Fx.beginSolid(s, false, false);
    // The lance base passed to SpearModel.draw is the point len behind h along -dir.
    SpearModel.draw(new Vector3f(h).sub(new Vector3f(dir).mul(len)), dir, A, len, W * 1.4f, t);
    Fx.end();
    // A long luminous wake behind the lance.
    Fx.beginAdditive(s, FxTextures.BEAM);
    // The wake runs back from h for the a–h distance, but never more than four lance lengths
    // (280W).
    Vector3f trailEnd = new Vector3f(h).add(new Vector3f(back).mul(
        Math.min(a.distance(h), len * 4f)));
    Fx.beam(h.x, h.y, h.z, trailEnd.x, trailEnd.y, trailEnd.z, W * 2f, W * 6f,
        Fx.argb(0.6f * k, L.inner()), Fx.argb(0f, L.outer()), 4f, t * 0.05f);
    for (int i = 0; i < 6; i++) { // spaced halo rings riding the lance
      // Each halo travels from h back along the lance to len behind it, then wraps. It widens from
      // 3W to 9W and fades as q grows; the six halos are spaced a sixth of a cycle apart.
      float q = (t * 0.05f + i / 6f) % 1f;
      Vector3f c = new Vector3f(h).add(new Vector3f(back).mul(len * q));
      Fx.ring(c.x, c.y, c.z, dir, W * (3f + 6f * q), W * 0.35f, 8,
          Fx.argb(k * (1f - q), L.accent()), Fx.argb(k * (1f - q) * 0.5f, 0xFFD060),
          (float) (Math.PI / 8));
    }
    Fx.end();
    Fx.beginAdditive(s, FxTextures.GLOW);
    Fx.billboard(h.x, h.y, h.z, W * 10f, 0f, Fx.argb(0.7f * k, L.accent())); // molten tip
    Fx.end();
  }

  /** Omega Collapse: shockcone from the gun gutting into the beam channeled inside it. */
  private static void omega(Fx.Scene s, WeaponLook L, Vector3f a, Vector3f h, Vector3f dir,
      Vector3f A, Vector3f B, float W, float t, float k) {
    float len = a.distance(h);
    // outer shockcone — many wide shells so the collapse violently fills the sky
    Fx.beginAdditive(s, FxTextures.BEAM);
    for (int i = 0; i < 6; i++) {
      // Six shells widen from 3.5W to 6W in steps of 0.5W.
      float w = W * (3.5f + i * 0.5f);
      Fx.beam(a.x, a.y, a.z, h.x, h.y, h.z, w, w,
          Fx.argb(0.25f * k, Fx.hue((i / 6f + t * 0.003f) % 1f, 1f) & 0xFFFFFF),
          Fx.argb(0.25f * k, Fx.hue((i / 6f + 0.3f + t * 0.003f) % 1f, 1f) & 0xFFFFFF),
          len / (W * 10f), -t * 0.1f);
    }
    Fx.beam(a.x, a.y, a.z, h.x, h.y, h.z, W * 3f, W * 3f, Fx.argb(k, 0xFFFFFF),
        Fx.argb(k, 0xFFFFFF), len / (W * 6f), -t * 0.2f); // inner cone
    Fx.end();
    // the beam channeled by the cone (gutted middle)
    Fx.beginAlpha(s, FxTextures.BEAM);
    // After the additive shells, a 2.2W beam coloured 0 is drawn in an alpha pass, narrower than
    // the 3W inner cone, to darken the centre.
    Fx.beam(a.x, a.y, a.z, h.x, h.y, h.z, W * 2.2f, W * 2.2f,
        Fx.argb(k, 0), Fx.argb(k, 0), len / (W * 6f), -t * 0.2f); // hole punched in the cone
    Fx.end();
    // spatial strata rings
    Fx.beginAdditive(s, FxTextures.BEAM);
    for (int i = 0; i < 10; i++) {
      // q runs from 1 down to 0, so each ring shrinks from 14W to 2W while its first argb argument
      // rises from 0 to k.
      float q = 1f - (t * 0.04f + i / 10f) % 1f;
      Vector3f p = new Vector3f(a).lerp(h, (i + 0.5f) / 10f);
      Fx.ring(p.x, p.y, p.z, dir, W * (2f + q * 12f), W * 0.2f, 96,
          Fx.argb(k * (1f - q), 0xFFFFFF), Fx.argb(0f, L.accent()), 0f);
    }
    Fx.end();
    Fx.beginAdditive(s, FxTextures.GLOW);
    Fx.billboard(h.x, h.y, h.z, W * 20f, 0f, Fx.argb(k, 0xFFFFFF));
    Fx.end();
  }
}
