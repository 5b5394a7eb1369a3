// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;

public class NativeImage implements AutoCloseable {
    private final BufferedImage image;

    public NativeImage(int width, int height, boolean clear) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /** Reads the bound texture; 3D is not rasterised, so a target holds its clear colour. */
    public void downloadTexture(int level, boolean opaque) {
        RenderTarget target = RenderTarget.byTextureId(RenderSystem.boundTexture());
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, target.clearColour());
            }
        }
    }

    public void flipY() {
        int w = image.getWidth();
        int h = image.getHeight();
        for (int y = 0; y < h / 2; y++) {
            int[] top = image.getRGB(0, y, w, 1, null, 0, w);
            image.setRGB(0, y, w, 1, image.getRGB(0, h - 1 - y, w, 1, null, 0, w), 0, w);
            image.setRGB(0, h - 1 - y, w, 1, top, 0, w);
        }
    }

    public void writeToFile(Path path) throws IOException {
        ImageIO.write(image, "png", path.toFile());
    }

    @Override
    public void close() {}
}
