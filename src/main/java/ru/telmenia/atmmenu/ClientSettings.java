/*
 * Loads the three client toggles from a properties file in the config directory, then writes them
 * straight back. Any key that is missing keeps the field's current value, which is true by
 * default, so after one load the file always lists all three keys.
 */
package ru.telmenia.atmmenu;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.neoforged.fml.loading.FMLPaths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class ClientSettings {
    private static final Logger LOGGER = LogManager.getLogger("ATM10 Menu");
    private static final Path FILE = FMLPaths.CONFIGDIR.get().resolve("atmmenu-client.properties");
    private static final Properties PROPS = new Properties();

    public static boolean menuScene = true;
    public static boolean modernMenu = true;
    public static boolean joinScreen = true;

    private ClientSettings() {}

    /**
     * A read failure is only logged, and all three fields then keep their defaults.
     */
    public static void load() {
        if (Files.exists(FILE)) {
            try (Reader reader = Files.newBufferedReader(FILE)) {
                PROPS.load(reader);
            } catch (IOException e) {
                LOGGER.warn("Failed to read {}", FILE, e);
            }
        }
        // parseBoolean treats anything other than "true" (in any case) as false. For example,
        // "yes" turns the toggle off, and that false value is written back.
        menuScene = Boolean.parseBoolean(PROPS.getProperty("menu.scene", String.valueOf(menuScene)));
        modernMenu = Boolean.parseBoolean(PROPS.getProperty("menu.modern", String.valueOf(modernMenu)));
        joinScreen = Boolean.parseBoolean(PROPS.getProperty("join.screen", String.valueOf(joinScreen)));
        PROPS.setProperty("menu.scene", String.valueOf(menuScene));
        PROPS.setProperty("menu.modern", String.valueOf(modernMenu));
        PROPS.setProperty("join.screen", String.valueOf(joinScreen));
        // The file is rewritten on every load, even when nothing changed. A failed write is only
        // logged.
        try (Writer writer = Files.newBufferedWriter(FILE)) {
            PROPS.store(writer, "ATM10 menu client settings");
        } catch (IOException e) {
            LOGGER.warn("Failed to write {}", FILE, e);
        }
    }
}
