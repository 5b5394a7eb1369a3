// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package com.mojang.blaze3d.platform;

public final class Lighting {
    private Lighting() {}

    public static void setupLevel() {}

    public static void setupFor3DItems() {}
}
