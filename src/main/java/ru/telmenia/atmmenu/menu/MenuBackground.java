package ru.telmenia.atmmenu.menu;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.GlConst;
import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.blaze3d.vertex.VertexSorting;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.FogRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.lwjgl.opengl.GL14;

import ru.telmenia.atmmenu.ClientSettings;

/**
 * The main-menu background: a 3D scene whose intro shot starts on an isometric
 * view and glides — position, pitch and fov together — into the story camera.
 */
public final class MenuBackground {
    /**
     * The fallback to the vanilla panorama is logged under this name, with the exception attached.
     */
    private static final Logger LOGGER = LogManager.getLogger("ATM10 Menu");

    /** Seconds the shot is held static before the glide starts. */
    public static final double INTRO_HOLD = 1.0;
    /** Seconds the glide into the story camera takes. */
    public static final double INTRO_FLY = 3.6;

    // The isometric start view: looking down the diagonal from far away.
    private static final float ISO_YAW = 135f;
    private static final float ISO_PITCH = 35.264f;
    private static final double ISO_DISTANCE = 400.0;

    /**
     * Zero means the scene has not drawn a frame yet. The clock starts on the first render, not
     * when the class loads.
     */
    private static long startNanos;
    private static long lastNanos;
    /**
     * Once set, this is never cleared, so a single failure switches the scene off for the rest of
     * the JVM.
     */
    private static boolean failed;
    /**
     * Created on the first dissolve and then only resized. It is sized in window pixels, not GUI
     * units.
     */
    private static TextureTarget fadeTarget;

    private MenuBackground() {}

    /** Seconds since the scene started — shared so the UI can sync to the intro. */
    public static double sceneTime() {
        // Returns 0 until the first render, so UI timing that reads this before then sees the
        // intro as not yet started.
        return startNanos == 0 ? 0 : (System.nanoTime() - startNanos) / 1e9;
    }

    /** True when the 3D scene should be used instead of the vanilla panorama. */
    public static boolean enabled() {
        return ClientSettings.menuScene && !failed;
    }

    /** Story time: held at 0.6 during the intro, then running in real time. */
    static double storyTime(double elapsed) {
        // Elapsed 2.0 gives 0.6, and 5.6 gives 1.6. The story clock only starts moving at 4.6 s,
        // when the glide ends.
        return StarStory.START + Math.max(0, elapsed - (INTRO_HOLD + INTRO_FLY));
    }

    /**
     * Draws one frame of the scene into the GUI framebuffer; disables the scene
     * (so the vanilla panorama is used instead) if anything goes wrong.
     */
    public static void render(GuiGraphics g, float partialTick) {
        long now = System.nanoTime();
        // The first frame sets both stamps together, so its dt is 0.
        if (startNanos == 0) { startNanos = now; lastNanos = now; }
        double time = (now - startNanos) / 1e9;
        // Capped at 0.1 s so a long stall advances Fx by one bounded step instead of a large jump.
        float dt = (float) Math.min(0.1, (now - lastNanos) / 1e9);
        lastNanos = now;

        // Drawn outside the try, so the sky is still painted on the frame that fails.
        sky(g);
        try {
            double shotTime = storyTime(time);
            // The second argument is true only while story time is below Shots.loop().
            Shots.Frame frame = Shots.at(shotTime, shotTime < Shots.loop());
            Fx.update(dt, frame.t());
            Shots.Cam cam = intro(frame.cam(), time);
            // No cross-fade happens while the glide runs, even if the frame carries an outgoing
            // shot.
            if (frame.previous() == null || time < INTRO_HOLD + INTRO_FLY) {
                render3D(cam, time, frame.t());
            } else {
                dissolve(g, frame, cam, time);
            }
        } catch (Throwable t) {
            // From the next frame, enabled() returns false and the title screen draws the vanilla
            // background.
            failed = true;
            LOGGER.error("Menu scene failed, falling back to the vanilla panorama", t);
        }
        if (Fx.flash > 0) {
            // Flash 0.5 gives alpha 115. The value is capped at 230 so the flash never fully
            // covers the scene.
            int a = (int) (230 * Math.min(1f, Fx.flash));
            g.fill(0, 0, g.guiWidth(), g.guiHeight(), (a << 24) | 0xFFF6D8);
        }
    }

