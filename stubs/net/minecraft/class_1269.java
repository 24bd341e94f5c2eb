// Stand-in for Minecraft's ActionResult (class_1269): host code, written from the mod's callers only.
// The mod never names it; TypedActionResult needs a result kind the host can print.
package net.minecraft;

public enum class_1269 {
    field_5812,  // SUCCESS
    field_21466, // CONSUME
    field_5811,  // PASS
    field_5814;  // FAIL

    /** Readable name for launcher output. */
    public String label() {
        return switch (this) {
            case field_5812 -> "SUCCESS";
            case field_21466 -> "CONSUME";
            case field_5811 -> "PASS";
            case field_5814 -> "FAIL";
        };
    }
}
