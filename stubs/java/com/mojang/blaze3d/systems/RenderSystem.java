// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
// No GL exists here: the state is kept plainly, and every draw is logged with the bound target, the
// render state (the shader or render type) and the constant blend alpha, for the frame being drawn.
package com.mojang.blaze3d.systems;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    public record Draw(RenderTarget target, String state, float blendAlpha, MeshData mesh) {}

    /** The draws of the current frame. */
    public static final List<Draw> DRAWS = new ArrayList<>();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static Matrix4f projection = new Matrix4f();
    private static VertexSorting sorting = VertexSorting.ORTHOGRAPHIC_Z;
    private static ShaderInstance shader;
    private static String state = "";
    private static RenderTarget target;
    private static int boundTexture;
    private static float blendAlpha = 1;

    private RenderSystem() {}

    public static void draw(MeshData mesh) {
        DRAWS.add(new Draw(target, state, blendAlpha, mesh));
    }

    public static void state(String renderState) {
        state = renderState;
    }

    public static void bindTarget(RenderTarget bound) {
        target = bound;
    }

    public static void blendColor(float alpha) {
        blendAlpha = alpha;
    }

    public static Matrix4f getProjectionMatrix() {
        return projection;
    }

    public static VertexSorting getVertexSorting() {
        return sorting;
    }

    public static void setProjectionMatrix(Matrix4f matrix, VertexSorting vertexSorting) {
        projection = new Matrix4f(matrix);
        sorting = vertexSorting;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    public static void applyModelViewMatrix() {}

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
        state = shader.getName();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void setShaderTexture(int unit, int textureId) {
        boundTexture = textureId;
    }

    public static void bindTexture(int textureId) {
        boundTexture = textureId;
    }

    public static int boundTexture() {
        return boundTexture;
    }

    public static void clear(int mask, boolean onOsx) {}

    public static void enableDepthTest() {}

    public static void disableDepthTest() {}

    public static void depthMask(boolean write) {}

    public static void enableBlend() {}

    public static void disableBlend() {}

    public static void blendFunc(int source, int destination) {}

    public static void defaultBlendFunc() {
        blendAlpha = 1;
    }
}
