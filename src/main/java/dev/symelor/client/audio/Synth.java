/*
 * Renders weapon and UI sounds as 16-bit mono PCM using arithmetic alone. generate sizes a float
 * buffer from a duration, seeds one Random from the weapon and kind, and passes both to a single
 * per-kind renderer. Renderers stack layers by calling the primitives sweep, noise, bell, crackle
 * and thump, each of which adds into the shared buffer in place, so every layer sums with the
 * others. toPcm then normalizes and soft-clips the mix. Because one Random is consumed in call
 * order, reordering or adding layers changes every later random value.
 */
package dev.symelor.client.audio;

import dev.symelor.weapon.WeaponType;

import java.util.Random;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Procedural synthesis of every weapon + UI sound. Pure client-side math:
 * additive partials for the cosmic drones, filtered noise and pitched
 * impulses for impacts.
 */
@Environment(EnvType.CLIENT)
public final class Synth {
    /**
     * Samples per second. Every primitive converts its start and end times in seconds to buffer
     * indices by multiplying by this.
     */
    public static final int RATE = 44100;

    /**
     * Selects the renderer in generate. The three UI kinds ignore the weapon and only pass start
     * and end pitches to ui.
     */
    public enum Kind { CHARGE, FIRE, IMPACT, RUMBLE, AFTERMATH, UI_CONFIRM, UI_CANCEL, UI_SELECT }

    private Synth() {}

    /** Renders a 16-bit mono PCM buffer for a weapon sound at full length. */
    public static short[] generate(WeaponType w, Kind kind, double seconds) {
        // Truncates to whole samples; for example, 1.5 s gives 66150 samples. Renderers recover
        // the length in seconds as b.length / RATE.
        int n = (int) (seconds * RATE);
        float[] b = new float[n];
        // A fixed seed makes each weapon and kind pair render the same buffer every time. For
        // example, ordinals 2 and 1 give seed 2*7919+1 = 15839.
        Random rng = new Random(w.ordinal() * 7919L + kind.ordinal());
        switch (kind) {
            case CHARGE -> charge(w, b, rng);
            case FIRE -> fire(w, b, rng);
            case IMPACT -> impact(w, b, rng);
            case RUMBLE -> rumble(w, b, rng);
            case AFTERMATH -> aftermath(w, b, rng);
            // Confirm glides up from 330 to 880 Hz, cancel glides down from 660 to 220 Hz, and
            // select rises from 520 to 780 Hz.
            case UI_CONFIRM -> ui(b, 330, 880);
            case UI_CANCEL -> ui(b, 660, 220);
            case UI_SELECT -> ui(b, 520, 780);
        }
        return toPcm(b);
    }

    // ---- synthesis core ----

    private static final double TAU = Math.PI * 2;

    /**
     * Maps progress u, which runs from 0 at a segment's first sample toward 1 at its last, to a
     * frequency in Hz.
     */
    private interface Freq { double at(double u); }   // u: 0..1 progress
    /**
     * Maps the same progress u to a gain multiplier, which scales the layer's amplitude.
     */
    private interface Env { double at(double u); }

    private static double t(int i) { return i / (double) RATE; }

    /** Add a sine with frequency glide + amplitude envelope. */
    private static void sweep(float[] b, double start, double end, Freq f, Env env, double amp) {
        // Only the end index is clamped to the buffer, so callers keep start at or above zero and
        // inside the buffer.
        int i0 = (int) (start * RATE);
        int i1 = Math.min(b.length, (int) (end * RATE));
        double ph = 0;
        for (int i = i0; i < i1; i++) {
            // Progress is measured within this segment, not the whole buffer, so the Freq and Env
            // lambdas see 0..1 for each layer.
            double u = (i - i0) / (double) Math.max(1, i1 - i0);
            // Integrating frequency into a running phase keeps a glide continuous without clicks.
            // At 440 Hz each sample adds TAU*440/44100, about 0.0627 rad.
            ph += TAU * f.at(u) / RATE;
            b[i] += (float) (Math.sin(ph) * env.at(u) * amp);
        }
    }

