// Stand-in for brigadier's Message: host code, written from the mod's callers only.
package com.mojang.brigadier;

/** What a syntax error carries; Minecraft's Text implements it so errors can be translated. */
public interface Message {
    String getString();
}
