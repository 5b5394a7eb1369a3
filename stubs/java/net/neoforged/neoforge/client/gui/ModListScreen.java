// Stand-in for the loader's mods screen, part of the stand-in host under stubs/.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ModListScreen extends Screen {
    public ModListScreen(Screen parent) {
        super(Component.translatable("fml.menu.mods"));
    }
}
