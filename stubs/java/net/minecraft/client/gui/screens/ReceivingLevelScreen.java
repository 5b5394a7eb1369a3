// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ReceivingLevelScreen extends Screen {
    public ReceivingLevelScreen() {
        super(Component.translatable("connect.joining"));
    }
}
