/*
 * Simulates and draws the menu scene's effects, all held in static state shared by every caller.
 * update advances one frame: each emitter adds particles at a fixed rate through its own debt
 * slot, and each story cue fires once when the scene clock crosses it. The flash then fades, and
 * step ages, moves and culls every particle. render reads that same particle list without changing
 * it, drawing the sky, then the textured Earth, then smoke in a translucent pass and every other
 * kind in a glow pass, then the fire glows and the circling stars. Positions come from AtmWorld
 * and cue times from StarStory.
 */
package ru.telmenia.atmmenu.menu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.resources.ResourceLocation;

/**
 * The menu scene's effects: smoke, sparks, flames and embers from the world's
 * emitters, bursts on {@link StarStory} cues, and a sky of twinkling stars,
 * the sun and the Earth.
 *
 * <p>Particle motion is driven by the caller's frame delta (dt); story cues
 * fire when the scene time crosses their trigger.
 */
public final class Fx {

    /** Particle family - decides motion and which pass draws it. */
    private enum Kind { SMOKE, SPARK, MOTE, ARC, FLAME, DUST }

    /**
     * One live effect. kind picks its motion rule in step and its pass in render. age and life are
     * in seconds, and size and fade follow age / life. Only ARC uses the anchor pair and lift;
     * other kinds move by velocity.
     */
    private static final class Particle {
        Kind kind;
        double x;
        double y;
        double z;
        double vx;
        double vy;
        double vz;
        /**
         * Random phase in [0, 1) that desynchronises the wander and twinkle of motes and arcs.
         */
        double seed;
        /**
         * Start and end anchors of an ARC bolt, read by step each frame instead of velocity.
         */
        double x0;
        double y0;
        double z0;
        double x1;
        double y1;
        double z1;
        /**
         * Height added at mid-flight of an ARC bolt through sin(progress * PI).
         */
        double lift;
        float age;
        float life;
        float size0;
        float size1;
        float r;
        float g;
        float b;
        float alpha;
        /**
         * Set only for sparks: step then pulls vy down at 6 units per second squared and bounces
         * the particle off the floor.
         */
        boolean gravity;
    }

    /**
     * Unseeded, so emitter output differs from run to run, unlike the fixed star field.
     */
    private static final Random RANDOM = new Random();
    /**
     * Ordered oldest first, because add always appends; add relies on this order when it drops
     * index 0.
     */
    private static final List<Particle> PARTICLES = new ArrayList<>();
    /**
     * Hard cap; past it, each new particle evicts the oldest instead of being refused.
     */
    private static final int MAX_PARTICLES = 1200;

    /**
     * Twelve animation frames; render picks one from a smoke particle's age fraction.
     */
    private static final ResourceLocation[] SMOKE_FRAMES = new ResourceLocation[12];
    static {
        // Builds names big_smoke_0 to big_smoke_11 in the default namespace, looked up in the
        // particle atlas at draw time.
        for (int index = 0; index < SMOKE_FRAMES.length; index++) {
            SMOKE_FRAMES[index] = ResourceLocation.withDefaultNamespace("big_smoke_" + index);
        }
    }
    private static final ResourceLocation SPARK =
            ResourceLocation.withDefaultNamespace("spark_4");
    private static final ResourceLocation GLINT =
            ResourceLocation.withDefaultNamespace("glitter_7");
    private static final ResourceLocation FLAME =
            ResourceLocation.withDefaultNamespace("flame");
    private static final ResourceLocation SOFT =
            ResourceLocation.withDefaultNamespace("glow");
    /** The Earth texture for the sky billboard. */
    private static final ResourceLocation EARTH =
            ResourceLocation.fromNamespaceAndPath("atmmenu", "textures/sky/earth.png");

    /**
     * RGB triples in 0..1, passed as particle or halo tints.
     */
    private static final float[] STAR_GOLD = {1.0f, 0.9f, 0.35f};
    private static final float[] EMBER = {1.0f, 0.5f, 0.15f};
    private static final float[] SUN = {1.0f, 0.92f, 0.7f};
    private static final float[] AIR = {0.45f, 0.7f, 1.0f};

    /** The sun's direction (normalised on use). */
    private static final double[] SUN_DIR = {0.48, 0.30, -0.82};
    /** Sky radius; the sun and the Earth sit just inside it, the Earth nearer. */
    private static final double SKY_R = 110.0;

