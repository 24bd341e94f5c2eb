/*
 * Runs a weapon launch console: a filterable weapon list on the left, and a panel holding a
 * draggable 3D preview with stats and a radar chart. The panel's right column shows either the
 * weapon's description or live option controls, above a remote that arms the strike. Static fields
 * keep the selection, preset, radius, depth, tab, layout and filter across openings of the screen,
 * while instance fields hold animation and drag state. Every rectangle is recomputed from the
 * current width and height by small helpers returning {x, y, w, h}, so the input handlers and the
 * drawing code agree on where things are. Pressing the remote once opens its cover and again
 * starts a 30-tick arming countdown; the tick handler then saves the config, closes the screen and
 * passes the strike settings to TargetingFx.
 */
package dev.symelor.client.ui;

import dev.symelor.client.ClientConfig;
import dev.symelor.client.audio.StrikeAudio;
import dev.symelor.client.audio.Synth;
import dev.symelor.client.cinematic.Journeys;
import dev.symelor.client.cinematic.SpacePath;
import dev.symelor.client.effects.EffectProfile;
import dev.symelor.client.fx.FxLibrary;
import dev.symelor.client.fx.TargetingFx;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.config.DestructionPreset;
import dev.symelor.crater.CraterLayout;
import dev.symelor.strike.StrikeManager;
import dev.symelor.weapon.WeaponType;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import org.lwjgl.glfw.GLFW;

/**
 * The launch console: stars, a sweeping horizon grid, neon-lit headings and a
 * 3D preview of the selected weapon (drag it, scroll to zoom, double-click to
 * watch it fire) while the remote control on the right arms it. TAB flips
 * between loadout and live options, so every VFX knob can be dialled in with
 * the weapon showing.
 */
@Environment(EnvType.CLIENT)
public class WeaponSelectScreen extends class_437 {
    /**
     * Radius slider bounds. setValue snaps between them in steps of 8, value maps them onto 0..1,
     * and stats divides by MAX_RADIUS for its bar.
     */
    private static final int MIN_RADIUS = 16;
    private static final int MAX_RADIUS = 768;
    /**
     * Upper end of the depth slider; stats also divides by it to fill the depth bar.
     */
    private static final int MAX_DEPTH = 512;

    /**
     * Ordinal into WeaponType.values(). Being static, it and the settings below survive closing
     * and reopening the screen.
     */
    private static int selected = 0;
    /**
     * Starts as the preset's radius, but the slider can move radius away from it. Preset chips
     * light up by matching radius, not by this field.
     */
    private static DestructionPreset preset = DestructionPreset.LARGE;
    private static int radius = DestructionPreset.LARGE.radius;
    /**
     * A nonzero depth goes to TargetingFx as an explicit depth with the flag true. Zero is
     * replaced by radius times the weapon's defaultDepthRatio.
     */
    private static int depth = 0; //0 means down to the floor
    private static int tab = 0; //0 weapon loadout, 1 live options
    /**
     * Advanced by activate and copied into TargetingFx.layout when the strike launches.
     */
    private static int layout = 0; //global CraterLayout index

    /**
     * Sum of the render deltas, added each frame in the render method. The star twinkle, pulses,
     * scanline and double-click window all measure in these units.
     */
    private float time;
    /**
     * -1 while idle. From 0 it counts ticks after the remote fires; the strike launches once it
     * passes 30. Most input is ignored while it is non-negative.
     */
    private float arming = -1f;
    /**
     * Reset to 0 on each selection change and raised by 0.12 per tick to 1, so it reaches 1 after
     * 9 ticks. It drives the preview slide-in, the title fade and the stat-bar growth.
     */
    private float switchAnim = 1f;
    /**
     * Index into OPTS of the slider being dragged, or -1. It is set on press, followed on drag,
     * and cleared with a save on release.
     */
    private int dragging = -1;
    private final RemoteControl3D remote = new RemoteControl3D();
    private static int filter = 0; //0 all, 1 direct, 2 wormhole, 3 max yield, 4 favorites
    /**
     * Order matches the filter values, so chip i sets filter = i. Each entry also forms a
     * translation key suffix.
     */
    private static final String[] FILTERS = {"all", "direct", "wormhole", "max", "fav"};

    /**
     * Preview camera. Dragging changes yaw and pitch (pitch clamped to -1.2..1.4), scrolling sets
     * zoom (0.5..2.2), and spin is added to yaw each tick unless the preview is held.
     */
    private float yaw = 0.6f, pitch = 0.45f, zoom = 1f, spin = 0.012f;
    private boolean dragPreview;
    /**
     * -1 when no demo is playing. Otherwise it is the 0..1 progress of a firing demo, advancing
     * 1/70 per tick, so a demo lasts 70 ticks.
     */
    private float demo = -1f;
    /**
     * Starts far in the past so the first click on the preview cannot count as a double-click.
     */
    private float lastClick = -100f;
    /**
     * Rises 0.05 per tick to 1 over 20 ticks and staggers the list rows sliding in.
     */
    private float boot = 0f;
    /**
     * Eased each tick toward radar(selected weapon), so the chart morphs rather than jumps when
     * the weapon changes.
     */
    private final float[] radarFrom = new float[6];
    private final float[] radarTo = new float[6];

    public WeaponSelectScreen() {
        super(class_2561.method_43471("cosmic_apocalypse.ui.title"));
    }

    private int weapons() {
        return WeaponType.values().length;
    }

    /**
     * Decides both how a row draws and how a press acts. A SLIDER drags and scrolls, PRESETS shows
     * four chips, and CYCLE and TOGGLE go through activate.
     */
    private enum Kind {SLIDER, CYCLE, TOGGLE, PRESETS}

    private record Opt(String key, Kind kind) {
    }

    /**
     * List order is the row order of the options tab, and the index doubles as the dragging value.
     * Each key is matched by string in value, setValue, display and activate, and forms the label
     * key "cosmic_apocalypse.ui.opt." + key, so a new key needs all of these.
     */
    private static final List<Opt> OPTS = List.of(
            new Opt("scale", Kind.PRESETS), new Opt("radius", Kind.SLIDER),
            new Opt("depth", Kind.SLIDER), new Opt("layout", Kind.CYCLE),
            new Opt("intensity", Kind.SLIDER), new Opt("particles", Kind.SLIDER),
            new Opt("extra", Kind.SLIDER), new Opt("screen", Kind.SLIDER),
            new Opt("flash", Kind.SLIDER), new Opt("style", Kind.CYCLE),
            new Opt("cinematic", Kind.TOGGLE), new Opt("shake", Kind.TOGGLE));

