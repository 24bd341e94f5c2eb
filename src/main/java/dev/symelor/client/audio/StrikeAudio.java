package dev.symelor.client.audio;

import dev.symelor.SymeLor;
import dev.symelor.client.ClientConfig;
import dev.symelor.client.ClientStrike;
import dev.symelor.client.fx.WorldFx;
import dev.symelor.weapon.WeaponType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3419;

import org.lwjgl.openal.AL10;
import org.lwjgl.system.MemoryUtil;

/**
 * Strike sounds: charge, fire and impact (impact, rumble, aftermath), plus short
 * interface sounds. Each sound is synthesised once per weapon, kind and length,
 * cached, and played through OpenAL as a listener-relative source whose gain
 * already carries the distance falloff. Impacts heard by anyone but the owner are
 * delayed by distance at the speed of sound, by at most three seconds. Any OpenAL
 * failure disables audio for the rest of the session.
 */
@Environment(EnvType.CLIENT)
public final class StrikeAudio {

    /**
     * A playing OpenAL source with the buffer it owns. strike is null for interface sounds, so
     * stop(strike) never matches them and only stopAll or tick frees them.
     */
    @Environment(EnvType.CLIENT)
    private record Voice(int source, int buffer, UUID strike) {}

    @Environment(EnvType.CLIENT)
    private record Delayed(int atTick, Runnable action) {}

    /**
     * One daemon thread runs syntheses one at a time in the order they were asked for, and never
     * holds the JVM open at exit.
     */
    private static final ExecutorService GEN =
            Executors.newSingleThreadExecutor(r -> {
                var t = new Thread(r, "SymeLor-Synth");
                t.setDaemon(true);
                return t;
            });

    /**
     * Keyed weapon id / kind / length in tenths of a second. It is written on the synth thread and
     * read on the caller's, hence concurrent.
     */
    private static final Map<String, short[]> CACHE = new ConcurrentHashMap<>();
    private static final List<Voice> VOICES = new ArrayList<>();
    private static final List<Delayed> DELAYED = new ArrayList<>();

    /**
     * Set only by fail and never cleared here, so it lasts the whole session.
     */
    private static boolean broken;
    /**
     * Counts tick() calls; Delayed.atTick is measured against it.
     */
    private static int clock;

    private StrikeAudio() {}

    // Entry points the events call --------------------------------------------------

    public static void charge(ClientStrike s) {
        if (!s.owner && near(s) <= 0.0F) return;
        play(s, Synth.Kind.CHARGE, s.chargeTicks / 20.0, s.owner ? 1.0F : near(s) * 0.6F);
    }

    public static void fire(ClientStrike s) {
        // Launches are heard by the owner and by every viewer within earshot.
        var g = s.owner ? 1.0F : near(s);
        if (g <= 0.0F) return;
        play(s, Synth.Kind.FIRE, 3.0, g);
    }

    public static void impact(ClientStrike s) {
        var g = s.owner ? 1.0F : near(s);
        if (g <= 0.0F) return;
        // The delay is distance / 340 per second times 20 ticks, capped at 60 ticks. Example: 170
        // blocks gives 10 ticks, 1020 blocks or more gives 60. The owner hears it at once.
        var delay = s.owner ? 0 : (int) Math.min(60, distance(s) / 340.0 * 20.0);
        later(delay, () -> play(s, Synth.Kind.IMPACT, 7.0, g));
        // Rumble and aftermath follow 14 and 70 ticks after the impact itself, each quieter.
        later(delay + 14, () -> play(s, Synth.Kind.RUMBLE, 9.0, g * 0.9F));
        later(delay + 70, () -> play(s, Synth.Kind.AFTERMATH, 14.0, g * 0.6F));
    }

    /** Interface sounds at a fixed short length and gain. */
    public static void ui(Synth.Kind kind) {
        // Passing no strike leaves the voice unowned, so only stopAll or natural end removes it.
        play(null, WeaponType.HELIOS_LANCE, kind, 0.35, 0.5F);
    }

    public static void stop(ClientStrike s) {
        // Cuts off every voice belonging to this strike.
        var it = VOICES.iterator();
        while (it.hasNext()) {
            var v = it.next();
            // s.id is compared first because v.strike is null for interface voices.
            if (s.id.equals(v.strike)) {
                release(v);
                it.remove();
            }
        }
    }

    public static void stopAll() {
        for (var v : VOICES) release(v);
        VOICES.clear();
        // Pending impact sounds are dropped too, so nothing starts after stopAll.
        DELAYED.clear();
    }

    public static void tick() {
        clock++;
        var it = DELAYED.iterator();
        while (it.hasNext()) {
            var d = it.next();
            // Only one due action runs per tick; other overdue ones wait. It is removed before
            // running, and the loop is left straight after, so the action may add to DELAYED
            // without disturbing this iterator.
            if (d.atTick <= clock) {
                it.remove();
                d.action.run();
                break; // at most one delayed action per tick
            }
        }
        // Delayed actions above still run while broken; play then returns at once.
        if (broken) return;
        try {
            var vit = VOICES.iterator();
            while (vit.hasNext()) {
                var v = vit.next();
                // This is the only cleanup for sounds that play out on their own.
                if (AL10.alGetSourcei(v.source, AL10.AL_SOURCE_STATE) == AL10.AL_STOPPED) {
                    release(v);
                    vit.remove();
                }
            }
        } catch (Throwable t) {
            fail(t);
        }
    }

