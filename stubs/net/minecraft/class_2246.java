// Stand-in for Minecraft's Blocks (class_2246): host code, written from the mod's callers only.
package net.minecraft;

/**
 * The blocks the mod names plus those the flat world and the launcher's fill verb need,
 * each registered in the block registry as minecraft:<name>. Hardness follows the game (bedrock
 * -1, fluids 100); fluids are class_2404, sand and gravel class_2346, plants let movement
 * through, and underwater plants hold water.
 */
public final class class_2246 {
    private class_2246() {}

    public static final class_2248 field_10124 = register("air", new class_2248(new class_2248.Settings().air()));
    public static final class_2248 field_10340 = register("stone", new class_2248(new class_2248.Settings().hardness(1.5f)));
    public static final class_2248 field_10566 = register("dirt", new class_2248(new class_2248.Settings().hardness(0.5f)));
    public static final class_2248 field_10219 = register("grass_block", new class_2248(new class_2248.Settings().hardness(0.6f)));
    public static final class_2248 field_10253 = register("coarse_dirt", new class_2248(new class_2248.Settings().hardness(0.5f)));
    public static final class_2248 field_9987 = register("bedrock", new class_2248(new class_2248.Settings().hardness(-1f)));
    public static final class_2248 field_10382 = register("water", new class_2404(class_3612.field_15910, new class_2248.Settings().hardness(100f).noCollision()));
    public static final class_2248 field_10164 = register("lava", new class_2404(class_3612.field_15908, new class_2248.Settings().hardness(100f).luminance(15).noCollision()));
    public static final class_2248 field_10102 = register("sand", new class_2346(new class_2248.Settings().hardness(0.5f)));
    public static final class_2248 field_10534 = register("red_sand", new class_2346(new class_2248.Settings().hardness(0.5f)));
    public static final class_2248 field_10255 = register("gravel", new class_2346(new class_2248.Settings().hardness(0.6f)));
    public static final class_2248 field_9979 = register("sandstone", new class_2248(new class_2248.Settings().hardness(0.8f)));
    public static final class_2248 field_10344 = register("red_sandstone", new class_2248(new class_2248.Settings().hardness(0.8f)));
    public static final class_2248 field_10467 = register("smooth_sandstone", new class_2248(new class_2248.Settings().hardness(2f)));
    public static final class_2248 field_10115 = register("andesite", new class_2248(new class_2248.Settings().hardness(1.5f)));
    /**
     * The game's oak log has an axis property; this stub log has no properties.
     */
    public static final class_2248 field_10431 = register("oak_log", new class_2248(new class_2248.Settings().hardness(2f)));
    public static final class_2248 field_10503 = register("oak_leaves", new class_2248(new class_2248.Settings().hardness(0.2f).properties(class_2741.field_12514, class_2741.field_12508)));
    public static final class_2248 field_10479 = register("short_grass", new class_2248(new class_2248.Settings().hardness(0f).noCollision()));
    /**
     * In the game tall grass and large fern are two-block plants with a half property; here each
     * is a single block with no properties.
     */
    public static final class_2248 field_10214 = register("tall_grass", new class_2248(new class_2248.Settings().hardness(0f).noCollision()));
    public static final class_2248 field_10112 = register("fern", new class_2248(new class_2248.Settings().hardness(0f).noCollision()));
    public static final class_2248 field_10313 = register("large_fern", new class_2248(new class_2248.Settings().hardness(0f).noCollision()));
    public static final class_2248 field_10428 = register("dead_bush", new class_2248(new class_2248.Settings().hardness(0f).noCollision()));
    public static final class_2248 field_10449 = register("poppy", new class_2248(new class_2248.Settings().hardness(0f).noCollision()));
    public static final class_2248 field_10376 = register("seagrass", new WaterPlant(new class_2248.Settings().hardness(0f).noCollision()));
    /**
     * The game's tall seagrass has a half property for its two blocks; this stub one has none.
     */
    public static final class_2248 field_10238 = register("tall_seagrass", new WaterPlant(new class_2248.Settings().hardness(0f).noCollision()));
    /**
     * The game's kelp has an age property that drives its growth; this stub kelp has no properties
     * and does not grow.
     */
    public static final class_2248 field_9993 = register("kelp", new WaterPlant(new class_2248.Settings().hardness(0f).noCollision()));
    public static final class_2248 field_10463 = register("kelp_plant", new WaterPlant(new class_2248.Settings().hardness(0f).noCollision()));
    /**
     * The game's bubble column has a drag property and pushes entities up or down; in this stub it
     * only holds water.
     */
    public static final class_2248 field_10422 = register("bubble_column", new WaterPlant(new class_2248.Settings().hardness(0f).noCollision()));
    /**
     * The game's snow layer has a layers property, and only a single layer lets entities pass;
     * this stub snow has no layers and never collides.
     */
    public static final class_2248 field_10477 = register("snow", new class_2248(new class_2248.Settings().hardness(0.1f).noCollision()));
    public static final class_2248 field_10491 = register("snow_block", new class_2248(new class_2248.Settings().hardness(0.2f)));
    public static final class_2248 field_27879 = register("powder_snow", new class_2248(new class_2248.Settings().hardness(0.25f).noCollision()));
    public static final class_2248 field_10225 = register("packed_ice", new class_2248(new class_2248.Settings().hardness(0.5f)));
    public static final class_2248 field_10384 = register("blue_ice", new class_2248(new class_2248.Settings().hardness(2.8f)));
    public static final class_2248 field_10033 = register("glass", new class_2248(new class_2248.Settings().hardness(0.3f)));
    public static final class_2248 field_10285 = register("glass_pane", new class_2248(new class_2248.Settings().hardness(0.3f).properties(class_2741.field_12508)));
    public static final class_2248 field_27115 = register("tinted_glass", new class_2248(new class_2248.Settings().hardness(0.3f)));
    public static final class_2248 field_10049 = register("yellow_stained_glass", new class_2248(new class_2248.Settings().hardness(0.3f)));
    public static final class_2248 field_10157 = register("lime_stained_glass", new class_2248(new class_2248.Settings().hardness(0.3f)));
    public static final class_2248 field_10357 = register("green_stained_glass", new class_2248(new class_2248.Settings().hardness(0.3f)));
    public static final class_2248 field_10107 = register("white_concrete", new class_2248(new class_2248.Settings().hardness(1.8f)));
    public static final class_2248 field_10038 = register("gray_concrete", new class_2248(new class_2248.Settings().hardness(1.8f)));
    public static final class_2248 field_10058 = register("red_concrete", new class_2248(new class_2248.Settings().hardness(1.8f)));
    public static final class_2248 field_10206 = register("purple_concrete", new class_2248(new class_2248.Settings().hardness(1.8f)));
    public static final class_2248 field_10421 = register("lime_concrete", new class_2248(new class_2248.Settings().hardness(1.8f)));
    public static final class_2248 field_10458 = register("black_concrete", new class_2248(new class_2248.Settings().hardness(1.8f)));
    public static final class_2248 field_10415 = register("terracotta", new class_2248(new class_2248.Settings().hardness(1.25f)));
    public static final class_2248 field_10015 = register("magenta_terracotta", new class_2248(new class_2248.Settings().hardness(1.25f)));
    public static final class_2248 field_10325 = register("light_blue_terracotta", new class_2248(new class_2248.Settings().hardness(1.25f)));
    public static final class_2248 field_10014 = register("lime_terracotta", new class_2248(new class_2248.Settings().hardness(1.25f)));
    public static final class_2248 field_10444 = register("pink_terracotta", new class_2248(new class_2248.Settings().hardness(1.25f)));
    public static final class_2248 field_10235 = register("cyan_terracotta", new class_2248(new class_2248.Settings().hardness(1.25f)));
    public static final class_2248 field_10570 = register("purple_terracotta", new class_2248(new class_2248.Settings().hardness(1.25f)));
    public static final class_2248 field_10409 = register("blue_terracotta", new class_2248(new class_2248.Settings().hardness(1.25f)));
    public static final class_2248 field_10123 = register("brown_terracotta", new class_2248(new class_2248.Settings().hardness(1.25f)));
    public static final class_2248 field_10328 = register("red_terracotta", new class_2248(new class_2248.Settings().hardness(1.25f)));
    public static final class_2248 field_10085 = register("iron_block", new class_2248(new class_2248.Settings().hardness(5f)));
    public static final class_2248 field_10205 = register("gold_block", new class_2248(new class_2248.Settings().hardness(3f)));
    public static final class_2248 field_33510 = register("raw_gold_block", new class_2248(new class_2248.Settings().hardness(5f)));
    public static final class_2248 field_10002 = register("redstone_block", new class_2248(new class_2248.Settings().hardness(5f)));
    public static final class_2248 field_10153 = register("quartz_block", new class_2248(new class_2248.Settings().hardness(0.8f)));
    public static final class_2248 field_10540 = register("obsidian", new class_2248(new class_2248.Settings().hardness(50f)));
    public static final class_2248 field_22423 = register("crying_obsidian", new class_2248(new class_2248.Settings().hardness(50f).luminance(10)));
    public static final class_2248 field_10092 = register("magma_block", new class_2248(new class_2248.Settings().hardness(0.5f).luminance(3)));
    public static final class_2248 field_10174 = register("sea_lantern", new class_2248(new class_2248.Settings().hardness(0.3f).luminance(15)));
    public static final class_2248 field_22122 = register("shroomlight", new class_2248(new class_2248.Settings().hardness(1f).luminance(15)));
    public static final class_2248 field_10455 = register("end_rod", new class_2248(new class_2248.Settings().hardness(0f).luminance(14)));
    public static final class_2248 field_16541 = register("lantern", new class_2248(new class_2248.Settings().hardness(3.5f).luminance(15).properties(class_2741.field_12508)));
    /**
     * Unlike the game's redstone lamp, which has a lit property and gives light level 15 while
     * lit, this stub lamp has no properties and never gives light.
     */
    public static final class_2248 field_10524 = register("redstone_lamp", new class_2248(new class_2248.Settings().hardness(0.3f)));
    public static final class_2248 field_10327 = register("beacon", new class_2248(new class_2248.Settings().hardness(3f).luminance(15).blockEntity()));
    public static final class_2248 field_10135 = register("prismarine", new class_2248(new class_2248.Settings().hardness(1.5f)));
    public static final class_2248 field_10006 = register("prismarine_bricks", new class_2248(new class_2248.Settings().hardness(1.5f)));
    public static final class_2248 field_10297 = register("dark_prismarine", new class_2248(new class_2248.Settings().hardness(1.5f)));
    public static final class_2248 field_10286 = register("purpur_block", new class_2248(new class_2248.Settings().hardness(1.5f)));
    /**
     * The game's purpur pillar has an axis property, as do crimson hyphae and basalt below; here
     * none of them has properties.
     */
    public static final class_2248 field_10505 = register("purpur_pillar", new class_2248(new class_2248.Settings().hardness(1.5f)));
    public static final class_2248 field_10462 = register("end_stone_bricks", new class_2248(new class_2248.Settings().hardness(3f)));
    public static final class_2248 field_10515 = register("netherrack", new class_2248(new class_2248.Settings().hardness(0.4f)));
    public static final class_2248 field_10541 = register("nether_wart_block", new class_2248(new class_2248.Settings().hardness(1f)));
    public static final class_2248 field_22115 = register("warped_wart_block", new class_2248(new class_2248.Settings().hardness(1f)));
    public static final class_2248 field_22120 = register("crimson_nylium", new class_2248(new class_2248.Settings().hardness(0.4f)));
    public static final class_2248 field_22505 = register("crimson_hyphae", new class_2248(new class_2248.Settings().hardness(2f)));
    public static final class_2248 field_9986 = register("red_nether_bricks", new class_2248(new class_2248.Settings().hardness(2f)));
    public static final class_2248 field_22091 = register("basalt", new class_2248(new class_2248.Settings().hardness(1.25f)));
    public static final class_2248 field_29032 = register("smooth_basalt", new class_2248(new class_2248.Settings().hardness(1.25f)));
    public static final class_2248 field_23869 = register("blackstone", new class_2248(new class_2248.Settings().hardness(1.5f)));
    public static final class_2248 field_23873 = register("polished_blackstone", new class_2248(new class_2248.Settings().hardness(2f)));
    public static final class_2248 field_23880 = register("gilded_blackstone", new class_2248(new class_2248.Settings().hardness(1.5f)));
    public static final class_2248 field_27114 = register("calcite", new class_2248(new class_2248.Settings().hardness(0.75f)));
    public static final class_2248 field_27159 = register("amethyst_block", new class_2248(new class_2248.Settings().hardness(1.5f)));
    public static final class_2248 field_27165 = register("tuff", new class_2248(new class_2248.Settings().hardness(1.5f)));
    public static final class_2248 field_29031 = register("cobbled_deepslate", new class_2248(new class_2248.Settings().hardness(3.5f)));
    public static final class_2248 field_28892 = register("polished_deepslate", new class_2248(new class_2248.Settings().hardness(3.5f)));
    public static final class_2248 field_28896 = register("deepslate_tiles", new class_2248(new class_2248.Settings().hardness(3.5f)));
    public static final class_2248 field_27116 = register("oxidized_copper", new class_2248(new class_2248.Settings().hardness(3f)));
    public static final class_2248 field_27119 = register("copper_block", new class_2248(new class_2248.Settings().hardness(3f)));
    public static final class_2248 field_27124 = register("cut_copper", new class_2248(new class_2248.Settings().hardness(3f)));
    public static final class_2248 field_27135 = register("waxed_copper_block", new class_2248(new class_2248.Settings().hardness(3f)));
    /**
     * The game's copper bulb has lit and powered properties and gives light while lit; this stub
     * bulb has neither and gives no light.
     */
    public static final class_2248 field_47072 = register("copper_bulb", new class_2248(new class_2248.Settings().hardness(3f)));
    public static final class_2248 field_28681 = register("moss_block", new class_2248(new class_2248.Settings().hardness(0.1f)));
    public static final class_2248 field_37568 = register("sculk", new class_2248(new class_2248.Settings().hardness(0.2f)));
    /**
     * The game's froglights have an axis property; these three stub froglights have only their
     * light level and hardness.
     */
    public static final class_2248 field_37572 = register("ochre_froglight", new class_2248(new class_2248.Settings().hardness(0.3f).luminance(15)));
    public static final class_2248 field_37573 = register("verdant_froglight", new class_2248(new class_2248.Settings().hardness(0.3f).luminance(15)));
    public static final class_2248 field_37574 = register("pearlescent_froglight", new class_2248(new class_2248.Settings().hardness(0.3f).luminance(15)));
    /** Not named by the mod: a member of its strike_immune tag, so a fill can place an immune block. */
    public static final class_2248 COMMAND_BLOCK = register("command_block", new class_2248(new class_2248.Settings().hardness(-1f)));

    /** Kelp, seagrass and bubble columns: always full of still water. */
    private static final class WaterPlant extends class_2248 {
        WaterPlant(Settings settings) { super(settings); }

        @Override
        public class_3610 method_9545(class_2680 state) { return class_3612.field_15910.method_15785(); }
    }

    private static class_2248 register(String name, class_2248 block) {
        return class_2378.method_10230(class_7923.field_41175, class_2960.method_60655("minecraft", name), block);
    }

    /** Loads this class, registering every block (host: called by class_7923). */
    static void bootstrap() {}
}