    /**
     * Maps a setting to its slider fraction, the inverse of setValue before rounding. For example,
     * fxIntensity 1.5 gives (1.5 - 0.5) / 2 = 0.5. Rows that are not sliders read 0.
     */
    private float value(Opt o) {
        ClientConfig c = ClientConfig.get();
        return switch (o.key) {
            case "radius" -> (radius - MIN_RADIUS) / (float) (MAX_RADIUS - MIN_RADIUS);
            case "depth" -> depth / (float) MAX_DEPTH;
            case "intensity" -> (c.fxIntensity - 0.5f) / 2f;
            case "particles" -> (c.particleDensity - 0.1f) / 0.9f;
            case "extra" -> c.extraEffects / 16f;
            case "screen" -> c.screenFx / 1.5f;
            case "flash" -> c.flashStrength;
            default -> 0f;
        };
    }

    /**
     * Clamps the fraction, maps it back into the setting's range and rounds to that setting's
     * step. For example, particles at f = 0.5 gives 0.1 + 0.45 = 0.55, and 0.55 * 20 = 11, which
     * divides back to 0.55. The range is 0.1..1.0 in steps of 0.05.
     */
    private void setValue(Opt o, float f) {
        f = Math.clamp(f, 0f, 1f);
        ClientConfig c = ClientConfig.get();
        switch (o.key) {
            // f = 0 gives 16, f = 1 gives round(96) * 8 = 768, and f = 0.5 gives 392 / 8 = 49, so
            // radius 392.
            case "radius" -> radius = Math.round((MIN_RADIUS + f * (MAX_RADIUS - MIN_RADIUS)) / 8f) * 8;
            // Fractions below 0.02 snap to 0, meaning down to the floor. Others become multiples
            // of 4 no lower than 8; f = 0.5 gives 256 / 4 = 64, so depth 256.
            case "depth" -> depth = f < 0.02f ? 0 : Math.max(8, Math.round(f * MAX_DEPTH / 4f) * 4);
            case "intensity" -> c.fxIntensity = Math.round((0.5f + f * 2f) * 20f) / 20f;
            case "particles" -> c.particleDensity = Math.round((0.1f + f * 0.9f) * 20f) / 20f;
            case "extra" -> c.extraEffects = Math.round(f * 16f);
            case "screen" -> c.screenFx = Math.round(f * 1.5f * 20f) / 20f;
            case "flash" -> c.flashStrength = Math.round(f * 20f) / 20f;
            default -> {
            }
        }
    }

    /**
     * Text shown at the right of each row. extra reads as the selected weapon's FxLibrary count
     * plus the user's added count.
     */
    private String display(Opt o) {
        ClientConfig c = ClientConfig.get();
        return switch (o.key) {
            case "radius" -> "" + radius;
            case "depth" -> depth == 0 ? class_2561.method_43471("cosmic_apocalypse.ui.opt.depth.floor").getString() : "" + depth;
            case "intensity" -> Math.round(c.fxIntensity * 100f) + "%";
            case "particles" -> Math.round(c.particleDensity * 100f) + "%";
            case "extra" -> FxLibrary.count(WeaponType.byIndex(selected)) + " + " + c.extraEffects;
            case "screen" -> Math.round(c.screenFx * 100f) + "%";
            case "flash" -> Math.round(c.flashStrength * 100f) + "%";
            case "layout" -> class_2561.method_43471("cosmic_apocalypse.layout." + CraterLayout.byIndex(layout).id()).getString();
            case "style" -> {
                EffectProfile p = EffectProfile.byId(c.effectProfile);
                // An unknown profile id is shown with the OFF profile's label.
                yield class_2561.method_43471((p == null ? EffectProfile.OFF : p).translationKey()).getString();
            }
            case "cinematic" -> class_2561.method_43471(c.cinematic ? "options.on" : "options.off").getString();
            case "shake" -> class_2561.method_43471(c.cameraShake ? "options.on" : "options.off").getString();
            default -> "";
        };
    }

    /**
     * Applies a press on a CYCLE or TOGGLE row; sliders and presets fall to the empty default. The
     * select sound plays in every case. Changes are not saved here, only later by the save calls
     * elsewhere.
     */
    private void activate(Opt o) {
        ClientConfig c = ClientConfig.get();
        switch (o.key) {
            // Wraps around after the last CraterLayout.
            case "layout" -> layout = (layout + 1) % CraterLayout.values().length;
            case "style" -> {
                EffectProfile p = EffectProfile.byId(c.effectProfile);
                EffectProfile[] all = EffectProfile.values();
                // Moves to the next profile by ordinal, wrapping. An unknown id counts as ordinal
                // 0, so it lands on values()[1].
                c.effectProfile = all[((p == null ? 0 : p.ordinal()) + 1) % all.length].id();
            }
            case "cinematic" -> c.cinematic = !c.cinematic;
            case "shake" -> c.cameraShake = !c.cameraShake;
            default -> {
            }
        }
        StrikeAudio.ui(Synth.Kind.UI_SELECT);
    }

    // ---------- layout ----------

    private int listX() {
        return 10;
    }

    private int listW() {
        // A quarter of the screen width, capped at 170.
        return Math.min(170, field_22789 / 4);
    }

    private int rowH() {
        // Shares the height below the list top among the visible rows, counting at least 8, then
        // clamps to 11..24. For example, height 480 with 12 rows gives 404 / 12 = 33, clamped to
        // 24.
        return Math.max(11, Math.min(24, (field_22790 - 76) / Math.max(8, visible().size())));
    }

    private int listY() {
        return 56;
    }

    /** Filter chips above the list. */
    private int[] chipRect(int i) {
        // Five equal chips across the list width with a 2-pixel gap; a list width of 170 makes
        // each chip 34 wide.
        int w = listW() / FILTERS.length;
        return new int[]{listX() + i * w, 40, w - 2, 13};
    }

    private int[] previewRect() {
        // Starts 34 below the panel top, under the weapon title, and stops 120 above the panel
        // bottom, where the stats and hint sit.
        return new int[]{panelX() + 1, panelY() + 34, previewW() - 2, panelH() - 120};
    }

