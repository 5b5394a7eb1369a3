// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.minecraft;

public final class SharedConstants {
    private SharedConstants() {}

    public static WorldVersion getCurrentVersion() {
        return () -> "1.21.1";
    }
}