    /** Two-pole lowpass-filtered noise (white or brown) with a gliding cutoff. */
    private static void noise(float[] b, double start, double end, Freq cutoff, Env env, double amp,
                              Random rng, boolean brown) {
        int i0 = (int) (start * RATE);
        int i1 = Math.min(b.length, (int) (end * RATE));
        double y = 0, y2 = 0, br = 0;
        for (int i = i0; i < i1; i++) {
            double u = (i - i0) / (double) Math.max(1, i1 - i0);
            double x = rng.nextDouble() * 2 - 1;
            // Brown mode leaks and integrates the white sample. The 0.998 factor keeps the sum
            // bounded, and the times-8 factor restores a usable level.
            if (brown) { br = (br + x * 0.02) * 0.998; x = br * 8; }
            // One-pole coefficient recomputed per sample so the cutoff can glide. For a 1000 Hz
            // cutoff, exp(-0.1425) is about 0.867, so a is about 0.133.
            double a = 1 - Math.exp(-TAU * cutoff.at(u) / RATE);
            y += (x - y) * a;
            // Two identical one-pole stages in series make the two-pole lowpass. y and y2 start at
            // zero for each call, so each layer fades in from silence.
            y2 += (y - y2) * a;
            b[i] += (float) (y2 * env.at(u) * amp);
        }
    }

    /** One struck bell: FM sine with a decaying modulation index, percussive decay. */
    private static void bell(float[] b, double start, double freq, double ratio, double index,
                             double decay, double amp) {
        int i0 = (int) (start * RATE);
        // The bell runs for six decay constants; exp(-6) is about 0.0025 of full level, so the
        // tail is cut there or at the buffer end.
        int i1 = Math.min(b.length, i0 + (int) (decay * 6 * RATE));
        // Clamping the loop start to 0 lets a bell begin before the buffer; tt then starts
        // positive and only the rest of the bell is written.
        for (int i = Math.max(0, i0); i < i1; i++) {
            double tt = (i - i0) / (double) RATE;
            // An exponential decay times a linear attack that reaches full level after 1/400 s
            // (2.5 ms), which avoids a click at onset.
            double env = Math.exp(-tt / decay) * Math.min(1, tt * 400);
            // The modulation index decays twice as fast as the amplitude, so the strike is bright
            // and the tail settles toward a plain sine.
            double mod = Math.sin(TAU * freq * ratio * tt) * index * Math.exp(-tt / (decay * 0.5));
            b[i] += (float) (Math.sin(TAU * freq * tt + mod) * env * amp);
        }
    }

    /** Crackle / electric arc texture: randomly triggered noise bursts that decay quickly. */
    private static void crackle(float[] b, double start, double end, Env density, double amp, Random rng) {
        int i0 = (int) (start * RATE);
        int i1 = Math.min(b.length, (int) (end * RATE));
        double e = 0;
        for (int i = i0; i < i1; i++) {
            double u = (i - i0) / (double) Math.max(1, i1 - i0);
            // Trigger chance per sample is density*0.004; density 40 gives 0.16. A trigger resets
            // the burst level to a magnitude of 0.4 to 1.0 with random sign.
            if (rng.nextDouble() < density.at(u) * 0.004) e = (0.4 + rng.nextDouble() * 0.6) * (rng.nextBoolean() ? 1 : -1);
            // The burst level scales fresh white noise each sample, so each trigger is a short
            // noise burst rather than a single click.
            b[i] += (float) (e * (rng.nextDouble() * 2 - 1) * amp);
            // Per-sample decay with a half-life of ln 0.5 / ln 0.985, about 46 samples (about 1
            // ms), so bursts stay short.
            e *= 0.985;
        }
    }

    /** Sine thump gliding from f0 to f1 with a fast exponential decay. */
    private static void thump(float[] b, double start, double f0, double f1, double len, double amp) {
        int i0 = (int) (start * RATE);
        int i1 = Math.min(b.length, i0 + (int) (len * RATE));
        double ph = 0;
        for (int i = Math.max(0, i0); i < i1; i++) {
            // Progress is relative to the requested length, not the clipped end, so a thump cut
            // off by the buffer still keeps its intended pitch curve.
            double u = (i - i0) / (len * RATE);
            // The square root makes pitch drop fastest right after onset. Halfway through, the
            // pitch is already about 71% of the way to f1.
            ph += TAU * (f0 + (f1 - f0) * Math.sqrt(u)) / RATE;
            // exp(-4u) leaves about 2% at the end of len. The linear attack spans the first 1/300
            // of len.
            b[i] += (float) (Math.sin(ph) * Math.exp(-u * 4) * Math.min(1, u * 300) * amp);
        }
    }

    private static void reverse(float[] b, int from, int to) {
        // Reverses the half-open range [from, to) in place by swapping from both ends toward the
        // middle.
        for (int i = from, j = to - 1; i < j; i++, j--) { float x = b[i]; b[i] = b[j]; b[j] = x; }
    }