    // Synthesis + playback ----------------------------------------------------------

    private static void later(int ticks, Runnable r) {
        // A delay of zero or less runs the action now, on the caller's thread.
        if (ticks <= 0) r.run(); else DELAYED.add(new Delayed(clock + ticks, r));
    }

    private static double distance(ClientStrike s) {
        var mc = class_310.method_1551();
        // With no renderer or camera the distance is 0, so the impact is not delayed.
        if (mc.field_1773 == null || mc.field_1773.method_19418() == null) return 0;
        var cam = mc.field_1773.method_19418().method_19326();
        return cam.method_1022(class_243.method_24953(s.target));
    }

    /** Audible prominence of the strike from the camera; 0 or less means out of earshot. */
    private static float near(ClientStrike s) {
        var mc = class_310.method_1551();
        if (mc.field_1773 == null) return 0;
        return WorldFx.proximity(s, mc.field_1773.method_19418().method_19326());
    }

    private static void play(ClientStrike s, Synth.Kind kind, double seconds, float gain) {
        play(s, s.weapon, kind, seconds, gain);
    }

    private static void play(ClientStrike s, WeaponType w, Synth.Kind kind, double seconds, float gain) {
        if (broken || gain <= 0.001F) return;
        // Lengths are rounded to tenths, so 7.0 s gives ".../70". Lengths that round alike share
        // the sample made for whichever was asked first.
        var key = w.id() + "/" + kind + "/" + Math.round(seconds * 10);
        final UUID owner = s == null ? null : s.id;
        var cached = CACHE.get(key);
        if (cached != null) {
            start(cached, gain, owner);
        } else {
            // Synthesis runs off the client thread; playback is handed back to it.
            GEN.execute(() -> {
                var pcm = Synth.generate(w, kind, seconds);
                CACHE.put(key, pcm);
                // Playback and the VOICES list are touched only back on the client thread.
                class_310.method_1551().execute(() -> {
                    // Cancelled, or the charge already over, while synthesising: stay silent.
                    if (s != null && (s.cancelled
                            || (kind == Synth.Kind.CHARGE && s.phase != 0))) return;
                    start(pcm, gain, owner);
                });
            });
        }
    }

    private static void start(short[] pcm, float gain, UUID owner) {
        if (broken) return;
        try {
            var mc = class_310.method_1551();
            var settings = mc.field_1690;
            // Scaled by the game's master and category volume sliders, then by
            // the mod's own volume setting.
            float bus = settings.method_1630(class_3419.field_15250)
                    * settings.method_1630(class_3419.field_15252);
            float volume = bus * ClientConfig.get().audioVolume * gain;
            if (volume <= 0.001F) return;

            int buffer = AL10.alGenBuffers();
            var bb = MemoryUtil.memAllocShort(pcm.length);
            try {
                bb.put(pcm).flip();
                // The samples are uploaded as 16-bit mono at 44100 Hz. OpenAL keeps its own copy,
                // which is why bb can be freed right away.
                AL10.alBufferData(buffer, AL10.AL_FORMAT_MONO16, bb, 44100);
            } finally {
                MemoryUtil.memFree(bb);
            }

            int source = AL10.alGenSources();
            AL10.alSourcei(source, AL10.AL_BUFFER, buffer);
            // A relative source at the origin sits on the listener with no panning. Rolloff 0
            // stops OpenAL attenuating it a second time.
            AL10.alSourcei(source, AL10.AL_SOURCE_RELATIVE, AL10.AL_TRUE);
            AL10.alSource3f(source, AL10.AL_POSITION, 0, 0, 0);
            AL10.alSourcef(source, AL10.AL_ROLLOFF_FACTOR, 0.0F); // range already baked into gain
            AL10.alSourcef(source, AL10.AL_GAIN, Math.min(1.5F, volume));
            AL10.alSourcePlay(source);
            // Any OpenAL error disables audio for the rest of the session.
            int err = AL10.alGetError();
            if (err != AL10.AL_NO_ERROR) {
                AL10.alDeleteSources(source);
                AL10.alDeleteBuffers(buffer);
                throw new IllegalStateException("OpenAL error " + err);
            }
            // A voice is registered only after a clean start, so tick and stop see live sources
            // only.
            VOICES.add(new Voice(source, buffer, owner));
        } catch (Throwable t) {
            fail(t);
        }
    }

    private static void release(Voice v) {
        try {
            AL10.alSourceStop(v.source);
            AL10.alDeleteSources(v.source);
            AL10.alDeleteBuffers(v.buffer);
        } catch (Throwable ignored) {
        }
    }

    private static void fail(Throwable t) {
        broken = true;
        SymeLor.LOGGER.warn(
                "Cosmic Apocalypse audio disabled for this session: {}", t.toString());
    }
}
