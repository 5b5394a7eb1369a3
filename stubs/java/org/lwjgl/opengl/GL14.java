// Stand-in for LWJGL's GL14, part of the stand-in host under stubs/: no GL context exists here.
package org.lwjgl.opengl;

public final class GL14 {
    private GL14() {}

    public static void glBlendColor(float red, float green, float blue, float alpha) {
        com.mojang.blaze3d.systems.RenderSystem.blendColor(alpha);
    }
}
