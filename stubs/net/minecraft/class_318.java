// Stand-in for Minecraft's ScreenshotRecorder (class_318): host code, written from the mod's callers only.
package net.minecraft;

import java.io.File;
import java.nio.file.Path;
import java.util.function.Consumer;

public final class class_318 {
    private class_318() {
    }

    /**
     * saveScreenshot: writes a PNG of the framebuffer's size to <gameDir>/screenshots/<fileName>.
     * The stand-in renders no pixels, so the image is the cleared (opaque black) frame.
     */
    public static void method_22690(File gameDir, String fileName, class_276 framebuffer, Consumer<class_2561> receiver) {
        int w = Math.max(1, framebuffer.field_1482), h = Math.max(1, framebuffer.field_1481);
        Path file = gameDir.toPath().resolve("screenshots").resolve(fileName);
        try (class_1011 image = new class_1011(w, h, false)) {
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.method_4305(x, y, 0xFF000000);
            image.writeTo(file);
            receiver.accept(class_2561.method_43469("screenshot.success", file.getFileName().toString()));
        } catch (Exception e) {
            receiver.accept(class_2561.method_43469("screenshot.failure", e.getMessage()));
        }
    }
}
