// Stand-in for Minecraft's BlockTags (class_3481): host code, written from the mod's callers only.
package net.minecraft;

/** The vanilla block tags the mod names; their members come from data/minecraft/tags/block/*.json. */
public final class class_3481 {
    private class_3481() {}

    public static final class_6862<class_2248> field_15503 = of("leaves");
    public static final class_6862<class_2248> field_15475 = of("logs");
    public static final class_6862<class_2248> field_20339 = of("flowers");
    public static final class_6862<class_2248> field_15490 = of("wool_carpets");
    public static final class_6862<class_2248> field_20341 = of("crops");
    public static final class_6862<class_2248> field_15462 = of("saplings");

    private static class_6862<class_2248> of(String path) {
        return class_6862.method_40092(class_7924.field_41254, class_2960.method_60655("minecraft", path));
    }
}
