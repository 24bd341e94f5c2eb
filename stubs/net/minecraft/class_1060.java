// Stand-in for Minecraft's TextureManager (class_1060): host code, written from the mod's callers only.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_1060 {
    private final Map<class_2960, class_1044> textures = new LinkedHashMap<>();

    /** registerTexture: replaces (and closes) a texture already under that id. */
    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }

    /** getTexture. */
    public class_1044 method_4619(class_2960 id) {
        return textures.get(id);
    }

    public Map<class_2960, class_1044> textures() {
        return textures;
    }
}
