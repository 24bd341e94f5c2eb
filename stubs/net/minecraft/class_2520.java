// Stand-in for Minecraft's NbtElement (class_2520): host code, written from the mod's callers only.
package net.minecraft;

public interface class_2520 {
    // Type ids as NBT numbers them; the mod passes 11 (int array) to getList.
    byte BYTE = 1, INT = 3, LONG = 4, DOUBLE = 6, STRING = 8, LIST = 9, COMPOUND = 10, INT_ARRAY = 11;

    /** getType() */
    byte method_10711();

    /** copy() */
    class_2520 method_10707();

    /**
     * Host helper: the scalar tags (byte/boolean, int, long, double, string). They are immutable,
     * so copy returns the same object.
     */
    record Scalar(byte type, Object value) implements class_2520 {
        @Override public byte method_10711() { return type; }
        @Override public class_2520 method_10707() { return this; }

        @Override
        public String toString() {
            return switch (type) {
                case STRING -> '"' + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
                case BYTE -> value + "b";
                case LONG -> value + "L";
                case DOUBLE -> value + "d";
                default -> value.toString();
            };
        }
    }
}
