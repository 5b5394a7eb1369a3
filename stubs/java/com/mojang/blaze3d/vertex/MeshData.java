// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package com.mojang.blaze3d.vertex;

/** The vertices a builder collected: positions as x, y, z triples and ARGB colours. */
public record MeshData(VertexFormat format, VertexFormat.Mode mode, int vertexCount, float[] positions,
        int[] colours) implements AutoCloseable {
    @Override
    public void close() {}
}