    /** The list after the active filter. */
    private List<WeaponType> visible() {
        // Rebuilt in WeaponType order on every call, including from rowH while drawing. Favourites
        // match by id, and "max" keeps weapons with threatLevel of at least 6.
        List<WeaponType> out = new ArrayList<>();
        for (WeaponType w : WeaponType.values()) {
            boolean ok = switch (filter) {
                case 1 -> SpacePath.direct(w);
                case 2 -> !SpacePath.direct(w);
                case 3 -> w.threatLevel >= 6;
                case 4 -> ClientConfig.get().favorites.contains(w.id());
                default -> true;
            };
            if (ok) out.add(w);
        }
        return out;
    }

    private int panelX() {
        return listX() + listW() + 8;
    }

    private int panelY() {
        return listY();
    }

    private int panelW() {
        return field_22789 - panelX() - 10;
    }

    private int panelH() {
        return field_22790 - panelY() - 10;
    }

    /** Width of the left preview area inside the panel. */
    private int previewW() {
        // Half of the panel width. The right column starts 8 pixels after it and is 16 narrower
        // than the remainder, leaving an 8-pixel right margin.
        return (int) (panelW() * 0.5f);
    }

    private int colX() {
        return panelX() + previewW() + 8;
    }

    private int colW() {
        return panelW() - previewW() - 16;
    }

    private int remoteH() {
        // A third of the panel height, clamped to 56..96. remoteRect pins it 4 pixels above the
        // panel bottom.
        return Math.max(56, Math.min(96, panelH() / 3));
    }

    private int[] remoteRect() {
        int h = remoteH();
        return new int[]{colX(), panelY() + panelH() - h - 4, colW(), h};
    }

    private int[] tabRect(int i) {
        int w = colW() / 2;
        return new int[]{colX() + i * w, panelY() + 6, w - 2, 14};
    }

    private int contentY() {
        return panelY() + 26;
    }

    private int optRowH() {
        // Divides the space between the content top and the remote among all the option rows,
        // clamped to 12..18 pixels per row.
        int avail = remoteRect()[1] - contentY() - 4;
        return Math.max(12, Math.min(18, avail / OPTS.size()));
    }

    private int[] optRect(int i) {
        return new int[]{colX(), contentY() + i * optRowH(), colW(), optRowH() - 2};
    }

    private int[] controlRect(int i) {
        int[] r = optRect(i);
        // The label takes min(78, half the row - 4) and the control gets the rest. For example, a
        // row 200 wide leaves a 122-wide control.
        int lw = Math.min(78, r[2] / 2 - 4);
        return new int[]{r[0] + lw, r[1], r[2] - lw, r[3]};
    }

    private int[] presetChip(int i, int p) {
        int[] c = controlRect(i);
        // Splits a row's control into four equal chips, one per preset ordinal.
        int w = c[2] / 4;
        return new int[]{c[0] + p * w, c[1], w - 2, c[3]};
    }

    // ---------- actions ----------

    private void step(int step) {
        // Moves within the filtered list and wraps with floorMod; with 3 visible and the selection
        // at index 2, step 1 returns to index 0. If the filter has hidden the current weapon,
        // counting starts from index 0.
        List<WeaponType> vis = visible();
        if (vis.isEmpty()) return;
        int at = vis.indexOf(WeaponType.byIndex(selected));
        select(vis.get(Math.floorMod((at < 0 ? 0 : at) + step, vis.size())).ordinal());
    }

    private void select(int i) {
        // Wraps any index into range. The animation restart and the sound happen only when the
        // selection actually changes.
        i = Math.floorMod(i, weapons());
        if (i != selected) {
            selected = i;
            switchAnim = 0f;
            StrikeAudio.ui(Synth.Kind.UI_SELECT);
        }
    }

    /**
     * Replaces the radius with the preset's own radius; depth is left as it was.
     */
    private void setPreset(DestructionPreset p) {
        preset = p;
        radius = p.radius;
        StrikeAudio.ui(Synth.Kind.UI_SELECT);
    }

    /**
     * Two-stage launch: the first use only opens the remote's cover, and the next one presses it
     * and starts the arming countdown. Calls during arming are ignored.
     */
    private void useRemote() {
        if (arming >= 0) return;
        if (!remote.coverOpen()) {
            remote.toggleCover();
            StrikeAudio.ui(Synth.Kind.UI_SELECT);
            return;
        }
        remote.press();
        arming = 0f;
        StrikeAudio.ui(Synth.Kind.UI_CONFIRM);
    }

    // ---------- input ----------

    @Override
    public boolean method_25402(double mx, double my, int button) {
        if (arming >= 0) return true; //input is swallowed while arming
        // Targets are tested in order: filter chips, list rows, preview, tabs, remote, then option
        // controls. The first hit consumes the press.
        for (int i = 0; i < FILTERS.length; i++)
            if (inside(mx, my, chipRect(i))) {
                filter = i;
                StrikeAudio.ui(Synth.Kind.UI_SELECT);
                return true;
            }
        List<WeaponType> vis = visible();
        for (int i = 0; i < vis.size(); i++) {
            int y = listY() + i * rowH();
            // The hit box is rowH() - 2 tall, matching the drawn row, so the gap between rows is
            // not clickable. It uses the final x, ignoring the boot slide-in offset.
            if (mx >= listX() && mx < listX() + listW() && my >= y && my < y + rowH() - 2) {
                WeaponType w = vis.get(i);
                if (button == 1) {
                    List<String> fav = ClientConfig.get().favorites;
                    // Button 1 toggles the favourite: remove returns false when the id was absent,
                    // and then it is added. The change is saved at once.
                    if (!fav.remove(w.id())) fav.add(w.id());
                    ClientConfig.save();
                    StrikeAudio.ui(Synth.Kind.UI_CONFIRM);
                } else select(w.ordinal());
                return true;
            }
        }
        //double-click the model to see it fire right here
        if (inside(mx, my, previewRect())) {
            // A second press within 6 time units of the last one starts the firing demo. Every
            // press also begins a preview drag, which ends on release.
            if (time - lastClick < 6) {
                demo = 0f;
                StrikeAudio.ui(Synth.Kind.UI_CONFIRM);
            }
            lastClick = time;
            dragPreview = true;
            return true;
        }
        for (int i = 0; i < 2; i++)
            if (inside(mx, my, tabRect(i))) {
                if (tab != i) StrikeAudio.ui(Synth.Kind.UI_SELECT);
                tab = i;
                return true;
            }
        if (inside(mx, my, remoteRect())) {
            useRemote();
            return true;
        }
        if (tab == 1)
            for (int i = 0; i < OPTS.size(); i++) {
                Opt o = OPTS.get(i);
                int[] c = controlRect(i);
                if (!inside(mx, my, c)) continue;
                switch (o.kind) {
                    case SLIDER -> {
                        dragging = i;
                        // The slider jumps to the pressed point at once, then keeps following the
                        // pointer through the drag handler.
                        setValue(o, (float) ((mx - c[0]) / c[2]));
                    }
                    case PRESETS -> {
                        for (int p = 0; p < 4; p++)
                            if (inside(mx, my, presetChip(i, p))) setPreset(DestructionPreset.values()[p]);
                    }
                    default -> activate(o);
                }
                return true;
            }
        return super.method_25402(mx, my, button);
    }

