/*
 * Drives one join through `ConnectScreen` status texts, inbound bytes on the connection's Netty
 * channel, and the configuration and game packet handlers. It checks `JoinProgress`'s stage,
 * counters and the per-server stage times saved in `atmmenu-join.properties`. The first test
 * follows a full join and then reads the saved times back. The second test uses an unreadable
 * history entry and calls handlers from another thread and out of order. It also ends joins by
 * cancel and by a dropped connection, none of which may write the history.
 */
package ru.telmenia.atmmenu.join;

import static org.junit.jupiter.api.Assertions.*;
import static ru.telmenia.atmmenu.join.JoinProgress.Stage.*;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.multiplayer.*;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.*;
import net.minecraft.network.protocol.configuration.*;
import net.minecraft.network.protocol.game.*;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JoinTrackingTest {
    static final Path HISTORY = Path.of("config/atmmenu-join.properties");
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        Files.deleteIfExists(Path.of("config/atmmenu-client.properties"));
        Files.deleteIfExists(HISTORY);
        mc = new Minecraft(854, 480, 2);
    }

    /**
     * Clearing the level, player and connection gives each join a clean start, so nothing left by
     * an earlier join can end or skip stages.
     */
    static ConnectScreen connect(String address, ServerData data) {
        mc.level = null;
        mc.player = null;
        mc.setConnection(null);
        ConnectScreen.startConnecting(null, mc, ServerAddress.parseString(address), data, false, null);
        return (ConnectScreen) mc.screen;
    }

    static void status(ConnectScreen screen, String key) {
        screen.updateStatus(Component.translatable(key));
    }

    static Properties history() throws Exception {
        Properties props = new Properties();
        try (Reader reader = Files.newBufferedReader(HISTORY)) {
            props.load(reader);
        }
        return props;
    }

    @Test
    void joinIsTrackedAndRemembered() throws Exception {
        // An entry for another host must still be there after this join saves its own times.
        Files.writeString(HISTORY, "other.host\\:25565.connect=3.00\n");
        // Without `ServerData`, the server name is the host as typed, keeping its case.
        connect("Play.Example.NET:25600", null);
        assertEquals("Play.Example.NET", JoinProgress.serverName());
        // Connecting again with `ServerData` restarts tracking, and the name becomes the entry's
        // display name.
        ConnectScreen screen = connect("Play.Example.NET:25600", new ServerData("Fancy", "x", ServerData.Type.OTHER));
        assertTrue(JoinProgress.active());
        assertEquals("Fancy", JoinProgress.serverName());
        assertFalse(JoinProgress.measured());
        assertEquals(CONNECT, JoinProgress.stage());
        // The status text drives the early stages: "connect.encrypting" gives `LOGIN`, and
        // "connect.joining" gives `CONFIG`.
        status(screen, "connect.encrypting");
        assertEquals(LOGIN, JoinProgress.stage());
        // The 400 ms spent in `LOGIN` is what makes its saved time fall between 0.4 and 1 s at the
        // end. The tick shows that time passing alone does not end the join.
        Thread.sleep(400);
        mc.tick();
        assertTrue(JoinProgress.active());
        status(screen, "connect.joining");
        assertEquals(CONFIG, JoinProgress.stage());
        EmbeddedChannel channel = (EmbeddedChannel) screen.connection.channel();
        // 1000 plus 24 bytes on this connection's channel make the 1024 counted. The 7 bytes on a
        // separate serverbound connection are not counted.
        ByteBuf buf = Unpooled.wrappedBuffer(new byte[1000]);
        channel.writeInbound(buf);
        channel.writeInbound(Unpooled.wrappedBuffer(new byte[24]));
        new EmbeddedChannel(new Connection(PacketFlow.SERVERBOUND)).writeInbound(Unpooled.wrappedBuffer(new byte[7]));
        assertEquals(1024, JoinProgress.bytes);
        // A reference count of 0 shows the counted buffer still reached the connection and was
        // released there, not held back.
        assertEquals(0, buf.refCnt(), "passed on to the connection");
        ClientConfigurationPacketListenerImpl config = new ClientConfigurationPacketListenerImpl(mc, screen.connection);
        // Registry entries are summed over packets (40 + 12 = 52), while tag packets and custom
        // payloads are counted per packet. None of these moves the stage past `CONFIG`.
        config.handleRegistryData(new ClientboundRegistryDataPacket("a", Collections.nCopies(40, "e")));
        config.handleRegistryData(new ClientboundRegistryDataPacket("b", Collections.nCopies(12, "e")));
        config.handleUpdateTags(new ClientboundUpdateTagsPacket());
        config.handleUpdateTags(new ClientboundUpdateTagsPacket());
        config.handleCustomPayload(new ClientboundCustomPayloadPacket("x:y"));
        assertEquals(52, JoinProgress.registryEntries);
        assertEquals(2, JoinProgress.tagPackets);
        assertEquals(1, JoinProgress.payloads);
        assertEquals(CONFIG, JoinProgress.stage());
        // Finishing configuration gives `WORLD`. The game login followed by the recipes then gives
        // `TERRAIN`.
        config.handleConfigurationFinished(new ClientboundFinishConfigurationPacket());
        assertEquals(WORLD, JoinProgress.stage());
        ClientPacketListener game = mc.getConnection();
        game.handleLogin(new ClientboundLoginPacket());
        game.handleUpdateRecipes(new ClientboundUpdateRecipesPacket(List.of("r1", "r2", "r3")));
        assertEquals(TERRAIN, JoinProgress.stage());
        game.handleLevelChunkWithLight(new ClientboundLevelChunkWithLightPacket(0, 0));
        game.handleLevelChunkWithLight(new ClientboundLevelChunkWithLightPacket(0, 1));
        assertEquals(3, JoinProgress.recipes);
        assertEquals(2, JoinProgress.chunks);
        // While the level screen is still current the join stays active. Only closing it and
        // ticking finishes the join as `DONE` and saves its stage times.
        mc.tick();
        assertTrue(JoinProgress.active(), "the level screen is still up");
        mc.setScreen(null);
        mc.tick();
        assertFalse(JoinProgress.active());
        assertEquals(DONE, JoinProgress.stage());

        Properties props = history();
        assertEquals("3.00", props.getProperty("other.host:25565.connect"));
        // The address in lower case hits the history saved under the mixed-case one, so it now
        // counts as measured.
        connect("play.example.net:25600", null);
        assertTrue(JoinProgress.measured());
        for (JoinProgress.Stage s : List.of(CONNECT, LOGIN, CONFIG, REGISTRIES, WORLD, RECIPES, TERRAIN)) {
            double stored = Double.parseDouble(props.getProperty("play.example.net:25600." + s.key));
            // The expected time for each stage is the stored seconds raised to a floor of 0.1.
            assertEquals(Math.max(0.1, stored), JoinProgress.expected(s), 1e-9, s.key);
            // Only `LOGIN` includes the 400 ms sleep; every other stage passed in under 0.3 s.
            assertTrue(s == LOGIN ? stored >= 0.4 && stored < 1 : stored < 0.3, s.key + " took " + stored);
        }
    }

    @Test
    void countingStagesAndDrops() throws Exception {
        // An unparseable saved time is not used, so the host is not measured and `CONNECT` falls
        // back to 1.0 s.
        Files.writeString(HISTORY, "bad.host\\:25565.connect=abc\n");
        ConnectScreen screen = connect("bad.host:25565", null);
        assertFalse(JoinProgress.measured());
        assertEquals(1.0, JoinProgress.expected(CONNECT));

        status(screen, "connect.joining");
        ClientConfigurationPacketListenerImpl config = new ClientConfigurationPacketListenerImpl(mc, screen.connection);
        // Handlers called on another thread change neither the stage nor most counters. Only the
        // custom payload is counted, as the 0, 1, 0, 0 below shows.
        Thread worker = new Thread(() -> {
            config.handleRegistryData(new ClientboundRegistryDataPacket("a", List.of("e")));
            config.handleUpdateTags(new ClientboundUpdateTagsPacket());
            config.handleCustomPayload(new ClientboundCustomPayloadPacket("x:y"));
            config.handleConfigurationFinished(new ClientboundFinishConfigurationPacket());
            ClientPacketListener game = mc.getConnection();
            game.handleLogin(new ClientboundLoginPacket());
            game.handleUpdateRecipes(new ClientboundUpdateRecipesPacket(List.of("r")));
            game.handleLevelChunkWithLight(new ClientboundLevelChunkWithLightPacket(0, 0));
        });
        worker.start();
        worker.join();
        assertEquals(CONFIG, JoinProgress.stage());
        assertEquals(List.of(0, 1, 0, 0), List.of(JoinProgress.registryEntries, JoinProgress.payloads,
                JoinProgress.tagPackets + JoinProgress.recipes, JoinProgress.chunks));

        ClientPacketListener game = mc.getConnection();
        // Back on this thread, login gives `WORLD`. A chunk that arrives before the recipes is
        // counted but does not advance the stage.
        game.handleLogin(new ClientboundLoginPacket());
        assertEquals(WORLD, JoinProgress.stage());
        game.handleLevelChunkWithLight(new ClientboundLevelChunkWithLightPacket(0, 0));
        assertEquals(1, JoinProgress.chunks);
        assertEquals(WORLD, JoinProgress.stage(), "a chunk before the recipes");
        // After the recipes reach `TERRAIN`, a late "connect.authorizing" status and a registry
        // packet must not move the stage back.
        game.handleUpdateRecipes(new ClientboundUpdateRecipesPacket(List.of("r")));
        status(screen, "connect.authorizing");
        config.handleRegistryData(new ClientboundRegistryDataPacket("a", List.of("e")));
        assertEquals(TERRAIN, JoinProgress.stage());

        // A fresh join that is cancelled in its status stage: the tick before the button press
        // keeps it active, and the tick after ends it.
        screen = connect("bad.host:25565", null);
        status(screen, "connect.authorizing");
        mc.tick();
        assertTrue(JoinProgress.active());
        ((Button) screen.children().get(0)).onPress();
        mc.tick();
        assertFalse(JoinProgress.active());

        // Configuration is finished but no level exists, so closing the screen is not enough to
        // end the join. Dropping the connection is.
        screen = connect("bad.host:25565", null);
        status(screen, "connect.joining");
        new ClientConfigurationPacketListenerImpl(mc, screen.connection)
                .handleConfigurationFinished(new ClientboundFinishConfigurationPacket());
        mc.setScreen(null);
        mc.tick();
        assertTrue(JoinProgress.active(), "configured, no level yet");
        mc.setConnection(null);
        mc.tick();
        assertFalse(JoinProgress.active());
        // No join in this test completed, so the history file is unchanged, bad entry included.
        assertEquals("bad.host\\:25565.connect=abc\n", Files.readString(HISTORY));
    }
}
