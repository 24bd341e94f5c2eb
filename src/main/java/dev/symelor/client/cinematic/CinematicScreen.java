/*
 * Draws the 2D overlay each frame while a strike is active, computing a CameraPath shot from the
 * strike and frame delta. In order, it draws an optional screen grade, a full-screen fade,
 * letterbox bars that grow in, the weapon code and name, then the status and readout, a centred
 * word and a skip hint. Every frame's drawing runs inside CinematicController.guard, so an
 * exception ends the cinematic instead of repeating. Closing or removing the screen routes back to
 * the controller, which owns the session state.
 */
package dev.symelor.client.cinematic;

import dev.symelor.client.ClientConfig;
import dev.symelor.client.ClientStrike;
import dev.symelor.client.cinematic.journey.JourneyScene;
import dev.symelor.client.fx.StrikeGrade;
import dev.symelor.client.render.Fx;
import dev.symelor.client.render.PostFx;
import dev.symelor.client.render.WeaponLook;
import dev.symelor.client.ui.NeonText;
import dev.symelor.client.ui.ScreenGrade;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** The cinematic takeover screen: renders the 2D overlay on top of the camera path. */
@Environment(EnvType.CLIENT)
public class CinematicScreen extends class_437 {
    /**
     * The sum of frame deltas since this screen first rendered, which drives the bar growth and
     * the grade.
     */
    private float age;

    public CinematicScreen() {
        super(class_2561.method_43473());
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        ClientStrike s = CinematicController.strike();
        if (s == null) return;
        age += delta;
        CinematicController.guard(() -> overlay(ctx, s, delta));
    }

    private void overlay(class_332 ctx, ClientStrike s, float delta) {
        CameraPath.Shot shot = CameraPath.compute(s, delta);
        int w = field_22789, h = field_22790;
        WeaponLook look = WeaponLook.of(s.weapon);
        class_310 mc = class_310.method_1551();

        // Screen-space grade, only when the post shader did not run this frame
        if (!shot.space && !PostFx.appliedThisFrame()) {
            ScreenGrade.draw(ctx, StrikeGrade.compute(mc.field_1773.method_19418().method_19326(), delta), age);
        }

        // The dark fade always shows at full strength; other flashes follow the configured strength
        float strength = shot.fadeColor == 0x0A0E1E ? 1f : ClientConfig.get().flashStrength;
        if (shot.fade > 0.003f) ctx.method_25294(0, 0, w, h, Fx.argb(Math.min(1f, shot.fade * strength), shot.fadeColor));

        // Bar height eases in over roughly 30 units of age, scaled to 8% of the height. A height
        // of 480 gives 38.4 times the eased factor.
        int bar = (int) (h * 0.08f * Fx.smooth(age / 30f));
        ctx.method_25294(0, 0, w, bar, 0xFF000000);
        ctx.method_25294(0, h - bar, w, h, 0xFF000000);

        // "SS-0" is prefixed verbatim, so ordinal 0 shows SS-01 and ordinal 9 shows SS-010.
        int code = s.weapon.ordinal() + 1;
        NeonText.caption(ctx, field_22793, "SS-0" + code, 14, bar + 8, Fx.argb(0.7f, look.inner()), false);
        NeonText.draw(ctx, field_22793, class_2561.method_43471(s.weapon.translationKey()).getString().toUpperCase(),
            74, bar + 24, 1.4f, 1.5f, look.inner(), look.mid(), 0.95f);

        if (!shot.status.isEmpty()) {
            String status = class_2561.method_43471("cosmic_apocalypse.cine." + shot.status).getString().toUpperCase();
            NeonText.caption(ctx, field_22793, status, w - 14, bar + 8, 0xE0FFFFFF, true);
            NeonText.caption(ctx, field_22793, readout(s, shot, delta), w - 14, bar + 20, 0x90C8D0E0, true);
        }

        // Centre word: weapon name after the voyage, then stage names, departure, impact and reveal.
        String word = ""; float wordAlpha = 0f;
        // Charge progress is used only in phase 0. For example, phaseAge 50 with chargeTicks 200
        // gives 0.25, inside the leaving window. Outside phase 0 the value is 1, so the
        // charge-only windows never match.
        float fraction = s.phase == 0 ? (s.phaseAge + delta) / s.chargeTicks : 1f;
        float voyageEnd = Voyage.voyageEnd(s);
        Object[] stage = Voyage.current(s, delta);
        // Branch order sets priority. The weapon name shows from voyageEnd to voyageEnd+0.26,
        // fading in over 0.05 and out over the last 0.07. It is drawn here in large type, and word
        // is cleared so the lower draw is skipped.
        if (s.phase == 0 && fraction > voyageEnd && fraction < voyageEnd + 0.26f) {
            word = class_2561.method_43471(s.weapon.translationKey()).getString().toUpperCase();
            wordAlpha = Fx.range(fraction, voyageEnd, voyageEnd + 0.05f) * (1f - Fx.range(fraction, voyageEnd + 0.19f, voyageEnd + 0.26f));
            NeonText.draw(ctx, field_22793, word, w / 2f, h * 0.45f, 4.2f, 3.0f, look.inner(), look.outer(), wordAlpha);
            word = "";
        } else if (stage != null) {
            // A voyage stage owns the word canvas while its destination is on screen
            float u = (float) stage[1];
            word = class_2561.method_43471("cosmic_apocalypse.stage." + ((JourneyScene) stage[0]).id())
                .getString().toUpperCase();
            wordAlpha = Fx.range(u, 0.12f, 0.25f) * (1f - Fx.range(u, 0.75f, 0.9f));
        } else if (s.phase == 0 && fraction > 0.14f && fraction < 0.3f) {
            word = class_2561.method_43471("cosmic_apocalypse.word.leaving").getString().toUpperCase();
            wordAlpha = Fx.range(fraction, 0.14f, 0.18f) * (1f - Fx.range(fraction, 0.26f, 0.3f));
        } else if (s.impactAge >= 0f && s.completeAge < 0f) {
            word = class_2561.method_43471("cosmic_apocalypse.word." + s.weapon.id() + ".impact").getString().toUpperCase();
            wordAlpha = Fx.range(s.impactAge + delta, 8f, 20f);
        } else if (s.completeAge >= 0f && s.completeAge < 150f) {
            word = class_2561.method_43471("cosmic_apocalypse.word." + s.weapon.id() + ".reveal").getString().toUpperCase();
            wordAlpha = Fx.range(s.completeAge + delta, 20f, 40f) * (1f - Fx.range(s.completeAge + delta, 120f, 150f));
        }
        if (!word.isEmpty()) {
            NeonText.draw(ctx, field_22793, word, w / 2f, h * 0.82f, 2.4f, 6f, 0xFFFFFF, look.inner(), wordAlpha);
        }

        String skip = class_2561.method_43471("cosmic_apocalypse.cine.skip").getString();
        // Right-aligned 14 px from the edge, just above the bottom bar.
        ctx.method_51433(field_22793, skip, w - 14 - field_22793.method_1727(skip), h - bar - 12, 0x70FFFFFF, false);
    }

