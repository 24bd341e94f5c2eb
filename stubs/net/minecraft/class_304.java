// Stand-in for Minecraft's KeyBinding (class_304): host code, written from the mod's callers only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    // Every binding ever made, as the game keeps them, so a key press can find its bindings.
    private static final List<class_304> ALL = new ArrayList<>();

    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    /** wasPressed: consumes one queued press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** isPressed. */
    public boolean method_1434() {
        return pressed;
    }

    /** getTranslationKey. */
    public String method_1431() {
        return translationKey;
    }

    public String category() {
        return category;
    }

    public class_3675.class_307 type() {
        return type;
    }

    public int code() {
        return code;
    }

    /** Host: a key goes down (the press is queued for wasPressed and held for isPressed). */
    public void press() {
        pressed = true;
        timesPressed++;
    }

    /** Host: the key comes back up. */
    public void release() {
        pressed = false;
    }

    /** Host: bindings on this device and code; presses them all and returns them. */
    public static List<class_304> press(class_3675.class_307 type, int code) {
        List<class_304> hit = new ArrayList<>();
        for (class_304 k : ALL) {
            if (k.type == type && k.code == code) {
                k.press();
                hit.add(k);
            }
        }
        return hit;
    }

    /** Host: release every held binding (keys are tapped, not held, by the launcher). */
    public static void releaseAll() {
        for (class_304 k : ALL) k.pressed = false;
    }
}
