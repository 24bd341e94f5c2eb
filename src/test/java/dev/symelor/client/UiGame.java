package dev.symelor.client;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_332;

import standin.Launcher;

/** The booted game seen from the player's screen: verb lines, the `screen` texts, the HUD, the client config file. */
final class UiGame {
    /** One text the open screen drew: its string and top-left position in scaled screen pixels. */
    record Shown(String text, int x, int y) {
    }

    final Launcher game;

    UiGame(Launcher game) {
        this.game = game;
    }

    static UiGame boot(Path dir) {
        return new UiGame(Launcher.start("--dir", dir.toString()));
    }

    /** Runs the verb lines and returns what they printed. */
    List<String> run(String... lines) {
        int mark = game.output().size();
        for (String line : lines) game.exec(line);
        List<String> all = game.output();
        return new ArrayList<>(all.subList(mark, all.size()));
    }

    /** The open screen's class name ("none" without one), as the `screen` verb prints it. */
    String screenClass() {
        return run("screen").get(1).substring("[screen] ".length());
    }

    /** The texts the open screen drew in the last frame. */
    List<Shown> screen() {
        List<Shown> out = new ArrayList<>();
        for (String line : run("screen")) {
            int at = line.lastIndexOf(" @");
            if (!line.startsWith("[screen] ") || at < 0) continue;
            String[] xy = line.substring(at + 2).split(",");
            out.add(new Shown(line.substring(9, at), Integer.parseInt(xy[0]), Integer.parseInt(xy[1])));
        }
        return out;
    }

    List<String> screenTexts() {
        return screen().stream().map(Shown::text).toList();
    }

    Shown find(String text) {
        return screen().stream().filter(s -> s.text().equals(text)).findFirst()
                .orElseGet(() -> fail("'" + text + "' is not on screen: " + screenTexts()));
    }

    /** Clicks the middle of a drawn text (texts are 8 px high). */
    void click(String text, int button) {
        Shown s = find(text);
        run("click " + (s.x() + textWidth(text) / 2) + " " + (s.y() + 4) + " " + button, "tick");
    }

    void click(String text) {
        click(text, 0);
    }

    int textWidth(String text) {
        return game.client().client().field_1772.method_1727(text);
    }

    /**
     * The launch console's option controls at the stand-in's 960x540 scaled window: the right
     * column starts at x 577 (row labels are drawn 2 px in), and each control takes the row right
     * of its 78 px label, 287 px wide.
     */
    static final int CONTROL_X = 577 + 78, CONTROL_W = 287;

    /** A console option row's label (the stats under the preview repeat some names, further left). */
    Shown optionLabel(String label) {
        return screen().stream().filter(s -> s.text().equals(label) && s.x() > 577 && s.x() < CONTROL_X)
                .findFirst().orElseGet(() -> fail("no option row " + label + ": " + screenTexts()));
    }

    /** The value a console option row shows right of its label. */
    String option(String label) {
        Shown l = optionLabel(label);
        return screen().stream().filter(s -> Math.abs(s.y() - l.y()) <= 1 && s.x() >= CONTROL_X)
                .map(Shown::text).findFirst().orElse("");
    }

    /** Clicks a console option's control at a fraction of its width (sliders take the value from it). */
    void clickOption(String label, double fraction) {
        run("click " + (CONTROL_X + fraction * CONTROL_W) + " " + (optionLabel(label).y() + 4), "tick");
    }

    /** The texts the HUD drew in the last frame. */
    List<String> hud() {
        return game.client().hudTexts().stream().map(class_332.Text::text).toList();
    }

    /** The HUD's texts joined into one line (its status is word-wrapped over several). */
    String hudLine() {
        return String.join(" ", hud());
    }

    JsonObject clientConfig() {
        try {
            return JsonParser.parseString(Files.readString(game.dir.resolve("config/cosmic_apocalypse_client.json")))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Closes whatever screen is open (Esc), so the next test starts in game. */
    void closeScreen() {
        for (int i = 0; i < 3 && !screenClass().equals("none"); i++) run("key ESCAPE", "tick");
    }
}