    @Override
    public boolean method_25403(double mx, double my, int button, double dx, double dy) {
        if (dragPreview) {
            // Each unit of drag turns yaw by 0.02, and pitch moves the same way within its clamp.
            yaw += (float) dx * 0.02f;
            pitch = Math.clamp(pitch + (float) dy * 0.02f, -1.2f, 1.4f);
            return true;
        }
        if (dragging >= 0) {
            int[] c = controlRect(dragging);
            // Uses the row captured at press, so the slider keeps tracking even after the pointer
            // leaves its row.
            setValue(OPTS.get(dragging), (float) ((mx - c[0]) / c[2]));
            return true;
        }
        return super.method_25403(mx, my, button, dx, dy);
    }

    @Override
    public boolean method_25406(double mx, double my, int button) {
        // Any release ends a preview drag. Releasing a slider also saves the config once instead
        // of on every drag step.
        dragPreview = false;
        if (dragging >= 0) {
            dragging = -1;
            ClientConfig.save();
            StrikeAudio.ui(Synth.Kind.UI_SELECT);
            return true;
        }
        return super.method_25406(mx, my, button);
    }

    /** Scroll step as a track fraction, at least one rounding unit of the slider's setting. */
    private static float scrollStep(Opt o) {
        // Each step is at least one rounding unit. extra moves 1 of 16, particles 0.05 of its 0.9
        // span (1/18), and flash 0.05. The default 0.02 still clears a unit, for example 0.02 of
        // the radius span is about 15 blocks, which rounds 392 up to 408.
        return switch (o.key) {
            case "extra" -> 1f / 16f;
            case "particles" -> 1f / 18f;
            case "flash" -> 1f / 20f;
            default -> 0.02f;
        };
    }

    @Override
    public boolean method_25401(double mx, double my, double h, double v) {
        if (arming >= 0) return true;
        if (tab == 1)
            for (int i = 0; i < OPTS.size(); i++)
                if (OPTS.get(i).kind == Kind.SLIDER && inside(mx, my, optRect(i))) {
                    // Scrolling up (v > 0) raises the slider by one step; setValue clamps the
                    // result and rounds it.
                    setValue(OPTS.get(i), value(OPTS.get(i)) + (v > 0 ? 1 : -1) * scrollStep(OPTS.get(i)));
                    return true;
                }
        if (inside(mx, my, previewRect())) {
            // Each notch changes zoom by 0.1 within 0.5..2.2.
            zoom = Math.clamp(zoom + (v > 0 ? 0.1f : -0.1f), 0.5f, 2.2f);
            return true;
        }
        // Anywhere else, scrolling walks the list: scrolling down selects the next visible weapon.
        step(v < 0 ? 1 : -1);
        return true;
    }