    private String readout(ClientStrike s, CameraPath.Shot shot, float delta) {
        return switch (shot.status) {
            case "lock" -> String.format("%d / %d / %d", s.target.method_10263(), s.target.method_10264(), s.target.method_10260());
            // Progress 0.5 gives 0.4+0.25*900, which is 225.4.
            case "ascent" -> String.format("ALT %.1f KM", 0.4 + shot.progress * shot.progress * 900.0f);
            case "voyage" -> {
                // The distance readout climbs with progress through the voyage stages
                float span = Voyage.voyageEnd(s) - Voyage.ASCENT_END;
                // A span of zero or less pins progress at 0, avoiding division by zero.
                float vu = span <= 0f ? 0f : Math.clamp((shot.progress - Voyage.ASCENT_END) / span, 0f, 1f);
                // The exponent runs from -5 to -5+1.6 per stage. With 2 stages at the end, that is
                // 10^-1.8, about 0.0158, shown as about 149,900 million km. Light-years appear
                // only once the exponent reaches 0, for example with 4 stages past 0.78 of the
                // voyage.
                double ly = Math.pow(10.0, -5.0 + vu * (Voyage.stages(s).size() * 1.6));
                yield ly < 1.0 ? String.format("%.0f MILLONES KM", ly * 9.46e6) : String.format("%,.0f AÑOS LUZ", ly);
            }
            case "platform", "charge" -> Math.round(SpacePath.charge(s, delta) * 100f) + "%";
            // The countdown is the remaining travel ticks halved, clamped at zero.
            case "fire" -> "T-" + Math.max(0, (int) ((s.travelTicks - s.phaseAge) / 2f));
            default -> "R " + s.radius + "  D " + s.depth;
        };
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Intentionally empty: the world stays visible behind the overlay.
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        CinematicController.stop();
    }

    @Override
    public void method_25432() {
        CinematicController.onScreenRemoved();
    }
}
