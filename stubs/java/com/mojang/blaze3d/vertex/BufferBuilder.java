// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package com.mojang.blaze3d.vertex;

import java.util.Arrays;

/**
 * Ignores the ByteBufferBuilder and keeps only positions and ARGB colours in growing arrays,
 * unlike the game's class, which writes packed vertex data into that memory.
 */
public class BufferBuilder implements VertexConsumer {
    private final VertexFormat.Mode mode;
    private final VertexFormat format;
    private float[] positions = new float[96];
    private int[] colours = new int[32];
    private int count;

    public BufferBuilder(ByteBufferBuilder memory, VertexFormat.Mode mode, VertexFormat format) {
        this.mode = mode;
        this.format = format;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        if (count == colours.length) {
            positions = Arrays.copyOf(positions, count * 6);
            colours = Arrays.copyOf(colours, count * 2);
        }
        positions[count * 3] = x;
        positions[count * 3 + 1] = y;
        positions[count * 3 + 2] = z;
        colours[count++] = 0xFFFFFFFF;
        return this;
    }

    @Override
    public VertexConsumer setColor(int argb) {
        colours[count - 1] = argb;
        return this;
    }

    /** Null when no vertex was added. */
    public MeshData build() {
        return count == 0 ? null : new MeshData(format, mode, count, Arrays.copyOf(positions, count * 3),
                Arrays.copyOf(colours, count));
    }

    public MeshData buildOrThrow() {
        MeshData mesh = build();
        if (mesh == null) {
            throw new IllegalStateException("BufferBuilder was empty");
        }
        return mesh;
    }
}
