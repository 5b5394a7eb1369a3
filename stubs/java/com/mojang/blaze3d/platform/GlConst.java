// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package com.mojang.blaze3d.platform;

public final class GlConst {
    public static final int GL_DEPTH_BUFFER_BIT = 256;

    private GlConst() {}
}
