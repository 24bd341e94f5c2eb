// Stand-in for brigadier's IntegerArgumentType: host code, written from the mod's callers only.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Two instances with the same bounds are not equal in this stub, unlike brigadier's class, which
 * overrides equals and hashCode; it also gives no examples or suggestions.
 */
public final class IntegerArgumentType implements ArgumentType<Integer> {
    private final int min;
    private final int max;

    private IntegerArgumentType(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public static IntegerArgumentType integer() { return integer(Integer.MIN_VALUE, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min) { return integer(min, Integer.MAX_VALUE); }
    public static IntegerArgumentType integer(int min, int max) { return new IntegerArgumentType(min, max); }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    public int getMinimum() { return min; }
    public int getMaximum() { return max; }

    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int value = reader.readInt();
        // The error points at the start of the number, like the game's.
        if (value < min) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Integer must not be less than " + min + ", found " + value);
        }
        if (value > max) {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Integer must not be more than " + max + ", found " + value);
        }
        return value;
    }
}