    /** Power-curve swell in, with a short fade out at the very end. */
    private static Env swell(double power) {
        // Rises as u^power and then ramps linearly to zero over the last 1/40 of the segment. With
        // power 2, u = 0.5 gives 0.25.
        return u -> Math.pow(u, power) * Math.min(1, (1 - u) * 40);
    }

    /**
     * Exponential fall with rate k, after a linear attack that reaches full level at u = 0.005.
     */
    private static Env decay(double k) { return u -> Math.exp(-u * k) * Math.min(1, u * 200); }

    // ---- per-weapon charge (what you're building toward) ----

    private static void charge(WeaponType w, float[] b, Random rng) {
        // Buffer length in seconds. Each case places its layers as fractions of L or as fixed
        // second offsets inside it.
        double L = b.length / (double) RATE;
        switch (w) {
            case HELIOS_LANCE -> {
                // ascending major-chord chimes + a rising solar whine
                for (int k = 0; k < 4; k++) {
                    // Four voices at 220, 330, 495 and 742.5 Hz. The (1+u) factor doubles each
                    // voice by the end, with a slight wobble.
                    double base = 220 * Math.pow(1.5, k);
                    sweep(b, 0, L, u -> base * (1 + u) * (1 + 0.003 * Math.sin(u * 300 + base)),
                            swell(1.6), 0.08);
                }
                double[] scale = {1, 1.25, 1.5, 2, 2.5, 3};
                for (double tt = 0.2, step = 0; tt < L - 0.2;
                        tt += 0.45 * (1 - tt / L * 0.85), step++) {
                    double prog = tt / L;
                    // Pitch and loudness both grow with position, up to double pitch and 0.27
                    // amplitude near the end.
                    bell(b, tt, 660 * scale[(int) step % scale.length] * (1 + prog), 3.5, 2.5, 0.35,
                            0.12 + prog * 0.15);
                }
                noise(b, L * 0.7, L, u -> 2000 + u * 8000, swell(2), 0.25, rng, false);
            }
            case LUNAR_RAILGUN -> {
                // slow ominous heartbeat accelerating, capacitor coils rising
                for (double tt = 0.3; tt < L - 0.3; tt += 0.7 * (1 - tt / L * 0.8)) {
                    thump(b, tt, 140, 60, 0.18, 0.5);
                    crackle(b, tt, tt + 0.05, u -> 40, 0.25, rng);
                }
                for (int h = 1; h <= 5; h += 2) {
                    // A local copy is needed because a lambda can only capture effectively final
                    // variables. Harmonics 1, 3 and 5 get amplitudes 0.12/h.
                    int hh = h;
                    sweep(b, 0, L, u -> (60 + u * 60) * hh, swell(1.2), 0.12 / h);
                }
                sweep(b, L * 0.3, L, u -> 300 + u * u * 3200, swell(2.2), 0.09);
                crackle(b, L * 0.4, L, u -> u * 30, 0.2, rng);
            }
            case STELLAR_FLARE -> {
                noise(b, 0, L, u -> 150 + u * u * 3000, swell(1.4), 0.9, rng, true);
                sweep(b, 0, L, u -> 38 + u * 10, swell(1), 0.35);
                noise(b, L * 0.6, L, u -> 6000, swell(3), 0.12, rng, false);
            }
            case GALACTIC_JET -> {
                // harmonic drone with slow vibrato and filling plasma hiss
                for (double f : new double[]{55, 82.5, 110, 165}) {
                    sweep(b, 0, L, u -> f * (1 + 0.004 * Math.sin(u * 40 + f)),
                            swell(1.3), 0.13);
                }
                noise(b, 0, L, u -> 200 + 1800 * (0.5 + 0.5 * Math.sin(u * 9)), swell(1.5), 0.35, rng, true);
                // Three voices 3 Hz apart (330, 333, 336) beat against each other. All three glide
                // up by half over the later 60% of the buffer.
                for (int k = 0; k < 3; k++) { double base = 330 + k * 3;
                    sweep(b, L * 0.4, L, u -> base * (1 + u * 0.5), swell(2), 0.05); }
            }
            case SINGULARITY -> {
                // deep descending sub-drone plus counter-harmonic, gaining grit
                sweep(b, 0, L * 0.93, u -> 44 - u * 18, u -> Math.pow(u, 0.8) * (0.75 + 0.25 * Math.sin(u * 60)), 0.6);
                sweep(b, 0, L * 0.93, u -> 88 - u * 36, swell(1.5), 0.18);
                noise(b, 0, L * 0.93, u -> 90, swell(1.2), 0.6, rng, true);
            }
            case TESSERACT_RIFT -> {
                // polytope bell cascades and reversed-noise creaks
                double[] pent = {1, 1.125, 1.25, 1.5, 5.0 / 3};
                // Spacing is random, 0.18 to 0.48 s. Each bell draws a pentatonic ratio and a coin
                // flip for an octave up.
                for (double tt = 0.1; tt < L - 0.3; tt += 0.18 + rng.nextDouble() * 0.3) {
                    double f = 880 * pent[rng.nextInt(pent.length)] * (rng.nextBoolean() ? 1 : 2);
                    bell(b, tt, f, 1.41, 1.5, 0.25, 0.10);
                }
                for (int k = 0; k < 4; k++) {
                    double s0 = L * (0.15 + k * 0.2), len = L * 0.15;
                    // Creaks are rendered into a scratch buffer and reversed, so the decaying
                    // noise becomes a swell. The four windows start at 0.15, 0.35, 0.55 and 0.75
                    // of L and each ends by 0.9 L.
                    int i0 = (int) (s0 * RATE), i1 = Math.min(b.length, (int) ((s0 + len) * RATE));
                    float[] tmp = new float[i1 - i0];
                    noise(tmp, 0, len, u -> 3000 - u * 2500, decay(3), 0.5, rng, false);
                    reverse(tmp, 0, tmp.length);
                    for (int i = 0; i < tmp.length; i++) b[i0 + i] += tmp[i];
                }
                // floor(u*8)/8 makes eight stair steps from 110 Hz up to 110*1.875 = 206.25 Hz.
                sweep(b, 0, L, u -> 110 * (1 + Math.floor(u * 8) / 8), swell(1.5), 0.15);
            }
            case QUASAR_CANNON -> {
                // twin oscillators slowly detuning, focusing coil scream
                sweep(b, 0, L, u -> 50 + u * 30, swell(1.2), 0.35);
                // The detune starts at 1.5 Hz and reaches 2.5 Hz (80 against 82.5), so the beating
                // between the two sweeps speeds up.
                sweep(b, 0, L, u -> 51.5 + u * 31, swell(1.2), 0.35);
                sweep(b, L * 0.4, L, u -> 400 + u * u * 4000, swell(2.5), 0.07);
                noise(b, L * 0.5, L, u -> 3000 + u * 6000, swell(2), 0.25, rng, false);
            }
            case METEOR_STORM -> {
                // distant rumble + whistling re-entry points rising
                noise(b, 0, L, u -> 100 + u * 600, swell(1.3), 0.9, rng, true);
                for (int k = 0; k < 10; k++) {
                    // Ten whistles start every 0.065 L from 0.3 L; each lasts up to 1.4 s and is
                    // clipped at L.
                    double s0 = L * (0.3 + k * 0.065), s1 = Math.min(L, s0 + 1.4);
                    // The half-sine envelope is zero at both ends, so overlapping whistles enter
                    // and leave without clicks.
                    sweep(b, s0, s1, u -> 2400 - u * 1900, u -> Math.sin(Math.PI * u), 0.06);
                }
            }
            case ANTIMATTER_BLOOM -> {
                // soft inward chime + accelerating accretion thumps
                sweep(b, 0, L, u -> 660 + Math.sin(u * 60) * 20, swell(1.2), 0.08);
                // Decay equal to L makes this bell ring across the whole buffer; its six-decay
                // length is clipped by the buffer end.
                bell(b, 0, 330, 1.5, 4, L, 0.05);
                for (double tt = 0.4; tt < L - 0.3; tt += 1.1 * (1 - tt / L * 0.8)) {
                    thump(b, tt, 90, 45, 0.25, 0.6);
                    // Each accretion pulse is a pair of thumps, the second one 0.18 s later, lower
                    // and quieter.
                    thump(b, tt + 0.18, 80, 40, 0.2, 0.4);
                }
            }
            case PULSAR_LIGHTHOUSE -> {
                // slow rotational hum + timed ticks getting closer
                sweep(b, 0, L, u -> 72, swell(1), 0.25);
                for (double tt = 0.2; tt < L - 0.1; tt += 0.5 * (1 - tt / L * 0.85)) {
                    bell(b, tt, 1760, 1, 0.5, 0.05, 0.18);
                }
            }
            case NEBULA_SHROUD -> {
                // gentle gas murmur with bell whispers
                noise(b, 0, L, u -> 300 + 1500 * (0.5 + 0.5 * Math.sin(u * 7)), swell(1.1), 0.7, rng, true);
                for (double f : new double[]{220, 330, 440})
                    sweep(b, L * 0.2, L, u -> f * (1 + 0.006 * Math.sin(u * 30 + f)), swell(1.6), 0.05);
            }
            case GAMMA_BURST -> {
                // unstable high-frequency whine over tectonic rumble
                sweep(b, 0, L * 0.85, u -> 70 - u * 40, swell(1), 0.45);
                noise(b, 0, L * 0.85, u -> 120, swell(1.2), 0.7, rng, true);
                sweep(b, L * 0.6, L, u -> 800 + u * u * 9000, swell(3), 0.08);
                crackle(b, L * 0.5, L, u -> u * 50, 0.18, rng);
            }
            case DARK_MATTER_HAMMER -> {
                // enormous raised-hammer groans and tremors
                for (double tt = 0.3; tt < L - 0.2; tt += 1.4 * (1 - tt / L * 0.7))
                    thump(b, tt, 60, 28, 0.6, 0.8);
                sweep(b, 0, L, u -> 31 + u * 6, swell(1.2), 0.5);
                noise(b, 0, L, u -> 400 - u * 300, swell(2), 0.25, rng, true);
            }
            case CHRONO_SHATTER -> {
                // time skipping: ticks at steadily lengthening intervals
                for (double tt = 0.1, step = 0.18; tt < L - 0.2; step *= 1.06) {
                    thump(b, tt, 2400, 1800, 0.012, 0.25);
                    // Roughly one tick in three also rings a bell. The draw happens on every tick,
                    // which shifts later random values.
                    if (rng.nextInt(3) == 0) bell(b, tt, 1318, 1.5, 2, 0.6, 0.06);
                    tt += step;
                }
                sweep(b, 0, L, u -> 110 - u * 55, swell(1.4), 0.2);
            }
            case MAGNETAR_WHIP -> {
                // braid of loop modes + twangs
                sweep(b, 0, L, u -> 100 + u * 20, swell(1.1), 0.18);
                sweep(b, 0, L, u -> 150 + u * 30, swell(1.1), 0.1);
                for (double tt = 0.6; tt < L - 0.2; tt += 1.0 * (1 - tt / L * 0.8))
                    noise(b, tt, tt + 0.12, u -> 8000 - u * 6000, decay(12), 0.6, rng, false);
                crackle(b, 0, L, u -> 10 + u * 50, 0.2, rng);
            }
            case SOLAR_MIRROR -> {
                // calm angelic harmonics focusing
                for (double f : new double[]{261.6, 329.6, 392})
                    sweep(b, 0, L, u -> f * (1 + u * 0.5), swell(1.4), 0.07);
                crackle(b, 0, L, u -> 20 + u * 80, 0.08, rng);
                noise(b, L * 0.6, L, u -> 5000, swell(3), 0.15, rng, false);
            }
            case COMET_HARPOON -> {
                // ignition hiss + rising thrust
                for (double tt = 0.2; tt < L - 0.3; tt += 0.25 * (1 - tt / L * 0.6))
                    thump(b, tt, 900, 600, 0.03, 0.2);
                noise(b, 0, L, u -> 6000 + u * 3000, swell(1.5), 0.2, rng, false);
                sweep(b, 0, L, u -> 55 + 15 * Math.sin(u * 8), swell(1.2), 0.3);
            }
            case PLASMA_SERPENT -> {
                // looping discharge arcs climbing the wire
                sweep(b, 0, L, u -> 90 * (1 + 0.1 * Math.sin(u * 200)), swell(1.2), 0.25);
                for (double tt = 0.4; tt < L - 0.2; tt += 0.9 * (1 - tt / L * 0.8))
                    crackle(b, tt, tt + 0.15, u -> 300, 0.3, rng);
                noise(b, L * 0.4, L, u -> 3500, swell(2), 0.3, rng, false);
            }
            case AURORA_CURTAIN -> {
                // harmonic sheets sweeping up and down
                for (int k = 0; k < 14; k++) {
                    // Fourteen sheets start at evenly spaced fractions of L. Even-numbered sheets
                    // glide up and odd-numbered ones glide down.
                    double s0 = L * k / 14.0, s1 = Math.min(L, s0 + 1.2);
                    boolean up = k % 2 == 0;
                    sweep(b, s0, s1, u -> up ? 1500 + u * 2500 : 4000 - u * 3200, u -> Math.sin(Math.PI * u), 0.05);
                }
                sweep(b, 0, L, u -> 65, swell(1.3), 0.2);
            }
            case VOID_ZIPPER -> {
                // accelerating click train + rising whine as it zips open
                for (double tt = 0.1, step = 0.12; tt < L * 0.95; step = Math.max(0.012, step * 0.96)) {
                    thump(b, tt, 3000, 2000, 0.008, 0.3);
                    tt += step;
                }
                sweep(b, L * 0.5, L * 0.95, u -> 200 + u * u * 6000, swell(2), 0.08);
            }
            case BINARY_STARS -> {
                // two suns orbiting: dual wobbling drones meeting in the middle
                sweep(b, 0, L, u -> 82 + 4 * Math.sin(u * 30), swell(1.2), 0.3);
                // The wobbles mirror each other around about 84.5 Hz. The gap of 5 - 8 sin(30u) Hz
                // reaches zero where sin is 0.625, so the drones cross.
                sweep(b, 0, L, u -> 87 - 4 * Math.sin(u * 30), swell(1.2), 0.3);
                noise(b, L * 0.5, L, u -> 800 + 600 * Math.sin(u * 20), swell(2), 0.25, rng, true);
            }
            case ORBITAL_RODS -> {
                // rods falling: steady thumps + stacked landing plinks
                for (double tt = 0.3, n = 0; tt < L - 0.5; tt += 0.35, n++) {
                    thump(b, tt, 180, 70, 0.12, 0.5);
                    crackle(b, tt, tt + 0.04, u -> 60, 0.3, rng);
                }
                // Five plinks 0.22 s apart, running from L - 1.2 to L - 0.32 seconds.
                for (int k = 0; k < 5; k++) bell(b, L - 1.2 + k * 0.22, 1046, 1.0, 0.3, 0.06, 0.12);
            }
            case ROGUE_PLANET -> {
                // planetary groan and frost crackle
                noise(b, 0, L, u -> 60 + u * 140, swell(1.1), 1.0, rng, true);
                sweep(b, 0, L, u -> 28 + u * 8, swell(1), 0.5);
                crackle(b, L * 0.3, L, u -> u * 25, 0.3, rng);
            }
            case QUANTUM_SWARM -> {
                // a cloud of micro-thrusters: clustered high whines
                for (int k = 0; k < 6; k++) {
                    int kk = k;
                    // The stepped offset runs 0 to 3, giving 400, 500, 600 or 700 Hz. Each voice
                    // changes step every sixth of the sweep, and the kk offset keeps the voices
                    // apart.
                    sweep(b, 0, L, u -> 400 * (1 + Math.floor((u * 6 + kk) % 4) * 0.25), swell(1.3), 0.03);
                }
                crackle(b, 0, L, u -> 80 + u * 120, 0.12, rng);
            }
            case COSMIC_STRING -> {
                // single harmonic series being strung taut
                for (int h = 1; h <= 6; h++) {
                    int hh = h;
                    // Harmonic h of 55 Hz with amplitude 0.18/h. The envelope rises as a square
                    // root and still holds 0.7 at the end, with no fade-out.
                    sweep(b, 0, L, u -> 55 * hh * (1 + 0.002 * Math.sin(u * 50 * hh)), u -> Math.pow(u, 0.5) * (1 - u * 0.3), 0.18 / h);
                }
                noise(b, L * 0.7, L, u -> 9000, swell(4), 0.08, rng, false);
            }
            case LONGINUS_SPEAR -> {
                // divine warning: four-voice chant + low growl
                for (double f : new double[]{110, 130.8, 164.8, 220})
                    sweep(b, 0, L, u -> f * (1 + 0.003 * Math.sin(u * 40 + f)), swell(1.3), 0.08);
                sweep(b, 0, L, u -> 41, swell(1), 0.35);
                sweep(b, L * 0.8, L, u -> 3000 - u * 2000, swell(2), 0.06);
            }
            case OMEGA_COLLAPSE -> {
                // everything converging to one note: glides meeting at 110 Hz
                for (int k = 0; k < 10; k++) {
                    // Starting pitches follow 1.5 to the power (k mod 6), with a 3% spread per k.
                    // For example, k = 7 gives 40*1.5*1.21 = 72.6 Hz.
                    double f0 = 40 * Math.pow(1.5, k % 6) * (1 + k * 0.03);
                    // The u² glide holds near f0 early and converges on 110 Hz only near 0.92 L.
                    sweep(b, 0, L * 0.92, u -> f0 + (110 - f0) * u * u, swell(1.2), 0.07);
                }
                noise(b, 0, L * 0.92, u -> 80 + u * 4000, swell(1.5), 0.8, rng, true);
            }
        }
    }