    /** Pinpoint stars as direction units + size + tint/twinkle phase. */
    private static final float[][] STARS = new float[320][]; // dx, dy, dz, size, tint
    static {
        // Fixed seed, so the star field is the same on every run.
        Random random = new Random(1426L);
        for (int index = 0; index < STARS.length; index++) {
            // Height uniform in [-1, 1) with a uniform azimuth spreads points evenly over the unit
            // sphere instead of bunching them at the poles.
            double height = random.nextDouble() * 2 - 1;
            double azimuth = random.nextDouble() * Math.PI * 2;
            // Radius of the horizontal circle at that height, so each (dx, dy, dz) has length 1.
            double side = Math.sqrt(1 - height * height);
            // Size is 0.25 plus 0.9 times the product of two uniforms, which skews toward small
            // stars; the range is 0.25 to 1.15. The fifth value in [0, 1) sets both the twinkle
            // speed and the tint class.
            STARS[index] = new float[]{
                    (float) (side * Math.cos(azimuth)), (float) height,
                    (float) (side * Math.sin(azimuth)),
                    0.25f + random.nextFloat() * random.nextFloat() * 0.9f, random.nextFloat()
            };
        }
    }

    /** Flash level, decaying every update. */
    public static float flash;

    /** Emission accumulators, one per emitter slot. */
    private static final double[] spawnDebt = new double[16];
    /**
     * -1 means there is no previous update, and passed refuses to fire any cue while it holds.
     */
    private static double lastT = -1;

    private Fx() {
    }

    /**
     * dt is in seconds. time is the scene clock that cue times are compared against. Emitters and
     * particle motion use only dt.
     */
    public static void update(float dt, double time) {
        // A rewound clock resets lastT, so no cue fires this frame; the next frame then compares
        // from the new time.
        if (lastT > time) {
            lastT = -1; // clock went backwards
        }

        // ---- The continuous world emitters. ----
        emit(0, 9.0, dt, () -> smoke(AtmWorld.SMOKE[0], 0.35, 0.9f, 0.22f, 1.1f, 2.6f));
        // Each emitter slot keeps its own debt, so a low rate such as 2.2 per second still spawns
        // about every 0.45 s and never rounds down to nothing.
        emit(1, 2.2, dt, () -> smoke(AtmWorld.SMOKE[1], 0.25, 0.5f, 0.45f, 0.8f, 1.8f));
        emit(2, 3.0, dt, () -> smoke(AtmWorld.SMOKE[2], 0.2, 0.6f, 0.35f, 0.9f, 2.0f));
        emit(3, 4.0, dt, () -> smoke(AtmWorld.SMOKE[3], 0.3, 0.6f, 0.3f, 0.9f, 2.2f));

        // ---- Engine coughs: the first jet puffs harder and throws sparks. ----
        for (double shot : StarStory.ENGINE_COUGHS) {
            // True for at most one frame per cough, the frame whose interval (lastT, time] first
            // reaches the shot time.
            if (passed(time, shot)) {
                for (int index = 0; index < 14; index++) {
                    // The extra vx of 0.6 to 1.6 is added on top of the usual plume drift,
                    // throwing the puff sideways toward +x.
                    Particle burst = smoke(AtmWorld.SMOKE[0], 0.5, 1.6f, 0.18f, 1.4f, 3.2f);
                    burst.vx += 0.6 + RANDOM.nextDouble();
                }
                for (int index = 0; index < 10; index++) {
                    // The sparks start 0.6 along x from the second fire's corner.
                    spark(AtmWorld.FIRES[1][0] + 0.6, AtmWorld.FIRES[1][1], AtmWorld.FIRES[1][2],
                            0.8, 1.4, 0.6, 1f, 0.6f, 0.2f);
                }
            }
        }

        // ---- Sparks: a faint idle discharge, big bursts on cue. ----
        emit(4, 1.4, dt, () -> {
            // Idle sparks pick a random source every time; bursts below pick theirs
            // deterministically.
            double[] spark = AtmWorld.SPARKS[RANDOM.nextInt(AtmWorld.SPARKS.length)];
            spark(spark[0], spark[1], spark[2], 0.5, 1.2, 0.5, 0.75f, 0.85f, 1.0f);
        });
        for (double shot : StarStory.SPARK_BURSTS) {
            if (passed(time, shot)) {
                // the source is picked from the burst's time
                double[] spark = AtmWorld.SPARKS[(int) (shot * 7) % AtmWorld.SPARKS.length];
                for (int index = 0; index < 22; index++) {
                    spark(spark[0], spark[1], spark[2], 1.1, 2.4, 0.8, 0.8f, 0.9f, 1.0f);
                }
            }
        }

        // ---- The fire: flames and rising embers. ----
        emit(5, 10.0, dt, () -> {
            // Flames scatter up to 0.25 around the block centre, the 0.5 offset from the fire's
            // corner coordinate.
            double x = AtmWorld.FIRES[0][0] + 0.5 + jitter(0.25);
            double z = AtmWorld.FIRES[0][2] + 0.5 + jitter(0.25);
            flame(x, AtmWorld.FIRES[0][1] + 0.15, z);
        });
        emit(6, 2.5, dt, () -> {
            Particle ember = mote(AtmWorld.FIRES[0][0] + 0.5 + jitter(0.3), AtmWorld.FIRES[0][1] + 0.5,
                    AtmWorld.FIRES[0][2] + 0.5 + jitter(0.3), EMBER);
            // Overrides mote's slower rise and size so embers climb faster and stay smaller.
            ember.vy = 0.6 + RANDOM.nextDouble() * 0.5;
            ember.size0 = 0.08f;
            ember.size1 = 0.02f;
        });

        // Decays linearly at 1.4 per second, so a flash of 1 is gone after about 0.71 s. It is
        // clamped so it never goes negative.
        flash = Math.max(0, flash - dt * 1.4f);

        // Must come after every cue check, since passed compares against the previous time.
        // Setting it earlier would stop every cue from firing.
        lastT = time;
        // New particles step in the same frame they spawn, so their first age is dt.
        step(dt);
    }

