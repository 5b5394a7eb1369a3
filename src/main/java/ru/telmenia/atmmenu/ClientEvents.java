/*
 * Hooks the client event bus to the menu and join features. Every client tick drives the join
 * tracker, and a plain vanilla title screen is swapped for the modern one when that setting is on.
 * Screens that the join view claims get its own layout after init and its own rendering in place
 * of vanilla's. After each frame of the modern title screen, a sprite bake is attempted if one was
 * requested.
 */
package ru.telmenia.atmmenu;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import ru.telmenia.atmmenu.bake.SpriteBaker;
import ru.telmenia.atmmenu.join.JoinProgress;
import ru.telmenia.atmmenu.join.JoinScreen;
import ru.telmenia.atmmenu.menu.ModernTitleScreen;

public final class ClientEvents {
    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        JoinProgress.tick(Minecraft.getInstance());
    }

    @SubscribeEvent
    public void onScreenOpening(ScreenEvent.Opening event) {
        // The exact class check means only the vanilla title screen itself is replaced, never a
        // subclass of it.
        if (ClientSettings.modernMenu && event.getNewScreen() != null
                && event.getNewScreen().getClass() == TitleScreen.class) {
            event.setNewScreen(new ModernTitleScreen());
        }
    }

    @SubscribeEvent
    public void onScreenInit(ScreenEvent.Init.Post event) {
        if (JoinScreen.handles(event.getScreen())) {
            JoinScreen.layout(event.getScreen(), event.getListenersList());
        }
    }

    /**
     * HIGHEST priority lets this run before normal-priority listeners. Cancelling the event skips
     * vanilla's own drawing of the screen, so only the custom view is shown.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public void onScreenRender(ScreenEvent.Render.Pre event) {
        if (JoinScreen.handles(event.getScreen())) {
            JoinScreen.render(event.getScreen(), event.getGuiGraphics(), event.getMouseX(), event.getMouseY(),
                    event.getPartialTick());
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public void onScreenRendered(ScreenEvent.Render.Post event) {
        // The bake needs a frame in progress on the render thread, and this hook provides one.
        if (event.getScreen() instanceof ModernTitleScreen) {
            SpriteBaker.bakeIfRequested();
        }
    }
}