    // ---- per-weapon fire shots ----

    private static void fire(WeaponType w, float[] b, Random rng) {
        double L = b.length / (double) RATE;
        switch (w) {
            case LUNAR_RAILGUN -> {
                // The crack's length is fixed at 0.6 s whatever the buffer length; decay(9) leaves
                // about 0.01% at its end.
                noise(b, 0, 0.6, u -> 9000 - u * 8000, decay(9), 1.6, rng, false);      // super crack
                thump(b, 0, 220, 40, 0.8, 0.9);                                          // rail recoil
                bell(b, 0.02, 1230, 2.76, 3.0, 0.6, 0.25);                               // rail hum
                crackle(b, 0, L, u -> 60 * (1 - u), 0.25, rng);
            }
            case SINGULARITY -> {
                // inward rush = reversed collapse then sudden outward punch
                int half = b.length / 2;
                // Layers written into the first half are reversed in place next, so the collapse
                // swells toward the midpoint instead of decaying from it.
                thump(b, 0, 70, 25, L * 0.5, 1.0);
                noise(b, 0, L * 0.5, u -> 300, decay(3), 0.8, rng, true);
                reverse(b, 0, half);
                // Drawn after the reverse, so this outward punch plays forward from the midpoint.
                thump(b, L * 0.5, 50, 20, L * 0.5, 0.8);
            }
            case TESSERACT_RIFT -> {
                for (int k = 0; k < 12; k++) {                                           // reality shatter cluster
                    // Twelve bursts 0.07 s apart cover about 0.8 s. Bell pitches cycle through
                    // 440, 880, 1320 and 1760 Hz.
                    double s0 = k * 0.07;
                    int kk = k;
                    noise(b, s0, s0 + 0.05, u -> 4000 + kk * 300, decay(4), 0.7, rng, false);
                    bell(b, s0, 440 * (1 + k % 4), 2.1, 2.0, 0.12, 0.15);
                }
                sweep(b, 0, L, u -> 900 - u * 800, decay(2), 0.3);
            }
            default -> {
                // Scales both the crack cutoff and the downtone pitch. Stellar flare uses 0.7,
                // galactic jet 0.5, and every other weapon reaching this branch uses 1.2.
                double lo = switch (w) {
                    case STELLAR_FLARE -> 0.7; case GALACTIC_JET -> 0.5; default -> 1.2;
                };
                noise(b, 0, L, u -> (7000 - u * 6000) * lo, u -> Math.exp(-u * 1.5) * Math.min(1, u * 100),
                        1.4, rng, false);                                                // plasma white crack
                sweep(b, 0, L, u -> (1200 - u * 1100) * lo, decay(2.5), 0.4);            // energy downtone
                noise(b, 0, L, u -> 250, decay(1.2), 1.0, rng, true);                    // body thump
                if (w == WeaponType.HELIOS_LANCE) {                                      // sun trumpet
                    // Six bells 0.11 s apart, from 1320 up to 2420 Hz.
                    for (int k = 0; k < 6; k++) bell(b, k * 0.11, 1320 + k * 220, 3.5, 2.0, 0.4, 0.1);
                }
            }
        }
    }

