package ru.telmenia.atmmenu.menu;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.SharedConstants;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.PlainTextButton;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.CreditsAndAttributionScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.gui.ModListScreen;

/**
 * Custom main menu over the 3D scene: a slim column carries the logo and the
 * buttons (a PLAY button with live server status plus vanilla-style entries),
 * a copyright line sits bottom right — and the whole UI holds off until
 * {@link #UI_AFTER_SCENE}, then slides in staggered.
 */
public class ModernTitleScreen extends Screen {
    /**
     * Used both for the pinged ServerData and for the address that join() connects to.
     */
    public static final String SERVER_ADDRESS = "mc.server.example:25595";
    public static final String SERVER_NAME = "All the Mods 10";

    private static final ResourceLocation LOGO = ResourceLocation.fromNamespaceAndPath(
            "atmmenu", "textures/gui/logo.png");
    /**
     * These must equal the texture's pixel size, because blit is given them as the texture
     * dimensions.
     */
    private static final int LOGO_W = 500, LOGO_H = 462;   // ATM10 logo.png

    private static final int ONLINE = 0x5BE37D;
    private static final int OFFLINE = 0xF0605A;
    /** Scene time ({@link MenuBackground#sceneTime()}) after which the widgets
     *  start to appear. */
    private static final double UI_AFTER_SCENE = 3.8;
    /** Seconds one widget takes to slide/fade in. */
    private static final double APPEAR = 0.45;
    /** Seconds between consecutive widgets' appearances. */
    private static final double STAGGER = 0.07;
    /** True once the menu has opened this JVM: re-entering the title screen
     *  (leaving a world, closing options) must not replay the appearance. */
    private static boolean shownOnce;

    /**
     * Fixed at construction, so every screen after the first skips the slide-in.
     */
    private final boolean animate;
    private final ServerStatusPinger pinger = new ServerStatusPinger();
    private final ServerData server = new ServerData(SERVER_NAME, SERVER_ADDRESS, ServerData.Type.OTHER);
    /**
     * Volatile because it is written on the background executor and read on the render thread.
     */
    private volatile boolean pingFailed;
    /**
     * init() runs again on every resize. This flag keeps it to one ping per screen instance, unless
     * removed() cut that ping off while it was pending.
     */
    private boolean pingStarted;
    /**
     * Negative means not yet set. The first renderBackground fixes it once.
     */
    private long appearAt = -1;
    private int left, columnRight, logoY, logoW, logoH;

    public ModernTitleScreen() {
        super(Component.translatable("narrator.screen.title"));
        this.animate = !shownOnce;
        shownOnce = true;
    }

