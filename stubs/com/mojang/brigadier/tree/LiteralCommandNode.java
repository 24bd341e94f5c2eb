// Stand-in for brigadier's LiteralCommandNode: host code, written from the mod's callers only.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Predicate;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement) {
        super(command, requirement);
        this.literal = literal;
    }

    public String getLiteral() { return literal; }

    @Override
    public String getName() { return literal; }

    /** True when the next token at the cursor is exactly this literal. */
    public boolean matches(StringReader reader) {
        int start = reader.getCursor();
        String token = reader.readToken();
        reader.setCursor(start);
        return token.equals(literal);
    }

    @Override
    public Object parse(StringReader reader) throws CommandSyntaxException {
        if (!matches(reader)) throw CommandSyntaxException.at(reader, "Expected literal " + literal);
        reader.setCursor(reader.getCursor() + literal.length());
        return null;
    }
}
