/*
 * Builds the menu scene once and caches it. The scene is a list of block cells with reveal times.
 * build() passes one Builder through asteroid(), ship(), debris() and heroFigure() in that order,
 * and the Builder's mode, group and at fields stamp each cell as it is added. The rock comes from
 * a height field that top(), bottom() and shape() compute from deterministic hash noise, shaped by
 * craters and a furrow. The ship and debris times are spread afterwards by mark()/stage() pairs,
 * so each part must be added between its own mark() and stage() calls.
 */
package ru.telmenia.atmmenu.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu stage: a small asteroid, the ship resting on it, scattered debris and a figure,
 * all built as block cells in world coordinates. Each cell carries its material, how it
 * materialises and when, as a fraction of the intro: the asteroid rises first, the ship
 * and then the debris drop in, the figure comes last.
 */
public final class AtmWorld {
    private AtmWorld() {}

    /** How the cell materialises. */
    public enum Mode { DROP, RISE, GROW }

    /** The isometric intro view: the pivot it looks at and the extent it covers. */
    public static final double ISO_X = 16.5, ISO_Y = 0, ISO_Z = 13;
    public static final float COVER = 74;

    /** Sky gradient corners. */
    public static final int SKY_TOP_LEFT = 0x04050C, SKY_TOP_RIGHT = 0x0B0A1E,
            SKY_BOTTOM_LEFT = 0x0A1230, SKY_BOTTOM_RIGHT = 0x160C26;

    /** Cell groups. */
    public static final int MAIN = 0, LATE = 1, FIGURES = 2;

    /**
     * These are the same values as AX and AZ, the centre of the asteroid outline used by shape().
     */
    public static final double CENTRE_X = 16.5, CENTRE_Z = 12.5;

    /**
     * All constants here pass ' ' for facing. Only VENT, LAMP and FIRE are marked natural.
     */
    public enum Mat {
        REGOLITH   (0x8C8478, "unbound:asteroid_regolith", "minecraft:gravel"),
        CHONDRITE  (0x6E6A64, "unbound:chondrite", "minecraft:stone"),
        CHONDRITE_DARK (0x3C3A3A, "unbound:carbonaceous_chondrite", "minecraft:deepslate"),
        NICKEL_IRON(0x8A7A66, "unbound:nickel_iron", "minecraft:raw_iron_block"),
        ORE_IRON   (0x9A8A7A, "gtceu:belt_iron_ore", "minecraft:iron_ore"),
        ORE_COAL   (0x4A4A4A, "gtceu:belt_coal_ore", "minecraft:coal_ore"),
        FUEL_ICE   (0x5A84A8, 0xFFB050, ' ', false, "fmorbit:fuel_ice", "minecraft:packed_ice"),
        SCORCH     (0x2A2628, "minecraft:blackstone"),
        SCORCH_COAL(0x1C1C1E, "minecraft:coal_block"),
        EMBER      (0x9A3A18, 0xFF8A30, ' ', false, "minecraft:magma_block"),
        HULL       (0xE2E4E8, "minecraft:white_concrete"),
        HULL_GREY  (0x9A9EA6, "minecraft:light_gray_concrete"),
        HULL_DARK  (0x4A4E58, "minecraft:gray_concrete"),
        STRIPE     (0xE0782A, "minecraft:orange_concrete"),
        CANOPY     (0x5AB4E0, -1, ' ', false, "minecraft:light_blue_stained_glass"),
        NOZZLE     (0x1E2026, "minecraft:black_concrete"),
        ENGINE     (0xB04A18, 0xFFA040, ' ', false, "minecraft:magma_block"),
        PLATE      (0xB8BCC4, "minecraft:iron_block"),
        VENT       (0x5A5E66, -1, ' ', true, "minecraft:iron_bars"),
        LAMP       (0x9A6A3A, 0xFFE0A0, ' ', true, "minecraft:lantern"),
        FIRE       (0xE07020, 0xFFC060, ' ', true, "minecraft:campfire"),
        CRATE      (0x8A6A3A, "minecraft:barrel"),
        // Figure materials have no block ids.
        FIG_SKIN(0xF0C8A0, -1), FIG_HAIR(0x4A3020, -1), FIG_SHIRT(0x3AA8B8, -1),
        FIG_PANTS(0x3A3A9A, -1), FIG_BOOTS(0x3A3A3A, -1), FIG_PACK(0xD8A040, -1);

