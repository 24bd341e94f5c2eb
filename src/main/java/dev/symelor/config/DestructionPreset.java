/*
 * Blast-scale presets, each fixing a default radius in blocks; each preset's id is its lowercase
 * constant name, which byId matches against.
 */
package dev.symelor.config;

import java.util.Locale;

import net.minecraft.class_3542;

/**
 * Master scale dial: each preset fixes a default blast radius.
 */
public enum DestructionPreset implements class_3542 {
    LARGE(96),
    COLOSSAL(192),
    CATACLYSMIC(384),
    /** The largest preset. */
    PLANETARY(768);

    public final int radius;

    DestructionPreset(int radius) {
        this.radius = radius;
    }

    @Override
    public String method_15434() {
        return name().toLowerCase(Locale.ROOT);
    }

    /**
     * Matching ignores case, so "Colossal" gives COLOSSAL; an unknown or null id gives null, so
     * callers must check the result.
     */
    public static DestructionPreset byId(String id) {
        for (DestructionPreset p : values()) {
            if (p.method_15434().equalsIgnoreCase(id)) return p;
        }
        return null;
    }
}
