package dev.symelor.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * C9: strike audio, heard the way a player would: the game runs in a child JVM whose OpenAL Soft
 * writes everything it plays into a WAV file (ALSOFT_CONF with the wave driver must be set before
 * the JVM starts). The wave driver writes in real time from the moment the device opens, so the
 * verbs are paced by the wall clock and the file is read back by time.
 */
class StrikeAudioTest {
    private static final List<String> OUT = new CopyOnWriteArrayList<>();
    /** Seconds after the device opened: strike fired, charge sound due, strike cancelled. */
    private static double strikeAt, playingAt, cancelAt;
    private static float[] left;
    private static int rate;

    @BeforeAll
    static void playAStrike() throws Exception {
        Path dir = Files.createTempDirectory("cosmic-audio-");
        Path config = Files.createDirectories(dir.resolve("config"));
        Files.writeString(config.resolve("cosmic_apocalypse_client.json"), "{\"configVersion\": 3, \"cinematic\": false}");
        Files.writeString(config.resolve("cosmic_apocalypse.json"), FxGame.SERVER_CONFIG);
        Path wav = dir.resolve("heard.wav");
        Path alsoft = dir.resolve("alsoft.conf");
        Files.writeString(alsoft, "drivers=wave\n[wave]\nfile=" + wav + "\n");

        ProcessBuilder pb = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath(), "standin.Launcher", "--dir", dir.toString());
        pb.environment().put("ALSOFT_CONF", alsoft.toString());
        pb.redirectError(ProcessBuilder.Redirect.DISCARD);
        Process game = pb.start();
        long[] opened = {0};
        Thread reader = new Thread(() -> {
            try (BufferedReader r = new BufferedReader(new InputStreamReader(game.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = r.readLine()) != null; ) {
                    if (line.contains("OpenAL initialized")) opened[0] = System.nanoTime();
                    OUT.add(line);
                }
            } catch (IOException ignored) {
            }
        });
        reader.start();
        try (Writer in = new OutputStreamWriter(game.getOutputStream(), StandardCharsets.UTF_8)) {
            verbs(in, "tick 1");
            long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
            while (OUT.stream().noneMatch(l -> l.equals("> tick 1"))) {
                assertTrue(game.isAlive() && System.nanoTime() < deadline, "the game booted: " + OUT);
                Thread.sleep(20);
            }
            strikeAt = seconds(opened[0]);
            verbs(in, "/cosmic strike HELIOS_LANCE 30 ~ 0 custom 6 4", "tick 2");
            // The charge sound is synthesised off-thread and started by a later client tick.
            Thread.sleep(1000);
            verbs(in, "tick 2");
            playingAt = seconds(opened[0]);
            Thread.sleep(1500);
            cancelAt = seconds(opened[0]);
            verbs(in, "/cosmic cancel", "tick 2");
            Thread.sleep(1200);
            verbs(in, "quit");
        }
        if (!game.waitFor(60, TimeUnit.SECONDS)) {
            game.destroyForcibly();
            throw new AssertionError("the game did not quit: " + OUT);
        }
        reader.join();
        assertTrue(opened[0] != 0, "OpenAL opened the wave device: " + OUT);
        readWav(wav);
    }

    /** This JVM's class path, including a launcher's own class loader (the JUnit console's -cp). */
    private static String classPath() throws Exception {
        List<String> parts = new ArrayList<>();
        for (ClassLoader cl = StrikeAudioTest.class.getClassLoader(); cl != null; cl = cl.getParent()) {
            if (cl instanceof URLClassLoader u) {
                for (URL url : u.getURLs()) parts.add(Path.of(url.toURI()).toString());
            }
        }
        parts.add(System.getProperty("java.class.path"));
        return String.join(File.pathSeparator, parts);
    }

    private static void verbs(Writer in, String... lines) throws IOException {
        for (String l : lines) in.write(l + "\n");
        in.flush();
    }

    private static double seconds(long since) {
        return (System.nanoTime() - since) / 1e9;
    }

    /** The first channel of the float WAV OpenAL Soft writes. */
    private static void readWav(Path wav) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav)).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 0, bits = 0;
        b.position(12);
        while (b.remaining() >= 8) {
            int id = b.getInt(), size = b.getInt(), body = b.position();
            if (id == 0x20746d66) { // "fmt "
                b.getShort();
                channels = b.getShort();
                rate = b.getInt();
                b.getInt();
                b.getShort();
                bits = b.getShort();
            } else if (id == 0x61746164) { // "data"
                assertTrue(bits == 32, "float samples expected, got " + bits + " bits");
                int frames = Math.min(size, b.remaining()) / (4 * channels);
                left = new float[frames];
                for (int i = 0; i < frames; i++) left[i] = b.getFloat(body + i * 4 * channels);
                return;
            }
            b.position(body + size);
        }
        throw new AssertionError("no data in " + wav);
    }

    /** Loudest sample between two times (seconds since the device opened). */
    private static float peak(double from, double to) {
        float max = 0;
        int end = (int) Math.min(left.length, to * rate);
        for (int i = (int) Math.max(0, from * rate); i < end; i++) max = Math.max(max, Math.abs(left[i]));
        return max;
    }

    @Test
    void strikeIsHeard() {
        assertTrue(OUT.stream().noneMatch(l -> l.contains("audio disabled")), "audio stayed on");
        assertTrue(peak(0, strikeAt) < 1e-4f, "silence before the strike");
        assertTrue(peak(strikeAt, cancelAt) > 0.01f, "the charge sound plays");
    }

    @Test
    void cancelStopsTheStrikeSound() {
        // The charge sound lasts the whole charge (seconds longer than this run); the cancel cuts it off.
        assertTrue(peak(cancelAt + 0.4, cancelAt + 1.0) < 1e-4f, "silent after the cancel");
        assertTrue(peak(playingAt + 0.2, cancelAt - 0.2) > 0.01f, "still playing right up to the cancel");
    }
}
