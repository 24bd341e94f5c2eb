#version 150

// Every Cosmic Apocalypse screen effect in one fullscreen pass.
//
// PostFx pushes each FxUniform by name every frame. Each uniform is a no-op at its neutral value
// (the value after "neutral" below), and every effect block is skipped outright when its amount
// is neutral, so an all-neutral frame comes out bit-identical. The steps run in this order:
// bend the lookup position (warps), sample (with channel splits and multi-tap effects),
// grade the colour, stylise, then lay the overlays on top. Strength finally blends the result
// over the untouched frame.

uniform sampler2D DiffuseSampler;
uniform vec2 InSize;
uniform vec2 OutSize;

in vec2 texCoord;

out vec4 fragColor;

// ---- carriers
uniform float Time;          // neutral 0: client ticks; only animates the other effects
uniform float Strength;      // neutral 0: blend of the processed frame over the original
uniform float Quality;       // neutral 1: 1 = full tap counts, 0 = cheap bloom / radial blur

// ---- colour grade
uniform float TintR;         // neutral 1: whole-frame multiply colour (white = unchanged)
uniform float TintG;         // neutral 1
uniform float TintB;         // neutral 1
uniform float TintAmt;       // neutral 0: how much of the tint colour is laid on
uniform float Saturation;    // neutral 1: 0 = grey, >1 = vivid
uniform float Contrast;      // neutral 1: around mid grey
uniform float Exposure;      // neutral 1: brightness multiplier
uniform float Grade;         // neutral 0: split-tone strength (shadow / highlight colours)
uniform float ShadowR;       // neutral 0: colour pushed into the shadows (black adds nothing)
uniform float ShadowG;       // neutral 0
uniform float ShadowB;       // neutral 0
uniform float HighR;         // neutral 0: colour pushed into the highlights (black adds nothing)
uniform float HighG;         // neutral 0
uniform float HighB;         // neutral 0

// ---- glow
uniform float Bloom;         // neutral 0: glow around bright areas
uniform float NeonR;         // neutral 1: neon accent colour (only read through NeonTint)
uniform float NeonG;         // neutral 0
uniform float NeonB;         // neutral 1
uniform float NeonTint;      // neutral 0: how far bloom and outlines take the neon colour

// ---- lens and warps
uniform float Chroma;        // neutral 0: chromatic aberration, radial from Center
uniform float Radial;        // neutral 0: zoom blur toward Center
uniform float CenterX;       // neutral 0.5: focus of the radial effects, 0..1 across the screen
uniform float CenterY;       // neutral 0.5: 0 = bottom, 1 = top
uniform float Lens;          // neutral 0: gravitational lens (singularity) at Center
uniform float LensRadius;    // neutral 0.1: lens size, in screen heights (x scaled by aspect)
uniform float Heat;          // neutral 0: heat-haze shimmer
uniform float Fisheye;       // neutral 0: barrel distortion around the screen centre
uniform float Shake;         // neutral 0: camera jitter and roll
uniform float Glitch;        // neutral 0: torn scanline bands and displaced blocks
uniform float RgbSplit;      // neutral 0: horizontal red / blue channel split

// ---- stylise
uniform float Pixel;         // neutral 0: pixelation (block size up to 16 px)
uniform float Psx;           // neutral 0: PS1 look: 240-line resolution and 15-bit colour
uniform float Posterize;     // neutral 0: fewer colour levels
uniform float Dither;        // neutral 0: ordered-dither colour reduction
uniform float Halftone;      // neutral 0: print dot screen
uniform float DitherShadows; // neutral 0: dithered, crushed shadows
uniform float Cel;           // neutral 0: banded (toon) lighting
uniform float Outline;       // neutral 0: glowing edge lines
uniform float Palette;       // neutral 0: remap brightness onto a weapon palette
uniform float PaletteMode;   // neutral 0: which palette (0 prism, 1 fire, 2 steel, 3 void)
uniform float Prism;         // neutral 0: scrolling rainbow dispersion bands
uniform float Invert;        // neutral 0: negative image
uniform float WaveR;         // neutral 0: radius of the pressure-front ring around Center
uniform float WaveW;         // neutral 0: width of that ring

