// Stand-in for Minecraft's DrawContext (class_332): host code, written from the mod's callers only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

/**
 * Nothing is rasterised: the context records every text and fill of a frame, in screen (scaled)
 * coordinates after the matrix stack, so the launcher can print what a screen shows.
 */
public class class_332 {
    public record Text(String text, int x, int y, int color) {
    }

    public record Fill(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    private final int width;
    private final int height;
    private final class_4587 matrices = new class_4587();
    private final List<Text> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();

    public class_332(int scaledWidth, int scaledHeight) {
        this.width = scaledWidth;
        this.height = scaledHeight;
    }

    /** getScaledWindowWidth. */
    public int method_51421() {
        return width;
    }

    /** getScaledWindowHeight. */
    public int method_51443() {
        return height;
    }

    /** getMatrices. */
    public class_4587 method_51448() {
        return matrices;
    }

    /** draw: flushes batched quads; nothing is batched here. */
    public void method_51452() {
    }

    /** enableScissor: clipping is a GPU matter, plain. */
    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    /** disableScissor. */
    public void method_44380() {
    }

    /** fill. */
    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        method_25296(x1, y1, x2, y2, color, color);
    }

    /** fillGradient (top colour to bottom colour). */
    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        Vector3f a = toScreen(x1, y1), b = toScreen(x2, y2);
        fills.add(new Fill(Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), colorTop, colorBottom));
    }

    /** drawCenteredTextWithShadow (Text). */
    public void method_27534(class_327 tr, class_2561 text, int centerX, int y, int color) {
        method_25300(tr, text.getString(), centerX, y, color);
    }

    /** drawCenteredTextWithShadow (String). */
    public void method_25300(class_327 tr, String text, int centerX, int y, int color) {
        record(text, centerX - tr.method_1727(text) / 2, y, color);
    }

    /** drawCenteredTextWithShadow (OrderedText). */
    public void method_35719(class_327 tr, class_5481 text, int centerX, int y, int color) {
        method_25300(tr, text.asString(), centerX, y, color);
    }

    /** drawText (String); returns the x after the text. */
    public int method_51433(class_327 tr, String text, int x, int y, int color, boolean shadow) {
        record(text, x, y, color);
        return x + tr.method_1727(text) + (shadow ? 1 : 0);
    }

    /** drawText (Text). */
    public int method_51439(class_327 tr, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51433(tr, text.getString(), x, y, color, shadow);
    }

    /** drawText (OrderedText). */
    public int method_51430(class_327 tr, class_5481 text, int x, int y, int color, boolean shadow) {
        return method_51433(tr, text.asString(), x, y, color, shadow);
    }

    private void record(String text, int x, int y, int color) {
        if (text == null || text.isEmpty()) return;
        Vector3f p = toScreen(x, y);
        texts.add(new Text(text, Math.round(p.x), Math.round(p.y), color));
    }

    private Vector3f toScreen(float x, float y) {
        return matrices.method_23760().method_23761().transformPosition(new Vector3f(x, y, 0));
    }

    public List<Text> texts() {
        return texts;
    }

    public List<Fill> fills() {
        return fills;
    }

    /**
     * The drawn texts as a reader sees them: glyph-by-glyph drawing (one draw per character, with
     * faint halo copies a pixel or two around it) is joined back into one string per run.
     */
    public List<Text> readableTexts() {
        List<Text> out = new ArrayList<>();
        StringBuilder run = null;
        Text start = null;
        int lastX = 0, lastY = 0;
        String lastCh = null;
        for (Text t : texts) {
            boolean glyph = t.text().codePointCount(0, t.text().length()) == 1;
            if (glyph && run != null && Math.abs(t.y() - lastY) <= 5) {
                // Each glyph's first draw is its rightmost halo copy; the other copies and the
                // glyph itself lie left of it, the next glyph right of it.
                if (t.text().equals(lastCh) && t.x() <= lastX) continue;
                if (t.x() > lastX) {
                    run.append(t.text());
                    lastX = t.x();
                    lastCh = t.text();
                    continue;
                }
            }
            if (run != null) out.add(new Text(run.toString(), start.x(), start.y(), start.color()));
            run = null;
            if (glyph) {
                run = new StringBuilder(t.text());
                start = t;
                lastX = t.x();
                lastY = t.y();
                lastCh = t.text();
            } else {
                out.add(t);
            }
        }
        if (run != null) out.add(new Text(run.toString(), start.x(), start.y(), start.color()));
        return out;
    }
}
