// Stand-in for Minecraft's BlockPosArgumentType (class_2262): host code, written from the mod's callers only.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * "x y z" with absolute integers or "~" / "~offset" relative to the source's position. The
 * parsed value stays relative until the command reads it, because the source decides the base.
 */
public class class_2262 implements ArgumentType<class_2262.Coordinates> {
    private static final int HORIZONTAL_LIMIT = 30_000_000;

    /** blockPos */
    public static class_2262 method_9698() {
        return new class_2262();
    }

    /**
     * getLoadedBlockPos: the position resolved against the source, refused when its chunk is not
     * loaded in the source's world or it lies outside the world's height or horizontal limit.
     */
    public static class_2338 method_48299(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        class_2168 source = context.getSource();
        class_2338 pos = context.getArgument(name, Coordinates.class).toBlockPos(source.method_9222());
        class_3218 world = source.method_9225();
        int x = pos.method_10263(), y = pos.method_10264(), z = pos.method_10260();
        if (!world.method_8393(x >> 4, z >> 4)) {
            throw new CommandSyntaxException(new LiteralMessage("That position is not loaded"));
        }
        if (y < world.method_31607() || y >= world.method_31600()
                || Math.abs(x) >= HORIZONTAL_LIMIT || Math.abs(z) >= HORIZONTAL_LIMIT) {
            throw new CommandSyntaxException(new LiteralMessage("That position is out of this world!"));
        }
        return pos;
    }

    @Override
    public Coordinates parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        Coord x = coord(reader);
        Coord y = next(reader, start);
        Coord z = next(reader, start);
        return new Coordinates(x, y, z);
    }

    private static Coord next(StringReader reader, int start) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != ' ') {
            reader.setCursor(start);
            throw CommandSyntaxException.at(reader, "Incomplete (expected 3 coordinates)");
        }
        reader.skip();
        return coord(reader);
    }

    private static Coord coord(StringReader reader) throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() == ' ') throw CommandSyntaxException.at(reader, "Expected a block position");
        if (reader.peek() == '^') throw CommandSyntaxException.at(reader, "Local coordinates (^) are not supported here");
        if (reader.peek() == '~') {
            reader.skip();
            double offset = reader.canRead() && reader.peek() != ' ' ? reader.readDouble() : 0;
            return new Coord(true, offset);
        }
        return new Coord(false, reader.readInt());
    }

    /** One coordinate: an absolute block coordinate, or an offset from the source. */
    public record Coord(boolean relative, double value) {
        int resolve(double base) {
            return relative ? (int) Math.floor(base + value) : (int) value;
        }
    }

    public record Coordinates(Coord x, Coord y, Coord z) {
        public class_2338 toBlockPos(class_243 base) {
            return new class_2338(x.resolve(base.field_1352), y.resolve(base.field_1351), z.resolve(base.field_1350));
        }
    }
}
