/*
 * Drives the mod's networking end to end in one booted game. Before boot a config file caps radius
 * at 200 and depth at 150. The tests then queue FireRequestPayloads as the client would, or send
 * StrikeSyncPayload and SpearsPayload from the server, and advance one tick. They judge the result
 * from the printed lines: payload logs, "scheduled:" log lines and chat text. Each test leaves the
 * player as operator level 4 with no strike in flight, so test order does not matter.
 */
package dev.symelor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import dev.symelor.net.FireRequestPayload;
import dev.symelor.net.SpearsPayload;
import dev.symelor.net.StrikeSyncPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_124;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_5251;
import net.minecraft.class_8710;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * S14 (a FireRequestPayload from the mod's client, handled by ServerNetworking) and the server's
 * StrikeSyncPayload and SpearsPayload reaching the client: every payload travels as bytes through
 * its registered codec. S13's branch for a player whose client has the mod is here too.
 */
class NetworkTest {
    @TempDir
    static Path dir;
    private static Game game;

    /** Limits low enough that a clamped strike is still admitted (its chunk count stays under maxStrikeChunks). */
    @BeforeAll
    static void boot() throws IOException {
        Files.createDirectories(dir.resolve("config"));
        // The file is written before boot, so the game reads these limits on start.
        Files.writeString(dir.resolve("config/cosmic_apocalypse.json"), "{\"configVersion\": 4, \"maxRadius\": 200, \"maxDepth\": 150}");
        game = Game.boot(dir);
        game.run("tick"); // the spears sent on join
    }

    @AfterEach
    void reset() {
        // The refusal test drops the player to op 0 partway through, so operator level 4 is
        // restored here even if that test fails early; cancelling all strikes keeps a leftover
        // strike from triggering "already have a strike in flight" in the next test.
        game.run("op 4", "/cosmic cancel all", "tick");
    }

    @Test
    void fireRequestSchedulesStrike() {
        // Arguments read as weapon index, target, preset index, cancel flag, radius, depth; index
        // 0 is helios_lance, as the scheduled line below expects.
        FireRequestPayload request = new FireRequestPayload(0, at(40, -1, 0), 0, false, 12, 8, 0);
        List<String> out = send(request);
        assertTrue(out.contains("[payload] c2s cosmic_apocalypse:fire_request " + ServerPlayNetworking.describe(request)), join(out));
        assertTrue(out.stream().anyMatch(l -> l.contains("scheduled: helios_lance at " + xyz(at(40, -1, 0)) + " r=12 d=8 ")), join(out));

        // The owner's client hears of it as phase 0.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[payload] s2c cosmic_apocalypse:strike_sync ")
                && l.contains(" weapon=0 target=" + at(40, -1, 0) + " radius=12 depth=8 phase=0 ")
                && l.contains(" owner=true ")), join(out));
    }

    @Test
    void fireRequestChecks() {
        String refused = "You are not cleared to command orbital weapons.";
        game.run("op 0");
        // Two requests, a fire and a cancel, so the refusal is expected once for each.
        assertEquals(List.of(refused, refused), chat(send(near(12, 8), cancelRequest())));
        assertRed(lastMessage());
        game.run("op 4");

        // The reset after the previous test left no strike in flight, and a recall then gets this
        // reply.
        assertEquals(List.of("Too late: the strike can no longer be recalled."), chat(send(cancelRequest())));

        // Bad indices are dropped without a word.
        List<String> out = send(new FireRequestPayload(-1, at(30, -1, 0), 0, false, 12, 8, 0),
                new FireRequestPayload(27, at(30, -1, 0), 0, false, 12, 8, 0),
                new FireRequestPayload(0, at(30, -1, 0), -1, false, 12, 8, 0),
                new FireRequestPayload(0, at(30, -1, 0), 4, false, 12, 8, 0));
        assertEquals(List.of(), chat(out));
        assertEquals(0, scheduled(out).size(), join(out));

        // Reach is 1024 blocks from the player.
        out = send(new FireRequestPayload(0, at(1025, 0, 0), 0, false, 12, 8, 0));
        assertEquals(List.of("No target in range."), chat(out));
        assertRed(lastMessage());
        // Exactly 1024 blocks is still in reach, so the limit is inclusive.
        out = send(new FireRequestPayload(0, at(1024, 0, 0), 0, false, 12, 8, 0));
        assertEquals(1, scheduled(out).size(), join(out));
        // Recalling frees the slot; otherwise the next request would be refused as a second strike
        // in flight.
        assertEquals(List.of("Strike recalled."), chat(send(cancelRequest())));

        // Radius and depth beyond the limits are clamped to maxRadius and maxDepth.
        out = send(near(5000, 5000));
        // 5000 and 5000 are clamped to 200 and 150, the limits in the file written at boot.
        assertTrue(scheduled(out).getFirst().contains(" r=200 d=150 "), join(out));
        // Schedule's own refusals come back red.
        out = send(near(12, 8));
        // The clamped strike from above is still in flight, so this request is refused.
        assertEquals(List.of("You already have a strike in flight."), chat(out));
        assertRed(lastMessage());
        send(cancelRequest());

        // Radius 0 takes the preset's (COLOSSAL, 192); a negative depth leaves the depth to the weapon.
        out = send(new FireRequestPayload(0, at(30, -1, 0), 1, false, 0, -3, 0));
        // 134 equals 192 × 0.7 = 134.4 rounded down, and 0.7 is the helios_lance depthRatio that
        // ServerStartTest reads back.
        assertTrue(scheduled(out).getFirst().contains(" r=192 d=134 "), join(out));
    }

    @Test
    void syncAndSpearsPayloadsReachClientIntact() {
        // Extreme field values, such as a coordinate near the world edge, -64 and a packed
        // layout-and-flag word, make a lossy codec show up as a changed field.
        StrikeSyncPayload sync = new StrikeSyncPayload(UUID.fromString("8f0e2a4c-1b2d-4e6f-9a0b-c1d2e3f40516"), 26,
                new class_2338(-29_999_000, -64, 1_234_567), 700, 300, StrikeSyncPayload.PHASE_SETTLED, 4321,
                false, 0x8000_0000_0000_0001L, (3 << StrikeSyncPayload.LAYOUT_SHIFT) | StrikeSyncPayload.FLAG_FISSURES,
                260, 70);
        SpearsPayload spears = new SpearsPayload(List.of(new int[] {100, 64, -200, 3}, new int[] {-5, -64, 7, Integer.MIN_VALUE}));
        ServerPlayNetworking.send(game.launcher.player, sync);
        ServerPlayNetworking.send(game.launcher.player, spears);

        List<String> out = game.run("tick");
        // received() renders each original payload with describe, so equal lines show that every
        // field survived encoding and decoding, in send order.
        assertEquals(List.of(received(sync), received(spears)), Game.lines(out, "[payload] s2c"));
        // Because both sides go through describe, this fixed text pins the actual values,
        // including Integer.MIN_VALUE, so a describe that dropped fields could not pass.
        assertTrue(received(spears).endsWith("spears=[[100, 64, -200, 3],[-5, -64, 7, -2147483648]]"));
    }

    @Test
    void uplinkUseWithModdedClientLeavesTargetingToTheClient() {
        List<String> out = game.run("hold cosmic_apocalypse:orbital_uplink", "look ~5 ~-10 ~5", "use", "/cosmic confirm");
        // With the mod's client present, the server itself sends no chat and sets no pending
        // target, so /cosmic confirm finds nothing to confirm.
        assertEquals(List.of(), Game.lines(out, "[chat]"));
        assertEquals(List.of("[error] No target is waiting for confirmation."), Game.lines(out, "[error]"));
        // The hand is emptied and Escape pressed so later tests do not start holding the uplink.
        game.run("hold minecraft:air", "key ESCAPE");
    }

    // ------------------------------------------------------------------ helpers

    /** Sends the requests as the mod's client does; the server handles them on the next turn. */
    private static List<String> send(FireRequestPayload... requests) {
        // Sending only queues the request; the server handles it on the tick below, and that
        // tick's output is returned.
        for (FireRequestPayload r : requests) ClientPlayNetworking.send(r);
        return game.run("tick");
    }

    private static FireRequestPayload near(int radius, int depth) {
        return new FireRequestPayload(0, at(30, -1, 0), 0, false, radius, depth, 0);
    }

    private static FireRequestPayload cancelRequest() {
        return new FireRequestPayload(0, at(0, 0, 0), 0, true, 0, 0, 0);
    }

    /** A block relative to the player's feet. */
    private static class_2338 at(int dx, int dy, int dz) {
        class_2338 feet = game.launcher.player.method_24515();
        return new class_2338(feet.method_10263() + dx, feet.method_10264() + dy, feet.method_10260() + dz);
    }

    private static String xyz(class_2338 p) {
        // Uses the same "x, y, z" layout as the scheduled log line it is matched against.
        return p.method_10263() + ", " + p.method_10264() + ", " + p.method_10260();
    }

    private static String received(class_8710 payload) {
        // Builds the line the client prints on receipt, from the payload's type id and its
        // describe text.
        return "[payload] s2c " + payload.method_56479().id() + " " + ServerPlayNetworking.describe(payload);
    }

    /** Chat and action-bar text, without the prefix. */
    private static List<String> chat(List<String> out) {
        return out.stream().filter(l -> l.startsWith("[chat] ") || l.startsWith("[actionbar] "))
                .map(l -> l.substring(l.indexOf(' ') + 1)).toList();
    }

    private static List<String> scheduled(List<String> out) {
        // Only "[log]" lines mentioning " scheduled: " count, so a chat echo of the same words is
        // not taken for a schedule.
        return out.stream().filter(l -> l.startsWith("[log]") && l.contains(" scheduled: ")).toList();
    }

    private static class_2561 lastMessage() {
        return game.launcher.player.messages.getLast();
    }

    private static void assertRed(class_2561 message) {
        // The message text is the failure message, so a wrongly coloured reply shows what it said.
        assertEquals(class_5251.method_27718(class_124.field_1061), message.method_10866().method_10973(), message.getString());
    }

    private static String join(List<String> out) {
        return String.join("\n", out);
    }
}