// ---- overlays
uniform float Grain;         // neutral 0: animated film grain
uniform float Scan;          // neutral 0: CRT scanlines, every third row, rolling
uniform float Ghost;         // neutral 0: trailing echo images
uniform float Vignette;      // neutral 0: edge darkening toward the vignette colour
uniform float VigR;          // neutral 0: vignette colour (only read through Vignette)
uniform float VigG;          // neutral 0
uniform float VigB;          // neutral 0

// ------------------------------------------------------------------------------------ helpers

float luma(vec3 c) {
    return dot(c, vec3(0.2126, 0.7152, 0.0722));
}

float hash12(vec2 p) {
    vec3 p3 = fract(vec3(p.xyx) * 0.1031);
    p3 += dot(p3, p3.yzx + 33.33);
    return fract((p3.x + p3.y) * p3.z);
}

// Smooth 1D value noise, so time-driven jitter wanders instead of flickering.
float noise1(float x) {
    float i = floor(x);
    float f = fract(x);
    f = f * f * (3.0 - 2.0 * f);
    return mix(hash12(vec2(i, 1.7)), hash12(vec2(i + 1.0, 1.7)), f);
}

vec3 hue(float h) {
    return clamp(abs(mod(h * 6.0 + vec3(0.0, 4.0, 2.0), 6.0) - 3.0) - 1.0, 0.0, 1.0);
}

// 4x4 ordered-dither threshold in 0..1 for an output pixel.
float bayer4(vec2 pix) {
    ivec2 p = ivec2(mod(pix, 4.0));
    int i = p.x + p.y * 4;
    int m[16] = int[16](0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5);
    return (float(m[i]) + 0.5) / 16.0;
}

// Brightness -> colour ramps, one per PaletteMode (see PostState.paletteMode).
vec3 palette(float l, float mode) {
    vec3 a, b, c;
    if (mode < 0.5) {          // 0: prism / neon
        a = vec3(0.10, 0.02, 0.25); b = vec3(0.95, 0.20, 0.85); c = vec3(0.55, 1.00, 1.00);
    } else if (mode < 1.5) {   // 1: fire
        a = vec3(0.12, 0.01, 0.00); b = vec3(0.95, 0.35, 0.05); c = vec3(1.00, 0.95, 0.65);
    } else if (mode < 2.5) {   // 2: steel / sky
        a = vec3(0.02, 0.05, 0.14); b = vec3(0.25, 0.55, 0.95); c = vec3(0.92, 0.97, 1.00);
    } else {                   // 3: void
        a = vec3(0.00, 0.00, 0.00); b = vec3(0.35, 0.10, 0.55); c = vec3(1.00, 0.78, 0.35);
    }
    return l < 0.5 ? mix(a, b, l * 2.0) : mix(b, c, l * 2.0 - 1.0);
}

// ------------------------------------------------------------------------------------ sampling

// One look-up with the channel-splitting effects applied: Chroma spreads red and blue radially
// from the focus, RgbSplit pushes them apart sideways.
vec3 sampleSplit(vec2 uv, vec2 center) {
    vec2 offR = vec2(0.0);
    vec2 offB = vec2(0.0);
    if (Chroma > 0.0) {
        vec2 d = uv - center;
        offR += d * 0.02 * Chroma;
        offB -= d * 0.02 * Chroma;
    }
    if (RgbSplit > 0.0) {
        float jitter = 0.6 + 0.8 * noise1(Time * 0.7);
        offR.x += 0.008 * RgbSplit * jitter;
        offB.x -= 0.008 * RgbSplit * jitter;
    }
    return vec3(texture(DiffuseSampler, uv + offR).r,
                texture(DiffuseSampler, uv).g,
                texture(DiffuseSampler, uv + offB).b);
}

