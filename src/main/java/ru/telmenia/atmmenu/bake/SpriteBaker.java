/*
 * Renders each menu material that can be resolved into one slot of a fixed 21-column grid on an
 * offscreen target. It then reads the grid back as blocks.png and writes blocks.txt, which lists
 * each material's pixel rectangle. bakeIfRequested is the trigger and runs at most once per run.
 * bake saves and later restores the projection, model-view and lighting state around the batch, so
 * that the normal frame continues unchanged.
 */
package ru.telmenia.atmmenu.bake;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

import ru.telmenia.atmmenu.menu.AtmScene;
import ru.telmenia.atmmenu.menu.AtmWorld;

/**
 * The menu block sprites are baked offline: every used block is rendered into
 * a fixed grid of slots, the grid is read back from the GPU and written as one
 * PNG next to a small layout file.
 * Run with -Datmmenu.bake=/output/dir (the client quits with -Datmmenu.bake.quit).
 */
public final class SpriteBaker {
    private static final Logger LOGGER = LogManager.getLogger("ATM10 Menu");

    /** Block render scale; a rendered cube fits into one CELL-sized slot. */
    public static final int SCALE = 40;
    /**
     * Each grid slot is CELL×CELL pixels. The projected cube is 2·SCALE = 80 px tall, so it fits
     * with a margin.
     */
    public static final int CELL = 96;
    private static final int COLUMNS = 21;
    /**
     * This flag is set before the bake starts, so a bake that failed is not retried on later
     * frames.
     */
    private static boolean done;

    private SpriteBaker() {}

    public static void bakeIfRequested() {
        String dir = System.getProperty("atmmenu.bake");
        if (done || dir == null || dir.isEmpty()) {
            return;
        }
        done = true;
        // Any Throwable is caught, so a failed bake is logged and the game keeps running.
        try {
            bake(Path.of(dir));
        } catch (Throwable t) {
            LOGGER.error("Sprite bake failed", t);
        }
        // Only the presence of the quit property matters, not its value.
        if (System.getProperty("atmmenu.bake.quit") != null) {
            Minecraft.getInstance().stop();
        }
    }

