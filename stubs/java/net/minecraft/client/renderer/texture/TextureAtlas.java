// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
// The atlas has no pixels here; each sprite gets the same full-atlas UVs.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas extends AbstractTexture {
    public static final ResourceLocation LOCATION_PARTICLES =
            ResourceLocation.withDefaultNamespace("textures/atlas/particles.png");

    public TextureAtlasSprite getSprite(ResourceLocation name) {
        return new TextureAtlasSprite(0, 0, 1, 1);
    }
}