    /**
     * rise scales upward speed, grey is the base shade, and start and end are the sizes at birth
     * and death, each randomised by plus or minus 20%.
     */
    private static Particle smoke(double[] origin, double jitter, float rise,
                                  float grey, float start, float end) {
        Particle smoke = add(Kind.SMOKE, origin[0] + jitter(jitter), origin[1],
                origin[2] + jitter(jitter));
        // the plume leans toward +x
        smoke.vx = jitter(0.15) + 0.12;
        // vx spans -0.03 to 0.27 and vz spans -0.2 to 0.1, so most puffs drift to +x and slightly
        // to -z.
        smoke.vz = jitter(0.15) - 0.05;
        // Rise is between 70% and 130% of the given value.
        smoke.vy = rise * (0.7 + RANDOM.nextDouble() * 0.6);
        // Lives 3.5 to 6 s, far longer than sparks or flames.
        smoke.life = 3.5f + RANDOM.nextFloat() * 2.5f;
        smoke.size0 = start * (0.8f + RANDOM.nextFloat() * 0.4f);
        smoke.size1 = end * (0.8f + RANDOM.nextFloat() * 0.4f);
        float shade = grey + RANDOM.nextFloat() * 0.08f;
        smoke.r = shade;
        smoke.g = shade;
        // A touch more blue than red and green gives a cool grey. Values above 1 are left to the
        // renderer.
        smoke.b = shade * 1.05f;
        smoke.alpha = 0.8f;
        return smoke;
    }

    private static boolean passed(double time, double trigger) {
        // Needs a previous time, so a cue already passed on the very first update never fires. For
        // example, lastT 4.9, time 5.1 and trigger 5.0 fires once; on the next frame lastT is 5.1,
        // so it stays quiet.
        return lastT >= 0 && lastT < trigger && time >= trigger;
    }

