// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.minecraft.client.renderer.texture;

public record TextureAtlasSprite(float getU0, float getV0, float getU1, float getV1) {}
