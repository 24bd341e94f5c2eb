// Stand-in for Minecraft's ClickEvent (class_2558): host code, written from the mod's callers only.
package net.minecraft;

/** What clicking a piece of chat does; kept so the launcher or a test can follow it. */
public record class_2558(class_2559 action, String value) {
    /** getAction */
    public class_2559 method_10845() { return action; }

    /** getValue, e.g. the command line of RUN_COMMAND */
    public String method_10844() { return value; }

    // ClickEvent.Action
    public enum class_2559 {
        field_11750, // RUN_COMMAND
        field_11745  // SUGGEST_COMMAND
    }
}
