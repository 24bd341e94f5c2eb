// Stand-in for Minecraft's TextRenderer (class_327): host code, written from the mod's callers only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** A monospaced font: every character is {@link #CHAR_WIDTH} pixels wide, lines 9 pixels high. */
public class class_327 {
    public static final int CHAR_WIDTH = 6;
    /** fontHeight. */
    public final int field_2000 = 9;

    /** getWidth. */
    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** getWidth of a text, resolved as shown. */
    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    /**
     * wrapLines: breaks at spaces so each line fits {@code width} pixels; a word longer than a line
     * is cut; newlines always break.
     */
    public List<class_5481> method_1728(class_2561 text, int width) {
        int max = Math.max(1, width / CHAR_WIDTH);
        List<class_5481> out = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : para.split(" ")) {
                while (word.length() > max) {
                    if (!line.isEmpty()) {
                        out.add(class_5481.of(line.toString()));
                        line.setLength(0);
                    }
                    out.add(class_5481.of(word.substring(0, max)));
                    word = word.substring(max);
                }
                if (line.isEmpty()) {
                    line.append(word);
                } else if (line.length() + 1 + word.length() <= max) {
                    line.append(' ').append(word);
                } else {
                    out.add(class_5481.of(line.toString()));
                    line.setLength(0);
                    line.append(word);
                }
            }
            out.add(class_5481.of(line.toString()));
        }
        return out;
    }
}
