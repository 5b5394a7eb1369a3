// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Items {
    public static final Item AIR = BuiltInRegistries.ITEM.getOptional(
            net.minecraft.resources.ResourceLocation.withDefaultNamespace("air")).orElseThrow();

    private Items() {}
}