    private static void step(float dt) {
        // The iterator is required because particles are removed while the list is walked.
        for (Iterator<Particle> it = PARTICLES.iterator(); it.hasNext(); ) {
            Particle particle = it.next();
            particle.age += dt;
            // Culling here also keeps age / life below 1 for render's frame index and fades.
            if (particle.age >= particle.life) {
                it.remove();
                continue;
            }
            double progress = particle.age / particle.life;

            // Arcs ignore velocity entirely and are repositioned from their anchors, so nothing
            // below applies to them.
            if (particle.kind == Kind.ARC) {
                // eased flight between two anchors, arching up and wandering sideways
                double wander = Math.sin(particle.seed * 10 + progress * 8) * 0.2;
                // Smoothstep 3p^2 - 2p^3, which is 0 at the start, 0.5 at the midpoint and 1 at
                // the end, with a slow start and finish.
                double arch = progress * progress * (3 - 2 * progress);
                particle.x = particle.x0 + (particle.x1 - particle.x0) * arch + wander * 0.5;
                particle.z = particle.z0 + (particle.z1 - particle.z0) * arch + wander;
                // Adds the lift at the midpoint, where sin(PI * 0.5) = 1, and nothing at either
                // end.
                particle.y = particle.y0 + (particle.y1 - particle.y0) * arch
                        + Math.sin(progress * Math.PI) * particle.lift;
                continue;
            }

            if (particle.gravity) {
                // Gravity wins over drag: sparks have gravity set, so their vy only falls here and
                // skips the SPARK drag branch below.
                particle.vy -= 6.0f * dt;
            } else if (particle.kind == Kind.SMOKE || particle.kind == Kind.FLAME) {
                // At dt 0.05 each frame keeps 94% of the sideways speed. Vertical speed is
                // untouched, so smoke and flames keep rising.
                particle.vx *= 1.0 - 1.2 * dt; // sideways drift bleeds off
                particle.vz *= 1.0 - 1.2 * dt;
            } else if (particle.kind == Kind.SPARK) {
                // Slows sparks in all three axes; this branch only runs for sparks whose gravity
                // flag is off.
                particle.vx *= 1.0 - 1.5 * dt;
                particle.vy *= 1.0 - 1.5 * dt;
                particle.vz *= 1.0 - 1.5 * dt;
            }
            particle.x += particle.vx * dt;
            particle.y += particle.vy * dt;
            particle.z += particle.vz * dt;

            // Added after velocity, so the sway never builds up speed. Its amplitude is 0.15 units
            // per second.
            if (particle.kind == Kind.MOTE || particle.kind == Kind.DUST) {
                // a sideways wander so a mote still looks alive
                particle.x += Math.sin(particle.age * 2.3 + particle.seed * 6) * 0.15 * dt;
                particle.z += Math.cos(particle.age * 1.9 + particle.seed * 6) * 0.15 * dt;
            }
            // The floor height 1.02 is fixed here and ignores the world's blocks.
            if (particle.gravity && particle.y < 1.02) {
                // falling particles bounce off the floor
                particle.y = 1.02;
                // Reverses and keeps 30% of the fall: hitting at -2 bounces up at 0.6. Halving the
                // sideways speed lets sparks settle.
                particle.vy *= -0.3;
                particle.vx *= 0.5;
                particle.vz *= 0.5;
            }
        }
    }

    /** Fixed-rate emission from a per-slot debt accumulator. */
    private static void emit(int slot, double perSecond, float dt, Runnable spawn) {
        // With a rate of 9 and dt 0.05 the debt grows by 0.45, giving a spawn on about every
        // second frame. A long dt spawns several times in one call, and the fractional rest
        // carries over.
        spawnDebt[slot] += perSecond * dt;
        while (spawnDebt[slot] >= 1.0) {
            spawnDebt[slot] -= 1.0;
            spawn.run();
        }
    }

    /** A bright glint that slows and falls. */
    private static Particle spark(double x, double y, double z, double spread,
                                  double blast, double life, float r, float g, float b) {
        Particle spark = add(Kind.SPARK, x, y, z);
        // Sideways speed is in [-spread, spread); upward speed is in [0, blast), so sparks never
        // start moving down.
        spark.vx = jitter(spread);
        spark.vz = jitter(spread);
        spark.vy = RANDOM.nextDouble() * blast;
        // Life is 60% to 140% of the given value.
        spark.life = (float) (life * (0.6 + RANDOM.nextDouble() * 0.8));
        spark.size0 = 0.07f;
        spark.size1 = 0.02f;
        spark.r = r;
        spark.g = g;
        spark.b = b;
        spark.alpha = 1f;
        spark.gravity = true;
        return spark;
    }

    private static Particle mote(double x, double y, double z, float[] colour) {
        Particle mote = add(Kind.MOTE, x, y, z);
        mote.vy = 0.25 + RANDOM.nextDouble() * 0.3; // drifts up, like fire ash
        // Drifts up at 0.25 to 0.55 for 2.5 to 4.5 s.
        mote.life = 2.5f + RANDOM.nextFloat() * 2.0f;
        mote.size0 = 0.12f;
        mote.size1 = 0.04f;
        // A null colour falls back to EMBER.
        float[] source = colour != null ? colour : EMBER;
        mote.r = source[0];
        mote.g = source[1];
        mote.b = source[2];
        mote.alpha = 0.9f;
        mote.seed = RANDOM.nextDouble();
        return mote;
    }

    private static void flame(double x, double y, double z) {
        Particle flame = add(Kind.FLAME, x + jitter(0.03), y, z + jitter(0.03));
        flame.vx = jitter(0.15);
        flame.vz = jitter(0.15);
        // A fast rise of 2.2 to 3.2 over a 0.35 to 0.5 s life lifts a flame about 0.8 to 1.6 units
        // before it dies.
        flame.vy = 2.2 + RANDOM.nextDouble();
        flame.life = 0.35f + RANDOM.nextFloat() * 0.15f;
        flame.size0 = 0.22f;
        flame.size1 = 0.05f;
        // untinted: the flame sprite supplies the colour
        flame.r = 1.0f;
        flame.g = 1.0f;
        flame.b = 1.0f;
        flame.alpha = 1f;
    }

