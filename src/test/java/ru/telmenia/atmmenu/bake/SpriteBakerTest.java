/*
 * Checks that the first frame of the modern title screen bakes material sprites into `blocks.txt`
 * and `blocks.png` in the `atmmenu.bake` directory, then stops the client. The text file is a `#`
 * header followed by scale, cell size and one line per material that has ids and resolves to a
 * block. Each line gives the material's cell in a grid 21 cells wide, with 96-pixel cells.
 * Deleting the output and running one more frame shows that the bake happens only once.
 */
package ru.telmenia.atmmenu.bake;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import ru.telmenia.atmmenu.menu.AtmScene;
import ru.telmenia.atmmenu.menu.AtmWorld;

class SpriteBakerTest {
    @Test
    void firstModernTitleFrameBakesOnceAndQuits(@TempDir Path dir) throws Exception {
        Files.deleteIfExists(Path.of("config/atmmenu-client.properties"));
        System.setProperty("atmmenu.bake", dir.toString());
        System.setProperty("atmmenu.bake.quit", "");
        Minecraft mc = new Minecraft(854, 480, 2);
        Path txt = dir.resolve("blocks.txt"), png = dir.resolve("blocks.png");
        // A subclassed title screen stays in place and is not the modern one, so its frame must
        // bake nothing.
        mc.setScreen(new TitleScreen() {});
        mc.runFrame();
        assertFalse(Files.exists(txt));
        mc.setScreen(new TitleScreen());
        mc.runFrame();
        assertFalse(mc.isRunning());

        List<String> want = new ArrayList<>(List.of("scale 40", "cell 96"));
        for (AtmWorld.Mat m : AtmWorld.Mat.values()) {
            if (m.ids.length > 0 && AtmScene.resolve(m) != null) {
                // Entries fill the grid row by row. Example: the 22nd material has i = 21, which
                // gives x = 21 % 21 * 96 = 0 and y = 21 / 21 * 96 = 96, the start of the second
                // row.
                int i = want.size() - 2;
                want.add(m.name() + " " + i % 21 * 96 + " " + i / 21 * 96 + " 96 96");
            }
        }
        // Ceiling division by 21: 21 entries give (21 + 20) / 21 = 1 row, and 22 entries give 2
        // rows.
        int rows = (want.size() - 2 + 20) / 21;
        List<String> lines = Files.readAllLines(txt);
        assertTrue(lines.get(0).startsWith("#"));
        assertEquals(want, lines.subList(1, lines.size()));
        BufferedImage img = ImageIO.read(png.toFile());
        assertEquals(21 * 96, img.getWidth());
        assertEquals(rows * 96, img.getHeight());

        Files.delete(txt);
        Files.delete(png);
        // With both files gone, a further frame must not write them again.
        mc.runFrame();
        assertFalse(Files.exists(txt) || Files.exists(png));
    }
}
