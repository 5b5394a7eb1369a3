// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.minecraft.network.chat;

import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component {
    ComponentContents getContents();

    Style getStyle();

    /** The text with translations filled in from the lang files. */
    default String getString() {
        return getContents().text();
    }

    default MutableComponent copy() {
        return new MutableComponent(getContents()).setStyle(getStyle());
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(new TranslatableContents(key, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(() -> text);
    }
}
