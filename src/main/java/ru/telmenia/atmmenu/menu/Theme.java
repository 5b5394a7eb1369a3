/*
 * Holds the menu palette and draws simple GUI shapes: gradient quads, a three-metal bar and
 * diamonds. It also has helpers that set alpha and blend RGB colours.
 */
package ru.telmenia.atmmenu.menu;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;

import org.joml.Matrix4f;

/**
 * Цвета и простые примитивы интерфейса.
 */
public final class Theme {

    private Theme() {
    }

    public static final int YELLOW = 0xF7E21C;

    public static final int RUST = 0xA2400E;
    public static final int GOLD = 0xF5B042;

    /**
     * The three metal colours come from AtmWorld.METALS, in order.
     */
    public static final int ATM = AtmWorld.METALS[0];
    public static final int VIBRANIUM = AtmWorld.METALS[1];
    public static final int UNOBTAINIUM = AtmWorld.METALS[2];

    public static final int GLASS = 0x140D0A;
    public static final int TEXT = 0xF2ECE2;
    public static final int MUTED = 0xB8AC9C;

    /** Прямоугольник с горизонтальным переходом цвета от c1 слева к c2 справа. */
    public static void horizontalGradient(GuiGraphics g, int x1, int y1, int x2, int y2, int c1, int c2) {
        if (x2 <= x1 || y2 <= y1) {
            return;
        }
        // Four vertices form one quad in the gui render type, with the left edge coloured c1 and
        // the right edge c2. flush draws it at once.
        Matrix4f matrix = g.pose().last().pose();
        VertexConsumer buffer = g.bufferSource().getBuffer(RenderType.gui());
        buffer.addVertex(matrix, x1, y1, 0).setColor(c1);
        buffer.addVertex(matrix, x1, y2, 0).setColor(c1);
        buffer.addVertex(matrix, x2, y2, 0).setColor(c2);
        buffer.addVertex(matrix, x2, y1, 0).setColor(c2);
        g.flush();
    }

    public static void metalBar(GuiGraphics g, int x1, int y1, int x2, int y2, float a) {
        // Integer division gives each of the first two parts a third and the last part the
        // remainder, so a width of 100 splits into 33, 33 and 34.
        int xm = (x2 - x1) / 3;
        /*
         * Три части с плавным переходом ATM → вибраниум → унобтаниум.
         */
        horizontalGradient(g, x1, y1, x1 + xm, y2,
                alpha(ATM, a), alpha(mix(ATM, VIBRANIUM, 0.5f), a));
        horizontalGradient(g, x1 + xm, y1, x1 + 2 * xm, y2,
                alpha(mix(ATM, VIBRANIUM, 0.5f), a), alpha(mix(VIBRANIUM, UNOBTAINIUM, 0.5f), a));
        horizontalGradient(g, x1 + 2 * xm, y1, x2, y2,
                alpha(mix(VIBRANIUM, UNOBTAINIUM, 0.5f), a), alpha(UNOBTAINIUM, a));
    }

    /** Закрашенный ромб с центром в (cx, cy). */
    public static void diamond(GuiGraphics g, int cx, int cy, int radius, int color) {
        // Row i above and below the centre is 2(radius - i) + 1 pixels wide. At i = 0 both calls
        // fill the same middle row.
        for (int i = 0; i <= radius; i++) {
            g.fill(cx - (radius - i), cy - i, cx + (radius - i) + 1, cy - i + 1, color);
            g.fill(cx - (radius - i), cy + i, cx + (radius - i) + 1, cy + i + 1, color);
        }
    }

    public static int alpha(int rgb, float a) {
        // a is clamped to the range 0 to 1, and the alpha byte never falls below 4, so a = 0.5
        // gives 128.
        int ai = Math.max(4, Math.round(Math.max(0, Math.min(1, a)) * 255));
        return (ai << 24) | (rgb & 0xFFFFFF);
    }

    public static int mix(int a, int b, float t) {
        // Each channel is interpolated and truncated, and alpha is dropped, so mix(0x000000,
        // 0xFFFFFF, 0.5f) gives 0x7F7F7F.
        int r = (int) (((a >> 16) & 0xFF) + (((b >> 16) & 0xFF) - ((a >> 16) & 0xFF)) * t);
        int g = (int) (((a >> 8) & 0xFF) + (((b >> 8) & 0xFF) - ((a >> 8) & 0xFF)) * t);
        int bl = (int) ((a & 0xFF) + ((b & 0xFF) - (a & 0xFF)) * t);
        return (r << 16) | (g << 8) | bl;
    }
}
