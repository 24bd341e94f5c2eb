// Stand-in for brigadier's LiteralMessage: host code, written from the mod's callers only.
package com.mojang.brigadier;

/** A plain-string message for the host's own syntax errors. */
public record LiteralMessage(String getString) implements Message {
    @Override
    public String toString() {
        return getString;
    }
}