    // ---- per-weapon impacts ----

    private static void impact(WeaponType w, float[] b, Random rng) {
        double L = b.length / (double) RATE;
        // Only the railgun is 1.3 times heavier, which scales both the boom noise and the sub
        // thump.
        double weight = w == WeaponType.LUNAR_RAILGUN ? 1.3 : 1.0;
        // Returns early, so the singularity skips the shared boom, crackle and per-weapon extras
        // below.
        if (w == WeaponType.SINGULARITY) {
            // imploding boom: deep sub thump under a low rumble
            thump(b, 0, 45, 18, L * 0.8, 1.4);
            noise(b, 0, L, u -> 120, decay(1.5), 1.6, rng, true);
            return;
        }
        // Cutoff slides from 6120 Hz toward 120 Hz. The attack reaches full level at u = 1/800.
        noise(b, 0, L, u -> 6000 * Math.exp(-u * 6) + 120,
                u -> Math.exp(-u * 2.2) * Math.min(1, u * 800), 2.2 * weight, rng, false);   // rolling boom
        // Fixed at 2.5 s and clipped by the buffer. It starts at sample 0 alongside the boom.
        thump(b, 0, 70, 22, 2.5, 1.5 * weight);
        noise(b, 0, L, u -> 160, decay(0.9), 1.4, rng, true);
        crackle(b, 0.15, L, u -> 50 * Math.exp(-u * 2), 0.35, rng);
        switch (w) {
            // Fourteen random sparkles within the first 1.25 s, each between 1500 and 4000 Hz.
            case HELIOS_LANCE -> { for (int k = 0; k < 14; k++)
                bell(b, 0.05 + rng.nextDouble() * 1.2, 1500 + rng.nextDouble() * 2500, 3.7, 3.0, 0.5, 0.08); }
            case STELLAR_FLARE -> noise(b, 0, L, u -> 900, decay(1.1), 0.8, rng, false);
            case GALACTIC_JET -> sweep(b, 0, L, u -> 160 - u * 100, decay(1.5), 0.4);
            case TESSERACT_RIFT -> { for (int k = 0; k < 10; k++)
                bell(b, rng.nextDouble() * 2, 600 * (1 + rng.nextInt(4)), 1.41, 4, 0.3, 0.1); }
            default -> {}
        }
    }

