// Stand-in for the game's class, part of the stand-in host under stubs/ (not the game's code).
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final RenderType renderType;
    private final BlockState defaultState;

    /** Each property starts at its first possible value. */
    public Block(RenderType renderType, Property<?>... properties) {
        this.renderType = renderType;
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> property : properties) {
            values.put(property, property.getPossibleValues().iterator().next());
        }
        this.defaultState = new BlockState(this, values);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** The layer the game draws this block's model in. */
    public RenderType renderType() {
        return renderType;
    }
}
