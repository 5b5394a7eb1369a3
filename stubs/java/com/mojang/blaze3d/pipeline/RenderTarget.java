// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
// A render target keeps its size and clear colour; what is drawn while it is bound is logged.
package com.mojang.blaze3d.pipeline;

import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.systems.RenderSystem;

public abstract class RenderTarget {
    private static final Map<Integer, RenderTarget> BY_TEXTURE = new HashMap<>();
    public int width;
    public int height;
    private final int colorTextureId;
    private int clearColour;

    protected RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.colorTextureId = BY_TEXTURE.size() + 1;
        BY_TEXTURE.put(colorTextureId, this);
    }

    public static RenderTarget byTextureId(int id) {
        return BY_TEXTURE.get(id);
    }

    public void resize(int width, int height, boolean onOsx) {
        this.width = width;
        this.height = height;
    }

    public void setClearColor(float red, float green, float blue, float alpha) {
        clearColour = Math.round(alpha * 255) << 24 | Math.round(red * 255) << 16 | Math.round(green * 255) << 8
                | Math.round(blue * 255);
    }

    public int clearColour() {
        return clearColour;
    }

    public void clear(boolean onOsx) {}

    public void bindWrite(boolean setViewport) {
        RenderSystem.bindTarget(this);
    }

    public int getColorTextureId() {
        return colorTextureId;
    }

    public void destroyBuffers() {}
}