    /**
     * A bolt between two points: a small leader that streaks end to end,
     * arching a touch and wandering sideways over its short life.
     */
    private static void arc(double ax, double ay, double az, double bx, double by,
                            double bz, double arch, float life, float[] colour, float size) {
        // The start position is overwritten by step on the first frame, because arcs are placed
        // from x0..z1.
        Particle bolt = add(Kind.ARC, ax, ay, az);
        // Only the start anchor is jittered; the end point is exact.
        bolt.x0 = ax + jitter(0.1);
        bolt.y0 = ay;
        bolt.z0 = az + jitter(0.1);
        bolt.x1 = bx;
        bolt.y1 = by;
        bolt.z1 = bz;
        // Lift is 70% to 130% of arch, and life 85% to 115% of the given value.
        bolt.lift = arch * (0.7 + RANDOM.nextDouble() * 0.6);
        bolt.life = life * (0.85f + RANDOM.nextFloat() * 0.3f);
        bolt.size0 = size;
        // The bolt thins to 45% of its size by the end.
        bolt.size1 = size * 0.45f;
        bolt.r = colour[0];
        bolt.g = colour[1];
        bolt.b = colour[2];
        bolt.alpha = 1f;
        bolt.seed = RANDOM.nextDouble();
    }

    private static Particle add(Kind kind, double x, double y, double z) {
        Particle particle = new Particle();
        particle.kind = kind;
        particle.x = x;
        particle.y = y;
        particle.z = z;
        if (PARTICLES.size() >= MAX_PARTICLES) {
            // ArrayList.remove(0) shifts every element, which at the 1200 cap is an O(n) copy per
            // spawn.
            PARTICLES.remove(0); // recycle the oldest, never stall
        }
        PARTICLES.add(particle);
        return particle;
    }

    private static double jitter(double amount) {
        // Uniform in [-amount, amount).
        return (RANDOM.nextDouble() * 2 - 1) * amount;
    }

    // ---------------------------------------------------------------
    // Rendering
    // ---------------------------------------------------------------

    public static void renderObjects(PoseStack matrices, MultiBufferSource vc,
                                     double storyTime, double time) {
        // nothing to draw
    }