    @Override
    protected void init() {
        // Clamped to 140..180. A width of 600 gives 180, and 300 gives 140.
        int contentWidth = Math.max(140, Math.min(180, this.width / 3));
        int playHeight = 30, small = 18, gap = 3, rows = 5;
        left = Math.max(16, this.width / 16);
        columnRight = left + contentWidth;

        logoW = Math.min(contentWidth, 150);
        // A 150-wide logo is 150·462/500 = 138 tall.
        logoH = logoW * LOGO_H / LOGO_W;
        // 14 + 30 + 8 + 5·21 − 3 = 154. This must track the gaps and heights used below, and rows
        // must equal labels.length.
        int blockHeight = 14 + playHeight + 8 + rows * (small + gap) - gap;
        if (logoH + blockHeight > this.height - 30) {
            // On short screens, the logo shrinks to fit but never below 28 tall (then 30 wide),
            // keeping its aspect.
            logoH = Math.max(28, this.height - 30 - blockHeight);
            logoW = logoH * LOGO_W / LOGO_H;
        }
        // The −6 lifts the centred block slightly, and top never goes above 8.
        int top = Math.max(8, (this.height - logoH - blockHeight) / 2 - 6);
        logoY = top;
        int y = top + logoH + 14;

        addRenderableWidget(new MenuButton(left, y, contentWidth, playHeight,
                Component.translatable("atmmenu.menu.play"), b -> join(), true, 1));
        y += playHeight + 8;

        // Labels and actions are parallel arrays: same order, same length. Button i gets stagger
        // index 2 + i, after logo 0 and PLAY 1.
        Component[] labels = {
                Component.translatable("menu.singleplayer"),
                Component.translatable("menu.multiplayer"),
                Component.translatable("fml.menu.mods"),
                Component.translatable("menu.options"),
                Component.translatable("menu.quit")};
        Button.OnPress[] actions = {
                b -> minecraft.setScreen(new SelectWorldScreen(this)),
                b -> minecraft.setScreen(new JoinMultiplayerScreen(this)),
                b -> minecraft.setScreen(new ModListScreen(this)),
                b -> minecraft.setScreen(new OptionsScreen(this, minecraft.options)),
                b -> minecraft.stop()};
        for (int i = 0; i < labels.length; i++) {
            addRenderableWidget(new MenuButton(left, y, contentWidth, small, labels[i], actions[i], false, 2 + i));
            y += small + gap;
        }

        MutableComponent copyright = Component.literal("Copyright Mojang AB. Do not distribute!");
        int cw = this.font.width(copyright);
        addRenderableWidget(new PlainTextButton(this.width - cw - 6, this.height - 12, cw, 10, copyright,
                b -> minecraft.setScreen(new CreditsAndAttributionScreen(this)), this.font));

        if (!pingStarted) {
            pingStarted = true;
            // −2 marks the ping as pending. status() shows "pinging" until players and a ping of
            // at least 0 arrive, or until failure or −1.
            server.ping = -2L;   // ping pending
            // Run on the background executor so the network connection does not block the render
            // thread.
            Util.backgroundExecutor().execute(() -> {
                try {
                    pinger.pingServer(server, () -> {}, () -> {});
                } catch (Exception e) {
                    pingFailed = true;
                }
            });
        }
    }

    /** Connects straight to the server. */
    private void join() {
        // Passes the same ServerData the status line reads.
        ConnectScreen.startConnecting(this, minecraft,
                ServerAddress.parseString(SERVER_ADDRESS), server, false, null);
    }

    @Override
    public void tick() {
        // Drives the pinger's open connections. removed() drops them when the screen closes.
        pinger.tick();
    }

    @Override
    public void removed() {
        pinger.removeAll();
        // A ping still pending is cut off here, so init() starts it again when this screen returns.
        pingStarted = server.ping != -2L;
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Esc never closes the title screen.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        if (MenuBackground.enabled()) {
            MenuBackground.render(g, partialTick);
        } else {
            super.renderBackground(g, mouseX, mouseY, partialTick);
        }
        if (appearAt < 0) {
            // Delay the appearance until the scene reaches UI_AFTER_SCENE.
            double sync = animate ? Math.max(0, UI_AFTER_SCENE - MenuBackground.sceneTime()) : 0;
            // If the scene is already at 2 s, widgets start 1.8 s later. Past 3.8 s, or when
            // re-opened, they start at once.
            appearAt = Util.getMillis() + (long) (sync * 1000);
        }
        float p = appear(0);   // matches the first widget — no extra lead

        Theme.horizontalGradient(g, 0, 0, columnRight + 140, this.height,
                Theme.alpha(Theme.GLASS, 0.82f * p), Theme.alpha(Theme.GLASS, 0));
        g.fillGradient(0, this.height - 48, this.width, this.height, 0, Theme.alpha(0, 0.5f * p));

        float sp = appear(0);
        // Moves from −30 px to 0 as sp goes from 0 to 1.
        int rise = (int) ((1 - sp) * -30);   // the logo column slides in from the left
        RenderSystem.enableBlend();
        // This tint fades the logo blit and is reset right after so later draws keep full alpha.
        g.setColor(1, 1, 1, sp);
        int logoX = left + (columnRight - left - logoW) / 2 + rise;
        g.blit(LOGO, logoX, logoY, logoW, logoH, 0, 0, LOGO_W, LOGO_H, LOGO_W, LOGO_H);
        g.setColor(1, 1, 1, 1);

        // metallic divider + gold diamond above the buttons, under the logo
        int rule = logoY + logoH + 6;
        // The rule and diamond slide together with the logo.
        Theme.metalBar(g, left + rise, rule, columnRight + rise, rule + 1, 0.85f * sp);
        Theme.diamond(g, left + (columnRight - left) / 2 + rise, rule, 2, Theme.alpha(Theme.YELLOW, sp));

        // Index 7 follows the last button (6), so the credit line appears last.
        sp = appear(7);
        String credit = SERVER_NAME + " · ExampleCraft · Minecraft " + SharedConstants.getCurrentVersion().getName();
        g.drawString(this.font, credit, 6, this.height - 12, Theme.alpha(0xFFFFFF, 0.55f * sp), false);
    }

