// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
// The thread that creates the client is its render thread; the host drives it with runFrame() and
// tick(). Creating the client loads the mods, as the game's start does.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Holds only the fields shown and has no game loop. setScreen(null) leaves no screen open, unlike
 * the game, which opens the title screen when no level is loaded.
 */
public class Minecraft {
    public static final boolean ON_OSX = false;
    private static Minecraft instance;

    public Screen screen;
    public ClientLevel level;
    public LocalPlayer player;
    public final Font font = new Font();
    public final Options options = new Options();
    private final Thread renderThread = Thread.currentThread();
    private final Window window;
    private final RenderTarget mainRenderTarget;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final TextureManager textureManager = new TextureManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private ClientPacketListener connection;
    private volatile boolean running = true;

    /**
     * Takes a window size and GUI scale instead of the game's launch configuration. It also sets
     * the shared instance before anything else, so getInstance() already works while the mods
     * load.
     */
    public Minecraft(int width, int height, int guiScale) {
        instance = this;
        window = new Window(width, height, guiScale);
        mainRenderTarget = new TextureTarget(width, height, true, ON_OSX);
        ModLoader.loadMods();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == renderThread;
    }

    /** Posts ScreenEvent.Opening, then opens the screen the event holds. */
    public void setScreen(Screen next) {
        // Unlike the game, removed() runs on the old screen even when the same screen is set
        // again. The newly opened screen is always re-initialised at the window's GUI size.
        ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen, next));
        if (opening.isCanceled()) {
            return;
        }
        if (screen != null) {
            screen.removed();
        }
        screen = opening.getNewScreen();
        if (screen != null) {
            screen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** Renders one frame of the open screen into the window; a cancelled Render.Pre skips the screen's render. */
    public void runFrame() {
        RenderSystem.DRAWS.clear();
        mainRenderTarget.bindWrite(true);
        GuiGraphics graphics = new GuiGraphics(this, renderBuffers.bufferSource());
        graphics.fill(0, 0, graphics.guiWidth(), graphics.guiHeight(), 0xFF000000);
        if (screen != null) {
            Screen shown = screen;
            if (!NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(shown, graphics, -1, -1, 0)).isCanceled()) {
                shown.render(graphics, -1, -1, 0);
            }
            graphics.flush();
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(shown, graphics, -1, -1, 0));
        }
        graphics.flush();
    }

    public void tick() {
        if (screen != null) {
            screen.tick();
        }
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public Window getWindow() {
        return window;
    }

    public RenderTarget getMainRenderTarget() {
        return mainRenderTarget;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public ItemRenderer getItemRenderer() {
        return itemRenderer;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }
}