void main() {
    vec2 aspect = vec2(InSize.x / InSize.y, 1.0);
    vec2 center = vec2(CenterX, CenterY);
    vec2 texel = 1.0 / InSize;
    vec2 uv = texCoord;

    // ================================================================ warps (move the look-up)

    // Camera distortion: a wandering offset plus a slight roll.
    if (Shake > 0.0) {
        vec2 jitter = vec2(noise1(Time * 0.9), noise1(Time * 0.9 + 31.7)) - 0.5;
        float roll = (noise1(Time * 0.6 + 57.3) - 0.5) * 0.04 * Shake;
        vec2 d = (uv - 0.5) * aspect;
        d = mat2(cos(roll), sin(roll), -sin(roll), cos(roll)) * d;
        uv = d / aspect + 0.5 + jitter * 0.025 * Shake;
    }

    // Fisheye: barrel distortion, zoomed so the corners stay on screen.
    if (Fisheye > 0.0) {
        vec2 d = (uv - 0.5) * aspect;
        float k = Fisheye * 0.7;
        float edge = 0.25 * (aspect.x * aspect.x + 1.0);
        d *= (1.0 + k * dot(d, d)) / (1.0 + k * edge);
        uv = d / aspect + 0.5;
    }

    // Heat haze: rising shimmer, stronger toward the bottom of the screen.
    if (Heat > 0.0) {
        float rise = 1.2 - 0.6 * uv.y;
        uv.x += (sin(uv.y * 95.0 + Time * 0.35) * 0.6 + sin(uv.y * 41.0 + uv.x * 23.0 - Time * 0.22) * 0.4)
                * 0.004 * Heat * rise;
        uv.y += sin(uv.x * 67.0 + Time * 0.27) * 0.0025 * Heat * rise;
    }

    // Pressure front: a ring around the focus that pushes the image outward as it passes.
    float ring = 0.0;
    if (WaveW > 0.0 && WaveR > 0.0) {
        vec2 d = (uv - center) * aspect;
        float r = max(length(d), 1e-5);
        float x = (r - WaveR) / WaveW;
        ring = exp(-x * x) * smoothstep(0.0, WaveW, WaveR);
        uv -= (d / r) / aspect * ring * WaveW * 0.4;
    }

    // Gravitational lens: light bends around a dark horizon at the focus.
    float horizon = 0.0;
    float photonRing = 0.0;
    if (Lens > 0.0) {
        vec2 d = (uv - center) * aspect;
        float r = max(length(d), 1e-5);
        float rs = LensRadius * 0.45;
        float bend = rs * rs / r * (1.0 - smoothstep(LensRadius * 2.0, LensRadius * 4.0, r));
        d -= d / r * min(bend, r) * Lens;
        uv = d / aspect + center;
        horizon = Lens * (1.0 - smoothstep(rs * 0.85, rs * 1.05, r));
        float pr = (r - rs * 1.08) / max(rs * 0.08, 1e-4);
        photonRing = Lens * exp(-pr * pr);
    }

    // Glitch: whole scanline bands tear sideways, a few blocks jump; re-rolled every two ticks.
    if (Glitch > 0.0) {
        float frame = floor(Time * 0.5);
        float band = floor(uv.y * 28.0);
        if (hash12(vec2(band, frame)) < Glitch * 0.45) {
            uv.x += (hash12(vec2(band, frame + 7.0)) - 0.5) * 0.12 * Glitch;
        }
        vec2 block = floor(uv * vec2(9.0, 15.0));
        if (hash12(block + frame * 1.37) < Glitch * 0.08) {
            uv += (vec2(hash12(block + 3.1), hash12(block + 9.7)) - 0.5) * 0.08 * Glitch;
        }
    }

    // Pixelation and the PS1's low resolution both snap the look-up to a coarse grid.
    float blockPx = 1.0;
    if (Pixel > 0.0) blockPx = max(blockPx, mix(1.0, 16.0, Pixel));
    if (Psx > 0.0) blockPx = max(blockPx, mix(1.0, max(1.0, InSize.y / 240.0), Psx));
    if (blockPx > 1.0) {
        vec2 cells = InSize / blockPx;
        uv = (floor(uv * cells) + 0.5) / cells;
    }

    // ================================================================ sample

    vec3 col = sampleSplit(uv, center);

    // Radial blur: taps marching toward the focus.
    if (Radial > 0.0) {
        int taps = Quality > 0.5 ? 16 : 6;
        vec3 acc = col;
        for (int i = 1; i < 16; i++) {
            if (i >= taps) break;
            acc += sampleSplit(mix(uv, center, float(i) / float(taps) * 0.2 * Radial), center);
        }
        col = acc / float(taps);
    }

    // Temporal ghosting: two drifting echoes of the frame trail behind it.
    if (Ghost > 0.0) {
        vec2 drift = vec2(cos(Time * 0.05), sin(Time * 0.07)) * 0.014 * Ghost;
        vec3 echo = texture(DiffuseSampler, uv - drift).rgb * 0.6
                  + texture(DiffuseSampler, uv - drift * 2.3).rgb * 0.4;
        col = mix(col, max(col, echo) * 0.7 + echo * 0.3, 0.75 * Ghost);
    }

    vec3 neon = vec3(NeonR, NeonG, NeonB);

    // Neon bloom: bright areas bleed light, taking the neon colour through NeonTint.
    if (Bloom > 0.0) {
        int rings = Quality > 0.5 ? 3 : 1;
        vec3 acc = vec3(0.0);
        float weight = 0.0;
        for (int ringIdx = 1; ringIdx <= 3; ringIdx++) {
            if (ringIdx > rings) break;
            float radius = float(ringIdx) * 5.0 * (1.0 + Bloom);
            float w = 1.0 / float(ringIdx);
            for (int j = 0; j < 8; j++) {
                float a = float(j) * 0.785398 + float(ringIdx) * 0.4;
                vec3 s = texture(DiffuseSampler, uv + vec2(cos(a), sin(a)) * radius * texel).rgb;
                // Only near-white light blooms, so a bright sky does not wash out.
                acc += s * smoothstep(0.7, 1.0, luma(s)) * w;
                weight += w;
            }
        }
        vec3 glow = acc / weight;
        glow = mix(glow, luma(glow) * neon * 1.5, NeonTint);
        col += glow * Bloom;
    }

    // Neon outlines: Sobel edges drawn in white, or in the neon colour through NeonTint.
    if (Outline > 0.0) {
        float tl = luma(texture(DiffuseSampler, uv + texel * vec2(-1.0, 1.0)).rgb);
        float tc = luma(texture(DiffuseSampler, uv + texel * vec2(0.0, 1.0)).rgb);
        float tr = luma(texture(DiffuseSampler, uv + texel * vec2(1.0, 1.0)).rgb);
        float ml = luma(texture(DiffuseSampler, uv + texel * vec2(-1.0, 0.0)).rgb);
        float mr = luma(texture(DiffuseSampler, uv + texel * vec2(1.0, 0.0)).rgb);
        float bl = luma(texture(DiffuseSampler, uv + texel * vec2(-1.0, -1.0)).rgb);
        float bc = luma(texture(DiffuseSampler, uv + texel * vec2(0.0, -1.0)).rgb);
        float br = luma(texture(DiffuseSampler, uv + texel * vec2(1.0, -1.0)).rgb);
        float gx = (tr + 2.0 * mr + br) - (tl + 2.0 * ml + bl);
        float gy = (tl + 2.0 * tc + tr) - (bl + 2.0 * bc + br);
        float edge = smoothstep(0.15, 0.6, length(vec2(gx, gy)));
        col = mix(col, mix(vec3(1.0), neon, NeonTint), edge * Outline * 0.85);
    }

    // The lens's dark horizon swallows light; the photon ring just outside it glows.
    if (Lens > 0.0) {
        col = mix(col, vec3(0.0), clamp(horizon, 0.0, 1.0));
        col += vec3(1.0, 0.85, 0.6) * photonRing * 0.6;
    }
    // The pressure front catches a little light.
    if (ring > 0.0) col += vec3(ring * 0.08);

    // ================================================================ colour grade

    col *= Exposure;
    col *= mix(vec3(1.0), vec3(TintR, TintG, TintB), TintAmt);
    if (Grade > 0.0) {
        float l = clamp(luma(col), 0.0, 1.0);
        vec3 tone = vec3(ShadowR, ShadowG, ShadowB) * (1.0 - l) * (1.0 - l) * 0.6
                  + vec3(HighR, HighG, HighB) * l * l * 0.5;
        col = 1.0 - (1.0 - col) * (1.0 - clamp(tone * Grade, 0.0, 1.0));
    }
    col = mix(vec3(luma(col)), col, Saturation);
    col = (col - 0.5) * Contrast + 0.5;
    col = clamp(col, 0.0, 1.0);

    if (Palette > 0.0) {
        col = mix(col, palette(luma(col), PaletteMode), clamp(Palette, 0.0, 1.0));
    }

    // ================================================================ stylise

    vec2 pix = floor(texCoord * OutSize);
    float threshold = bayer4(pix);

    // Cel shading: brightness falls into four bands, hue kept.
    if (Cel > 0.0) {
        float l = luma(col);
        float banded = (floor(l * 4.0) + 0.5) / 4.0;
        col = mix(col, col * (banded / max(l, 1e-3)), Cel);
    }

    // Posterize: from 32 levels per channel down to 3.
    if (Posterize > 0.0) {
        float levels = mix(32.0, 3.0, Posterize);
        col = mix(col, floor(col * levels + 0.5) / levels, min(1.0, Posterize * 4.0));
    }

    // PS1 colour: 5 bits per channel with the console's ordered dither.
    if (Psx > 0.0) {
        col = mix(col, floor(col * 31.0 + threshold) / 31.0, Psx);
    }

    // Dithering: six levels per channel through the Bayer matrix.
    if (Dither > 0.0) {
        col = mix(col, floor(col * 5.0 + threshold) / 5.0, Dither);
    }

    // Dithered shadows: dark areas break into an on/off dot pattern.
    if (DitherShadows > 0.0) {
        float l = luma(col);
        float mask = 1.0 - smoothstep(0.05, 0.4, l);
        float lit = step(threshold, l / 0.4);
        col = mix(col, col * lit, mask * DitherShadows);
    }

    // Halftone: a rotated dot screen; each dot covers as much of its cell as the pixel is dark.
    if (Halftone > 0.0) {
        float cell = 6.0;
        vec2 p = mat2(0.7071, -0.7071, 0.7071, 0.7071) * (texCoord * OutSize) / cell;
        float dist = length(fract(p) - 0.5);
        float radius = 0.564 * sqrt(clamp(1.0 - luma(col), 0.0, 1.0));
        float paper = smoothstep(radius - 0.06, radius + 0.06, dist);
        col = mix(col, mix(col * 0.2, min(col * 1.3, 1.0), paper), Halftone);
    }

    // Negative.
    if (Invert > 0.0) {
        col = mix(col, 1.0 - col, clamp(Invert, 0.0, 1.0));
    }

    // ================================================================ overlays

    // Prism: rainbow bands across the screen, scrolling a full cycle every 250 ticks.
    if (Prism > 0.0) {
        col += hue(fract(texCoord.x + Time * 0.004)) * Prism * 0.45;
    }

    // Scanlines: every third output row darkens; the pattern rolls with time.
    if (Scan > 0.0) {
        float roll = mod(floor(Time * 0.6), 3.0);
        if (mod(pix.y - roll, 3.0) < 1.0) col *= 1.0 - 0.35 * Scan;
    }

    // Film grain, re-rolled every tick.
    if (Grain > 0.0) {
        col += (hash12(pix + floor(Time) * vec2(17.0, 59.0)) - 0.5) * 0.25 * Grain;
    }

    // Vignette: the edges fall toward the vignette colour.
    if (Vignette > 0.0) {
        float r = length((texCoord - 0.5) * aspect);
        float v = smoothstep(0.35, 0.95, r);
        col = mix(col, vec3(VigR, VigG, VigB), clamp(v * Vignette * 0.9, 0.0, 1.0));
    }

    // ================================================================ strength

    vec3 original = texture(DiffuseSampler, texCoord).rgb;
    fragColor = vec4(mix(original, clamp(col, 0.0, 1.0), clamp(Strength, 0.0, 1.0)), 1.0);
}