    /** Ease-out-cubic appearance progress (0→1) of the index-th widget after
     *  {@link #UI_AFTER_SCENE}, staggered per widget. 1 right away for
     *  re-opened menus. */
    private float appear(int index) {
        if (!animate) return 1f;
        // Negative before this widget's slot, which keeps u at 0. For index 2, 0.5 s in: t = 0.36,
        // u = 0.8, and the result is 0.992.
        double t = (Util.getMillis() - appearAt) / 1000.0 - index * STAGGER;
        float u = (float) Math.max(0, Math.min(1, t / APPEAR));
        return 1 - (1 - u) * (1 - u) * (1 - u);
    }

    private Component status() {
        // Online needs both a player count and a ping of at least 0.
        if (server.players != null && server.ping >= 0) {
            return Component.translatable("atmmenu.menu.online",
                    server.players.online(), server.players.max(), server.ping);
        }
        return Component.translatable(pingFailed || server.ping == -1
                ? "atmmenu.menu.offline" : "atmmenu.menu.pinging");
    }

    private int statusColor() {
        if (server.players != null && server.ping >= 0) return ONLINE;
        return pingFailed || server.ping == -1 ? OFFLINE : 0xB0B8C8;
    }

    /** Dark plate with a bright top rim; the primary button gets a gold
     *  gradient, the others a dark slab with a colour-cycling accent bar. */
    private class MenuButton extends Button {
        private final boolean primary;
        private final int index;
        private float hover;

