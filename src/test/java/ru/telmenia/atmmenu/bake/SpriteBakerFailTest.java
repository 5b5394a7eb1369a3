/*
 * Points `atmmenu.bake` at an existing regular file, so the bake cannot write into it as a
 * directory. The first frame must still stop the client. After that, a valid directory must not be
 * baked into on the next frame, because the bake is not tried again.
 */
package ru.telmenia.atmmenu.bake;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Its own class (own JVM): a bake is tried once per session.
class SpriteBakerFailTest {
    @Test
    void failedBakeStillQuitsAndIsNotRetried(@TempDir Path dir) throws Exception {
        Files.deleteIfExists(Path.of("config/atmmenu-client.properties"));
        // `createFile` makes a plain file, not a directory, which is what makes the bake fail.
        System.setProperty("atmmenu.bake", Files.createFile(dir.resolve("file")).toString());
        System.setProperty("atmmenu.bake.quit", "");
        Minecraft mc = new Minecraft(854, 480, 2);
        mc.setScreen(new TitleScreen());
        mc.runFrame();
        assertFalse(mc.isRunning());
        // Switching to a usable directory shows that a second frame does not bake again.
        System.setProperty("atmmenu.bake", dir.toString());
        mc.runFrame();
        assertFalse(Files.exists(dir.resolve("blocks.txt")));
    }
}
