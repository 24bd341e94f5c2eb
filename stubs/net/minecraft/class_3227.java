// Stand-in for Minecraft's ServerLightingProvider (class_3227): host code, written from the mod's callers only.
package net.minecraft;

import java.util.concurrent.CompletableFuture;

/** Lighting is not computed by the stand-in: requests are counted and complete at once. */
public class class_3227 {
    public long sectionUpdates, blockChecks, chunkRelights;

    /** setSectionStatus. */
    public void method_15551(class_4076 pos, boolean notReady) {
        sectionUpdates++;
    }

    /** checkBlock. */
    public void method_15513(class_2338 pos) {
        blockChecks++;
    }

    /** Relights a chunk; done at once. */
    public CompletableFuture<?> method_53694(int cx, int cz) {
        chunkRelights++;
        return CompletableFuture.completedFuture(null);
    }
}
