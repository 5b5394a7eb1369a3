// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

public abstract class RenderStateShard {
    protected static final RenderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_EMISSIVE_SHADER =
            new RenderStateShard("entity_translucent_emissive") {};
    protected static final RenderStateShard LIGHTNING_TRANSPARENCY = new RenderStateShard("lightning") {};
    protected static final RenderStateShard NO_CULL = new RenderStateShard("no_cull") {};
    protected static final RenderStateShard COLOR_WRITE = new RenderStateShard("color_write") {};
    protected static final RenderStateShard OVERLAY = new RenderStateShard("overlay") {};

    protected final String name;

    protected RenderStateShard(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class TextureStateShard extends RenderStateShard {
        /**
         * Blur and mipmap are ignored here; the game's shard applies both when it binds the
         * texture.
         */
        public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
            super(texture.toString());
        }
    }
}
