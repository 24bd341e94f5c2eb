// Stand-in for Minecraft's NativeImage (class_1011): host code, written from the mod's callers only.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/** An RGBA image kept in Java memory; pixels are ints in the game's ABGR order. */
public class class_1011 implements AutoCloseable {
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("Invalid texture size: " + width + "x" + height);
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** getWidth. */
    public int method_4307() {
        return width;
    }

    /** getHeight. */
    public int method_4323() {
        return height;
    }

    /** setColor (ABGR). */
    public void method_4305(int x, int y, int abgr) {
        pixels[index(x, y)] = abgr;
    }

    /** getColor (ABGR). */
    public int method_4315(int x, int y) {
        return pixels[index(x, y)];
    }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        return y * width + x;
    }

    /** Host: writes the image as a PNG file (creating parent directories). */
    public void writeTo(Path path) throws IOException {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                // ABGR -> ARGB: swap the red and blue bytes.
                img.setRGB(x, y, (c & 0xFF00FF00) | ((c & 0xFF) << 16) | ((c >> 16) & 0xFF));
            }
        }
        if (path.getParent() != null) Files.createDirectories(path.getParent());
        if (!ImageIO.write(img, "png", path.toFile())) throw new IOException("no PNG writer");
    }

    @Override
    public void close() {
        pixels = null;
    }
}