    /**
     * yaw and pitch are the camera's angles in degrees, which each billboard uses to turn toward
     * the viewer. storyTime drives the dizzy stars' brightness, and time drives twinkle and
     * flicker.
     */
    public static void render(PoseStack matrices, MultiBufferSource vc,
                              float yaw, float pitch, double storyTime, double time) {
        // Every sprite, smoke frames included, comes from the vanilla particle atlas, so these
        // names must be particle textures.
        TextureAtlas atlas = (TextureAtlas) Minecraft.getInstance()
                .getTextureManager().getTexture(TextureAtlas.LOCATION_PARTICLES);
        TextureAtlasSprite sparkSprite = atlas.getSprite(SPARK);
        TextureAtlasSprite softSprite = atlas.getSprite(SOFT);
        TextureAtlasSprite glintSprite = atlas.getSprite(GLINT);
        TextureAtlasSprite flameSprite = atlas.getSprite(FLAME);

        // One scratch particle reused by halo and the dizzy stars; each call overwrites its
        // position and colour before quad reads them.
        Particle stub = new Particle();

        // ---- The sky: stars, sun and the Earth's air glow. ----
        VertexConsumer pins = vc.getBuffer(GlowType.glow(TextureAtlas.LOCATION_PARTICLES));
        // Stars sit on a sphere of radius SKY_R around the scene centre with no vertical offset,
        // so half of them lie below y = 0.
        for (float[] star : STARS) {
            // slow individual twinkle, always on
            float twinkle = (float) (0.7 + 0.3 * Math.sin(
                    time * (0.8 + star[4] * 2.0f) + star[4] * 40.0f));
            // A tint value below 0.2 gives a bluish star and above 0.9 a warm one; about 70% stay
            // white.
            float[] starTint = star[4] < 0.2f ? new float[]{0.7f, 0.8f, 1.0f}
                    : star[4] > 0.9f ? new float[]{1.0f, 0.85f, 0.7f} : new float[]{1.0f, 1.0f, 1.0f};
            // Alpha runs from 0.9 * 0.4 = 0.36 to 0.9, since twinkle stays within 0.4 to 1.0.
            halo(matrices, pins, softSprite, stub,
                    AtmWorld.CENTRE_X + star[0] * SKY_R, star[1] * SKY_R, AtmWorld.CENTRE_Z + star[2] * SKY_R,
                    starTint, star[3] * 1.4f, 0.9f * twinkle, yaw, pitch);
        }
        // The sun: a wide glow and a bright core
        double[] sunPos = sky(SUN_DIR, SKY_R - 5.5);
        // A wide faint halo of size 46 under a small full-strength core of size 14 gives the sun a
        // bright centre with falloff.
        halo(matrices, pins, softSprite, stub, sunPos[0], sunPos[1], sunPos[2], SUN, 46, 0.55f, yaw, pitch);
        halo(matrices, pins, softSprite, stub, sunPos[0], sunPos[1], sunPos[2], SUN, 14, 1.0f, yaw, pitch);
        // The Earth: nearer, its air shining around it
        double[] earthPos = sky(AtmWorld.EARTH_DIR, SKY_R - 11);
        // At radius 99 the Earth is nearer than the sun at 104.5, so it can sit in front of the
        // sun's glow.
        halo(matrices, pins, softSprite, stub, earthPos[0], earthPos[1], earthPos[2], AIR, 48, 0.32f, yaw, pitch);
        // Flushing here sends the glow batch before the Earth texture, so the billboard draws over
        // its halo.
        buffersEnd(vc);

        // The textured Earth billboard, drawn over its glow
        VertexConsumer earthConsumer = vc.getBuffer(RenderType.entityTranslucent(EARTH));
        Particle earth = new Particle();
        earth.x = earthPos[0];
        earth.y = earthPos[1];
        earth.z = earthPos[2];
        earth.r = 1.0f;
        earth.g = 1.0f;
        earth.b = 1.0f;
        // texturedQuad takes only the position from this particle; its colour is fixed white.
        texturedQuad(matrices, earthConsumer, earth, 38f, 1f, yaw, pitch);
        buffersEnd(vc);

        // ---- In-world particles: smoke first, then the glowing ones ----
        VertexConsumer smokeConsumer = vc.getBuffer(
                RenderType.entityTranslucent(TextureAtlas.LOCATION_PARTICLES));
        for (Particle particle : PARTICLES) {
            if (particle.kind == Kind.SMOKE) {
                // For example, age 1.0 of life 4.0 gives 0.25 * 12 = 3, so frame 3. The min guards
                // the index against reaching 12.
                int frame = Math.min(11, (int) (particle.age / particle.life * 12));
                float progress = particle.age / particle.life;
                // Smoke grows from size0 to size1 and fades fully to zero alpha by the end of its
                // life.
                quad(matrices, smokeConsumer, atlas.getSprite(SMOKE_FRAMES[frame]), particle,
                        lerp(particle.size0, particle.size1, progress),
                        particle.alpha * (1 - progress), yaw, pitch);
            }
        }
        VertexConsumer glowConsumer = vc.getBuffer(
                GlowType.glow(TextureAtlas.LOCATION_PARTICLES));
        // A second pass over the same list so all glowing kinds share one buffer after the smoke.
        for (Particle particle : PARTICLES) {
            if (particle.kind == Kind.SMOKE) {
                continue; // smoke renders in its own pass above
            }
            // Glowing particles fade to only 30% of their alpha by death; culling in step then
            // removes them.
            float progress = particle.age / particle.life;
            // motes twinkle individually; everything fades out
            float twinkle = particle.kind == Kind.MOTE || particle.kind == Kind.DUST
                    ? (float) (0.6 + 0.4 * Math.sin(particle.age * 9
                            + particle.seed * 20)) : 1f;
            // Sparks use the spark sprite and flames the flame sprite; motes, arcs and dust all
            // use the glint sprite.
            quad(matrices, glowConsumer,
                    particle.kind == Kind.SPARK ? sparkSprite
                            : particle.kind == Kind.FLAME ? flameSprite : glintSprite,
                    particle,
                    lerp(particle.size0, particle.size1, progress),
                    particle.alpha * twinkle * (1 - progress * 0.7f), yaw, pitch);
        }

        // ---- In-world lights: flickering fire glows ----
        float heat = (float) (0.75 + 0.15 * Math.sin(time * 7) + 0.1 * Math.sin(time * 17.3));
        // heat swings between 0.5 and 1.0 from two unrelated sine rates, so the flicker does not
        // repeat visibly.
        halo(matrices, glowConsumer, softSprite, stub,
                AtmWorld.FIRES[1][0] + 0.2, AtmWorld.FIRES[1][1] + 0.5, AtmWorld.FIRES[1][2],
                EMBER, 2.4f * heat, 0.55f, yaw, pitch);
        halo(matrices, glowConsumer, softSprite, stub,
                AtmWorld.FIRES[0][0] + 0.5, AtmWorld.FIRES[0][1] + 0.6, AtmWorld.FIRES[0][2] + 0.5,
                EMBER, 3.0f * heat, 0.5f, yaw, pitch);
        // A faint ember glow sits 0.3 below each smoke origin.
        for (double[] puff : AtmWorld.SMOKE) {
            halo(matrices, glowConsumer, softSprite, stub, puff[0], puff[1] - 0.3, puff[2],
                    EMBER, 0.9f, 0.18f * heat, yaw, pitch);
        }

        // ---- The dizzy stars circling one spot ----
        float dizzy = StarStory.dizzy(storyTime);
        // The spot is given in world coordinates here rather than taken from AtmWorld.
        double birdX = 10.85, birdY = 1.55, birdZ = 17.2;
        for (int index = 0; index < 4; index++) {
            // Four stars 90 degrees apart orbit at radius 0.42 and 2.6 rad/s, bobbing twice per
            // orbit.
            double angle = time * 2.6 + index * Math.PI / 2;
            stub.x = birdX + Math.cos(angle) * 0.42;
            stub.y = birdY + 0.12 * Math.sin(angle * 2);
            stub.z = birdZ + Math.sin(angle) * 0.42;
            stub.r = STAR_GOLD[0];
            stub.g = STAR_GOLD[1];
            stub.b = STAR_GOLD[2];
            // Their alpha comes from StarStory.dizzy for the story time, so their brightness
            // follows the story.
            quad(matrices, glowConsumer, glintSprite, stub, 0.28f, dizzy, yaw, pitch);
        }
    }

