/*
 * Checks the card drawn in place of `ConnectScreen` and `ReceivingLevelScreen` during a join, and
 * `JoinProgress`'s timing. Drawing is judged by sampling fixed pixels of the window image after a
 * frame. The first test covers the card layout, the `joinScreen` switch and cancelling. The second
 * test covers progress with no history and then with a written history for one server. Both tests
 * share one client, and the join history file is deleted at start so that no server begins with
 * measured times.
 */
package ru.telmenia.atmmenu.join;

import static org.junit.jupiter.api.Assertions.*;
import static ru.telmenia.atmmenu.join.JoinProgress.Stage.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import ru.telmenia.atmmenu.ClientSettings;

class JoinScreenTest {
    static final Path HISTORY = Path.of("config/atmmenu-join.properties");
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        Files.deleteIfExists(Path.of("config/atmmenu-client.properties"));
        Files.deleteIfExists(HISTORY);
        mc = new Minecraft(854, 480, 2);
    }

    static ConnectScreen connect(String address) {
        // `startConnecting` leaves a `ConnectScreen` as the current screen. The "connect.joining"
        // status then moves the join on before any drawing.
        ConnectScreen.startConnecting(null, mc, ServerAddress.parseString(address), null, false, null);
        ConnectScreen screen = (ConnectScreen) mc.screen;
        screen.updateStatus(Component.translatable("connect.joining"));
        return screen;
    }

    /**
     * Runs one frame and returns the ARGB pixel at (x, y) of the rendered window.
     */
    static int frame(int x, int y) {
        mc.runFrame();
        return mc.getWindow().image().getRGB(x, y);
    }

    /** The card's metal rim, the filled and the empty end of the bar. */
    static void assertCard() {
        // Pixel (0, 0) must not have the panorama colour, so the card screen covers the default
        // background.
        assertNotEquals(Screen.PANORAMA_TOP, frame(0, 0));
        BufferedImage image = mc.getWindow().image();
        // The rim pixel must be strongly red and weak in blue, which tells it apart from the dark
        // background.
        int rim = image.getRGB(128, 39);
        assertTrue((rim >> 16 & 0xFF) > 200 && (rim & 0xFF) < 100, Integer.toHexString(rim));
        // The same bar row is sampled near its left and right ends: the left must be bright
        // (filled), the right dark (not yet filled).
        assertTrue((image.getRGB(148, 336) >> 16 & 0xFF) > 200, "bar filled");
        assertTrue((image.getRGB(702, 336) >> 16 & 0xFF) < 60, "bar empty");
    }

    @Test
    void connectScreenIsDrawnAsTheCard() {
        ConnectScreen screen = connect("card.test:25565");
        AbstractButton cancel = (AbstractButton) screen.children().get(0);
        // The cancel button must be centred horizontally and sit 8 pixels below the card's bottom
        // edge.
        assertEquals(screen.width / 2, cancel.getX() + cancel.getWidth() / 2);
        assertEquals(JoinScreen.cardBottom(screen.height) + 8, cancel.getY());
        assertCard();
        // This pixel falls inside the cancel button, so its grey fill shows the button is still
        // drawn with the card.
        assertEquals(0xFFC6C6C6, mc.getWindow().image().getRGB(226, 396), "cancel drawn under the card");
        for (JoinProgress.Stage s : JoinProgress.Stage.values()) {
            String key = "atmmenu.join.stage." + s.key;
            // An untranslated key renders as the key itself, so every stage except `DONE` must
            // have its own text.
            assertTrue(s == DONE || !Component.translatable(key).getString().equals(key), key);
        }

        // With the switch off, the plain panorama shows at (0, 0). It is switched back on before
        // the level screen is checked.
        ClientSettings.joinScreen = false;
        assertEquals(Screen.PANORAMA_TOP, frame(0, 0));
        ClientSettings.joinScreen = true;
        mc.setScreen(new ReceivingLevelScreen());
        assertCard();

        mc.setScreen(screen);
        ((AbstractButton) screen.children().get(0)).onPress();
        mc.tick();
        assertFalse(JoinProgress.active());
        mc.setScreen(new ReceivingLevelScreen());
        assertEquals(Screen.PANORAMA_TOP, frame(0, 0));
    }

    @Test
    void progressAndEstimate() throws Exception {
        Files.deleteIfExists(HISTORY);
        ConnectScreen.startConnecting(null, mc, ServerAddress.parseString("first.test"), null, false, null);
        assertFalse(JoinProgress.measured());
        // With no history, `measured()` is false and `remaining()` is checked against 42 less
        // `seconds(CONNECT)`.
        assertEquals(42 - JoinProgress.seconds(CONNECT), JoinProgress.remaining(), 0.05);
        double connect = JoinProgress.fraction();
        JoinProgress.advance(CONFIG);
        double config = JoinProgress.fraction();
        JoinProgress.advance(TERRAIN);
        double terrain = JoinProgress.fraction();
        // Each stage advanced must raise the fraction, which stays below 1 while `TERRAIN` is
        // unfinished.
        assertTrue(connect < config && config < terrain && terrain < 1);

        StringBuilder history = new StringBuilder();
        for (JoinProgress.Stage s : JoinProgress.Stage.values()) {
            // `Properties` escapes ':' in keys, hence "\\:". The port 25565 is what the address
            // "slow.test" gets in the key. Every stage is stored as 0.2 s except `TERRAIN` at
            // 0.00.
            history.append("slow.test\\:25565.").append(s.key).append(s == TERRAIN ? "=0.00\n" : "=0.2\n");
        }
        Files.writeString(HISTORY, history);
        connect("slow.test");
        assertTrue(JoinProgress.measured());
        JoinProgress.advance(TERRAIN);
        // `TERRAIN`'s stored 0.00 counts as its estimate (`JoinTrackingTest` checks a floor of 0.1
        // s). After 0.5 s the stage is past that estimate, so nothing remains.
        Thread.sleep(500);
        assertEquals(0, JoinProgress.remaining(), 1e-9, "the stage counts at most its estimate");
        // About 2.3 s into `TERRAIN`, `remaining()` turns to -1, while `fraction()` keeps creeping
        // toward 1 without reaching it.
        Thread.sleep(1800);
        assertEquals(-1, JoinProgress.remaining());
        double late = JoinProgress.fraction();
        assertTrue(late > 0.99 && late < 0.999, "late " + late);
    }
}