    public static void bake(Path dir) throws IOException {
        Minecraft mc = Minecraft.getInstance();
        // mats and targets are filled in parallel, so index i refers to the same material in both
        // lists. Materials that have no ids, or that resolve to null, get no slot.
        List<AtmWorld.Mat> mats = new ArrayList<>();
        List<Object> targets = new ArrayList<>();
        for (AtmWorld.Mat mat : AtmWorld.Mat.values()) {
            Object target = mat.ids.length == 0 ? null : AtmScene.resolve(mat);
            if (target != null) {
                mats.add(mat);
                targets.add(target);
            }
        }
        // The row count is rounded up. For example, 43 materials give (43+20)/21 = 3 rows, so the
        // target is 2016×288 px.
        int rows = (mats.size() + COLUMNS - 1) / COLUMNS;
        int w = COLUMNS * CELL;
        int h = rows * CELL;

        TextureTarget target = new TextureTarget(w, h, true, Minecraft.ON_OSX);
        target.setClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        target.clear(Minecraft.ON_OSX);
        target.bindWrite(true);
        Matrix4f savedProj = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting savedSorting = RenderSystem.getVertexSorting();
        // The y axis runs upward from 0 to h. This is why row 0 is placed at the top through cy,
        // and why the image is flipped after readback.
        RenderSystem.setProjectionMatrix(new Matrix4f().setOrtho(0.0F, w, 0.0F, h, -1000.0F, 1000.0F),
                VertexSorting.ORTHOGRAPHIC_Z);
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        modelView.pushMatrix();
        // Render state shared by the whole batch.
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        FogRenderer.setupNoFog();
        Lighting.setupLevel();

        // Isometric scale of one block.
        float cs = (float) (SCALE * Math.sqrt(1.5));
        MultiBufferSource.BufferSource bufs = mc.renderBuffers().bufferSource();
        StringBuilder layout = new StringBuilder("# ATM10 menu block sprites, baked by atmmenu SpriteBaker\n")
                .append("scale ").append(SCALE).append('\n').append("cell ").append(CELL).append('\n');
        try {
            for (int i = 0; i < mats.size(); i++) {
                int col = i % COLUMNS;
                int row = i / COLUMNS;
                // For example, i = 22 gives col 1 and row 1, so the slot centre is at x = 144 and
                // y = h − 144.
                float cx = col * CELL + CELL / 2.0F;
                float cy = h - (row * CELL + CELL / 2.0F);
                // Tilting by about 35.264° after a −45° turn shows three faces equally, in
                // isometric view.
                modelView.identity().translate(cx, cy, 0.0F).scale(cs, cs, cs)
                        .rotateX((float) Math.toRadians(35.264)).rotateY((float) Math.toRadians(-45.0));
                RenderSystem.applyModelViewMatrix();
                PoseStack pose = new PoseStack();
                // Block models span 0..1, and this shift centres the block on the slot centre.
                pose.translate(-0.5F, -0.5F, -0.5F);
                Object what = targets.get(i);
                try {
                    if (what instanceof BlockState state) {
                        // Full block and sky light, so sprites are fully lit regardless of any
                        // level.
                        mc.getBlockRenderer().renderSingleBlock(state, pose, bufs, LightTexture.FULL_BRIGHT,
                                OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
                    } else if (what instanceof ItemStack stack) {
                        // This cancels the block offset, so item models are drawn around the
                        // origin as they are.
                        pose.translate(0.5F, 0.5F, 0.5F);
                        mc.getItemRenderer().renderStatic(stack, ItemDisplayContext.NONE, LightTexture.FULL_BRIGHT,
                                OverlayTexture.NO_OVERLAY, pose, bufs, null, 0);
                    }
                    // Buffered vertices are drawn with the model-view that is applied at flush
                    // time, so each slot must be flushed before the next slot changes it. The
                    // failure path flushes as well, so that leftover geometry does not spill into
                    // the next slot.
                    bufs.endBatch();
                } catch (RuntimeException e) {
                    LOGGER.warn("Sprite of {} failed: {}", mats.get(i), e.toString());
                    bufs.endBatch();
                }
                // A slot's line is written even if its render failed. Each line is "NAME x y w h"
                // in PNG pixels, with y counted from the top, for example "NAME 96 96 96 96" for
                // slot 22.
                layout.append(mats.get(i).name()).append(' ').append(col * CELL).append(' ')
                        .append(row * CELL).append(' ').append(CELL).append(' ').append(CELL).append('\n');
            }
        } finally {
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
            RenderSystem.setProjectionMatrix(savedProj, savedSorting);
            // This restores the lighting used for GUI items, which the batch had replaced with
            // level lighting.
            Lighting.setupFor3DItems();
        }

        NativeImage image = new NativeImage(w, h, false);
        RenderSystem.bindTexture(target.getColorTextureId());
        // The GPU returns rows from the bottom up. flipY puts row 0 at the top of the PNG, so it
        // matches the offsets in the layout.
        image.downloadTexture(0, false);
        image.flipY();
        // The main target is bound again before the offscreen buffers are destroyed. Its depth is
        // then cleared because the bake ran inside that frame.
        mc.getMainRenderTarget().bindWrite(true);
        target.destroyBuffers();
        RenderSystem.clear(GlConst.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);

        try {
            Files.createDirectories(dir);
            image.writeToFile(dir.resolve("blocks.png"));
        } finally {
            image.close();
        }
        try (Writer writer = Files.newBufferedWriter(dir.resolve("blocks.txt"))) {
            writer.write(layout.toString());
        }
        LOGGER.info("Baked {} block sprites into {} ({}x{})", mats.size(), dir.resolve("blocks.png"), w, h);
    }
}
