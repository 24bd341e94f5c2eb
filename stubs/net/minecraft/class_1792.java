// Stand-in for Minecraft's Item (class_1792): host code, written from the mod's callers only.
package net.minecraft;

import java.util.List;

public class class_1792 {
    private final int maxCount;
    private final class_1814 rarity;
    private final boolean fireproof;

    public class_1792(class_1793 settings) {
        this.maxCount = settings.maxCount;
        this.rarity = settings.rarity;
        this.fireproof = settings.fireproof;
    }

    public int maxCount() { return maxCount; }
    public class_1814 rarity() { return rarity; }
    public boolean fireproof() { return fireproof; }

    /** use(world, user, hand): a plain item does nothing and passes. */
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        return class_1271.method_22430(user.method_5998(hand));
    }

    /** appendTooltip: a plain item adds no lines. */
    public void method_7851(class_1799 stack, class_9635 context, List<class_2561> tooltip, class_1836 type) {
    }

    /** hasGlint: plain items have no enchantments here, so no glint. */
    public boolean method_7886(class_1799 stack) {
        return false;
    }

    /** The registered id, e.g. cosmic_apocalypse:orbital_uplink (host output). */
    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    // Item.Settings
    public static class class_1793 {
        private int maxCount = 64;
        private class_1814 rarity = class_1814.field_8906;
        private boolean fireproof;

        /** maxCount */
        public class_1793 method_7889(int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

        /** rarity */
        public class_1793 method_7894(class_1814 rarity) {
            this.rarity = rarity;
            return this;
        }

        /** fireproof */
        public class_1793 method_24359() {
            this.fireproof = true;
            return this;
        }
    }

    // Item.TooltipContext
    public interface class_9635 {
        /** The host's context: no registries or map state are needed by the mod. */
        class_9635 DEFAULT = new class_9635() {};
    }
}
