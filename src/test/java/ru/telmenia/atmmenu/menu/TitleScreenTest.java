/*
 * Drives one headless client through the mod's title screen. It checks the widget labels and
 * layout, the colours of rendered pixels, where each button leads, the join state that PLAY
 * starts, and the server status line as a ping moves from pending to offline to online. All tests
 * share the static client. Each test opens its own screens on it, so state left by one test is
 * still there for the next in name order.
 */
package ru.telmenia.atmmenu.menu;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.screens.*;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.ModListScreen;
import org.junit.jupiter.api.*;
import ru.telmenia.atmmenu.join.JoinProgress;

// By name: serverStatus reads painted colours, so the first (sliding-in) title screen must come before.
@TestMethodOrder(MethodOrderer.MethodName.class)
class TitleScreenTest {
    /**
     * Created once in start(); later tests reuse it, so even after Quit has stopped it in
     * modernTitleScreen the other tests still drive it.
     */
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        // Done before the client exists, because creating the client loads the mods;
        // deleteIfExists does nothing when the file is absent.
        Files.deleteIfExists(Path.of("config/atmmenu-client.properties"));
        // 854x480 at GUI scale 2 gives a GUI of ceil(854/2)=427 by ceil(480/2)=240, the units of
        // every layout number below.
        mc = new Minecraft(854, 480, 2);
    }

    static AbstractButton widget(Screen screen, int i) {
        // Throws ClassCastException if child i is not a button.
        return (AbstractButton) screen.children().get(i);
    }

    static List<Integer> box(AbstractButton b) {
        return List.of(b.getX(), b.getY(), b.getWidth(), b.getHeight());
    }

    /** Whether the frame shows this colour inside the PLAY button. */
    static boolean painted(int rgb) {
        // Scans window pixels, not GUI units: at scale 2, x 52..335 and y 158..217 are GUI 26..167
        // and 79..108, the PLAY box 26,79,142,30.
        mc.runFrame();
        for (int x = 52; x < 336; x++) {
            for (int y = 158; y < 218; y++) {
                // The colour is compared as opaque, so only a fully covered pixel matches.
                if (mc.getWindow().image().getRGB(x, y) == (0xFF000000 | rgb)) {
                    return true;
                }
            }
        }
        return false;
    }

    static String status(Screen screen) throws Exception {
        // status is private and reached by reflection; invoke fails unless the screen is a
        // ModernTitleScreen.
        Method status = ModernTitleScreen.class.getDeclaredMethod("status");
        status.setAccessible(true);
        return ((Component) status.invoke(screen)).getString();
    }

    static String pinged(Screen screen) throws Exception {
        String pinging = Component.translatable("atmmenu.menu.pinging").getString();
        // Polls at most 200 times at 10 ms, about 2 s, while the text still reads as pinging; on
        // timeout the pinging text is returned and the caller's assertion fails.
        for (int i = 0; i < 200 && status(screen).equals(pinging); i++) {
            Thread.sleep(10);
        }
        return status(screen);
    }

    @Test
    void modernTitleScreen() {
        mc.setScreen(new TitleScreen());
        Screen title = mc.screen;
        // Opening a plain TitleScreen must end with the mod's screen in its place.
        assertInstanceOf(ModernTitleScreen.class, title);
        assertEquals(List.of("PLAY", "Singleplayer", "Multiplayer", "Mods", "Options...", "Quit Game",
                        "Copyright Mojang AB. Do not distribute!"),
                title.children().stream().map(b -> ((AbstractButton) b).getMessage().getString()).toList());
        assertEquals(List.of(26, 79, 142, 30), box(widget(title, 0)));
        for (int i = 1; i <= 5; i++) {
            // Rows start at 117 and step by 21 (18 tall plus a 3 gap): 117, 138, 159, 180, 201.
            assertEquals(List.of(26, 117 + 21 * (i - 1), 142, 18), box(widget(title, i)));
        }
        AbstractButton copyright = widget(title, 6);
        assertEquals(List.of(421, 228), List.of(copyright.getX() + copyright.getWidth(), copyright.getY()));
        Screen small = new ModernTitleScreen();
        small.init(mc, 427, 100);
        // With the screen only 100 tall, PLAY sits at y 50: an 8 margin, a 28-tall logo and a 14
        // gap.
        assertEquals(8 + 28 + 14, widget(small, 0).getY(), "logo 28 tall");

        mc.runFrame();
        // Pixel (194,164) is GUI (97,82), inside PLAY; its red channel is read. The first title
        // screen slides in, so PLAY is still dim; a second one draws it at full brightness at
        // once.
        assertTrue((mc.getWindow().image().getRGB(194, 164) >> 16 & 0xFF) < 100, "PLAY not yet slid in");
        mc.setScreen(new TitleScreen());
        mc.runFrame();
        assertTrue((mc.getWindow().image().getRGB(194, 164) >> 16 & 0xFF) > 180, "PLAY drawn at once");

        title = mc.screen;
        // Key 256 is Escape; it is not consumed and the title screen stays open.
        assertFalse(title.keyPressed(256, 0, 0));
        assertSame(title, mc.screen);
        List<Class<?>> opens = List.of(SelectWorldScreen.class, JoinMultiplayerScreen.class, ModListScreen.class,
                OptionsScreen.class, CreditsAndAttributionScreen.class);
        for (int i = 0; i < 5; i++) {
            mc.setScreen(title);
            widget(title, i < 4 ? i + 1 : 6).onPress();
            assertInstanceOf(opens.get(i), mc.screen);
        }
        mc.setScreen(title);
        widget(title, 5).onPress();
        assertFalse(mc.isRunning());
    }

    @Test
    void playJoinsTheServer() throws Exception {
        // The backslash escapes the colon, as the properties format needs, so the whole address is
        // part of the key.
        Files.writeString(Path.of("config/atmmenu-join.properties"), "mc.server.example\\:25595.connect=7\n");
        mc.setScreen(new TitleScreen());
        widget(mc.screen, 0).onPress();
        assertInstanceOf(ConnectScreen.class, mc.screen);
        assertTrue(JoinProgress.active());
        assertEquals(ModernTitleScreen.SERVER_NAME, JoinProgress.serverName());
        assertEquals(7, JoinProgress.expected(JoinProgress.Stage.CONNECT), "tracked under SERVER_ADDRESS");
    }

    @Test
    void serverStatus() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        ModernTitleScreen screen = new ModernTitleScreen();
        Field pinger = ModernTitleScreen.class.getDeclaredField("pinger");
        pinger.setAccessible(true);
        // Swaps the private pinger for one that waits up to 5 s on the gate before pinging. This
        // holds the status at pinging long enough to check its grey colour.
        pinger.set(screen, new ServerStatusPinger() {
            @Override
            public void pingServer(ServerData data, Runnable a, Runnable b) throws UnknownHostException {
                try {
                    gate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                super.pingServer(data, a, b);
            }
        });
        mc.setScreen(screen);
        assertEquals("Pinging the server...", status(screen));
        assertTrue(painted(0xB0B8C8));
        gate.countDown();
        // Nothing is served at the address yet, so the released ping ends as offline.
        assertEquals("Server offline", pinged(screen));
        assertTrue(painted(0xF0605A));

        // After serve, a fresh title screen pings again and shows the players, capacity and
        // latency given here.
        ServerStatusPinger.serve(ModernTitleScreen.SERVER_ADDRESS, 37, 100, 48);
        mc.setScreen(new TitleScreen());
        assertEquals("Online 37/100, 48 ms", pinged(mc.screen));
        assertTrue(painted(0x5BE37D));
    }
}
