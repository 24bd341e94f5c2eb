// Stand-in for Minecraft's InputUtil (class_3675): host code, written from the mod's callers only.
package net.minecraft;

import java.util.Locale;

public final class class_3675 {
    private class_3675() {
    }

    // InputUtil.Type: which device a key code belongs to.
    public enum class_307 {
        field_1668, // KEYSYM
        field_1671, // SCANCODE
        field_1672  // MOUSE
    }

    /**
     * Host helper for the launcher's `key` verb: a GLFW key name (O, K, ESCAPE, SPACE, F3, KP_ENTER...)
     * to its GLFW code, or -1. GLFW's class is not touched because initialising it loads the native
     * library; the codes are GLFW's published constants.
     */
    public static int keyCode(String name) {
        String n = name.toUpperCase(Locale.ROOT);
        if (n.startsWith("GLFW_KEY_")) n = n.substring(9);
        if (n.length() == 1) {
            char c = n.charAt(0);
            if ((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) return c;
        }
        if (n.matches("F([1-9]|1[0-2])")) return 289 + Integer.parseInt(n.substring(1));
        return switch (n) {
            case "SPACE" -> 32;
            case "ESCAPE", "ESC" -> 256;
            case "ENTER", "RETURN" -> 257;
            case "TAB" -> 258;
            case "BACKSPACE" -> 259;
            case "DELETE" -> 261;
            case "RIGHT" -> 262;
            case "LEFT" -> 263;
            case "DOWN" -> 264;
            case "UP" -> 265;
            case "KP_ENTER" -> 335;
            case "LEFT_SHIFT" -> 340;
            case "LEFT_CONTROL" -> 341;
            default -> -1;
        };
    }
}
