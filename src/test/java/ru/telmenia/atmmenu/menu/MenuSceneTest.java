/*
 * Tests the title-screen background scene. The areas covered are draw order and the placed figure,
 * the offscreen cross-fade, `AtmScene` block resolution and caching, `AtmWorld` cell staging,
 * `Shots` fade timing, `Fx` cue bursts and flames, and falling back to the panorama. Method order
 * matters: the first test has order 1 so the scene clock starts with its frames. The fallback test
 * has the highest order because it breaks the particle atlas, which turns the scene off for the
 * rest of the run. Unannotated tests run between the two and share the same client and the static
 * `Fx` state.
 */
package ru.telmenia.atmmenu.menu;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.systems.RenderSystem.Draw;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import ru.telmenia.atmmenu.ClientSettings;
import ru.telmenia.atmmenu.menu.AtmWorld.Mat;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuSceneTest {
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        Files.deleteIfExists(Path.of("config/atmmenu-client.properties"));
        mc = new Minecraft(854, 480, 2);
    }

    /**
     * The top-right pixel of the frame stands for the sky; alpha is masked off so only RGB is
     * compared.
     */
    static int sky() {
        return mc.getWindow().image().getRGB(840, 0) & 0xFFFFFF;
    }

    /**
     * Returns the first recorded draw whose render-state name matches, and throws if the frame had
     * none.
     */
    static Draw draw(String state) {
        return RenderSystem.DRAWS.stream().filter(d -> d.state().equals(state)).findFirst().orElseThrow();
    }

    @Test
    @Order(1)
    void titleSceneDrawsPropsFigureEffectsAndCrossFades() throws Exception {
        mc.setScreen(new TitleScreen());
        assertInstanceOf(ModernTitleScreen.class, mc.screen);
        // With the flash at full, the sky must come out bright red, above `0xC00000`.
        Fx.flash = 1;
        mc.runFrame();
        assertTrue(sky() > 0xC00000, "flash");
        List<String> states = RenderSystem.DRAWS.stream().map(Draw::state).toList();
        // Solid and cutout geometry must be drawn before translucent.
        assertTrue(states.indexOf("solid") < states.indexOf("translucent"));
        assertTrue(states.indexOf("cutout") < states.indexOf("translucent"));
        MeshData solid = draw("solid").mesh();
        // The figure is drawn with `entityTranslucent` on the white texture. Positions are x, y, z
        // triples, so i % 3 picks the axis, and the ±99 starts lie outside the scene.
        float[] p = draw("entity_translucent[minecraft:textures/misc/white.png]").mesh().positions();
        float[] lo = {99, 99, 99}, hi = {-99, -99, -99};
        for (int i = 0; i < p.length; i++) {
            lo[i % 3] = Math.min(lo[i % 3], p[i]);
            hi[i % 3] = Math.max(hi[i % 3], p[i]);
        }
        // Standing, the hair top sits 1.6 + 0.5 + 0.12 = 2.22 above the feet. A y extent under
        // 0.7, starting near 1, means the figure lies on its back.
        assertTrue(hi[1] - lo[1] < 0.7 && Math.abs(lo[1] - 1) < 0.1, "lying on the ground");
        // Spanning more than 1.9 along x means the yaw has turned the lying body along the x axis.
        assertTrue(lo[0] > 10.3 && hi[0] < 12.8 && hi[0] - lo[0] > 1.9, "along x");
        assertEquals(17.2, (lo[2] + hi[2]) / 2, 0.15);
        assertTrue(states.stream().anyMatch(s -> s.startsWith("atmmenu_glow[")), "glow");
        double fadeAt = 0;
        float alpha = 1;
        long t0 = System.nanoTime();
        // Runs about 14.5 s of frames. On every frame the scene must stay enabled and reuse the
        // same solid mesh instead of rebuilding it. Any draw to a target other than the main one
        // marks the cross-fade, which is then blitted back to the main target with `position_tex`.
        while (System.nanoTime() - t0 < 14.5e9) {
            Thread.sleep(15);
            mc.runFrame();
            assertTrue(MenuBackground.enabled());
            assertSame(solid, draw("solid").mesh());
            if (RenderSystem.DRAWS.stream().anyMatch(d -> d.target() != mc.getMainRenderTarget())) {
                // Only the first fading frame's scene time is kept; `alpha` keeps the latest blend
                // value.
                fadeAt = fadeAt == 0 ? MenuBackground.sceneTime() : fadeAt;
                Draw blit = draw("position_tex");
                alpha = blit.blendAlpha();
                assertSame(mc.getMainRenderTarget(), blit.target());
            }
        }
        // The fade must start between 13.4 and 14.5 s of scene time and blend partly, with alpha
        // strictly between 0 and 1.
        assertTrue(fadeAt >= 13.4 && fadeAt < 14.5, "cross-fade from 13.4 s, at " + fadeAt);
        assertTrue(alpha > 0 && alpha < 1, "blend alpha " + alpha);
        assertTrue(RenderSystem.DRAWS.stream().anyMatch(d -> d.state().contains("entity_translucent[minecraft:textures/atlas/particles")));
        assertEquals(0x03040A, sky());
    }

    @Test
    void sceneResolvesFallbackIdsPropertiesAndCachesResults() throws Exception {
        // `REGOLITH` resolves to gravel. Asking gravel for a property or facing it lacks returns
        // the same state.
        BlockState gravel = AtmScene.block("minecraft:gravel");
        assertSame(gravel, AtmScene.resolve(Mat.REGOLITH));
        assertSame(gravel, AtmScene.with(gravel, "lit", true));
        assertSame(gravel, AtmScene.facing(gravel, Direction.EAST));
        // Fire resolves with lit=true, facing north, and is cached. `with` and `facing` make a new
        // state. A direction the block cannot face, or a boolean given for facing, returns it
        // unchanged.
        BlockState fire = (BlockState) AtmScene.resolve(Mat.FIRE);
        assertSame(fire, AtmScene.resolve(Mat.FIRE));
        assertEquals("[true, NORTH]", fire.values().values().toString());
        BlockState out = AtmScene.facing(AtmScene.with(fire, "lit", false), Direction.EAST);
        assertEquals("[false, EAST]", out.values().values().toString());
        assertSame(fire, AtmScene.facing(fire, Direction.UP));
        assertSame(fire, AtmScene.with(fire, "facing", true));
        // The crate's block accepts `UP` as a facing.
        BlockState barrel = (BlockState) AtmScene.resolve(Mat.CRATE);
        assertEquals("[UP]", AtmScene.facing(barrel, Direction.UP).values().values().toString());
        // Materials with no block resolve to null, and the null is cached too: the key is present
        // in `RESOLVED`.
        assertNull(AtmScene.resolve(Mat.FIG_SKIN));
        Field f = AtmScene.class.getDeclaredField("RESOLVED");
        f.setAccessible(true);
        assertTrue(((Map<?, ?>) f.get(null)).containsKey(Mat.FIG_SKIN));
        // Group 0 yields over a thousand props, while group 2, which holds the figure cells
        // according to the next test, yields none.
        assertTrue(AtmScene.props(0).size() > 1000);
        assertTrue(AtmScene.props(2).isEmpty());
    }

    @Test
    void worldCellsAreGroupedAndStaged() {
        // Figure cells sit in group 2, appear at 0.95, and number 8. All others are in group 0.
        // `RISE` cells appear from 0.02 to 0.4, and `GROW` cells at 0.42 or 0.46. `DROP` cells
        // come in non-decreasing order between 0.62 and 0.93, with the named machine parts before
        // 0.84 and the fire-side items at or after it.
        float last = 0;
        int figures = 0;
        for (AtmWorld.Cell c : AtmWorld.cells()) {
            float at = c.at();
            String m = c.mat().name();
            if (m.startsWith("FIG_")) {
                figures++;
                assertEquals(2, c.group());
                assertEquals(0.95f, at);
                continue;
            }
            assertEquals(0, c.group());
            switch (c.mode()) {
                case RISE -> assertTrue(at >= 0.02f && at <= 0.4f);
                case GROW -> assertTrue(at == 0.42f || at == 0.46f);
                case DROP -> {
                    assertTrue(at >= last && at >= 0.62f && at < 0.93f);
                    // `contains` on the listed names means a material whose name is a substring of
                    // the list is also held to this rule.
                    assertTrue(!"CANOPY ENGINE LAMP VENT".contains(m) || at < 0.84f, m);
                    assertTrue(!"FIRE PLATE CRATE EMBER".contains(m) || at >= 0.84f, m);
                    last = at;
                }
            }
        }
        assertEquals(8, figures);
    }

    @Test
    void shotsLoopWithTheStoryAndCrossFade() {
        assertEquals(StarStory.LOOP, Shots.loop(), 1e-9);
        // The flag set to true means the first pass, with nothing to fade from at 0.1 s. When it
        // is false, the wrap from the loop's end gives a previous shot.
        assertNull(Shots.at(0.1, true).previous());
        assertNotNull(Shots.at(0.1, false).previous());
        assertNull(Shots.at(9.39, true).previous());
        float alpha = 1.01f;
        for (double into = 0; into < 1.6; into += 0.2) {
            Shots.Frame f = Shots.at(9.4 + into, true);
            assertTrue(f.previousAlpha() < alpha);
            alpha = f.previousAlpha();
        }
        // The fade runs from 9.4 to 11.0 s. At 9.8, u = 0.4 / 1.6 = 0.25 and 1 − (3u² − 2u³) = 1 −
        // 0.15625 = 0.84375, which matches the eased value checked.
        assertEquals(1, Shots.at(9.4, true).previousAlpha(), 1e-3);
        assertEquals(0.84375, Shots.at(9.8, true).previousAlpha(), 1e-3);
        assertTrue(Shots.at(10.99, true).previousAlpha() < 0.01);
        assertNull(Shots.at(11.01, true).previous());
    }

    /**
     * Moves `Fx` to time t with zero elapsed time, so existing particles do not age. It then draws
     * one frame and returns the total vertex count.
     */
    static int fx(double t) {
        Fx.update(0, t);
        RenderSystem.DRAWS.clear();
        MultiBufferSource.BufferSource b = mc.renderBuffers().bufferSource();
        Fx.render(new PoseStack(), b, 0, 0, t, t);
        b.endBatch();
        return RenderSystem.DRAWS.stream().mapToInt(d -> d.mesh().vertexCount()).sum();
    }

    @Test
    void storyCuesBurstOnceWhenCrossed() {
        // Each particle is a 4-vertex quad. Crossing 3.0 adds 22 particles, and staying there adds
        // none. Passing the next cue on the way to 6.5 adds 24 more, giving 46. Going back to 3.5
        // removes nothing. Moving forward to 6.0 crosses that cue again, adding another 24 for 70.
        int n = fx(2.9);
        assertEquals(n + 22 * 4, fx(3.0));
        assertEquals(n + 22 * 4, fx(3.0));
        assertEquals(n + 46 * 4, fx(6.5));
        assertEquals(n + 46 * 4, fx(3.5));
        assertEquals(n + 70 * 4, fx(6.0));
    }

    @Test
    void fireFlamesRise() throws Exception {
        // Ten 0.05 s steps from t = 20 let flames spawn and move. They are read through reflection
        // from the private `PARTICLES` list.
        for (int i = 0; i < 10; i++) {
            Fx.update(0.05f, 20 + i * 0.05);
        }
        Field f = Fx.class.getDeclaredField("PARTICLES");
        f.setAccessible(true);
        int flames = 0;
        for (Object p : (List<?>) f.get(null)) {
            Field kind = p.getClass().getDeclaredField("kind"), y = p.getClass().getDeclaredField("y");
            kind.setAccessible(true);
            y.setAccessible(true);
            if (kind.get(p).toString().equals("FLAME")) {
                flames++;
                // Every flame must be more than 0.15 above the first fire's y.
                assertTrue(y.getDouble(p) > AtmWorld.FIRES[0][1] + 0.15, "above the fire");
            }
        }
        assertTrue(flames > 0);
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void fallsBackToThePanoramaWhenOffOrAfterAFailure() throws Exception {
        // The flash left from the first test is cleared so the sky reads its plain colour. The
        // scene switched off shows the panorama, and switched back on shows the scene sky again.
        Fx.flash = 0;
        ClientSettings.menuScene = false;
        mc.runFrame();
        assertFalse(MenuBackground.enabled());
        assertEquals(Screen.PANORAMA_TOP & 0xFFFFFF, sky());
        ClientSettings.menuScene = true;
        mc.runFrame();
        assertEquals(0x03040A, sky());
        Field f = TextureManager.class.getDeclaredField("textures");
        f.setAccessible(true);
        ((Map<Object, Object>) f.get(mc.getTextureManager())).put(TextureAtlas.LOCATION_PARTICLES, new AbstractTexture() {});
        mc.runFrame();
        assertFalse(MenuBackground.enabled());
        mc.runFrame();
        assertEquals(Screen.PANORAMA_TOP & 0xFFFFFF, sky());
    }
}