    /** Dark sky gradient drawn behind the world. */
    private static void sky(GuiGraphics g) {
        // Flushed so the gradient is committed before the 3D pass changes depth and matrices.
        g.fillGradient(0, 0, g.guiWidth(), g.guiHeight(), 0xFF03040A, 0xFF0B1228);
        g.flush();
    }

    /**
     * Cross-fade between two shots: the outgoing shot is rendered at its own
     * camera into a scratch target, the new one into the main target, then the
     * scratch target is blitted over the new scene under a global alpha
     * ({@link GL14#glBlendColor}).
     */
    private static void dissolve(GuiGraphics g, Shots.Frame frame, Shots.Cam cam, double time) {
        Minecraft mc = Minecraft.getInstance();
        Window w = mc.getWindow();
        // Follows the window size every frame, so the blit's UVs 0..1 always cover the whole
        // target.
        if (fadeTarget == null) {
            fadeTarget = new TextureTarget(w.getWidth(), w.getHeight(), true, Minecraft.ON_OSX);
        } else if (fadeTarget.width != w.getWidth() || fadeTarget.height != w.getHeight()) {
            fadeTarget.resize(w.getWidth(), w.getHeight(), Minecraft.ON_OSX);
        }
        // Cleared to opaque black each frame so the previous frame's outgoing shot cannot show
        // through.
        fadeTarget.setClearColor(0f, 0f, 0f, 1f);
        fadeTarget.clear(Minecraft.ON_OSX);
        fadeTarget.bindWrite(true);
        // The outgoing shot needs its own sky. Otherwise its empty areas would fade in as black.
        sky(g);
        render3D(frame.previous(), time, frame.t());
        // The main target already holds the sky drawn at the start of render().
        mc.getMainRenderTarget().bindWrite(true);   // new scene on top, same frame
        render3D(cam, time, frame.t());

        blit(g, fadeTarget, frame.previousAlpha());
    }

    /** Alpha-blend a render target over the whole screen, scaled to the gui. */
    private static void blit(GuiGraphics g, RenderTarget target, float alpha) {
        int width = g.guiWidth();
        int height = g.guiHeight();
        // Depth is off so the full-screen quad is never rejected by the scene's depth.
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();
        // The blend is src·alpha + dst·(1−alpha) and ignores the texture's own alpha. With alpha
        // 0.25, a quarter of the outgoing shot shows.
        GL14.glBlendColor(0f, 0f, 0f, alpha);
        // GL_CONSTANT_ALPHA, GL_ONE_MINUS_CONSTANT_ALPHA
        RenderSystem.blendFunc(32771, 32772);
        RenderSystem.setShader(GameRenderer::getPositionTexShader);
        RenderSystem.setShaderTexture(0, target.getColorTextureId());
        Matrix4f m = g.pose().last().pose();
        BufferBuilder buf = Tesselator.getInstance().begin(
                VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_TEX);
        // V is flipped: screen top (y = 0) samples v = 1, because framebuffer textures start at
        // the bottom-left.
        buf.addVertex(m, 0, height, 0).setUv(0, 0);
        buf.addVertex(m, width, height, 0).setUv(1, 0);
        buf.addVertex(m, width, 0, 0).setUv(1, 1);
        buf.addVertex(m, 0, 0, 0).setUv(0, 1);
        BufferUploader.drawWithShader(buf.buildOrThrow());
        // Restores the default blend and depth state that the GUI drawn afterwards expects.
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
        RenderSystem.enableDepthTest();
    }

