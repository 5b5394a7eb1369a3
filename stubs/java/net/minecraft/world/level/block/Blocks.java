// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
// The vanilla blocks the menu scene names, each with a block item; no block of another mod.
package net.minecraft.world.level.block;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

/**
 * Registers only these vanilla ids, with a plain Item of the same id for each block, air included.
 * The game's Blocks registers every vanilla block and leaves items to Items.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(RenderType.solid()));

    static {
        for (String id : ("gravel stone deepslate raw_iron_block iron_ore coal_ore packed_ice blackstone coal_block "
                + "magma_block white_concrete light_gray_concrete gray_concrete orange_concrete black_concrete "
                + "iron_block").split(" ")) {
            register(id, new Block(RenderType.solid()));
        }
        register("light_blue_stained_glass", new Block(RenderType.translucent()));
        register("iron_bars", new Block(RenderType.cutout()));
        register("lantern", new Block(RenderType.cutout()));
        register("campfire", new Block(RenderType.cutout(), BooleanProperty.create("lit"),
                DirectionProperty.create("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST)));
        register("barrel", new Block(RenderType.solid(), DirectionProperty.create("facing", Direction.NORTH,
                Direction.EAST, Direction.SOUTH, Direction.WEST, Direction.UP, Direction.DOWN)));
    }

    private Blocks() {}

    /** Runs the registrations above. */
    public static void bootstrap() {}

    private static Block register(String path, Block block) {
        ResourceLocation id = ResourceLocation.withDefaultNamespace(path);
        BuiltInRegistries.ITEM.register(id, new Item());
        return BuiltInRegistries.BLOCK.register(id, block);
    }
}
