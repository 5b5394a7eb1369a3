/*
 * Checks first start-up and how the settings file decides the title screen. `start` deletes the
 * settings file before building the client, so the client writes its defaults, and `written` keeps
 * a snapshot of them. The first test reads only that snapshot, so it holds whichever test runs
 * first. Setting a plain `TitleScreen` swaps in `ModernTitleScreen`, while a subclass is shown as
 * it is. The second test rewrites the file, reloads `ClientSettings` and checks both the screen
 * that results and the file written back.
 */
package ru.telmenia.atmmenu;

import static org.junit.jupiter.api.Assertions.*;

import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import ru.telmenia.atmmenu.menu.ModernTitleScreen;

class StartTest {
    static final Path FILE = Path.of("config/atmmenu-client.properties");
    static Minecraft mc;
    static Properties written;

    @BeforeAll
    static void start() throws Exception {
        // The client only writes defaults when it finds no file, so the delete must come before
        // the constructor.
        Files.deleteIfExists(FILE);
        mc = new Minecraft(854, 480, 2);
        // Read now, before the other test overwrites the file, so the defaults check does not
        // depend on test order.
        written = file();
    }

    @AfterAll
    static void clean() throws Exception {
        Files.deleteIfExists(FILE);
    }

    static Properties file() throws Exception {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(FILE)) {
            p.load(r);
        }
        return p;
    }

    @Test
    void startWritesDefaultsAndReplacesVanillaTitle() throws Exception {
        for (String k : new String[] {"menu.scene", "menu.modern", "join.screen"}) {
            assertEquals("true", written.getProperty(k), k);
        }
        mc.setScreen(new TitleScreen());
        assertInstanceOf(ModernTitleScreen.class, mc.screen);
        // An anonymous subclass has a class other than `TitleScreen` itself, so it must be shown
        // unchanged, as this very instance.
        TitleScreen sub = new TitleScreen() {};
        mc.setScreen(sub);
        assertSame(sub, mc.screen);
    }

    @Test
    void settingsFileDecidesAndKeepsForeignKeys() throws Exception {
        // "yes" reads false; then "true" turns it back on, as the other test needs.
        for (String v : new String[] {"yes", "true"}) {
            // Only `menu.modern` and an unknown key are given. The missing `menu.scene` and
            // `join.screen` must be written back as "true", and `other.key` must survive the
            // rewrite.
            Files.writeString(FILE, "menu.modern=" + v + "\nother.key=kept\n");
            ClientSettings.load();
            boolean on = v.equals("true");
            mc.setScreen(new TitleScreen());
            assertEquals(on ? ModernTitleScreen.class : TitleScreen.class, mc.screen.getClass(), v);
            Properties p = file();
            assertEquals("kept", p.getProperty("other.key"));
            // The parsed boolean is what gets stored, so "yes" comes back as "false".
            assertEquals(String.valueOf(on), p.getProperty("menu.modern"));
            assertEquals("true", p.getProperty("menu.scene"));
            assertEquals("true", p.getProperty("join.screen"));
        }
    }
}
