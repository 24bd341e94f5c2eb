// Stand-in for Minecraft's VertexSorter (class_8251): host code, written from the mod's callers only.
package net.minecraft;

/** Nothing is sorted here; the constant only has to exist for setProjectionMatrix. */
public interface class_8251 {
    class_8251 field_43360 = new class_8251() {};
}