    // ---- rumble (same for every weapon) ----

    private static void rumble(WeaponType w, float[] b, Random rng) {
        double L = b.length / (double) RATE;
        // min(1, u*1.3) makes the sine peak near u = 0.385 and reach zero from about u = 0.77, so
        // the noise goes silent over the last quarter.
        noise(b, 0, L, u -> 70 + 30 * Math.sin(u * 7),
                u -> Math.sin(Math.PI * Math.min(1, u * 1.3)) * (1 - u * 0.6), 2.0, rng, true);
        // Starts 0.3 s in and runs for 0.8 L, clipped at the buffer end.
        thump(b, 0.3, 40, 30, L * 0.8, 0.5);
    }

    // ---- per-weapon aftermath ----

    private static void aftermath(WeaponType w, float[] b, Random rng) {
        double L = b.length / (double) RATE;
        // Linear rise over the first quarter, then the (1 - u) factor falls to zero exactly at the
        // end.
        Env fade = u -> Math.min(1, u * 4) * (1 - u);
        noise(b, 0, L, u -> 110, fade, 0.6, rng, true);                                  // settling rumble
        switch (w) {
            // Bells arrive every 0.8 to 1.8 s, stopping 1 s before the end. Their amplitude
            // shrinks with position.
            case HELIOS_LANCE -> { for (double tt = 0.3; tt < L - 1.0; tt += 0.8 + rng.nextDouble())
                bell(b, tt, 1800 + rng.nextDouble() * 1500, 3.5, 1, 0.8, 0.04 * (1 - tt / L)); }
            case LUNAR_RAILGUN -> crackle(b, 0, L * 0.6, u -> 20 * (1 - u), 0.15, rng);
            case STELLAR_FLARE -> noise(b, 0, L, u -> 2500, fade, 0.06, rng, false);
            case GALACTIC_JET -> sweep(b, 0, L, u -> 55, fade, 0.15);
            case SINGULARITY -> sweep(b, 0, L, u -> 30, fade, 0.3);                      // the core hum returns
            case TESSERACT_RIFT -> { for (double tt = 0.2; tt < L - 1.0; tt += 0.5 + rng.nextDouble())
                bell(b, tt, 1200 * (1 + rng.nextInt(3)), 1.41, 1.2, 0.2, 0.05 * (1 - tt / L)); }
            default -> {}
        }
    }

