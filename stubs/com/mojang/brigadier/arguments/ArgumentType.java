// Stand-in for brigadier's ArgumentType: host code, written from the mod's callers only.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    /** Reads the argument at the reader's cursor; leaves the cursor after it. */
    T parse(StringReader reader) throws CommandSyntaxException;
}
