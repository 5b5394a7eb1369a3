// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
// Paints with Java2D into the window's image, in GUI units (the window's graphics are scaled).
package net.minecraft.client.gui;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;

/**
 * Paints each call straight into the window image instead of batching vertices as the game's class
 * does. The pose stack is kept, but fill, blit and text ignore its transforms, which the game
 * applies.
 */
public class GuiGraphics {
    private static final Map<ResourceLocation, BufferedImage> TEXTURES = new HashMap<>();
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource bufferSource;
    private final PoseStack pose = new PoseStack();
    private final Graphics2D g;
    private float alpha = 1;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.minecraft = minecraft;
        this.bufferSource = bufferSource;
        this.g = minecraft.getWindow().graphics();
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    public void flush() {
        bufferSource.endBatch();
    }

    public void fill(int x1, int y1, int x2, int y2, int colour) {
        g.setPaint(new Color(colour, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** Top colour to bottom colour. */
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {
        g.setPaint(new GradientPaint(0, y1, new Color(top, true), 0, y2, new Color(bottom, true)));
        g.fillRect(x1, y1, x2 - x1, y2 - y1);
    }

    /** Paints GUI quads: a quad whose first two corners share a colour shades left to right, else top to bottom. */
    public static void paintQuads(MeshData mesh) {
        Graphics2D g = Minecraft.getInstance().getWindow().graphics();
        float[] p = mesh.positions();
        int[] c = mesh.colours();
        for (int q = 0; q + 3 < mesh.vertexCount(); q += 4) {
            Polygon quad = new Polygon();
            for (int v = q; v < q + 4; v++) {
                quad.addPoint(Math.round(p[v * 3]), Math.round(p[v * 3 + 1]));
            }
            java.awt.Rectangle box = quad.getBounds();
            g.setPaint(c[q] == c[q + 1]
                    ? new GradientPaint(box.x, 0, new Color(c[q], true), box.x + box.width, 0, new Color(c[q + 2], true))
                    : new GradientPaint(0, box.y, new Color(c[q], true), 0, box.y + box.height, new Color(c[q + 1], true)));
            g.fill(quad);
        }
    }

    /** The tint's alpha applies to blits. */
    public void setColor(float red, float green, float blue, float alpha) {
        // Red, green and blue are dropped, while the game multiplies all four channels into later
        // blits.
        this.alpha = alpha;
    }

    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth,
            int vHeight, int textureWidth, int textureHeight) {
        BufferedImage image = TEXTURES.computeIfAbsent(texture, GuiGraphics::load);
        float sx = (float) image.getWidth() / textureWidth;
        float sy = (float) image.getHeight() / textureHeight;
        Composite before = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Math.max(0, Math.min(1, alpha))));
        g.drawImage(image, x, y, x + width, y + height, Math.round(u * sx), Math.round(v * sy),
                Math.round((u + uWidth) * sx), Math.round((v + vHeight) * sy), null);
        g.setComposite(before);
    }

    /** A missing texture is an error, as a blank screen would hide it. */
    private static BufferedImage load(ResourceLocation texture) {
        String path = "assets/" + texture.getNamespace() + "/" + texture.getPath();
        try (InputStream in = GuiGraphics.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing texture " + texture);
            }
            return ImageIO.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int drawString(Font font, String text, int x, int y, int colour, boolean shadow) {
        return draw(font, text, Style.EMPTY, x, y, colour, shadow);
    }

    public int drawString(Font font, Component text, int x, int y, int colour, boolean shadow) {
        return draw(font, text.getString(), text.getStyle(), x, y, colour, shadow);
    }

    private int draw(Font font, String text, Style style, int x, int y, int colour, boolean shadow) {
        // As in the game, an alpha under 4 draws opaque.
        int argb = (colour & 0xFC000000) == 0 ? colour | 0xFF000000 : colour;
        g.setFont(font.face(style));
        if (shadow) {
            g.setPaint(new Color((argb & 0xFCFCFC) >> 2 | argb & 0xFF000000, true));
            g.drawString(text, x + 1, y + 8);
        }
        g.setPaint(new Color(argb, true));
        g.drawString(text, x, y + 7);
        return x + g.getFontMetrics().stringWidth(text);
    }

    /**
     * Replaces the clip outright, and disableScissor clears it completely. The game keeps a stack
     * of nested scissor areas and restores the outer one.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        g.setClip(x1, y1, x2 - x1, y2 - y1);
    }

    public void disableScissor() {
        g.setClip(null);
    }
}