        public final int colour;
        public final int glow;       // glow colour, -1 = none
        public final char facing;
        public final boolean natural;
        public final String[] ids;   // candidate block ids
        Mat(int colour, String... ids) { this(colour, -1, ' ', false, ids); }
        /**
         * Only the figure materials use this constructor. They pass -1 and no ids, so their ids is
         * an empty array.
         */
        Mat(int colour, int glow, String... ids) { this(colour, glow, ' ', false, ids); }
        Mat(int colour, int glow, char facing, boolean natural, String... ids) { this.colour = colour; this.glow = glow; this.facing = facing; this.natural = natural; this.ids = ids; }
    }

    /**
     * The position is the minimum corner and sx, sy, sz is the extent (see Builder.centred). at is
     * the reveal fraction. Builder always passes isoHidden as false.
     */
    public record Cell(float x, float y, float z, float sx, float sy, float sz,
                       Mat mat, float at, Mode mode, int group, boolean isoHidden) {
        /**
         * stage() uses this to rewrite only the reveal time of a cell that was already added.
         */
        Cell withAt(float a) { return new Cell(x, y, z, sx, sy, sz, mat, a, mode, group, isoHidden); }
        /**
         * This is true only for 1×1×1 cells on whole-number coordinates, as cube() and fill() make
         * them. A figure box such as one at x = 12.5 fails.
         */
        public boolean unit() { return sx == 1 && sy == 1 && sz == 1 && x == Math.floor(x) && y == Math.floor(y) && z == Math.floor(z); }
    }

    /** Collects cells, stamping each with the current mode, group and reveal time. */
    private static final class Builder {
        final List<Cell> cells = new ArrayList<>();
        /**
         * The mode, group and at fields keep their values across calls, so every part sets the
         * ones it relies on before adding cells.
         */
        Mode mode = Mode.DROP;
        int group = 0;
        float at;
        int mark;

