/*
 * Draws a replacement for the vanilla connect and level-loading screens while a server join is
 * being tracked. The card lists each join stage with a status mark and timing, followed by a
 * progress bar with a percentage and a time estimate. `handles` decides when the screen applies,
 * `layout` moves the host screen's buttons below the card, and `render` draws the panel and then
 * those buttons. All figures are read from the static `JoinProgress` state on every frame.
 * `layout` and `renderBackground` share `cardTop` and `cardHeight`, so the buttons always line up
 * with the drawn card.
 */
package ru.telmenia.atmmenu.join;

import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import ru.telmenia.atmmenu.ClientSettings;
import ru.telmenia.atmmenu.menu.MenuBackground;
import ru.telmenia.atmmenu.menu.Theme;

/**
 * Custom connection screen: a card listing the join stages, a progress bar and an ETA.
 */
public final class JoinScreen {

    /**
     * Preferred card width; `renderBackground` narrows it to the screen width minus 24 on small
     * screens.
     */
    private static final int CARD_W = 300;
    private static final int ROW_H = 13;

    private JoinScreen() {
    }

    public static boolean handles(Screen current) {
        // Both the setting and an active join are required; otherwise the vanilla screen is left
        // alone.
        if (!ClientSettings.joinScreen || !JoinProgress.active()) {
            return false;
        }
        return current instanceof ConnectScreen || current instanceof ReceivingLevelScreen;
    }

    /** Lowest y of the card, so buttons can be stacked under it instead of over it. */
    public static int cardBottom(int height) {
        return cardTop(height) + cardHeight();
    }

    private static int cardHeight() {
        // The 46 px header, one row per stage except the skipped DONE (hence the minus one), then
        // 34 px for the bar and its labels. With seven stages this gives 46 + 6 * 13 + 34 = 158.
        return 46 + (JoinProgress.Stage.values().length - 1) * ROW_H + 34;
    }

    private static int cardTop(int height) {
        // Centres the card with 30 px held back for the buttons below it, but never less than 8 px
        // from the top. For a height of 240 and a card of 158, this gives (240 - 158 - 30) / 2 =
        // 26.
        return Math.max(8, (height - cardHeight() - 30) / 2);
    }

    /** Stacks the screen's buttons under the card, centred. */
    public static void layout(Screen screen, Iterable<?> children) {
        // The first button sits 8 px below the card.
        int y = cardBottom(screen.height) + 8;
        for (Object child : children) {

            // Only buttons are moved, each placed 4 px below the previous one; other children keep
            // their positions.
            if (child instanceof AbstractButton button) {
                button.setX(screen.width / 2 - button.getWidth() / 2);
                button.setY(y);
                y += button.getHeight() + 4;
            }
        }
    }

    /** Draws the panel and, after it, whatever buttons the screen has. */
    public static void render(Screen screen, GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        renderBackground(screen, graphics, delta);
        // Only button children are drawn here; other widgets on the screen are not rendered.
        for (GuiEventListener child : screen.children()) {

            if (child instanceof AbstractButton button) {
                button.render(graphics, mouseX, mouseY, delta);
            }
        }
    }

    public static void renderBackground(Screen screen, GuiGraphics graphics, float delta) {
        int width = screen.width;
        int height = screen.height;
        // With the animated menu background, a translucent glass gradient is laid over it to keep
        // the card readable; otherwise a solid fill is used.
        if (MenuBackground.enabled()) {
            MenuBackground.render(graphics, delta);
            graphics.fillGradient(0, 0, width, height, Theme.alpha(Theme.GLASS, 0.45f), Theme.alpha(Theme.GLASS, 0.70f));
        } else {
            graphics.fill(0, 0, width, height, 0xFF140D0A);
        }

        Font font = Minecraft.getInstance().font;
        int cardW = Math.min(CARD_W, width - 24);
        int cardX = (width - cardW) / 2;
        int cardY = cardTop(height);
        int cardH = cardHeight();

        graphics.fill(cardX, cardY, cardX + cardW, cardY + cardH, Theme.alpha(0x120B08, 0.88f));
        Theme.metalBar(graphics, cardX, cardY, cardX + cardW, cardY + 2, 1f);
        graphics.fill(cardX, cardY + cardH - 1, cardX + cardW, cardY + cardH, Theme.alpha(0xFFFFFF, 0.08f));

        drawTitle(graphics, font, cardX + 10, cardY + 10, cardW);

        int listX = cardX + 10;
        int listY = cardY + 40;
        JoinProgress.Stage current = JoinProgress.stage();
        int row = 0;
        for (JoinProgress.Stage stage : JoinProgress.Stage.values()) {
            if (stage == JoinProgress.Stage.DONE) {
                continue;
            }
            // Status comes from enum order, so the Stage constants must be declared in the order
            // they happen during a join.
            boolean done = stage.ordinal() < current.ordinal();
            boolean now = stage == current;
            int y = listY + row * ROW_H;

            int colour = done ? 0x9BE08A : now ? 0xFFFFFF : 0x8A8076;
            if (done) {
                graphics.drawString(font, "\u2714", listX + 2, y, Theme.alpha(0x6BD86A, 1f), false);
            } else if (now) {
                spinner(graphics, listX + 5, y + 4);
            } else {
                graphics.drawString(font, "\u00b7", listX + 3, y, Theme.alpha(0x6A6056, 1f), false);
            }
            graphics.drawString(font, Component.translatable("atmmenu.join.stage." + stage.key),
                    listX + 16, y, Theme.alpha(colour, 1f), false);

            // Finished stages show their duration, the current stage shows its size and time, and
            // later stages show nothing.
            String detail = done ? seconds(JoinProgress.seconds(stage)) : (now ? detail(stage) : "");
            if (!detail.isEmpty()) {
                // Right-aligned so the text ends 10 px inside the card's right edge, since `listX`
                // is already 10 px in.
                int dx = listX + cardW - 20 - font.width(detail);
                graphics.drawString(font, detail, dx, y, Theme.alpha(now ? Theme.YELLOW : 0x9A9086, 1f), false);
            }
            row++;
        }

        int barY = cardY + cardH - 24;
        int barX = cardX + 10;
        int barW = cardW - 20;
        double frac = JoinProgress.fraction();

        graphics.fill(barX, barY, barX + barW, barY + 5, Theme.alpha(0x000000, 0.5f));
        // For example, a 280 px bar at fraction 0.5 fills up to barX + 140.
        int fill = barX + (int) Math.round(barW * frac);
        if (fill > barX) {
            // The full-width metal bar is clipped to the filled part, so its texture is cut off
            // rather than squeezed.
            graphics.enableScissor(barX, barY, fill, barY + 5);
            Theme.metalBar(graphics, barX, barY, barX + barW, barY + 5, 1f);
            graphics.disableScissor();

            // A 14 px highlight moves from the left end to the filled end once every 1400 ms and
            // then starts over.
            int shimmer = barX + (int) ((fill - barX) * ((Util.getMillis() % 1400L) / 1400.0));
            Theme.horizontalGradient(graphics, Math.max(barX, shimmer - 14), barY, shimmer, barY + 5, Theme.alpha(0xFFFFFF, 0f), Theme.alpha(0xFFFFFF, 0.35f));
        }

        graphics.drawString(font, (int) Math.round(frac * 100) + "%", barX, barY + 8, Theme.alpha(Theme.TEXT, 1f), false);
        double eta = JoinProgress.remaining();

        // A negative remaining time means no estimate is available. Otherwise the whole seconds
        // are shown, never below 1, so the label never reads 0.
        Component etaText = eta < 0
                ? Component.translatable("atmmenu.join.longer")
                : Component.translatable("atmmenu.join.left", String.format(Locale.ROOT, "%.0f", Math.max(1, eta)));
        graphics.drawString(font, etaText, barX + barW - font.width(etaText), barY + 8, Theme.alpha(Theme.MUTED, 1f), false);
    }