    /** Flushes the pending batches when the source is a buffer source. */
    private static void buffersEnd(MultiBufferSource vc) {
        // Any other MultiBufferSource is left to its owner to flush.
        if (vc instanceof MultiBufferSource.BufferSource buffers) {
            buffers.endBatch();
        }
    }

    /** Normalised direction at the given radius, offset by (16.5, 0, 12.5). */
    private static double[] sky(double[] unitDir, double radius) {
        // Normalising here lets SUN_DIR and EARTH_DIR be given at any length.
        double length = Math.sqrt(unitDir[0] * unitDir[0] + unitDir[1] * unitDir[1]
                + unitDir[2] * unitDir[2]);
        return new double[]{
                AtmWorld.CENTRE_X + unitDir[0] / length * radius,
                unitDir[1] / length * radius,
                AtmWorld.CENTRE_Z + unitDir[2] / length * radius
        };
    }

    /** A white camera-facing billboard using the full texture (UV 0..1). */
    private static void texturedQuad(PoseStack matrices, VertexConsumer consumer,
                                     Particle particle, float size, float alpha,
                                     float yaw, float pitch) {
        matrices.pushPose();
        matrices.translate(particle.x, particle.y, particle.z);
        // Turning by -(yaw + 180) about Y and then -pitch about X faces the quad's +Z side toward
        // the camera.
        matrices.mulPose(Axis.YP.rotationDegrees(-(yaw + 180.0f)));
        matrices.mulPose(Axis.XP.rotationDegrees(-pitch));
        PoseStack.Pose pose = matrices.last();
        float half = size / 2.0f;
        // The bottom corners take V = 1 because texture V grows downward; colour is fixed white.
        vertex(consumer, pose, -half, -half, 0, 0, 1, 1, 1, 1, alpha);
        vertex(consumer, pose, half, -half, 0, 1, 1, 1, 1, 1, alpha);
        vertex(consumer, pose, half, half, 0, 1, 0, 1, 1, 1, alpha);
        vertex(consumer, pose, -half, half, 0, 0, 0, 1, 1, 1, alpha);
        matrices.popPose();
    }

    private static float pulse(double time, double at) {
        double age = time - at;
        // Linear fade from 1 at time `at` to 0 after 0.8 s, and 0 outside that window. For
        // example, 0.2 s after `at` gives 0.75.
        return age < 0 || age > 0.8 ? 0 : (float) (1.0 - age / 0.8);
    }

    private static void halo(PoseStack matrices, VertexConsumer vc, TextureAtlasSprite sprite,
                             Particle stub, double x, double y, double z, float[] colour,
                             float size, float alpha, float yaw, float pitch) {
        stub.x = x;
        stub.y = y;
        stub.z = z;
        stub.r = colour[0];
        stub.g = colour[1];
        stub.b = colour[2];
        // The colour array is read at once, so the same array can be reused by later calls.
        quad(matrices, vc, sprite, stub, size, alpha, yaw, pitch);
    }

