// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
// Emits a cube's six faces into the block's render type; air has no shape.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    private static final int[][] FACES = {
            {0, 0, 0, 1, 0, 0, 1, 0, 1, 0, 0, 1}, {0, 1, 0, 0, 1, 1, 1, 1, 1, 1, 1, 0},
            {0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0, 0}, {0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1, 1},
            {0, 0, 0, 0, 0, 1, 0, 1, 1, 0, 1, 0}, {1, 0, 0, 1, 1, 0, 1, 1, 1, 1, 0, 1}};

    public void renderSingleBlock(BlockState state, PoseStack pose, MultiBufferSource buffers, int packedLight,
            int packedOverlay, ModelData modelData, RenderType renderType) {
        if (state.getBlock() == Blocks.AIR) {
            return;
        }
        VertexConsumer consumer = buffers.getBuffer(renderType != null ? renderType : state.getBlock().renderType());
        for (int[] face : FACES) {
            for (int v = 0; v < 12; v += 3) {
                consumer.addVertex(pose.last(), face[v], face[v + 1], face[v + 2]).setColor(0xFFFFFFFF)
                        .setLight(packedLight).setOverlay(packedOverlay);
            }
        }
    }
}