    /**
     * The intro glide: the camera looks at an anchor that moves from the scene
     * pivot onto a point a fixed distance along the story camera's ray, while its
     * distance, yaw, pitch and fov blend from the isometric view into the story
     * camera, so all of them move together.
     */
    private static Shots.Cam intro(Shots.Cam cam, double time) {
        // After the glide, the story camera passes through unchanged.
        if (time >= INTRO_HOLD + INTRO_FLY) return cam;
        // Before INTRO_HOLD, the argument is negative and easeInOut clamps it to 0, so the iso
        // view holds still.
        double p = easeInOut((time - INTRO_HOLD) / INTRO_FLY);

        double ray = 8.0;                                    // anchor distance along the ray
        double[] rayDir = forward(cam.yaw(), cam.pitch());
        // The same pivot that render3D measures near and far from.
        double rx = lerp(AtmWorld.ISO_X, cam.x() + rayDir[0] * ray, p);
        double ry = lerp(AtmWorld.ISO_Y, cam.y() + rayDir[1] * ray, p);
        double rz = lerp(AtmWorld.ISO_Z, cam.z() + rayDir[2] * ray, p);

        // The visible size at the anchor blends geometrically from the iso
        // extent to what the story fov shows at the anchor distance.
        double iSize = isoExtent();
        // With a story fov of 70, this is 2·8·tan 35° ≈ 11.2 units.
        double sSize = 2.0 * ray * Math.tan(Math.toRadians(cam.fov() / 2.0));
        // Geometric blend: 400 at p = 0, √(400·8) ≈ 56.6 at p = 0.5, and exactly ray (8) at p = 1.
        double iDist = Math.pow(ISO_DISTANCE, 1 - p) * Math.pow(ray, p);
        // At p = 1 this gives back cam.fov exactly. At p = 0 it is the narrow fov that shows iSize
        // at 400 units.
        float fov = (float) Math.toDegrees(2.0 * Math.atan(
                Math.pow(iSize, 1 - p) * Math.pow(sSize, p) / 2.0 / iDist));

        // Shift the iso yaw by whole turns to the one nearest the story yaw,
        // so the blend takes the short way round.
        float iYaw = ISO_YAW + 360f * Math.round((cam.yaw() - ISO_YAW) / 360f);
        // For example, story yaw −170 rounds (−305/360) to −1. iYaw becomes −225, so the blend
        // covers 55° instead of 305°.
        float yaw = (float) lerp(iYaw, cam.yaw(), p);
        float pitch = (float) lerp(ISO_PITCH, cam.pitch(), p);

        double[] fwd = forward(yaw, pitch);
        // The camera sits iDist behind the anchor. At p = 1 that is 8 units back along the story
        // ray, which is exactly the story position.
        return new Shots.Cam(rx - fwd[0] * iDist, ry - fwd[1] * iDist, rz - fwd[2] * iDist,
                yaw, pitch, fov);
    }

    /** Size of the isometric view at the current display aspect; the
     *  {@code atmmenu.loading.aspect} property overrides the reference aspect. */
    private static double isoExtent() {
        Window w = Minecraft.getInstance().getWindow();
        // Math.max(1, …) avoids dividing by zero when the window has no height, for example when
        // minimised.
        double displayAspect = (double) w.getWidth() / Math.max(1, w.getHeight());
        double aspect = displayAspect;
        try {
            String forced = System.getProperty("atmmenu.loading.aspect", "");
            // An empty or unparsable property leaves the display aspect in place.
            if (!forced.isEmpty()) aspect = Double.parseDouble(forced);
        } catch (NumberFormatException ignored) {}
        // At aspect 1.74 this gives √(2/3)·74/2 ≈ 30.2.
        double extent = Math.sqrt(1.0 / 1.5) * AtmWorld.COVER / (aspect / 1.74 + 1.0);
        // A display narrower than the reference aspect gets a larger extent by their ratio.
        // Reference 2.0 on a 1.6 display gives ×1.25.
        return displayAspect >= aspect ? extent : extent * aspect / displayAspect;
    }

