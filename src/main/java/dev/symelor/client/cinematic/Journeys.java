/*
 * Maps each weapon type to its list of introductory scenes. of() builds a route on first request
 * through build() and keeps it in ROUTES, so later calls return the same list. build() routes
 * fifteen named weapons to their own journey classes and passes every other value to
 * JourneysExtra. stop() wraps a single Voyage stage as a one-scene route whose camera and drawing
 * come from VoyageScene.
 */
package dev.symelor.client.cinematic;

import dev.symelor.client.cinematic.journey.JourneyScene;
import dev.symelor.client.render.Fx;
import dev.symelor.weapon.WeaponType;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Per-weapon introductory journeys. Every weapon has its own hand-designed fly-through built
 * from {@link Fx}.
 */
@Environment(EnvType.CLIENT)
public final class Journeys {

    /**
     * Filled lazily, one entry per weapon, only through of().
     */
    private static final Map<WeaponType, List<JourneyScene>> ROUTES = new EnumMap<>(WeaponType.class);

    private Journeys() {
    }

    /** The introductory route for a weapon, built once and cached. */
    public static List<JourneyScene> of(WeaponType w) {
        // computeIfAbsent calls build only when the weapon has no entry yet; a null result would
        // not be stored.
        return ROUTES.computeIfAbsent(w, Journeys::build);
    }

    /** A single Voyage stop packaged as a one-scene journey. */
    static JourneyScene stop(Voyage.Stage stage) {
        // The scene name is the stage's enum name in lower case.
        return JourneyScene.of(stage.name().toLowerCase(), true,
                u -> VoyageScene.camera(stage, u),
                (s, u, t) -> VoyageScene.render(s, stage, u, t));
    }

    private static List<JourneyScene> build(WeaponType w) {
        return switch (w) {
            case HELIOS_LANCE -> HeliosJourney.scenes();
            case LUNAR_RAILGUN -> LunarJourney.scenes();
            case STELLAR_FLARE -> StellarJourney.scenes();
            case GALACTIC_JET -> GalacticJourney.scenes();
            case SINGULARITY -> SingularityJourney.scenes();
            case TESSERACT_RIFT -> TesseractJourney.scenes();
            case QUASAR_CANNON -> QuasarJourney.scenes();
            case METEOR_STORM -> MeteorJourney.scenes();
            case ANTIMATTER_BLOOM -> AntimatterJourney.scenes();
            case PULSAR_LIGHTHOUSE -> PulsarJourney.scenes();
            case NEBULA_SHROUD -> NebulaJourney.scenes();
            case GAMMA_BURST -> GammaJourney.scenes();
            case DARK_MATTER_HAMMER -> DarkMatterJourney.scenes();
            case CHRONO_SHATTER -> ChronoJourney.scenes();
            case MAGNETAR_WHIP -> MagnetarJourney.scenes();
            // Any weapon type not listed above is resolved by JourneysExtra.
            default -> JourneysExtra.of(w);
        };
    }
}
