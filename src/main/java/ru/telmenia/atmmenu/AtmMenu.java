package ru.telmenia.atmmenu;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Client entry point: loads the client settings and registers the
 * modern-menu / join-progress listeners on the game event bus.
 */
@Mod(value = AtmMenu.MOD_ID, dist = Dist.CLIENT)
public class AtmMenu {
    public static final String MOD_ID = "atmmenu";

    public AtmMenu(IEventBus modBus, ModContainer container) {
        // Settings load before the listener is registered, so the first screen-opening event
        // already sees the stored flags.
        ClientSettings.load();
        NeoForge.EVENT_BUS.register(new ClientEvents());
    }
}
