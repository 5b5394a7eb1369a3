// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.minecraft.client.renderer;

import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.GuiGraphics;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Collects vertices per render type; endBatch paints GUI quads into the window and logs the rest. */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, BufferBuilder> pending = new LinkedHashMap<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return pending.computeIfAbsent(type,
                    t -> new BufferBuilder(new ByteBufferBuilder(t.bufferSize()), t.mode(), t.format()));
        }

        public void endBatch() {
            for (Map.Entry<RenderType, BufferBuilder> e : pending.entrySet()) {
                MeshData mesh = e.getValue().build();
                if (mesh == null) {
                    continue;
                }
                if (e.getKey() == RenderType.gui()) {
                    GuiGraphics.paintQuads(mesh);
                } else {
                    e.getKey().setupRenderState();
                    RenderSystem.draw(mesh);
                    e.getKey().clearRenderState();
                }
            }
            pending.clear();
        }
    }
}
