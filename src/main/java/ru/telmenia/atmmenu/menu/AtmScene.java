package ru.telmenia.atmmenu.menu;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * The static scene for the main menu: props built from {@link AtmWorld} cells, resolved from registry ids.
 */
public final class AtmScene {

	/**
	 * One placed object.
	 *
	 * <p>A cell is drawn as a block when {@link #state} is set, otherwise as the
	 * {@link #stack}.
	 */
	public record Prop(BlockState state, ItemStack stack, double x, double y, double z, float yaw, float pitch, float sx, float sy, float sz) {}

	/** Resolved ingredient per material, cached. */
	private static final Map<AtmWorld.Mat, Object> RESOLVED = new EnumMap<>(AtmWorld.Mat.class);
	/** Scene props for groups 0 and 1, built on first use. */
	private static List<List<Prop>> groups;

	private AtmScene() {
	}

	public static List<Prop> props(int group) {
		// Built lazily once and kept, so the scene reflects the registries as they were on the
		// first call.
		if (groups == null) {
			groups = build();
		}
		// Any group past the built ones gets an empty list.
		return group < groups.size() ? groups.get(group) : List.of();
	}

	private static List<List<Prop>> build() {
		List<List<Prop>> out = new ArrayList<>();
		out.add(new ArrayList<>());
		out.add(new ArrayList<>());
		// Only groups 0 and 1 belong to this static scene; group 2 is skipped.
		for (AtmWorld.Cell c : AtmWorld.cells()) {
			// Materials without ids are skipped before any lookup.
			if (c.group() == 2 || c.mat().ids.length == 0) {
				continue;
			}
			Object ingredient = resolve(c.mat());
			List<Prop> dst = out.get(c.group());
			// A null ingredient, where no id resolved, matches neither branch, so the cell is
			// dropped.
			if (ingredient instanceof ItemStack is) {
				// Items snap to whole blocks and turn by the material's facing.
				dst.add(new Prop(null, is, Math.floor(c.x()), Math.floor(c.y()), Math.floor(c.z()), yaw(c.mat().facing), 0f, 1f, 1f, 1f));
			} else if (ingredient instanceof BlockState st) {

				if (c.mat().natural) {
					// Natural blocks snap to the grid at full size.
					dst.add(new Prop(st, ItemStack.EMPTY, Math.floor(c.x()), Math.floor(c.y()), Math.floor(c.z()), 0f, 0f, 1f, 1f, 1f));
				} else {
					// Other blocks keep their exact position and per-axis scale from the cell.
					dst.add(new Prop(st, ItemStack.EMPTY, c.x(), c.y(), c.z(), 0f, 0f, c.sx(), c.sy(), c.sz()));
				}
			}
		}
		return out;
	}

	private static float yaw(char facing) {
		// 'N' and any unknown letter give no rotation.
		return switch (facing) { case 'E' -> 90f; case 'S' -> 180f; case 'W' -> -90f; default -> 0f; };
	}

	/** Cached resolved ingredient for a material; may be a block state or an item stack. */
	public static Object resolve(AtmWorld.Mat mat) {
		// Uses containsKey so that a null result is cached too, and failed lookups are not
		// repeated.
		if (!RESOLVED.containsKey(mat)) {
			RESOLVED.put(mat, find(mat));
		}
		return RESOLVED.get(mat);
	}

	private static Object find(AtmWorld.Mat mat) {
		for (String id : mat.ids) {
			// "item:" prefixed ids resolve to an item stack.
			if (id.startsWith("item:")) {
				// Drops the 5-character "item:" prefix. An empty stack falls through to the next
				// id.
				ItemStack stack = item(id.substring(5));
				if (!stack.isEmpty()) {
					return stack;
				}
				continue;
			}
			BlockState base = block(id);
			if (base != null) {
				// Each property is only set where the block has it: persistent, lit and active are
				// turned on and age is maximised. Facing is applied last.
				BlockState s = grown(with(with(with(base, "persistent", true), "lit", true), "active", true));
				return switch (mat.facing) {
					case 'S' -> facing(s, Direction.SOUTH);
					case 'N' -> facing(s, Direction.NORTH);
					case 'E' -> facing(s, Direction.EAST);
					case 'W' -> facing(s, Direction.WEST);
					default -> s;
				};
			}
		}
		// Null means no id resolved, and build then skips the cell.
		return null;
	}

	/** Resolves the first id that maps to a non-air block. */
	public static BlockState block(String... ids) {
		for (String id : ids) {
			ResourceLocation loc = ResourceLocation.tryParse(id);
			Block block = loc == null ? null : BuiltInRegistries.BLOCK.getOptional(loc).orElse(null);
			// Unparseable, unknown and air ids are skipped, so a missing id never yields an air
			// prop.
			if (block != null && block != Blocks.AIR) {
				return block.defaultBlockState();
			}
		}
		return null;
	}

	/** Resolves the first id that maps to a non-air item, as a fresh stack. */
	public static ItemStack item(String... ids) {
		for (String id : ids) {
			ResourceLocation loc = ResourceLocation.tryParse(id);
			Item item = loc == null ? null : BuiltInRegistries.ITEM.getOptional(loc).orElse(null);
			if (item != null && item != Items.AIR) {
				return new ItemStack(item);
			}
		}
		return ItemStack.EMPTY;
	}

	/** Sets the named boolean property, if the state has it. */
	public static BlockState with(BlockState state, String property, boolean value) {
		if (state != null) {
			for (Property<?> p : state.getProperties()) {
				// Matches on both name and type, and only the first match is changed.
				if (p instanceof BooleanProperty b && p.getName().equals(property)) {
					return state.setValue(b, value);
				}
			}
		}
		return state;
	}

	/** Sets an integer "age" property to its maximum. */
	public static BlockState grown(BlockState state) {
		for (Property<?> p : state.getProperties()) {
			if (p instanceof IntegerProperty i && p.getName().equals("age")) {
				return state.setValue(i, i.getPossibleValues().stream().mapToInt(Integer::intValue).max().orElse(0));
			}
		}
		return state;
	}

	/** Sets the "facing"/"horizontal_facing" property to the given direction, if valid for it. */
	public static BlockState facing(BlockState state, Direction direction) {
		if (state == null) {
			return null;
		}
		for (Property<?> p : state.getProperties()) {
			// Checking the allowed values first avoids setValue throwing for blocks that only
			// allow some directions.
			if (p instanceof DirectionProperty d
					&& (p.getName().equals("facing") || p.getName().equals("horizontal_facing"))
					&& d.getPossibleValues().contains(direction)) {
				return state.setValue(d, direction);
			}
		}
		return state;
	}
}