    private static void quad(PoseStack matrices, VertexConsumer vc, TextureAtlasSprite sprite,
                             Particle particle, float size, float alpha, float yaw, float pitch) {
        matrices.pushPose();
        matrices.translate(particle.x, particle.y, particle.z);
        matrices.mulPose(Axis.YP.rotationDegrees(-(yaw + 180.0f)));
        matrices.mulPose(Axis.XP.rotationDegrees(-pitch));
        PoseStack.Pose pose = matrices.last();
        float half = size / 2.0f;
        // UVs are the sprite's sub-rectangle of the atlas, not 0..1. Corners go counter-clockwise
        // from the bottom left.
        vertex(vc, pose, -half, -half, 0, sprite.getU0(), sprite.getV1(),
                particle.r, particle.g, particle.b, alpha);
        vertex(vc, pose, half, -half, 0, sprite.getU1(), sprite.getV1(),
                particle.r, particle.g, particle.b, alpha);
        vertex(vc, pose, half, half, 0, sprite.getU1(), sprite.getV0(),
                particle.r, particle.g, particle.b, alpha);
        vertex(vc, pose, -half, half, 0, sprite.getU0(), sprite.getV0(),
                particle.r, particle.g, particle.b, alpha);
        matrices.popPose();
    }

    /** An opaque quad in the XY plane at the given position. */
    private static void faceQuad(PoseStack matrices, VertexConsumer vc, TextureAtlasSprite sprite,
                                 double x, double y, double z, double width, double height,
                                 float r, float g, float b) {
        // The quad is anchored at its corner, not centred, and is not turned toward the camera; it
        // spans width along +X and height along +Y.
        matrices.pushPose();
        matrices.translate(x, y, z);
        PoseStack.Pose pose = matrices.last();
        vertex(vc, pose, 0, 0, 0, sprite.getU0(), sprite.getV1(), r, g, b, 1);
        vertex(vc, pose, (float) width, 0, 0, sprite.getU1(), sprite.getV1(), r, g, b, 1);
        vertex(vc, pose, (float) width, (float) height, 0, sprite.getU1(), sprite.getV0(), r, g, b, 1);
        vertex(vc, pose, 0, (float) height, 0, sprite.getU0(), sprite.getV0(), r, g, b, 1);
        matrices.popPose();
    }

    private static void eastQuad(PoseStack matrices, VertexConsumer vc, TextureAtlasSprite sprite,
                                 double x, double y, double z, double width, double height,
                                 float r, float g, float b) {
        matrices.pushPose();
        matrices.translate(x, y, z);
        PoseStack.Pose pose = matrices.last();
        // Lies in the YZ plane at x, with width along +Z; the winding runs from +Z to the origin.
        vertex(vc, pose, 0, 0, (float) width, sprite.getU0(), sprite.getV1(), r, g, b, 1);
        vertex(vc, pose, 0, 0, 0, sprite.getU1(), sprite.getV1(), r, g, b, 1);
        vertex(vc, pose, 0, (float) height, 0, sprite.getU1(), sprite.getV0(), r, g, b, 1);
        vertex(vc, pose, 0, (float) height, (float) width, sprite.getU0(), sprite.getV0(), r, g, b, 1);
        matrices.popPose();
    }

    private static void flatQuad(PoseStack matrices, VertexConsumer vc, TextureAtlasSprite sprite,
                                 double x, double y, double z, float r, float g, float b, float a) {
        matrices.pushPose();
        matrices.translate(x, y, z);
        PoseStack.Pose pose = matrices.last();
        // A unit square in the XZ plane at height y with an upward normal; the size is fixed at 1
        // by 1.
        vc.addVertex(pose, 0f, 0f, 0f).setColor(r, g, b, a).setUv(sprite.getU0(), sprite.getV0())
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0f, 1f, 0f);
        vc.addVertex(pose, 0f, 0f, 1f).setColor(r, g, b, a).setUv(sprite.getU0(), sprite.getV1())
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0f, 1f, 0f);
        vc.addVertex(pose, 1f, 0f, 1f).setColor(r, g, b, a).setUv(sprite.getU1(), sprite.getV1())
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0f, 1f, 0f);
        vc.addVertex(pose, 1f, 0f, 0f).setColor(r, g, b, a).setUv(sprite.getU1(), sprite.getV0())
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0f, 1f, 0f);
        matrices.popPose();
    }

    private static void vertex(VertexConsumer vc, PoseStack.Pose pose, float x, float y, float z,
                               float u, float v, float r, float g, float b, float alpha) {
        // Full block and sky light, so these quads ignore world lighting.
        vc.addVertex(pose, x, y, z).setColor(r, g, b, alpha).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT)
                .setNormal(pose, 0, 0, 1);
    }

    private static float lerp(float from, float to, float mix) {
        // Unclamped: mix values outside 0..1 extrapolate past the endpoints.
        return from + (to - from) * mix;
    }
}
