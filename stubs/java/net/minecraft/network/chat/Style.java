// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.minecraft.network.chat;

public record Style(boolean isBold) {
    public static final Style EMPTY = new Style(false);

    public Style withBold(Boolean bold) {
        return new Style(bold);
    }
}
