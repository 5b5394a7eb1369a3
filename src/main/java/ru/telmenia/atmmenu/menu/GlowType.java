/*
 * Extends RenderType to reach its protected create method and render state shards. glow() hands
 * out one emissive, additive-blended, unculled render type per texture that writes colour only.
 * Util.memoize keeps the result, so repeated calls with the same location return the same
 * instance.
 */
package ru.telmenia.atmmenu.menu;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.function.Function;

import net.minecraft.Util;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * Glowing render type per texture: the translucent emissive entity shader with lightning
 * blending, no culling and colour-only writes.
 */
public final class GlowType extends RenderType {
    private GlowType() {
        super("atmmenu_unused", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 256, false, false, () -> {}, () -> {});
    }

    /**
     * The buffer is 1536 bytes, does not affect crumbling, and sorts on upload.
     * createCompositeState(false) builds the state without an outline pass.
     */
    private static final Function<ResourceLocation, RenderType> GLOW = Util.memoize(location ->
            create("atmmenu_glow", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true,
                    CompositeState.builder()
                            .setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER)
                            .setTextureState(new RenderStateShard.TextureStateShard(location, false, false))
                            .setTransparencyState(LIGHTNING_TRANSPARENCY)
                            .setCullState(NO_CULL)
                            .setWriteMaskState(COLOR_WRITE)
                            .setOverlayState(OVERLAY)
                            .createCompositeState(false)));

    public static RenderType glow(ResourceLocation location) {
        return GLOW.apply(location);
    }
}