    @Override
    public boolean method_25404(int key, int scan, int mods) {
        // Shortcuts apply only while not arming; any key left unhandled goes to the superclass.
        if (arming < 0) switch (key) {
            case GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_UP -> {
                step(-1);
                return true;
            }
            case GLFW.GLFW_KEY_S, GLFW.GLFW_KEY_DOWN -> {
                step(1);
                return true;
            }
            case GLFW.GLFW_KEY_A, GLFW.GLFW_KEY_LEFT -> {
                // A/Left and D/Right step through the presets, stopping at ordinals 0 and 3 rather
                // than wrapping.
                setPreset(DestructionPreset.values()[Math.max(0, preset.ordinal() - 1)]);
                return true;
            }
            case GLFW.GLFW_KEY_D, GLFW.GLFW_KEY_RIGHT -> {
                setPreset(DestructionPreset.values()[Math.min(3, preset.ordinal() + 1)]);
                return true;
            }
            case GLFW.GLFW_KEY_TAB -> {
                tab = 1 - tab;
                StrikeAudio.ui(Synth.Kind.UI_SELECT);
                return true;
            }
            case GLFW.GLFW_KEY_SPACE, GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                useRemote();
                return true;
            }
            default -> {
                // The GLFW number-key codes 1 to 4 are consecutive, so the key offset picks the
                // preset ordinal directly.
                if (key >= GLFW.GLFW_KEY_1 && key <= GLFW.GLFW_KEY_4) {
                    setPreset(DestructionPreset.values()[key - GLFW.GLFW_KEY_1]);
                    return true;
                }
            }
        }
        return super.method_25404(key, scan, mods);
    }

    private static boolean inside(double mx, double my, int[] r) {
        // Half-open test against an {x, y, w, h} rectangle; a point on the right or bottom edge is
        // outside.
        return mx >= r[0] && mx < r[0] + r[2] && my >= r[1] && my < r[1] + r[3];
    }

    // ---------- tick ----------

    @Override
    public void method_25393() {
        switchAnim = Math.min(1f, switchAnim + 0.12f);
        boot = Math.min(1f, boot + 0.05f);
        // Advances an active demo and turns it off once its progress passes 1.
        if (demo >= 0f && (demo += 1f / 70f) > 1f) demo = -1f;
        if (!dragPreview) yaw += spin;
        WeaponType sw = WeaponType.byIndex(selected);
        float[] target = radar(sw);
        for (int i = 0; i < 6; i++) {
            // Closes 20% of the remaining gap to the target each tick, so after 10 ticks about 89%
            // of a change has shown.
            radarFrom[i] += (target[i] - radarFrom[i]) * 0.2f;
        }
        remote.tick();
        // arming reaches 31 on the 31st tick after the press, which triggers the launch.
        if (arming >= 0 && ++arming > 30) {
            //armed: close the console and hand the strike over to targeting
            WeaponType w = WeaponType.byIndex(selected);
            // Same depth rule as the stats panel: an explicit depth wins, otherwise radius times
            // the weapon ratio, so radius 128 with ratio 0.5 gives 64.
            int d = depth > 0 ? depth : (int) Math.round(radius * w.defaultDepthRatio);
            // Saves before leaving the screen, then sets the HUD weapon and the layout before
            // TargetingFx.begin receives the rest.
            ClientConfig.save();
            method_25419();
            HudPanel.setWeapon(w);
            TargetingFx.layout = layout;
            TargetingFx.begin(w, preset, radius, d, depth > 0);
        }
    }

    @Override
    public void method_25432() {
        // Saves here as well, so option changes that only went through activate or scrolling are
        // kept when the screen goes away.
        ClientConfig.save();
        super.method_25432();
    }

    // ---------- render ----------

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        WeaponLook L = WeaponLook.of(selected);
        //deep space wash in the weapon's own colour
        ctx.method_25296(0, 0, field_22789, field_22790, 0xF4040510,
                Fx.argb(0.96f, Fx.shade(0xFF000000 | L.outer(), 0.12f)));
        //stars, twinkling
        for (int i = 0; i < 220; i++) {
            // Positions come from multiplying the index by large constants and masking to
            // positive, so each star stays in the same place every frame. Only the brightness
            // changes, through a sine with a per-star phase.
            int x = (int) (((i * 73856093L) & 0x7fffffffL) % Math.max(1, field_22789));
            int y = (int) (((i * 19349663L) & 0x7fffffffL) % Math.max(1, field_22790));
            float tw = 0.3f + 0.7f * (float) Math.abs(Math.sin(time * 0.05f + i));
            ctx.method_25294(x, y, x + 1, y + 1, Fx.argb(tw * 0.8f, 0xFFFFFF));
        }
        //perspective sweeping grid floor
        int horizon = (int) (field_22790 * 0.72f);
        for (int i = 0; i < 9; i++) {
            // Spacing grows with i to the power 1.6, which gives offsets of 0, 2, 6 up to 54
            // pixels below the horizon, so lines crowd near the horizon like a receding floor.
            int y = horizon + (int) Math.pow(i, 1.6) * 2;
            if (y < field_22790) ctx.method_25294(0, y, field_22789, y + 1, Fx.argb(0.10f, L.inner()));
        }
        // Moves 1.5 pixels per time unit and wraps over height + 40, starting 20 above the top, so
        // the band enters and leaves fully off screen.
        int sy = (int) ((time * 1.5f) % (field_22790 + 40)) - 20; //scanline
        ctx.method_25296(0, sy, field_22789, sy + 20, 0, Fx.argb(0.06f, L.inner()));
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // time advances here rather than in the tick handler, so animations read from it follow
        // the render deltas.
        time += delta;
        super.method_25394(ctx, mouseX, mouseY, delta); //draws the backdrop
        WeaponType w = WeaponType.byIndex(selected);
        WeaponLook L = WeaponLook.of(w);

        //title in a big glowing sci-fi font
        NeonText.draw(ctx, field_22793, field_22785.getString(), field_22789 / 2f, 16, 1.3f, 2f, 0xFFFFFF, L.inner(), 1f);
        ctx.method_27534(field_22793, class_2561.method_43471("cosmic_apocalypse.ui.hint"), field_22789 / 2, 27, 0xFF7A84A0);
        drawList(ctx, mouseX, mouseY);
        panel(ctx, w, L, mouseX, mouseY);
        if (arming >= 0) {
            // k ramps 0..1 over the 30 arming ticks. It tints the screen red up to 0.45 alpha and
            // fills a 200-pixel progress bar.
            float k = Math.min(1f, arming / 30f);
            ctx.method_25294(0, 0, field_22789, field_22790, Fx.argb(k * 0.45f, 0xC01810));
            NeonText.draw(ctx, field_22793, class_2561.method_43471("cosmic_apocalypse.ui.arming").getString(),
                    field_22789 / 2f, field_22790 / 2f, 2f, 3f, 0xFFFFFF, 0xFF3A2A, 1f);
            ctx.method_25294(field_22789 / 2 - 100, field_22790 / 2 + 14, field_22789 / 2 - 100 + (int) (200 * k),
                    field_22790 / 2 + 17, 0xFFFF3A2A);
        }
    }

    private void drawList(class_332 ctx, int mx, int my) {
        for (int i = 0; i < FILTERS.length; i++) {
            int[] r = chipRect(i);
            boolean on = filter == i, hov = inside(mx, my, r);
            ctx.method_25294(r[0], r[1], r[0] + r[2], r[1] + r[3],
                    on ? 0xC0603CB0 : hov ? 0x80303848 : 0x50181C28);
            ctx.method_27534(field_22793, class_2561.method_43471("cosmic_apocalypse.ui.filter." + FILTERS[i]),
                    r[0] + r[2] / 2, r[1] + 3, on ? 0xFFFFFFFF : 0xFFA8B0C0);
        }
        List<WeaponType> vis = visible();
        if (vis.isEmpty())
            ctx.method_51439(field_22793, class_2561.method_43471("cosmic_apocalypse.ui.filter.empty"),
                    listX() + 4, listY() + 4, 0xFF8890A8, false);
        for (int i = 0; i < vis.size(); i++) {
            WeaponType w = vis.get(i);
            WeaponLook L = WeaponLook.of(w);
            int x = listX(), y = listY() + i * rowH(), lw = listW(), rh = rowH() - 2;
            boolean sel = w.ordinal() == selected;
            boolean hover = mx >= x && mx < x + lw && my >= y && my < y + rh;
            // Row i starts sliding in once boot * 2.2 passes i * 0.04 and travels 60 pixels from
            // the left. For example, row 10 starts at boot ≈ 0.18 and is in place at about 0.64.
            float in = Math.clamp(boot * 2.2f - i * 0.04f, 0f, 1f);
            x -= (int) ((1 - in) * 60);
            int bg = sel ? Fx.argb(0.55f, Fx.shade(0xFF000000 | L.mid(), 0.35f))
                    : hover ? 0x50202838 : 0x3010141E;
            ctx.method_25294(x, y, x + lw, y + rh, bg);
            ctx.method_25294(x, y, x + 3, y + rh, 0xFF000000 | (sel ? L.inner() : L.mid())); //element accent bar
            if (sel) {
                float pulse = 0.5f + 0.5f * (float) Math.sin(time * 0.2f);
                ctx.method_25294(x + lw - 2, y, x + lw, y + rh, Fx.argb(pulse, L.inner()));
            }
            int ty = y + (rh - 8) / 2;
            ctx.method_51433(field_22793, String.format("%02d", w.ordinal() + 1), x + 7, ty,
                    sel ? 0xFFFFFFFF : 0xFF8890A8, false);
            if (ClientConfig.get().favorites.contains(w.id()))
                ctx.method_51433(field_22793, "\u2605", x + lw - 10, ty, 0xFFFFD040, true);
            //threat pips
            for (int p = 0; p < Math.min(6, w.threatLevel); p++)
                ctx.method_25294(x + lw - 18 - p * 3, ty + 7, x + lw - 16 - p * 3, ty + 9,
                        w.threatLevel > 6 ? 0xFFFFFFFF : p >= 4 ? 0xFFFF4040 : 0xFF000000 | L.mid());
            ctx.method_51439(field_22793, class_2561.method_43471(w.translationKey()), x + 24, ty,
                    0xFF000000 | (sel ? L.inner() : 0xC8CCD8), sel);
        }
    }

    /** Hollow rectangle plus bright corner brackets, the game-HUD border style. */
    private void frame(class_332 ctx, int x, int y, int w, int h, int color) {
        ctx.method_25294(x, y, x + w, y + 1, color);
        ctx.method_25294(x, y + h - 1, x + w, y + h, color);
        ctx.method_25294(x, y, x + 1, y + h, color);
        ctx.method_25294(x + w - 1, y, x + w, y + h, color);
        // Brackets use the colour at full opacity, so they stand out over a translucent outline;
        // they sit at the top-left and bottom-right corners.
        int c = 0xFF000000 | (color & 0xFFFFFF);
        ctx.method_25294(x - 1, y - 1, x + 8, y + 1, c); //corner brackets
        ctx.method_25294(x - 1, y - 1, x + 1, y + 8, c);
        ctx.method_25294(x + w - 8, y + h - 1, x + w + 1, y + h + 1, c);
        ctx.method_25294(x + w - 1, y + h - 8, x + w + 1, y + h + 1, c);
    }

    private void panel(class_332 ctx, WeaponType w, WeaponLook L, int mx, int my) {
        int x = panelX(), y = panelY(), pw = panelW(), ph = panelH();
        ctx.method_25296(x, y, x + pw, y + ph, 0x90060812, 0xA00C0818);
        frame(ctx, x, y, pw, ph, Fx.argb(0.7f, L.mid()));

        //left: the hero preview (spin, drag, scroll, double-click to fire)
        int previewW = previewW();
        // A newly selected model starts 40 pixels to the right and glides back as the smoothed
        // switchAnim reaches 1.
        float slide = (1f - Fx.smooth(switchAnim)) * 40f;
        ctx.method_44379(x + 1, y + 1, x + previewW, y + ph - 1);
        // While idle the charge pulses between 0.4 and 1. During a demo it is held at 1 and fire
        // carries the demo progress.
        float charge = 0.4f + 0.6f * (float) Math.abs(Math.sin(time * 0.015f));
        float fire = demo >= 0 ? demo : 0f;
        PlatformPreview.draw(ctx, w, x + previewW / 2f + slide, y + ph * 0.42f,
                Math.min(previewW, ph) * 0.85f * zoom, time, demo >= 0 ? 1f : charge, yaw, pitch, fire);
        ctx.method_44380();

        float alpha = Fx.smooth(switchAnim);
        NeonText.draw(ctx, field_22793, class_2561.method_43471(w.translationKey()).getString().toUpperCase(),
                x + previewW / 2f, y + 14, 1.6f, 2f, L.inner(), L.outer(), alpha);
        ctx.method_27534(field_22793, class_2561.method_43471(w.translationKey() + ".subtitle"),
                x + previewW / 2, y + 27, 0xFFB0B8CC);
        // The stats fill the lower-left quarter of the preview area, and the radar sits centred at
        // three quarters across with a radius of at most 34.
        stats(ctx, w, L, x + 10, y + ph - 76, previewW / 2 - 14);
        radarChart(ctx, L, x + previewW * 3 / 4, y + ph - 40, Math.min(34, previewW / 8));
        ctx.method_27534(field_22793, class_2561.method_43471("cosmic_apocalypse.ui.preview_hint"),
                x + previewW / 2, y + ph - 90, 0xFF6A7290);
        ctx.method_25294(x + previewW, y + 4, x + previewW + 1, y + ph - 4, Fx.argb(0.4f, L.mid()));

        //right column: tabs + contents
        String[] tabs = {"cosmic_apocalypse.ui.tab.weapon", "cosmic_apocalypse.ui.tab.options"};
        for (int i = 0; i < 2; i++) {
            int[] r = tabRect(i);
            boolean on = tab == i, hov = inside(mx, my, r);
            ctx.method_25294(r[0], r[1], r[0] + r[2], r[1] + r[3],
                    on ? Fx.argb(0.75f, L.mid()) : hov ? 0x80303848 : 0x50181C28);
            if (on) ctx.method_25294(r[0], r[1] + r[3] - 1, r[0] + r[2], r[1] + r[3], 0xFF000000 | L.inner());
            ctx.method_27534(field_22793, class_2561.method_43471(tabs[i]), r[0] + r[2] / 2, r[1] + 3,
                    on ? 0xFFFFFFFF : 0xFFA8B0C0);
        }
        if (tab == 0) info(ctx, w, L);
        else options(ctx, L, mx, my);

        //the remote: drawn at the left, caption at the right
        int[] rr = remoteRect();
        boolean hov = inside(mx, my, rr);
        ctx.method_25296(rr[0], rr[1], rr[0] + rr[2], rr[1] + rr[3], 0x30000000,
                Fx.argb(remote.coverOpen() ? 0.35f : 0.18f, remote.coverOpen() ? 0xC01810 : L.outer()));
        frame(ctx, rr[0], rr[1], rr[2], rr[3], remote.coverOpen() ? 0xC0FF3A2A : Fx.argb(0.5f, L.mid()));
        ctx.method_44379(rr[0] + 1, rr[1] + 1, rr[0] + rr[2] - 1, rr[1] + rr[3] - 1);
        // Sized by whichever limit is smaller: 1.25 times the box height or 0.62 times its width.
        float size = Math.min(rr[3] * 1.25f, rr[2] * 0.62f);
        remote.draw(ctx, rr[0] + rr[2] * 0.38f, rr[1] + rr[3] * 0.52f, size, mx, my, time, L, hov);
        ctx.method_44380();

        int tx = rr[0] + (int) (rr[2] * 0.72f);
        String cap = class_2561.method_43471(remote.coverOpen() ? "cosmic_apocalypse.ui.remote.fire"
                : "cosmic_apocalypse.ui.remote.open").getString();
        // The caption wraps to 27% of the box width and is centred vertically at 10 pixels per
        // line, hence the offset of lines * 5.
        List<class_5481> capLines = field_22793.method_1728(class_2561.method_43470(cap), (int) (rr[2] * 0.27f));
        int cy = rr[1] + rr[3] / 2 - capLines.size() * 5;
        float blink = 0.6f + 0.4f * (float) Math.sin(time * 0.3f);
        for (class_5481 line : capLines) {
            ctx.method_35719(field_22793, line, tx, cy,
                    remote.coverOpen() ? Fx.argb(blink, 0xFF6A5A) : 0xFFC8CCD8);
            cy += 10;
        }
        // Radius and depth readout; a depth of 0 shows as infinity because it reaches the floor.
        ctx.method_25300(field_22793, radius + "  \u00b7  " + (depth == 0 ? "\u221e" : "" + depth), tx, cy + 2, 0xFF8890A8);
    }

    private void info(class_332 ctx, WeaponType w, WeaponLook L) {
        int tx = colX(), tw = colW();
        List<class_5481> lines = field_22793.method_1728(class_2561.method_43471(w.translationKey() + ".desc"), tw);
        // Description lines stop 30 pixels above the remote. The route and trait lines that follow
        // are each drawn only while space remains.
        int ly = contentY() + 4, maxY = remoteRect()[1] - 30;
        for (class_5481 line : lines) {
            if (ly > maxY) break;
            ctx.method_51430(field_22793, line, tx, ly, 0xFFC8CCD8, false);
            ly += 10;
        }
        ly += 6;
        if (ly < maxY) {
            boolean direct = SpacePath.direct(w);
            ctx.method_51439(field_22793, class_2561.method_43471(direct
                            ? "cosmic_apocalypse.ui.route.direct"
                            : "cosmic_apocalypse.ui.route.wormhole"),
                    tx, ly, 0xFF000000 | L.inner(), false);
            ly += 12;
        }
        if (ly < maxY) {
            // Two weapons get their own trait text, and all the rest share the crater trait.
            String trait = w == WeaponType.LONGINUS_SPEAR ? "cosmic_apocalypse.ui.trait.spear"
                    : w == WeaponType.TESSERACT_RIFT ? "cosmic_apocalypse.ui.trait.islands"
                    : "cosmic_apocalypse.ui.trait.crater";
            ctx.method_51439(field_22793, class_2561.method_43471(trait), tx, ly, 0xFF8890A8, false);
        }
    }

    private void options(class_332 ctx, WeaponLook L, int mx, int my) {
        for (int i = 0; i < OPTS.size(); i++) {
            Opt o = OPTS.get(i);
            int[] r = optRect(i);
            int[] c = controlRect(i);
            boolean hov = inside(mx, my, r);
            if (hov) ctx.method_25294(r[0], r[1], r[0] + r[2], r[1] + r[3], 0x20FFFFFF);
            int ty = r[1] + (r[3] - 8) / 2;
            ctx.method_51439(field_22793, class_2561.method_43471("cosmic_apocalypse.ui.opt." + o.key),
                    r[0] + 2, ty, 0xFFA8B0C0, false);
            switch (o.kind) {
                case SLIDER -> {
                    // The handle is a 4-pixel bar at the filled end. The value text is
                    // right-aligned inside the control.
                    float f = Math.clamp(value(o), 0f, 1f);
                    int track = c[1] + c[3] / 2;
                    ctx.method_25294(c[0], track - 1, c[0] + c[2], track + 1, 0x40FFFFFF);
                    int fx = c[0] + (int) (c[2] * f);
                    ctx.method_25296(c[0], track - 1, fx, track + 1, 0xFF000000 | L.mid(), 0xFF000000 | L.inner());
                    ctx.method_25294(fx - 2, c[1] + 1, fx + 2, c[1] + c[3] - 1,
                            dragging == i ? 0xFFFFFFFF : 0xFF000000 | L.inner());
                    String v = display(o);
                    ctx.method_51433(field_22793, v, c[0] + c[2] - field_22793.method_1727(v), ty - 1, 0xFFFFFFFF, true);
                }
                case PRESETS -> {
                    for (int p = 0; p < 4; p++) {
                        int[] chip = presetChip(i, p);
                        // A chip lights when its preset's radius equals the current radius, so
                        // after a slider move to another value none is lit.
                        boolean on = DestructionPreset.values()[p].radius == radius;
                        boolean ch = inside(mx, my, chip);
                        ctx.method_25294(chip[0], chip[1], chip[0] + chip[2], chip[1] + chip[3],
                                on ? Fx.argb(0.85f, L.mid()) : ch ? 0x80303848 : 0x60181C28);
                        ctx.method_25300(field_22793, "" + (p + 1), chip[0] + chip[2] / 2, ty,
                                on ? 0xFFFFFFFF : 0xFFA8B0C0);
                    }
                }
                default -> {
                    // A toggle reads as on by comparing its displayed text with the translated
                    // "options.on". CYCLE rows never highlight.
                    boolean on = o.kind == Kind.TOGGLE && display(o).equals(class_2561.method_43471("options.on").getString());
                    boolean ch = inside(mx, my, c);
                    ctx.method_25294(c[0], c[1], c[0] + c[2], c[1] + c[3],
                            on ? Fx.argb(0.7f, L.mid()) : ch ? 0x80303848 : 0x60181C28);
                    ctx.method_25300(field_22793, display(o), c[0] + c[2] / 2, ty, 0xFFFFFFFF);
                }
            }
        }
    }

    //---- radar: power / size / depth / speed / range / chaos ----

    private float[] radar(WeaponType w) {
        // Six axes normalised to 0..1. Range is 0.35 for direct routes, or 0.6 plus 0.1 per
        // journey stop up to 1.0, so 3 stops gives 0.9. Speed drops to 0 at a charge time of 330
        // ticks, and chaos counts cavities double against 50.
        float range = SpacePath.direct(w) ? 0.35f
                : 0.6f + Math.min(0.4f, Journeys.of(w).size() * 0.1f);
        return new float[]{
                Math.min(1f, w.threatLevel / 7f),
                (float) Math.min(1.0, w.radiusScale() / 1.8),
                (float) Math.min(1.0, w.defaultDepthRatio / 1.4),
                1f - Math.min(1f, w.defaultChargeTicks / 330f),
                range,
                Math.min(1f, (w.style.fissures() + w.style.cavities() * 2) / 50f),
        };
    }

    private void radarChart(class_332 ctx, WeaponLook L, int cx, int cy, int r) {
        String[] labels = {"PWR", "SIZE", "DEPTH", "SPD", "RNG", "CHAOS"};
        // Three reference hexagons at a third, two thirds and the full radius, drawn under the
        // data polygon.
        for (int ring = 1; ring <= 3; ring++) {
            polygon(ctx, cx, cy, r * ring / 3f, null, 0x40FFFFFF);
        }
        polygon(ctx, cx, cy, r, radarFrom, 0xFF000000 | L.inner());
        for (int i = 0; i < 6; i++) {
            // Axes start straight up and step 60 degrees clockwise in screen space. Labels sit 9
            // pixels out horizontally and 7 vertically, raised 3 to centre the text.
            double a = -Math.PI / 2 + i * Math.PI / 3;
            int lx = cx + (int) (Math.cos(a) * (r + 9)), ly = cy + (int) (Math.sin(a) * (r + 7)) - 3;
            ctx.method_25300(field_22793, labels[i], lx, ly, 0xFF8890A8);
        }
    }

    private void polygon(class_332 ctx, int cx, int cy, float r, float[] vals, int color) {
        for (int i = 0; i < 6; i++) {
            double a0 = -Math.PI / 2 + i * Math.PI / 3, a1 = -Math.PI / 2 + (i + 1) * Math.PI / 3;
            // With null values it draws a regular hexagon. Otherwise each vertex is scaled by its
            // value, floored at 0.05 so the shape never collapses onto the centre.
            float r0 = vals == null ? r : r * Math.max(0.05f, vals[i]);
            float r1 = vals == null ? r : r * Math.max(0.05f, vals[(i + 1) % 6]);
            line(ctx, cx + Math.cos(a0) * r0, cy + Math.sin(a0) * r0,
                    cx + Math.cos(a1) * r1, cy + Math.sin(a1) * r1, color);
            if (vals != null) //faint web from centre to vertex
                line(ctx, cx, cy, cx + Math.cos(a0) * r0, cy + Math.sin(a0) * r0,
                        (color & 0xFFFFFF) | 0x50000000);
        }
    }

    private static void line(class_332 ctx, double x0, double y0, double x1, double y1, int color) {
        // Plots one pixel per step along the longer axis span plus one. From (0,0) to (10,4), n =
        // 11 and 12 pixels are drawn, including both ends.
        int n = (int) Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0)) + 1;
        for (int i = 0; i <= n; i++) {
            int x = (int) Math.round(x0 + (x1 - x0) * i / n);
            int y = (int) Math.round(y0 + (y1 - y0) * i / n);
            ctx.method_25294(x, y, x + 1, y + 1, color);
        }
    }

    private void stats(class_332 ctx, WeaponType w, WeaponLook L, int tx, int sy, int tw) {
        int d = depth > 0 ? depth : (int) Math.round(radius * w.defaultDepthRatio);
        // The voyage charge is divided by 20 and shown in seconds; the bar is full at 60.
        int charge = StrikeManager.voyageCharge(w.defaultChargeTicks, w, radius) / 20;
        int stops = Journeys.of(w).size();
        stat(ctx, tx, sy, tw, "cosmic_apocalypse.ui.stat.radius", "" + radius, radius / (float) MAX_RADIUS, L);
        stat(ctx, tx, sy + 15, tw, "cosmic_apocalypse.ui.stat.depth", depth == 0 ? "\u221e" : "" + d,
                depth == 0 ? 1f : d / (float) MAX_DEPTH, L);
        stat(ctx, tx, sy + 30, tw, "cosmic_apocalypse.ui.stat.charge", charge + " s", Math.min(1f, charge / 60f), L);
        // The voyage bar fills a quarter per journey stop, and threat is measured against 6, with
        // anything higher shown as MAX.
        stat(ctx, tx, sy + 45, tw, "cosmic_apocalypse.ui.stat.voyage", "" + stops, stops / 4f, L);
        stat(ctx, tx, sy + 60, tw, "cosmic_apocalypse.ui.stat.threat",
                w.threatLevel > 6 ? "MAX" : w.threatLevel + " / 6", Math.min(1f, w.threatLevel / 6f), L);
    }

    private void stat(class_332 ctx, int x, int y, int w, String key, String value, float frac, WeaponLook L) {
        ctx.method_51439(field_22793, class_2561.method_43471(key), x, y, 0xFF8890A8, false);
        ctx.method_51433(field_22793, value, x + w - field_22793.method_1727(value), y, 0xFFFFFFFF, false);
        ctx.method_25294(x, y + 9, x + w, y + 11, 0x40FFFFFF);
        // The fill never drops below 3% so a sliver always shows. It is scaled by the smoothed
        // switchAnim, so the bars grow again after each switch.
        int fill = (int) (w * Math.clamp(frac, 0.03f, 1f) * Fx.smooth(switchAnim));
        ctx.method_25296(x, y + 9, x + fill, y + 11, 0xFF000000 | L.inner(), 0xFF000000 | L.mid());
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