        void box(double x, double y, double z, double sx, double sy, double sz, Mat m) {
            cells.add(new Cell((float)x, (float)y, (float)z, (float)sx, (float)sy, (float)sz, m, at, mode, group, false));
        }
        void cube(double x, double y, double z, Mat m) { box(x, y, z, 1, 1, 1, m); }
        /**
         * cx and cz are the centre, but y is the base. For example, cx = 5 and sx = 2 start the
         * box at x = 4.
         */
        void centred(double cx, double y, double cz, double sx, double sy, double sz, Mat m) {
            box(cx - sx / 2, y, cz - sz / 2, sx, sy, sz, m);
        }
        /**
         * Both corners are inclusive and may be given in either order. For example,
         * fill(4,0,10,5,1,12) adds 2×2×3 = 12 cubes.
         */
        void fill(int x0, int y0, int z0, int x1, int y1, int z1, Mat m) {
            for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++)
                for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++)
                    for (int z = Math.min(z0, z1); z <= Math.max(z0, z1); z++)
                        cube(x, y, z, m);
        }
        void mark() { mark = cells.size(); }
        // Spreads the reveal times of the cells added since mark() evenly over [t0, t1).
        void stage(double t0, double t1) {
            // Worked example: four cells over [0.62, 0.84) get the times 0.62, 0.675, 0.73 and
            // 0.785, so the last cell never reaches t1. Cells added before mark() keep their own
            // times.
            int count = cells.size() - mark;
            for (int i = 0; i < count; i++)
                cells.set(mark + i, cells.get(mark + i).withAt((float)(t0 + (t1 - t0) * i / Math.max(1, count))));
        }
    }

    public static final int[] METALS = {0xF08A32, 0xE8ECF4, 0x7AC8FF};

    // --- actors ---

    public static final double HERO_X = 12.6, HERO_Y = 1, HERO_Z = 17.2;
    public static final double HATCH_X = 12.5, HATCH_Y = 1.5, HATCH_Z = 13;

    /** Smoke sources: x, y, z. */
    public static final double[][] SMOKE = { {19.6, 3.2, 11.5}, {10.5, 4.6, 11.5}, {15.5, 2.8, 9.4}, {23.5, 1.6, 15.5} };

    /** Spark sources: x, y, z. */
    public static final double[][] SPARKS = { {15.5, 2.4, 9.6}, {13.0, 2.6, 13.1} };

    /** Fire positions: x, y, z. */
    public static final double[][] FIRES = { {22.5, 1.0, 17.5}, {20.4, 2.0, 11.5} };

    public static final double[] EARTH_DIR = { -0.62, 0.42, -0.66 };

    /** Asteroid outline, crater and furrow parameters. */
    private static final double AX = 16.5, AZ = 12.5, ARX = 18.5, ARZ = 15.0;
    private static final double CRATER_X = 6.5, CRATER_Z = 11.0, CRATER_R = 4.2;
    /**
     * These are the furrow's end points A (31, 13.5) and B (8.5, 11.5). The parameter t in
     * furrow() runs from 0 at A to 1 at B.
     */
    private static final double FURROW_AX = 31.0, FURROW_AZ = 13.5, FURROW_BX = 8.5, FURROW_BZ = 11.5;

    /**
     * The list is built once under the class lock by cells(). Every caller then gets this same
     * list instance.
     */
    private static List<Cell> cells;

    public static synchronized List<Cell> cells() {
        if (cells == null) cells = build();
        return cells;
    }

    private static List<Cell> build() {
        Builder out = new Builder();

        asteroid(out);
        // mark() is called right after asteroid() returns, so the stage call that follows re-times
        // only the ship. The rock keeps its own RISE and GROW times.
        out.mode = Mode.DROP; out.mark();
        ship(out);
        out.stage(0.62, 0.84);
        out.mark();
        debris(out);
        out.stage(0.84, 0.93);
        // No stage() call follows, so every figure box keeps exactly 0.95.
        out.at = 0.95f;
        heroFigure(out, HERO_X, HERO_Y, HERO_Z);

        return out.cells;
    }

    // --- field ---

    static int top(int x, int z) {
        // top() returns Integer.MIN_VALUE outside the outline. asteroid(), boulder() and the
        // neighbour checks treat that value as "no column here".
        double shape = shape(x, z);
        if (shape > 1) return Integer.MIN_VALUE;

        // Flat pad under the ship.
        if (x >= 3 && x <= 21 && z >= 9 && z <= 13) return x < 8 ? -1 : 0;

        // Flat bed under the stern.
        if (x >= 10 && x <= 19 && z >= 13 && z <= 18) return 0;

        // The edge falloff starts at shape 0.72. For example, at shape 0.86 the ratio is 0.5, and
        // 0.5^1.6 ≈ 0.33 lowers h by about 1.48.
        double h = 0.6 + 1.6 * noise(x * 0.16, z * 0.16, 301) + 0.8 * noise(x * 0.45, z * 0.45, 302)
                - 4.5 * Math.pow(Math.max(0, shape - 0.72) / 0.28, 1.6);
        double radial = Math.hypot(x + 0.5 - CRATER_X, z + 0.5 - CRATER_Z) / CRATER_R;
        // Inside the crater the surface sinks by up to 2.2 at the centre. The rim, from radial 1.0
        // to 1.45, rises to a peak of 1.4 at radial 1.2; at radial 1.0 the lift is only 0.28.
        if (radial < 1.45) h += radial < 1.0 ? -2.2 * (1 - radial * radial) : 1.4 * (1 - Math.abs(radial - 1.2) / 0.25);
        // crater() is positive inside and negative on its rim, so subtracting it digs the pit and
        // raises the rim.
        h -= crater(x, z, 25, 6, 3.0, 1.4) + crater(x, z, 27.5, 21, 2.4, 1.0);

        double trench = furrow(x + 0.5, z + 0.5);
        if (trench < 1) h -= 1.1;
        else if (trench < 1.7) h += 0.6; // raised rim

        // Flooring rounds toward the lower block, so h = -0.3 gives -1.
        return (int)Math.floor(h);
    }

    static int bottom(int x, int z) {
        double shape = shape(x, z);
        // The underside is deepest near the centre. At shape 0 the value lies between -2 - 7.6 and
        // -2 - 11.4, which floors to -10 to -14. At shape 1 or more it is -2.
        return (int)Math.floor(-2.0 - 9.5 * Math.sqrt(Math.max(0, 1 - shape * shape)) * (0.8 + 0.4 * noise(x * 0.2, z * 0.2, 303)));
    }

    private static double shape(int x, int z) {
        double dx = (x + 0.5 - AX) / ARX, dz = (z + 0.5 - AZ) / ARZ;
        double angle = Math.atan2(dz, dx);
        // The wobbling radius stays within 0.66 to 1.10. The noise is sampled on a circle around
        // (5, 5), so the outline is continuous where the angle wraps at ±π.
        double r = 0.84 + 0.12 * Math.sin(angle * 3 + 0.7) + 0.06 * Math.sin(angle * 5 + 2.1)
                + 0.08 * noise(Math.cos(angle) * 2 + 5, Math.sin(angle) * 2 + 5, 304);
        return Math.hypot(dx, dz) / r;
    }

    private static double crater(int x, int z, double cx, double cz, double r, double depth) {
        double radial = Math.hypot(x + 0.5 - cx, z + 0.5 - cz) / r;
        // Inside radius r this returns up to depth at the centre. Between 1 and 1.3 radii it
        // returns a negative ring, down to -0.6 at the edge, which the caller turns into a raised
        // lip.
        return radial < 1 ? depth * (1 - radial * radial) : radial < 1.3 ? -0.6 * (1 - (radial - 1) / 0.3) : 0;
    }

    /** Distance from the furrow line relative to its widening width; 9 beyond its ends. */
    private static double furrow(double px, double pz) {
        double dx = FURROW_BX - FURROW_AX, dz = FURROW_BZ - FURROW_AZ;
        double t = ((px - FURROW_AX) * dx + (pz - FURROW_AZ) * dz) / (dx * dx + dz * dz);
        if (t < -0.05 || t > 1.0) return 9;
        // The width grows from 0.9 at A to 2.3 at B. At t = 0.5 it is 1.6, so a point 1.6 blocks
        // off the line scores about 1 before sway.
        double width = 0.9 + 1.4 * Math.max(0, t);
        double sway = 0.35 * Math.sin(t * 11);
        // The cross product over the segment length gives the perpendicular distance from the
        // line. The sway term shifts the score by at most 0.07.
        return Math.abs((px - (FURROW_AX + dx * t)) * dz - (pz - (FURROW_AZ + dz * t)) * dx) / Math.hypot(dx, dz) / width + sway * 0.2;
    }

    // --- parts ---

    private static void asteroid(Builder out) {
        out.group = 0;
        // These bounds contain the widest possible outline, which spans about x -3.9..36.9.
        int minX = -6, maxX = 39, minZ = -6, maxZ = 31;
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            int top = top(x, z);
            if (top == Integer.MIN_VALUE) continue;
            int bottom = bottom(x, z);
            double shape = shape(x, z);

            // Only cells that can show: the top, sides exposed above lower neighbours,
            // the bottom cell and the underside below the neighbours' bottoms.
            int shallowNeighbour = top;
            for (int[] d : NEIGHBOURS) {
                int n = top(x + d[0], z + d[1]);
                // A missing neighbour counts as bottom - 1, so every level of this column is
                // exposed on that side.
                shallowNeighbour = Math.min(shallowNeighbour, n == Integer.MIN_VALUE ? bottom - 1 : n);
            }
            int deepOpening = bottom;
            for (int[] d : NEIGHBOURS) {
                int n = top(x + d[0], z + d[1]);
                // A missing neighbour counts as top + 1, so no level counts as lying below the
                // neighbours' bottoms there.
                deepOpening = Math.max(deepOpening, n == Integer.MIN_VALUE ? top + 1 : bottom(x + d[0], z + d[1]));
            }

            for (int y = bottom; y <= top; y++) {
                boolean cap = y == top;
                // A level is skipped only when it is neither the cap nor the bottom, no higher
                // than the lowest neighbour top, and no lower than the highest neighbour bottom.
                // For example, with top 3, bottom -10, neighbour tops 1..2 and neighbour bottoms
                // -11..-9, only levels 2, 3 and -10 are drawn.
                if (!cap && y <= shallowNeighbour && y != bottom && y >= deepOpening) continue;

                Mat mat = rock(x, y, z, top, cap);
                out.mode = Mode.RISE;
                // Caps appear at 0.30–0.40. Lower levels appear at 0.02–0.28, with deeper and more
                // central cells earlier. For example, the bottom cell at shape 0.5 gets 0.098, and
                // the cap there gets 0.35.
                out.at = (float)(cap ? 0.30 + 0.10 * Math.min(1, shape)
                        : 0.02 + 0.26 * Math.min(1, shape) * (0.6 + 0.4 * (y - bottom) / Math.max(1, top - bottom)));

                out.cube(x, y, z, mat);
            }
        }

        // Outcrops and boulders grow in after the rock.
        out.mode = Mode.GROW; out.at = 0.42f;
        outcrop(out, 25, 17, Mat.FUEL_ICE, Mat.CHONDRITE);
        outcrop(out, 9, 20, Mat.NICKEL_IRON, Mat.ORE_IRON);
        outcrop(out, 21, 4, Mat.CHONDRITE_DARK, Mat.ORE_COAL);
        out.at = 0.46f;
        boulder(out, 29, 9, 2);
        boulder(out, 4, 18, 1);
        boulder(out, 17, 24, 1);
    }

    private static final int[][] NEIGHBOURS = { {1, 0}, {-1, 0}, {0, 1}, {0, -1} };

    private static Mat rock(int x, int y, int z, int top, boolean cap) {
        double trench = furrow(x + 0.5, z + 0.5);
        double pit = Math.hypot(x + 0.5 - CRATER_X, z + 0.5 - CRATER_Z) / CRATER_R;

        if (cap) {
            // Cap selection goes in order: the trench floor is scorched, then the crater pit. The
            // rims of both (trench below 1.7 or pit below 1.45) are plain regolith. Elsewhere
            // about 7% of caps are chondrite and 4% dark chondrite.
            if (trench < 1) return hash(x, z, 11) < 0.35 ? Mat.SCORCH_COAL : Mat.SCORCH;
            if (pit < 1) return hash(x, z, 12) < 0.4 ? Mat.SCORCH : Mat.CHONDRITE_DARK;
            return trench < 1.7 || pit < 1.45 ? Mat.REGOLITH :
                    (hash(x, z, 13) < 0.07 ? Mat.CHONDRITE : hash(x, z, 13) < 0.11 ? Mat.CHONDRITE_DARK : Mat.REGOLITH);
        }

        // Mixing y into the seed varies the ores with depth. About 4% of buried cells are iron
        // ore, 2.5% coal ore and 1.5% nickel-iron.
        double h = hash(x * 7 + y, z * 3 - y, 14);
        if (h < 0.04) return Mat.ORE_IRON;
        if (h < 0.065) return Mat.ORE_COAL;
        if (h < 0.08) return Mat.NICKEL_IRON;
        if (y > top - 1) return Mat.REGOLITH;
        return noise(x * 0.3 + y * 0.2, z * 0.3, 15) > 0.62 ? Mat.CHONDRITE_DARK : Mat.CHONDRITE;
    }

    private static void outcrop(Builder out, int x, int z, Mat revealed, Mat edge) {
        // Each piece sits on the top of its own column. The revealed material forms a two-high
        // column at (x, z) plus one block at x+1, and the edge material goes at z+1 and x-1.
        int y = top(x, z);
        out.cube(x, y + 1, z, revealed);
        out.cube(x, y + 2, z, revealed);
        out.cube(x + 1, top(x + 1, z) + 1, z, revealed);
        out.cube(x, top(x, z + 1) + 1, z + 1, edge);
        out.cube(x - 1, top(x - 1, z) + 1, z, edge);
    }

    private static void boulder(Builder out, int cx, int cz, int r) {
        for (int dx = -r; dx <= r; dx++) for (int dz = -r; dz <= r; dz++) {
            // The test keeps a disc slightly fuller than a circle. r = 1 keeps all 9 cells of the
            // 3×3 square. r = 2 drops only the four corners, keeping 21 cells, and then adds one
            // more on the centre.
            if (dx * dx + dz * dz > r * r + 1) continue;
            int y = top(cx + dx, cz + dz);
            if (y == Integer.MIN_VALUE) continue;
            out.cube(cx + dx, y + 1, cz + dz, hash(cx + dx, cz + dz, 21) < 0.5 ? Mat.CHONDRITE : Mat.CHONDRITE_DARK);
            if (dx == 0 && dz == 0 && r > 1) out.cube(cx, y + 2, cz, Mat.CHONDRITE_DARK);
        }
    }

    private static void ship(Builder out) {
        int minZ = 10, maxZ = 12;
        for (int x = 6; x <= 19; x++) {
            // The hull rests on the pad that top() flattens: one level lower for x < 8, where the
            // pad is at -1.
            int bottom = x < 8 ? 0 : 1, top = x < 8 ? 2 : 3;
            for (int y = bottom; y <= top; y++) for (int z = minZ; z <= maxZ; z++) {
                Mat m = Mat.HULL;
                if (y == bottom) m = Mat.HULL_GREY;
                if (y == 2 && (z == minZ || z == maxZ) && x >= 8 && x <= 18) m = Mat.STRIPE;
                if (x >= 16 && y == top && z == 11) m = Mat.HULL_GREY;
                // These cells are left empty, opening a 2×2 gap in the z = 12 side at x 13–14.
                if ((x == 13 || x == 14) && z == maxZ && (y == 2 || y == 1)) continue;
                out.cube(x, y, z, m);
            }
        }
        // nose
        out.fill(4, 0, 10, 5, 1, 12, Mat.HULL);
        out.fill(3, 0, 11, 3, 1, 11, Mat.STRIPE);

        out.cube(12, 1, 13, Mat.HULL_DARK); out.cube(15, 1, 13, Mat.HULL_DARK);

        out.fill(13, 1, 14, 14, 1, 14, Mat.HULL_GREY);

        // Canopy.
        out.fill(8, 4, 10, 11, 4, 12, Mat.CANOPY);
        out.fill(7, 3, 11, 7, 3, 11, Mat.CANOPY);
        out.cube(12, 4, 11, Mat.HULL_GREY);

        // Spine, fin, stern and engine.
        out.fill(13, 4, 11, 17, 4, 11, Mat.HULL);
        out.fill(16, 5, 11, 18, 5, 11, Mat.STRIPE);
        out.cube(17, 6, 11, Mat.STRIPE);
        out.fill(13, 2, 13, 17, 2, 13, Mat.HULL);
        out.fill(14, 2, 14, 17, 2, 15, Mat.HULL);
        out.fill(15, 1, 16, 17, 1, 17, Mat.HULL);
        out.fill(16, 1, 18, 17, 1, 18, Mat.STRIPE);
        out.cube(15, 2, 9, Mat.HULL_DARK);
        out.cube(16, 2, 9, Mat.HULL);
        out.cube(15, 2, 8, Mat.VENT);
        out.fill(19, 1, 10, 19, 3, 12, Mat.HULL_DARK);
        out.fill(20, 1, 10, 20, 3, 12, Mat.NOZZLE);
        out.cube(20, 2, 11, Mat.ENGINE);
        out.cube(21, 2, 11, Mat.NOZZLE);

        out.cube(9, 4, 13, Mat.LAMP);
    }

    private static void debris(Builder out) {
        // Broken-off hull section.
        int deckY = top(23, 15) + 1;
        out.fill(22, deckY, 14, 25, deckY, 16, Mat.HULL);
        out.fill(25, deckY, 14, 25, deckY, 15, Mat.STRIPE);
        out.cube(22, deckY + 1, 15, Mat.HULL_DARK);

        fire(out, 22, 17);

        int[][] plates = { {27, 12}, {29, 14}, {18, 14}, {24, 11}, {11, 8}, {20, 8}, {26, 18} };
        for (int i = 0; i < plates.length; i++) {
            int x = plates[i][0], z = plates[i][1];
            int y = top(x, z) + 1;
            // The plate materials cycle PLATE, HULL, STRIPE by index.
            Mat m = i % 3 == 0 ? Mat.PLATE : i % 3 == 1 ? Mat.HULL : Mat.STRIPE;
            out.cube(x, y, z, m);
        }
        out.cube(19, top(19, 16) + 1, 16, Mat.CRATE);
        out.cube(30, top(30, 13) + 1, 13, Mat.NOZZLE);

        // Embers replace the surface block itself.
        for (int[] spot : new int[][] { {28, 13}, {24, 12}, {21, 12} })
            out.cube(spot[0], top(spot[0], spot[1]), spot[1], Mat.EMBER);
    }

    private static void fire(Builder out, int x, int z) {
        out.cube(x, top(x, z) + 1, z, Mat.FIRE);
    }

    private static void heroFigure(Builder out, double x, double y, double z) {
        out.group = 2;
        out.mode = Mode.DROP;
        // The figure lies along -x: boots at x, head and hair reaching to x - 2.12, with every box
        // starting at height y. It is drawn as group 2, and group is reset to 0 afterwards.
        out.box(x - 0.10, y, z - 0.25, 0.2, 0.25, 0.22, Mat.FIG_BOOTS);
        out.box(x - 0.10, y, z + 0.03, 0.2, 0.25, 0.22, Mat.FIG_BOOTS);
        out.box(x - 0.80, y, z - 0.25, 0.7, 0.25, 0.50, Mat.FIG_PANTS);
        out.box(x - 1.50, y, z - 0.25, 0.7, 0.26, 0.50, Mat.FIG_SHIRT);
        out.box(x - 1.45, y, z - 0.50, 0.6, 0.22, 0.24, Mat.FIG_SHIRT);
        out.box(x - 1.45, y, z + 0.26, 0.6, 0.22, 0.24, Mat.FIG_SHIRT);
        out.box(x - 2.00, y, z - 0.25, 0.5, 0.50, 0.50, Mat.FIG_SKIN);
        out.box(x - 2.12, y, z - 0.26, 0.12, 0.52, 0.52, Mat.FIG_HAIR);
        out.group = 0;
    }

    // --- noise ---

    static double hash(int x, int y, int s) {
        long h = x * 374761393L + y * 668265263L + s * 1442695041L;
        h = (h ^ (h >>> 13)) * 1274126177L;
        // Only the low 24 bits are kept and divided by 2^24, so the result lies in [0, 1).
        return ((h ^ (h >>> 16)) & 0xFFFFFFL) / (double)0x1000000L;
    }

    static double noise(double x, double z, int s) {
        int x0 = (int)Math.floor(x), z0 = (int)Math.floor(z);
        double fx = x - x0, fz = z - z0;
        // Smoothstep eases the blend weights: 0.25 maps to 0.156 and 0.5 stays 0.5. At whole
        // coordinates the result equals hash() exactly, and it stays within [0, 1).
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        return (hash(x0, z0, s) * (1 - fx) + hash(x0 + 1, z0, s) * fx) * (1 - fz)
                + (hash(x0, z0 + 1, s) * (1 - fx) + hash(x0 + 1, z0 + 1, s) * fx) * fz;
    }
}
