// Part of the stand-in host under stubs/, not the game: the example start. It does the host's part
// only: starts the stand-in client (the loader constructs the mod), opens the vanilla title screen,
// presses PLAY and plays a server's side of two joins, saving screenshots. Every result is the mod's.
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientConfigurationPacketListenerImpl;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.ClientboundUpdateTagsPacket;
import net.minecraft.network.protocol.configuration.ClientboundFinishConfigurationPacket;
import net.minecraft.network.protocol.configuration.ClientboundRegistryDataPacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.network.protocol.game.ClientboundLoginPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateRecipesPacket;

public final class Example {
    /** The address the mod's PLAY button pings and joins. */
    private static final String SERVER = "mc.server.example:25595";

    private Example() {}

    /** Options: --online makes the stand-in pinger answer for the server. */
    public static void main(String[] args) throws Exception {
        if (Arrays.asList(args).contains("--online")) {
            ServerStatusPinger.serve(SERVER, 37, 100, 48);
        }
        Path shots = Files.createDirectories(Path.of("screenshots"));
        Minecraft mc = new Minecraft(854, 480, 2);
        mc.setScreen(new TitleScreen());
        // The intro and one cross-fade; a bake with atmmenu.bake.quit stops the client here.
        run(mc, 15);
        if (!mc.isRunning()) {
            return;
        }
        save(mc, shots.resolve("title.png"));
        join(mc, shots.resolve("join.png"));
        // Leave the world and join again: the estimate now comes from the stored history.
        mc.level = null;
        mc.player = null;
        mc.setConnection(null);
        mc.setScreen(new TitleScreen());
        run(mc, 1);
        join(mc, shots.resolve("join-again.png"));
        System.out.println("Screenshots in " + shots.toAbsolutePath());
    }

    private static void join(Minecraft mc, Path shot) throws Exception {
        ((Button) mc.screen.children().get(0)).onPress();
        ConnectScreen connect = (ConnectScreen) mc.screen;
        run(mc, 0.4);
        connect.updateStatus(Component.translatable("connect.authorizing"));
        run(mc, 0.5);
        connect.updateStatus(Component.translatable("connect.encrypting"));
        run(mc, 0.3);
        connect.updateStatus(Component.translatable("connect.joining"));
        EmbeddedChannel channel = (EmbeddedChannel) connect.connection.channel();
        ClientConfigurationPacketListenerImpl config = new ClientConfigurationPacketListenerImpl(mc, connect.connection);
        for (int i = 0; i < 24; i++) {
            channel.writeInbound(Unpooled.wrappedBuffer(new byte[131072]));
            config.handleRegistryData(new ClientboundRegistryDataPacket("registry_" + i, names("entry", 40 + i)));
            config.handleCustomPayload(new ClientboundCustomPayloadPacket("neoforge:register"));
            run(mc, 0.08);
        }
        config.handleUpdateTags(new ClientboundUpdateTagsPacket());
        config.handleUpdateTags(new ClientboundUpdateTagsPacket());
        save(mc, shot);
        config.handleConfigurationFinished(new ClientboundFinishConfigurationPacket());
        ClientPacketListener game = mc.getConnection();
        run(mc, 0.3);
        game.handleLogin(new ClientboundLoginPacket());
        run(mc, 0.3);
        game.handleUpdateRecipes(new ClientboundUpdateRecipesPacket(names("recipe", 1500)));
        run(mc, 0.6);
        for (int i = 0; i < 81; i++) {
            channel.writeInbound(Unpooled.wrappedBuffer(new byte[8192]));
            game.handleLevelChunkWithLight(new ClientboundLevelChunkWithLightPacket(i % 9, i / 9));
            if (i % 9 == 0) {
                run(mc, 0.1);
            }
        }
        // The world is playable once the level screen closes; the next ticks let the mod finish.
        mc.setScreen(null);
        run(mc, 1);
    }

    private static List<String> names(String prefix, int count) {
        return IntStream.range(0, count).mapToObj(i -> prefix + "_" + i).toList();
    }

    /** Frames and 20 ticks a second for this long. */
    private static void run(Minecraft mc, double seconds) throws InterruptedException {
        long end = System.nanoTime() + (long) (seconds * 1e9);
        while (mc.isRunning() && System.nanoTime() < end) {
            mc.runFrame();
            mc.tick();
            Thread.sleep(50);
        }
    }

    private static void save(Minecraft mc, Path file) throws Exception {
        mc.runFrame();
        ImageIO.write(mc.getWindow().image(), "png", file.toFile());
    }
}
