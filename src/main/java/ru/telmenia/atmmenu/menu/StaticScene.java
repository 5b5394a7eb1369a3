/*
 * Bakes a list of static block and item props into GPU vertex buffers once, then redraws them each
 * frame. draw looks the list up by identity. build renders every prop through the vanilla block
 * and item renderers into a Recorder that keeps one BufferBuilder per render type, and each filled
 * builder becomes a static VertexBuffer. invalidate closes the buffers and empties the cache.
 */
package ru.telmenia.atmmenu.menu;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix4f;

/**
 * Запекание статичных пропсов сцены в вершинные буферы.
 */
public final class StaticScene {

    private record Batch(RenderType type, VertexBuffer buffer) {
    }

    /** Кэш по идентичности списка пропсов. */
    private static final Map<List<AtmScene.Prop>, List<Batch>> COMPILED = new IdentityHashMap<>();

    private StaticScene() {
    }

    /**
     * Only the same list object reuses a build, so an equal but distinct list is built again.
     */
    public static void draw(List<AtmScene.Prop> props, Matrix4f modelView, Matrix4f projection) {
        List<Batch> batches = COMPILED.computeIfAbsent(props, StaticScene::build);
        for (Batch b : batches) {
            // setupRenderState selects the shader that RenderSystem.getShader then returns, so it
            // has to come before the draw.
            b.type().setupRenderState();
            b.buffer().bind();
            b.buffer().drawWithShader(modelView, projection, RenderSystem.getShader());
            b.type().clearRenderState();
        }
        VertexBuffer.unbind();
    }

    /** Освобождает все собранные буферы. */
    public static void invalidate() {
        // Closing frees the GPU buffers, and the next draw of any list rebuilds it.
        COMPILED.values().forEach(bs -> bs.forEach(b -> b.buffer().close()));
        COMPILED.clear();
    }

    private static List<Batch> build(List<AtmScene.Prop> props) {
        Recorder rec = new Recorder();
        Minecraft mc = Minecraft.getInstance();
        PoseStack pose = new PoseStack();
        // Props are baked at full brightness, so world lighting never changes them.
        int packedLight = LightTexture.FULL_BRIGHT;
        for (AtmScene.Prop p : props) {
            // popPose sits after the catch, so a prop that throws still leaves the stack balanced
            // for the next one.
            pose.pushPose();
            try {
                // A block state takes priority over an item stack, and a prop with neither adds
                // nothing.
                if (p.state() != null) {
                    pose.translate(p.x(), p.y(), p.z());
                    if (p.sx() != 1f || p.sy() != 1f || p.sz() != 1f) {
                        pose.scale(p.sx(), p.sy(), p.sz());
                    }
                    mc.getBlockRenderer().renderSingleBlock(p.state(), pose, rec, packedLight,
                            OverlayTexture.NO_OVERLAY, ModelData.EMPTY, null);
                } else if (!p.stack().isEmpty()) {
                    // Items are centred in their block cell before rotation, so yaw and pitch turn
                    // them about that centre.
                    pose.translate(p.x() + 0.5, p.y() + 0.5, p.z() + 0.5);
                    if (p.yaw() != 0f) {
                        pose.mulPose(Axis.YP.rotationDegrees(p.yaw()));
                    }
                    if (p.pitch() != 0f) {
                        pose.mulPose(Axis.XP.rotationDegrees(p.pitch()));
                    }
                    mc.getItemRenderer().renderStatic(p.stack(), ItemDisplayContext.NONE,
                            packedLight, OverlayTexture.NO_OVERLAY, pose, rec, null, 0);
                }
            } catch (RuntimeException ignore) {
                // Один кривой пропс не имеет права погасить весь лист.
            }
            pose.popPose();
        }
        List<Batch> opaque = new ArrayList<>();
        List<Batch> translucent = new ArrayList<>();
        for (Map.Entry<RenderType, BufferBuilder> e : rec.builders.entrySet()) {
            // A builder that received no vertices yields null and gets no buffer.
            MeshData data = e.getValue().build();
            if (data == null) {
                continue;
            }
            VertexBuffer buffer = new VertexBuffer(VertexBuffer.Usage.STATIC);
            buffer.bind();
            buffer.upload(data);
            (e.getKey().toString().contains("translucent") ? translucent : opaque)
                    .add(new Batch(e.getKey(), buffer));
        }
        VertexBuffer.unbind();
        // The CPU-side memory is no longer needed once every mesh has been uploaded.
        rec.memory.forEach(ByteBufferBuilder::close);
        // Translucent batches, picked out by the render type's name, go last so they draw over the
        // opaque ones.
        opaque.addAll(translucent);
        return opaque;
    }

    /** Собирает вершины блоков и предметов в отдельный буфер на каждый тип рендера. */
    static final class Recorder implements MultiBufferSource {
        /**
         * Insertion order keeps the batches in the order their render types were first requested.
         */
        final Map<RenderType, BufferBuilder> builders = new LinkedHashMap<>();
        final List<ByteBufferBuilder> memory = new ArrayList<>();

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return builders.computeIfAbsent(type, t -> {
                // Each builder starts at the render type's buffer size, but never below 64 KiB.
                ByteBufferBuilder mem = new ByteBufferBuilder(Math.max(t.bufferSize(), 65536));
                memory.add(mem);
                return new BufferBuilder(mem, t.mode(), t.format());
            });
        }
    }
}
