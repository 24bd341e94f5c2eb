// Stand-in for brigadier's CommandContext: host code, written from the mod's callers only.
package com.mojang.brigadier.context;

import java.util.Map;

/** The source and the parsed arguments of one command line. */
public class CommandContext<S> {
    private final S source;
    private final String input;
    private final Map<String, Object> arguments;

    public CommandContext(S source, String input, Map<String, Object> arguments) {
        this.source = source;
        this.input = input;
        this.arguments = arguments;
    }

    public S getSource() { return source; }
    public String getInput() { return input; }

    public <V> V getArgument(String name, Class<V> clazz) {
        Object value = arguments.get(name);
        if (value == null) throw new IllegalArgumentException("No such argument '" + name + "' exists on this command");
        if (clazz.isPrimitive() ? !wrap(clazz).isInstance(value) : !clazz.isInstance(value)) {
            throw new IllegalArgumentException("Argument '" + name + "' is defined as " + value.getClass().getSimpleName()
                    + ", not " + clazz);
        }
        @SuppressWarnings("unchecked") V v = (V) value;
        return v;
    }

    /**
     * Only five primitive types are wrapped here. Brigadier wraps every primitive, so asking for
     * byte, short or char fails in this stub.
     */
    private static Class<?> wrap(Class<?> c) {
        return c == int.class ? Integer.class : c == boolean.class ? Boolean.class : c == double.class ? Double.class
                : c == long.class ? Long.class : c == float.class ? Float.class : c;
    }
}