    /**
     * Draws the scene from cam into the bound target, then restores projection, model-view and
     * lighting, and clears depth again for the GUI.
     */
    private static void render3D(Shots.Cam cam, double time, double t) {
        Minecraft mc = Minecraft.getInstance();
        Window window = mc.getWindow();

        double toPivot = Math.sqrt(sq(cam.x() - AtmWorld.ISO_X) + sq(cam.y() - AtmWorld.ISO_Y)
                + sq(cam.z() - AtmWorld.ISO_Z));
        // At 400 units from the pivot, near is 165 and far is 520. Within about 70 units, near
        // drops to 0.05.
        float near = (float) Math.max(0.05, (toPivot - 70) * 0.5);
        float far = (float) (toPivot + 120);

        // Saved so the finally block can hand the GUI back its own projection and sorting.
        Matrix4f savedProjection = new Matrix4f(RenderSystem.getProjectionMatrix());
        VertexSorting sorting = RenderSystem.getVertexSorting();
        Matrix4f projection = new Matrix4f().setPerspective(
                cam.fov() * Mth.DEG_TO_RAD,
                (float) window.getWidth() / Math.max(1, window.getHeight()), near, far);
        RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);

        // The +180 matches forward(): yaw 0 looks along +z.
        Matrix4f viewMatrix = new Matrix4f()
                .rotateX(cam.pitch() * Mth.DEG_TO_RAD)
                .rotateY((cam.yaw() + 180f) * Mth.DEG_TO_RAD)
                .translate((float) -cam.x(), (float) -cam.y(), (float) -cam.z());
        Matrix4fStack modelView = RenderSystem.getModelViewStack();
        // Pushed so popMatrix in finally restores the GUI's model-view, even if drawing throws.
        modelView.pushMatrix();
        modelView.set(viewMatrix);
        RenderSystem.applyModelViewMatrix();

        // Clearing depth first keeps earlier GUI depth from hiding the scene.
        RenderSystem.clear(GlConst.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        try {
            FogRenderer.setupNoFog();
            Lighting.setupLevel();
            StaticScene.draw(AtmScene.props(0), viewMatrix, projection);
            PoseStack pose = new PoseStack();
            MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
            Figure.PLAYER.render(pose, buffers, StarStory.player(t), time);
            // Each endBatch flushes a stage, so the player is drawn before the FX objects, and
            // they before the effects.
            buffers.endBatch();
            // FX objects first, then the effects — all after the solid geometry.
            Fx.renderObjects(pose, buffers, t, time);
            buffers.endBatch();
            Fx.render(pose, buffers, cam.yaw(), cam.pitch(), t, time);
            buffers.endBatch();
        } finally {
            RenderSystem.setProjectionMatrix(savedProjection, sorting);
            modelView.popMatrix();
            RenderSystem.applyModelViewMatrix();
            Lighting.setupFor3DItems();
            // Cleared again so the scene's depth cannot hide GUI elements drawn afterwards.
            RenderSystem.clear(GlConst.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        }
    }

    /** Unit view direction for a yaw and pitch in degrees. */
    private static double[] forward(float yaw, float pitch) {
        double yr = Math.toRadians(yaw), pr = Math.toRadians(pitch);
        // Yaw 0 gives (0,0,1), yaw 90 gives (−1,0,0), and pitch 90 gives (0,−1,0), looking
        // straight down.
        return new double[]{-Math.sin(yr) * Math.cos(pr), -Math.sin(pr), Math.cos(yr) * Math.cos(pr)};
    }

    private static double sq(double v) {
        return v * v;
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    private static double easeInOut(double x) {
        double p = Math.max(0, Math.min(1, x));
        // Input is clamped to 0..1. For example, 0.25 gives 0.0625, 0.5 gives 0.5, and 0.75 gives
        // 0.9375.
        return p < 0.5 ? 4 * p * p * p : 1 - Math.pow(-2 * p + 2, 3) / 2;
    }
}
