// Stand-in for Minecraft's CommandManager (class_2170): host code, written from the mod's callers only.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The server's command dispatcher. Creating one fires CommandRegistrationCallback, which is when
 * Fabric mods add their commands.
 */
public class class_2170 {
    private static final Logger LOGGER = LoggerFactory.getLogger("CommandManager");
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();

    public class_2170(class_5364 environment) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, new class_7157() {}, environment);
    }

    /** literal */
    public static LiteralArgumentBuilder<class_2168> method_9247(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument */
    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    /** getDispatcher */
    public CommandDispatcher<class_2168> method_9235() { return dispatcher; }

    /** Runs a command line typed by {@code player} (with or without the leading slash). */
    public int execute(class_3222 player, String line) {
        return method_44252(class_2168.forPlayer(player), line);
    }

    /**
     * executeWithPrefix: syntax errors and errors a command throws are sent to the source as
     * errors (with the "...<--[HERE]" context when the error has a position); anything else is
     * logged and reported as an unexpected error, as the game does. Returns the command's result,
     * 0 on failure.
     */
    public int method_44252(class_2168 source, String line) {
        String input = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(input, source);
        } catch (CommandSyntaxException e) {
            Message raw = e.getRawMessage();
            class_5250 msg = raw instanceof class_2561 t ? t.method_27661() : class_2561.method_43470(raw.getString());
            if (e.getContext() != null) {
                msg.method_10852(class_2561.method_43470(" at position " + e.getCursor() + ": " + e.getContext()));
            }
            source.method_9213(msg.method_27692(class_124.field_1061));
        } catch (RuntimeException e) {
            LOGGER.error("Command exception: /{}", input, e);
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command: " + e)
                    .method_27692(class_124.field_1061));
        }
        return 0;
    }

    // CommandManager.RegistrationEnvironment
    public enum class_5364 {
        field_25419, // ALL
        field_25420, // DEDICATED
        field_25421  // INTEGRATED
    }
}
