// Stand-in for Minecraft's GameOptions (class_315): host code, written from the mod's callers only.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_315 {
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, 0, "key.categories.gameplay");
    public final class_304 field_1904 = new class_304("key.use", class_3675.class_307.field_1672, 1, "key.categories.gameplay");
    public boolean field_1842; // hudHidden
    public boolean field_1837 = true; // pauseOnLostFocus
    private int viewDistance = 12;
    private final Map<class_3419, Float> volumes = new EnumMap<>(class_3419.class);

    /** getClampedViewDistance, in chunks. */
    public int method_38521() {
        return viewDistance;
    }

    public void setViewDistance(int chunks) {
        this.viewDistance = chunks;
    }

    /** getSoundVolume: every category at full volume unless the host set it. */
    public float method_1630(class_3419 category) {
        return volumes.getOrDefault(category, 1f);
    }

    public void setSoundVolume(class_3419 category, float volume) {
        volumes.put(category, volume);
    }
}
