// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.minecraft.util;

public final class Mth {
    public static final float DEG_TO_RAD = (float) (Math.PI / 180);

    private Mth() {}
}
