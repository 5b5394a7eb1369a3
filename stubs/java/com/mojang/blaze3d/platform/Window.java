// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
// The window is an image: the GUI paints into it with Java2D, scaled by the GUI scale.
package com.mojang.blaze3d.platform;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public final class Window {
    private final int width;
    private final int height;
    private final int guiScale;
    private final BufferedImage image;
    private final Graphics2D graphics;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        this.graphics = image.createGraphics();
        graphics.scale(guiScale, guiScale);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return (int) Math.ceil((double) width / guiScale);
    }

    public int getGuiScaledHeight() {
        return (int) Math.ceil((double) height / guiScale);
    }

    public BufferedImage image() {
        return image;
    }

    public Graphics2D graphics() {
        return graphics;
    }
}
