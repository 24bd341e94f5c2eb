/*
 * Builds the effects settings screen from the client config. Each control writes its change back
 * to ClientConfig and saves it at once. The profile and toggle buttons then call method_41843 so
 * the widgets are rebuilt and their labels and states show the new config. Slider values are read
 * once when the screen is built, from the active profile's effect map. Moving any effect slider
 * switches the config to CUSTOM, first copying the current mix into it. Closing the screen returns
 * to the parent screen.
 */
package dev.symelor.client.effects;

import dev.symelor.client.ClientConfig;
import dev.symelor.client.render.PostFx;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_357;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Effects settings panel — preset buttons, a master slider, the performance /
 * event toggles, and EVERY distortion effect with its own independent slider, so
 * effects are freely combinable. Reflects the active preset; touching any slider
 * promotes the mix to CUSTOM.
 */
@Environment(EnvType.CLIENT)
public class EffectsScreen extends class_437 {
    /**
     * The screen restored by method_25419.
     */
    private final class_437 parent;

    public EffectsScreen(class_437 parent) {
        super(class_2561.method_43471("cosmic_apocalypse.effects.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        ClientConfig cfg = ClientConfig.get();

        // profile row
        EffectProfile[] profiles = EffectProfile.values();
        // Button width is capped at 110. At width 854 with 7 profiles, (834 / 7) - 4 = 115, so it
        // becomes 110.
        int bw = Math.min(110, (this.field_22789 - 20) / profiles.length - 4);
        // Centers the row: at width 854 with bw = 110, x0 = 427 - (7 * 114) / 2 = 28.
        int x0 = this.field_22789 / 2 - (profiles.length * (bw + 4)) / 2;
        for (int i = 0; i < profiles.length; i++) {
            EffectProfile p = profiles[i];
            class_4185 b = this.method_37063(class_4185.method_46430(class_2561.method_43471(p.translationKey()),
                    btn -> {
                        cfg.effectProfile = p.id();
                        ClientConfig.save();
                        // Rebuilds the widgets so the button states and sliders reflect the newly
                        // chosen profile.
                        this.method_41843();
                    }).method_46434(x0 + i * (bw + 4), 22, bw, 18).method_46431());
            // False only for the button of the active profile.
            b.field_22763 = EffectStack.profile() != p;
        }

        // master intensity + quality + events
        int y = 46;
        this.method_37063(new Slider(this.field_22789 / 2 - 205, y, 200,
                class_2561.method_43471("cosmic_apocalypse.effects.master"), cfg.effectMaster) {
            // field_22753 is saved on every value change, with no rebuild.
            @Override protected void method_25344() { cfg.effectMaster = (float) field_22753; ClientConfig.save(); }
        });
        this.method_37063(class_4185.method_46430(class_2561.method_43471(cfg.effectHighQuality
                ? "cosmic_apocalypse.effects.quality_high" : "cosmic_apocalypse.effects.quality_low"), btn -> {
            cfg.effectHighQuality = !cfg.effectHighQuality; ClientConfig.save(); this.method_41843();
        }).method_46434(this.field_22789 / 2 + 5, y, 98, 20).method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471(cfg.effectEvents
                ? "cosmic_apocalypse.effects.events_on" : "cosmic_apocalypse.effects.events_off"), btn -> {
            cfg.effectEvents = !cfg.effectEvents; ClientConfig.save(); this.method_41843();
        }).method_46434(this.field_22789 / 2 + 107, y, 98, 20).method_46431());

        // per-effect intensity sliders, two or three columns
        Map<ScreenEffect, Float> current = EffectStack.effects(EffectStack.profile());
        ScreenEffect[] fx = ScreenEffect.values();
        // Three columns only when wider than 640.
        int cols = this.field_22789 > 640 ? 3 : 2;
        int colW = Math.min(200, (this.field_22789 - 40) / cols - 6);
        int startX = this.field_22789 / 2 - (cols * (colW + 6)) / 2;
        // Row height is clamped to 20..22. For example, 24 effects in 3 columns make 8 rows, and
        // at height 270 that gives (160 / 8) = 20.
        int rowH = Math.max(20, Math.min(22, (this.field_22790 - 110) / ((fx.length + cols - 1) / cols)));
        for (int i = 0; i < fx.length; i++) {
            ScreenEffect e = fx[i];
            int cx = startX + (i % cols) * (colW + 6);
            int cy = 76 + (i / cols) * rowH;
            class_2561 label = class_2561.method_43471(e.translationKey());
            this.method_37063(new Slider(cx, cy, colW, label, current.getOrDefault(e, 0f)) {
                @Override protected void method_25344() {
                    // editing any slider snaps to CUSTOM, seeded from the current mix
                    if (EffectStack.profile() != EffectProfile.CUSTOM) {
                        cfg.customEffects.clear();
                        for (Map.Entry<ScreenEffect, Float> en : EffectStack.effects(EffectStack.profile()).entrySet())
                            cfg.customEffects.put(en.getKey().id(), en.getValue());
                        cfg.effectProfile = EffectProfile.CUSTOM.id();
                    }
                    cfg.customEffects.put(e.id(), (float) field_22753);
                    ClientConfig.save();
                }
            });
        }

        // Calls method_25419, which returns to the parent screen.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419())
                .method_46434(this.field_22789 / 2 - 50, this.field_22790 - 26, 100, 20).method_46431());
    }

    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
        // dims only the top strip instead of drawing the default background
        ctx.method_25296(0, 0, this.field_22789, 70, 0xC0000000, 0x60000000);
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        // The title is centered at the top, above the dimmed strip.
        ctx.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 8, 0xFFFF6AE8); // neon pink
        // An error line is shown near the bottom only when PostFx reports failure.
        if (PostFx.failed()) {
            ctx.method_27534(this.field_22793,
                    class_2561.method_43471("cosmic_apocalypse.effects.unsupported"),
                    this.field_22789 / 2, this.field_22790 - 40, 0xFFFF5050); // error red
        }
    }

    /** Percentage slider; subclasses store the value. */
    @Environment(EnvType.CLIENT)
    private abstract static class Slider extends class_357 {
        private final class_2561 label;

        Slider(int x, int y, int w, class_2561 label, double value) {
            // Starts with an empty message. The call below fills in the label and percentage right
            // away.
            super(x, y, w, 20, class_2561.method_43473(), value);
            this.label = label;
            this.method_25346();
        }

        @Override
        protected void method_25346() {
            // A value of 0.456 rounds to 46, shown as "<label>: 46%".
            this.method_25355(class_2561.method_43473().method_10852(label)
                    .method_27693(": " + Math.round(this.field_22753 * 100) + "%"));
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Does nothing when field_22787 is null.
        if (this.field_22787 != null) this.field_22787.method_1507(this.parent);
    }
}
