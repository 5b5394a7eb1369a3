// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
// The play phase: login makes the level and the player and opens the level-receiving screen.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;

public class ClientPacketListener {
    private final Minecraft minecraft;
    private final Connection connection;

    public ClientPacketListener(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public Connection getConnection() {
        return connection;
    }

    public void handleLogin(ClientboundLoginPacket packet) {
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer();
        minecraft.setScreen(new ReceivingLevelScreen());
    }

    public void handleUpdateRecipes(ClientboundUpdateRecipesPacket packet) {}

    public void handleLevelChunkWithLight(ClientboundLevelChunkWithLightPacket packet) {}
}
