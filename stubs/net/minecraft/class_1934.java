// Stand-in for Minecraft's GameMode (class_1934): host code, written from the mod's callers only.
package net.minecraft;

public enum class_1934 {
    field_9215("survival"),
    field_9220("creative"),
    field_9216("adventure"),
    field_9219("spectator");

    private final String id;

    class_1934(String id) {
        this.id = id;
    }

    /** getName. */
    public String method_8381() {
        return id;
    }
}