    /** Right-hand detail for the current stage: received data or chunks, then the stage time. */
    private static String detail(JoinProgress.Stage stage) {
        String time = seconds(JoinProgress.seconds(stage));
        String size = switch (stage) {
            case CONFIG -> megabytes() + (JoinProgress.registryEntries > 0
                    ? " \u00b7 " + Component.translatable("atmmenu.join.entries", JoinProgress.registryEntries).getString()
                    : "");
            case RECIPES -> megabytes();
            case TERRAIN -> Component.translatable("atmmenu.join.chunks", JoinProgress.chunks).getString();
            // Other stages show the received size only once some bytes have arrived.
            default -> JoinProgress.bytes > 0 ? megabytes() : "";
        };
        // With no size, only the stage time is shown.
        return size.isEmpty() ? time : size + "  " + time;
    }

    private static String megabytes() {
        // Bytes are converted to MiB with one decimal, so 5,242,880 bytes shows as "5.0".
        return Component.translatable("atmmenu.join.received", String.format(Locale.ROOT, "%.1f", JoinProgress.bytes / (1024.0 * 1024.0))).getString();
    }

    private static String seconds(double value) {
        // Under ten seconds one decimal is kept (3.46 becomes "3.5"); above that the value is
        // rounded to whole seconds (12.7 becomes "13").
        return String.format(Locale.ROOT, value < 10 ? "%.1f" : "%.0f", value)
                + Component.translatable("atmmenu.join.s").getString();
    }

    /** Three coloured dots circling the current stage mark. */
    private static void spinner(GuiGraphics graphics, int cx, int cy) {
        double t = Util.getMillis() / 1000.0;
        int[] colours = {Theme.ATM, Theme.VIBRANIUM, Theme.UNOBTAINIUM};
        for (int index = 0; index < 3; index++) {
            // The dots turn at 5 radians per second, are spaced 120 degrees apart and circle at a
            // radius of 3 px.
            double angle = t * 5.0 + index * Math.PI * 2 / 3;
            int x = cx + (int) Math.round(Math.cos(angle) * 3);
            int y = cy + (int) Math.round(Math.sin(angle) * 3);
            graphics.fill(x - 1, y - 1, x + 1, y + 1, Theme.alpha(Theme.mix(colours[index], 0xFFFFFF, 0.2f), 1f));
        }
    }

    private static void drawTitle(GuiGraphics graphics, Font font, int x, int y, int cardW) {
        Component title = Component.translatable("atmmenu.join.title", JoinProgress.serverName()).withStyle(style -> style.withBold(true));
        graphics.drawString(font, title, x, y, Theme.alpha(Theme.YELLOW, 1f), true);

        String elapsedText = String.format(Locale.ROOT, "%.0f", JoinProgress.elapsed());
        Component elapsed = Component.translatable("atmmenu.join.elapsed", elapsedText);
        graphics.drawString(font, elapsed, x + cardW - 20 - font.width(elapsed), y, Theme.alpha(Theme.MUTED, 1f), false);

        // The subtitle shows whether the estimate comes from measured timings or from a first
        // join.
        Component estimate = JoinProgress.measured() ? Component.translatable("atmmenu.join.estimate") : Component.translatable("atmmenu.join.first");
        graphics.drawString(font, estimate, x, y + 13, Theme.alpha(Theme.MUTED, 0.8f), false);
    }
}
