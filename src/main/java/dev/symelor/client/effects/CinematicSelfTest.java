/*
 * Runs an unattended cinematic check, advancing one step per client tick through a state machine
 * held in static fields: TRAVEL moves the player to a new spot, SETTLE waits, FIRE schedules the
 * current weapon's strike, and RECORD captures screenshots until the cinematic ends. Each weapon
 * loops back to TRAVEL, and DONE ends the run. All world changes are queued with server.execute
 * and run on the server thread. The client side only sets timers and reads CinematicController.
 * The timer field delays whichever step comes next.
 */
package dev.symelor.client.effects;

import dev.symelor.SymeLor;
import dev.symelor.client.cinematic.CinematicController;
import dev.symelor.config.DestructionPreset;
import dev.symelor.strike.StrikeManager;
import dev.symelor.weapon.WeaponType;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1132;
import net.minecraft.class_1934;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_318;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Automated cinematic check on the singleplayer server: for each weapon the
 * player is moved to a fresh spot (700 blocks apart), the weapon is fired 150
 * blocks ahead, and a screenshot is saved every 10 ticks while the cinematic
 * plays.
 */
@Environment(EnvType.CLIENT)
final class CinematicSelfTest {
    @Environment(EnvType.CLIENT)
    private enum Step { TRAVEL, SETTLE, FIRE, RECORD, DONE }

    /**
     * Null until the first tick. The list is built once, and the null check also marks the
     * one-time setup.
     */
    private static List<WeaponType> weapons;
    private static int index;
    private static Step step = Step.TRAVEL;
    /**
     * Ticks left to skip before the current step runs. Once it goes below zero, a step runs on
     * every tick.
     */
    private static int timer;
    private static int shot;
    /**
     * Counts RECORD ticks with no active cinematic after one was seen. It is not reset if a
     * cinematic starts again.
     */
    private static int idle;
    private static boolean sawCinematic;
    private static int startX;
    private static int startZ;
    /**
     * The first player position is captured once, and every weapon spot is offset from it.
     */
    private static boolean origin;

    private CinematicSelfTest() {}

    static void tick(class_310 mc) {
        // keep running while the window is unfocused
        mc.field_1690.field_1837 = false;

        class_1132 server = mc.method_1576();
        if (server == null) {
            SymeLor.LOGGER.error("[selftest] cinematic mode needs singleplayer");
            mc.method_1592();
            return;
        }
        if (weapons == null) {
            weapons = new ArrayList<>();
            // optional filter: -Dcosmicfx.selftest.weapons=<weapon ids>
            String only = System.getProperty("cosmicfx.selftest.weapons", "");
            for (WeaponType w : WeaponType.values())
                if (only.isEmpty() || only.contains(w.id())) weapons.add(w);
            timer = 160; // initial delay before the first jump
        }
        // Post-decrement: with timer = 140, the next 140 ticks return early and the 141st runs the
        // step.
        if (timer-- > 0) return;
        // Null after DONE, so every later tick stops here.
        if (step == null) return;

        switch (step) {
            case TRAVEL -> {
                if (index >= weapons.size()) {
                    step = Step.DONE;
                    return;
                }
                // Copied because the lambda runs later on the server thread and needs an
                // effectively final value.
                int i = index;
                server.execute(() -> {
                    class_3222 p = server.method_3760().method_14602(mc.field_1724.method_5667());
                    if (p == null) return;
                    if (!origin) {
                        startX = (int) p.method_23317();
                        startZ = (int) p.method_23321();
                        origin = true;
                    }
                    class_3218 level = p.method_51469();
                    // Spots lie along +x, 700 blocks apart: index 0 goes to startX + 700, and
                    // index 2 to startX + 2100.
                    int x = startX + (i + 1) * 700, z = startZ;
                    // Block coordinates shifted right by 4 give chunk coordinates, e.g. block 1234
                    // falls in chunk 77. This happens before the height query on the next line.
                    level.method_8497(x >> 4, z >> 4);
                    int y = level.method_8624(class_2902.class_2903.field_13203, x, z) + 2;
                    p.method_7336(class_1934.field_9220);
                    p.method_14251(level, x + 0.5, y, z + 0.5, -90, 5);
                    p.method_31549().field_7479 = true;
                    p.method_7355();
                });
                step = Step.SETTLE;
                timer = 140;
            }
            case SETTLE -> step = Step.FIRE; // pure pacing step
            case FIRE -> {
                WeaponType weapon = weapons.get(index);
                server.execute(() -> {
                    class_3222 p = server.method_3760().method_14602(mc.field_1724.method_5667());
                    if (p == null) return;
                    class_3218 level = p.method_51469();
                    // The target column is 150 blocks along +x from wherever the player stands
                    // now. Its y is taken from that column's height.
                    int x = (int) p.method_23317() + 150, z = (int) p.method_23321();
                    int y = level.method_8624(class_2902.class_2903.field_13203, x, z);
                    // Cooldowns are cleared so each weapon fires even if the previous one just
                    // did.
                    StrikeManager.resetCooldowns();
                    int r = DestructionPreset.LARGE.radius;
                    StrikeManager.Result res = StrikeManager.schedule(level, weapon, new class_2338(x, y, z),
                            r, StrikeManager.resolveDepth(weapon, r, 0), p);
                    SymeLor.LOGGER.info("[selftest] {} fired: {}", weapon.id(),
                            res.error() == null ? "ok" : res.error().getString());
                });
                step = Step.RECORD;
                // Per-weapon counters start fresh for the recording phase.
                shot = 0;
                idle = 0;
                sawCinematic = false;
            }
            case RECORD -> {
                WeaponType weapon = weapons.get(index);
                boolean cine = CinematicController.active();
                // Sticky: this stays true once any RECORD tick has seen a cinematic.
                sawCinematic |= cine;
                shot++;
                // one screenshot every 10 ticks
                if (shot % 10 == 0) {
                    // Shot 30 gives cosmiccine_<id>_003.png.
                    String file = String.format("cosmiccine_%s_%03d.png", weapon.id(), shot / 10);
                    class_318.method_22690(mc.field_1697, file, mc.method_1522(), msg -> {});
                }
                // move on once the cinematic finished, or after a timeout
                if ((sawCinematic && !cine && ++idle > 110) || shot > 2400) {
                    SymeLor.LOGGER.info("[selftest] {} recorded ({} shots)", weapon.id(), shot / 10);
                    index++;
                    step = Step.TRAVEL;
                    // A short pause before the next weapon's TRAVEL.
                    timer = 20;
                }
            }
            case DONE -> {
                SymeLor.LOGGER.info("[selftest] cinematic run done for {} weapons", weapons.size());
                mc.method_1592();
                step = null;
            }
            default -> {}
        }
    }
}
