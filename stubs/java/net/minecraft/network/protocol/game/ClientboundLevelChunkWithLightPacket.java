// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.minecraft.network.protocol.game;

public record ClientboundLevelChunkWithLightPacket(int x, int z) {}
