// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
// A vertex buffer keeps the mesh uploaded to it; drawing it logs the mesh with the render state.
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public class VertexBuffer implements AutoCloseable {
    public enum Usage { STATIC }

    private MeshData mesh;

    public VertexBuffer(Usage usage) {}

    public void bind() {}

    public static void unbind() {}

    public void upload(MeshData mesh) {
        this.mesh = mesh;
    }

    public void drawWithShader(Matrix4f modelView, Matrix4f projection, ShaderInstance shader) {
        RenderSystem.draw(mesh);
    }

    @Override
    public void close() {
        mesh = null;
    }
}
