package dev.symelor.client.ui;

import dev.symelor.SymeLor;
import dev.symelor.client.ClientStrike;
import dev.symelor.client.fx.TargetingFx;
import dev.symelor.client.fx.TerrainLift;
import dev.symelor.client.fx.WorldFx;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.weapon.WeaponType;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_5481;

/**
 * The screen-space orbital readout: the weapon title, a spinning platform preview,
 * a status line, decorative telemetry bars and a post-impact report. Suppressed
 * when vanilla hides the HUD (F1).
 */
@Environment(EnvType.CLIENT)
public final class HudPanel {

    /** The weapon shown when the player has no live strike of their own. */
    private static WeaponType lastWeapon = WeaponType.HELIOS_LANCE;
    /** Accumulates per-frame ticks for the animations. */
    private static float time;

    private HudPanel() {
    }

    /** Sets the weapon shown while no own strike is active. */
    public static void setWeapon(WeaponType w) {
        lastWeapon = w;
    }

    public static void render(class_332 ctx, class_310 mc, float td) {
        // Time advances before the early returns, so the animations keep running on frames where
        // nothing is drawn.
        time += td;
        // No player yet, or the HUD is hidden.
        if (mc.field_1724 == null || mc.field_1690.field_1842) return;
        // The panel only shows while targeting: a held uplink, your own live strike,
        // or the targeting overlay itself.
        ClientStrike own = null;
        // If several strikes are owned, the last one in iteration order wins.
        for (ClientStrike s : WorldFx.strikes().values()) if (s.owner) own = s;
        boolean holding = mc.field_1724.method_6047().method_31574(SymeLor.ORBITAL_UPLINK)
                || mc.field_1724.method_6079().method_31574(SymeLor.ORBITAL_UPLINK);
        if (own == null && !holding && !TargetingFx.active()) return;
        // An active launch always speaks for itself; otherwise it's the weapon you're
        // ready to fire.
        WeaponType w = own != null ? own.weapon : lastWeapon;
        WeaponLook look = WeaponLook.of(w);

        // A 150x74 box anchored 6 px in from the bottom-right screen corner.
        int pw = 150;
        int ph = 74;
        int x = ctx.method_51421() - pw - 6;
        int y = ctx.method_51443() - ph - 6;

        // Title floats just above the box like a caption, not inside it.
        String title = "SS-0" + (w.ordinal() + 1) + " · " + class_2561.method_43471(w.translationKey()).getString();
        // Palette colours have no alpha byte, so it is forced to fully opaque.
        ctx.method_51433(mc.field_1772, title, x, y - 11, 0xFF000000 | look.inner(), true);

        // Dark glass panel with a weapon-coloured frame.
        ctx.method_25296(x, y, x + pw, y + ph, 0xC0080A14, 0xC0140A20);
        int border = 0xFF000000 | look.mid();
        // One-pixel frame: top, bottom, left and right edges.
        ctx.method_25294(x, y, x + pw, y + 1, border);
        ctx.method_25294(x, y + ph - 1, x + pw, y + ph, border);
        ctx.method_25294(x, y, x + 1, y + ph, border);
        ctx.method_25294(x + pw - 1, y, x + pw, y + ph, border);

        // Spinning platform sketch: charge while ours is charging, full once it has
        // launched, a small idle value before we even fire.
        float charge = own == null ? 0.2f : (own.phase == 0 ? Math.clamp(own.phaseAge / own.chargeTicks, 0f, 1f) : 1f);
        // Clip the model to the left column inside the frame so it cannot spill over the status
        // text; paired with the pop after the draw.
        ctx.method_44379(x + 1, y + 1, x + 70, y + ph - 1);
        // Centred 36 px in, at half height, fitted to 64 px.
        PlatformPreview.draw(ctx, w, x + 36, y + ph / 2f, 64f, time, charge);
        ctx.method_44380();

        // Status block on the right, wrapped to the column width.
        String status;
        int col = 0xFFC8D0E0;
        if (own == null) {
            status = class_2561.method_43471(TargetingFx.active() ? "cosmic_apocalypse.hud.aiming"
                    : "cosmic_apocalypse.hud.ready").getString();
        } else if (own.phase == 0) {
            // Phase 0 is charging. For example, phaseAge 30 of 60 chargeTicks shows 50%.
            status = class_2561.method_43469("cosmic_apocalypse.hud.charging", Math.round(charge * 100f)).getString();
            col = 0xFF000000 | look.inner();
        } else if (own.phase == 1) {
            status = class_2561.method_43471("cosmic_apocalypse.hud.inbound").getString();
            col = 0xFFFFD060;
        } else if (own.completeAge < 0f) {
            // Past phase 1, a negative completeAge shows the impact line; otherwise the crater
            // radius is reported.
            status = class_2561.method_43471("cosmic_apocalypse.hud.impact").getString();
            col = 0xFFFF6060;
        } else {
            status = class_2561.method_43469("cosmic_apocalypse.hud.crater", own.radius).getString();
        }

        // Three animated telemetry bars (pure decoration).
        for (int i = 0; i < 3; i++) {
            // Each bar is 0..64 px wide, and the bars are one radian apart in phase.
            int bw = (int) (64 * Math.abs(Math.sin(time * 0.05f + i)));
            ctx.method_25294(x + 76, y + 10 + i * 4, x + 76 + bw, y + 11 + i * 4, Fx.argb(0.5f, look.mid()));
        }
        // Status starts below the three bars, which occupy rows y+10 to y+19.
        int ty = y + 30;
        // Wrapped at 70 px with a 10 px step, so four lines fit before the box bottom. A fifth
        // line would start on the frame and is not clipped.
        for (class_5481 line : mc.field_1772.method_1728(class_2561.method_43470(status), 70)) {
            ctx.method_51430(mc.field_1772, line, x + 76, ty, col, false);
            ty += 10;
        }

        // Post-impact report: how much terrain the crater threw up.
        if (own != null && TerrainLift.total(own) > 0 && own.completeAge < 200f && own.impactAge >= 0f) {
            // Shown only after impact, for the first 200 units of completeAge, and only when the
            // lift total is positive. It is centred 30 px below the screen centre.
            class_2561 msg = class_2561.method_43469("cosmic_apocalypse.hud.lift",
                    class_2561.method_43471(w.translationKey()), TerrainLift.raised(own), TerrainLift.total(own));
            ctx.method_27534(mc.field_1772, msg, ctx.method_51421() / 2, ctx.method_51443() / 2 + 30, 0xFF000000 | look.outer());
        }
    }
}
