// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
// The configuration phase: the game applies what these packets carry; here only the finish acts,
// handing the connection to the game listener.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ClientboundUpdateTagsPacket;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ClientboundRegistryDataPacket;

public class ClientConfigurationPacketListenerImpl {
    private final Minecraft minecraft;
    private final Connection connection;

    public ClientConfigurationPacketListenerImpl(Minecraft minecraft, Connection connection) {
        this.minecraft = minecraft;
        this.connection = connection;
    }

    public void handleRegistryData(ClientboundRegistryDataPacket packet) {}

    public void handleUpdateTags(ClientboundUpdateTagsPacket packet) {}

    public void handleCustomPayload(ClientboundCustomPayloadPacket packet) {}

    public void handleConfigurationFinished(ClientboundFinishConfigurationPacket packet) {
        minecraft.setConnection(new ClientPacketListener(minecraft, connection));
    }
}
