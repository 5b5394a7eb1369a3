// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
// No name is resolved and no socket opened: only an address the host registered with serve() answers;
// any other fails as an unreachable host does.
package net.minecraft.client.multiplayer;

import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.protocol.status.ServerStatus;

public class ServerStatusPinger {
    private static final Map<String, long[]> SERVED = new ConcurrentHashMap<>();

    /** Makes an address answer with these players, maximum and ping. */
    public static void serve(String address, int online, int max, long ping) {
        SERVED.put(address, new long[] {online, max, ping});
    }

    public void pingServer(ServerData data, Runnable onPersistentDataChange, Runnable onPingResult)
            throws UnknownHostException {
        long[] status = SERVED.get(data.ip);
        if (status == null) {
            throw new UnknownHostException(data.ip);
        }
        data.players = new ServerStatus.Players((int) status[1], (int) status[0]);
        data.ping = status[2];
        onPingResult.run();
    }

    public void tick() {}

    public void removeAll() {}
}
