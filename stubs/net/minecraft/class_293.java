// Stand-in for Minecraft's VertexFormat (class_293): host code, written from the mod's callers only.
package net.minecraft;

/** Which elements every vertex must carry; BufferBuilder checks each vertex against it. */
public class class_293 {
    // Element bits; BufferBuilder sets them as the chain writes each element.
    static final int POSITION = 1, COLOR = 2, TEXTURE = 4;

    private final String name;
    final int elements;

    class_293(String name, int elements) {
        this.name = name;
        this.elements = elements;
    }

    @Override
    public String toString() { return name; }

    /** DrawMode: the only primitive the mod draws is quads. */
    public enum class_5596 {
        field_27382(4);

        /** Vertices per primitive. */
        final int size;

        class_5596(int size) { this.size = size; }
    }
}
