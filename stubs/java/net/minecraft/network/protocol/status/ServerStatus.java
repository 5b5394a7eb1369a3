// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.minecraft.network.protocol.status;

public final class ServerStatus {
    private ServerStatus() {}

    public record Players(int max, int online) {}
}