        MenuButton(int x, int y, int w, int h, Component message, OnPress onPress, boolean primary, int index) {
            super(x, y, w, h, message, onPress, Button.DEFAULT_NARRATION);
            this.primary = primary;
            this.index = index;
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            float p = appear(index);
            // Each frame closes 30% of the gap to the target: 0 → 0.3 → 0.51 → 0.657.
            hover += ((this.isHoveredOrFocused() ? 1f : 0f) - hover) * 0.3f;
            int x = this.getX() + (int) ((1 - p) * -30);   // slide in from the left
            int y = this.getY(), w = this.getWidth(), h = this.getHeight();

            if (primary) {
                // gold gradient, lifting on hover
                int gold = Theme.mix(0xE0B010, Theme.YELLOW, hover * 0.4f);
                // Hover shifts both gradient ends at most 40% of the way toward their bright
                // colours.
                int amber = Theme.mix(Theme.RUST, 0xC85A1A, hover * 0.4f);
                Theme.horizontalGradient(g, x, y, x + w, y + h, Theme.alpha(gold, 0.95f * p), Theme.alpha(amber, 0.95f * p));
                g.fillGradient(x, y, x + w, y + h, Theme.alpha(0xFFFFFF, 0.10f * p), Theme.alpha(0, 0.22f * p));
                g.fill(x, y, x + w, y + 1, Theme.alpha(0xFFF6B0, (0.55f + 0.45f * hover) * p)); // white-hot rim
                g.fill(x, y + h - 1, x + w, y + h, Theme.alpha(0, 0.3f * p));
                // traveling sheen
                if (hover > 0.02f) {
                    long ms = Util.getMillis();
                    // Sweeps from 30 px left of the button to 30 px past its right edge every 1.6
                    // s. Both 18 px halves are clipped to the button.
                    int sheen = x - 30 + (int) ((ms % 1600) / 1600.0 * (w + 60));
                    Theme.horizontalGradient(g, Math.max(x, sheen - 18), y + 1, Math.min(x + w, sheen), y + h - 1,
                            Theme.alpha(0xFFFFFF, 0), Theme.alpha(0xFFFFFF, 0.25f * hover * p));
                    Theme.horizontalGradient(g, Math.max(x, sheen), y + 1, Math.min(x + w, sheen + 18), y + h - 1,
                            Theme.alpha(0xFFFFFF, 0.25f * hover * p), Theme.alpha(0xFFFFFF, 0));
                }
                g.drawString(ModernTitleScreen.this.font,
                        this.getMessage().copy().withStyle(s -> s.withBold(true)),
                        x + 10, y + 6, Theme.alpha(0x2A1204, p), false);
                // live server status line with a coloured dot
                Component status = ModernTitleScreen.this.status();
                // The 30-px-tall primary button holds two lines: the label at +6 and the status at
                // +18.
                g.drawString(ModernTitleScreen.this.font, "●", x + 10, y + 18,
                        Theme.alpha(ModernTitleScreen.this.statusColor(), p), false);
                g.drawString(ModernTitleScreen.this.font, status, x + 20, y + 18,
                        Theme.alpha(0x3A1A08, 0.9f * p), false);
                // arrow nudges right on hover
                int ax = x + w - 14 + (int) (hover * 3);
                g.drawString(ModernTitleScreen.this.font, "›", ax, y + (h - 8) / 2, Theme.alpha(0x2A1204, p), false);
                return;
            }

            // dark slab; hover brightens and warms it
            g.fill(x, y, x + w, y + h, Theme.alpha(Theme.mix(0x24180F, 0x3E2A18, hover),
                    (0.42f + 0.25f * hover) * p));
            // gold rim on top on hover; the colour-cycling accent bar grows on hover
            g.fill(x, y, x + w, y + 1, Theme.alpha(Theme.YELLOW, 0.30f * hover * p));
            // The bar is 1 px wide at rest and 3 px at full hover.
            int accentW = 1 + Math.round(hover * 2);
            // Cycles through three colour pairs over 2.7 s. The index·0.37 offset keeps buttons
            // out of step.
            float phase = (float) ((Util.getMillis() / 900.0 + index * 0.37) % 3.0);
            int accent = phase < 1f ? Theme.mix(Theme.ATM, Theme.VIBRANIUM, phase)
                    : phase < 2f ? Theme.mix(Theme.VIBRANIUM, Theme.UNOBTAINIUM, phase - 1f)
                    : Theme.mix(Theme.UNOBTAINIUM, Theme.ATM, phase - 2f);
            g.fill(x, y, x + accentW, y + h,
                    Theme.alpha(Theme.mix(Theme.mix(Theme.YELLOW, 0x4A3A2A, 0.45f), accent, hover), p));

            int shift = Math.round(hover * 4);
            // (h − 8) / 2 centres an 8-px text line. For h = 18, that is 5.
            g.drawString(ModernTitleScreen.this.font, this.getMessage(), x + 9 + shift, y + (h - 8) / 2,
                    Theme.alpha(Theme.mix(0xE2DACE, 0xFFFFFF, hover), p), true);
            if (hover > 0.05f) { // hover cue on the right
                g.drawString(ModernTitleScreen.this.font, "✦", x + w - 13, y + (h - 8) / 2,
                        Theme.alpha(accent, hover * p), false);
            }
        }
    }
}