    /**
     * A glide from f0 to f1 topped by a short bell one octave above f1.
     */
    private static void ui(float[] b, double f0, double f1) {
        double L = b.length / (double) RATE;
        sweep(b, 0, L, u -> f0 + (f1 - f0) * u, decay(5), 0.25);
        bell(b, 0, f1 * 2, 2, 1, 0.08, 0.15);
    }

    /** Soft-clips and converts to 16-bit PCM, normalized to a safe ceiling. */
    private static short[] toPcm(float[] b) {
        // The tiny floor keeps the scale factor finite for an all-zero buffer.
        float peak = 1e-6f;
        for (float v : b) peak = Math.max(peak, Math.abs(v));
        // Scales the loudest sample to 0.92 before soft clipping, so the level is set by the mix
        // rather than by layer gains.
        float k = 0.92f / peak;
        short[] out = new short[b.length];
        for (int i = 0; i < b.length; i++) {
            // The peak sample 0.92 maps to tanh(1.104)/tanh(1.2), about 0.802/0.834, or 0.962.
            // Quieter samples stay close to linear.
            double v = Math.tanh(b[i] * k * 1.2) / Math.tanh(1.2);   // gentle soft clip
            // Clamping and then scaling by 32000 keeps every value inside the short range, so the
            // cast cannot wrap.
            out[i] = (short) Math.round(Math.clamp(v, -1.0, 1.0) * 32000);
        }
        return out;
    }
}
