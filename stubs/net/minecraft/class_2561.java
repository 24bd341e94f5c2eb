// Stand-in for Minecraft's Text (class_2561): host code, written from the mod's callers only.
package net.minecraft;

import com.mojang.brigadier.Message;
import java.util.List;

/** A chat component. It is a brigadier Message so command errors can carry one. */
public interface class_2561 extends Message {
    /** translatable(key) */
    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    /** translatable(key, args): args may be Texts (resolved when shown) or plain values. */
    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    /** literal */
    static class_5250 method_43470(String text) {
        return new class_5250(text, null, null);
    }

    /** empty */
    static class_5250 method_43473() {
        return new class_5250("", null, null);
    }

    /** The text as shown: keys translated through the en_us lang files, siblings appended. */
    @Override
    String getString();

    /** getStyle */
    class_2583 method_10866();

    /** getSiblings */
    List<class_2561> method_10855();

    /** copy */
    class_5250 method_27661();
}
