// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
// No server is reached: connecting opens a client-bound Connection on a Netty EmbeddedChannel, and the
// host plays the server's side through it, updateStatus and the packet listeners.
package net.minecraft.client.gui.screens;

import io.netty.channel.embedded.EmbeddedChannel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.TransferState;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;

public class ConnectScreen extends Screen {
    private final Screen parent;
    private Component status = Component.translatable("connect.connecting");
    public volatile Connection connection;

    private ConnectScreen(Screen parent) {
        super(Component.translatable("connect.connecting"));
        this.parent = parent;
    }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
            boolean isTransfer, TransferState transferState) {
        ConnectScreen screen = new ConnectScreen(parent);
        minecraft.setScreen(screen);
        screen.connection = new Connection(PacketFlow.CLIENTBOUND);
        new EmbeddedChannel(screen.connection);
    }

    public void updateStatus(Component status) {
        this.status = status;
    }

    @Override
    protected void init() {
        addRenderableWidget(new Button(width / 2 - 100, height / 4 + 132, 200, 20, Component.translatable("gui.cancel"),
                b -> {
                    connection.disconnect();
                    minecraft.setScreen(parent);
                }, Button.DEFAULT_NARRATION));
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(font, status, (width - font.width(status)) / 2, height / 2 - 50, 0xFFFFFFFF, true);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
