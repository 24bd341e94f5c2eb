// Stand-in for Minecraft's StringIdentifiable (class_3542): host code, written from the mod's callers only.
package net.minecraft;

public interface class_3542 {
    /** The lower-case name this value is written and parsed as. */
    String method_15434();
}
