// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
// Text is set in the system's sans-serif face at the game's 8 px line.
package net.minecraft.client.gui;

import java.awt.image.BufferedImage;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

public class Font {
    private final java.awt.Font plain = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    private final java.awt.Font bold = plain.deriveFont(java.awt.Font.BOLD);
    private final java.awt.Graphics2D measure = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();

    public java.awt.Font face(Style style) {
        return style.isBold() ? bold : plain;
    }

    public int width(String text) {
        return measure.getFontMetrics(plain).stringWidth(text);
    }

    public int width(Component text) {
        return measure.getFontMetrics(face(text.getStyle())).stringWidth(text.getString());
    }
}
