package ru.telmenia.atmmenu.menu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Фигуры сцены из цветных коробок, в пропорциях {@link AtmWorld} (heroFigure), поставленные по
 * {@link Script.Pose}.
 */
public enum Figure {
    PLAYER;

    /** Plain white texture, so each box shows its material colour. */
    private static final ResourceLocation WHITE = ResourceLocation.withDefaultNamespace("textures/misc/white.png");

    /**
     * Built standing and facing +z, feet centred on the origin; lie turns it onto its back about the
     * back plane, half a head deep, so a lying figure rests on the ground.
     */
    public void render(PoseStack pose, MultiBufferSource buffers, Script.Pose p, double time) {
        if (p.visible <= 0) {
            return;
        }
        VertexConsumer vc = buffers.getBuffer(RenderType.entityTranslucent(WHITE));
        float a = Math.min(1f, p.visible);
        pose.pushPose();
        pose.translate(p.x, p.y + 0.25 * p.lie, p.z);
        // Turning the +z model by -yaw makes yaw 0 face south and 90 face west.
        pose.mulPose(Axis.YP.rotationDegrees(-p.yaw));
        pose.mulPose(Axis.XP.rotationDegrees(-90f * p.lie));

        box(pose, vc, -0.25f, 0f, -0.125f, 0.22f, 0.2f, 0.25f, AtmWorld.Mat.FIG_BOOTS, a);
        box(pose, vc, 0.03f, 0f, -0.125f, 0.22f, 0.2f, 0.25f, AtmWorld.Mat.FIG_BOOTS, a);
        box(pose, vc, -0.25f, 0.2f, -0.125f, 0.5f, 0.7f, 0.25f, AtmWorld.Mat.FIG_PANTS, a);
        box(pose, vc, -0.25f, 0.9f, -0.13f, 0.5f, 0.7f, 0.26f, AtmWorld.Mat.FIG_SHIRT, a);
        box(pose, vc, -0.2f, 1.0f, -0.23f, 0.4f, 0.5f, 0.1f, AtmWorld.Mat.FIG_PACK, a);

        // Arms hang from the shoulders: the left one swings, the right one also reaches out to give.
        float swing = (float) (p.armSwing * 60 * Math.sin(time * 12));
        arm(pose, vc, -0.5f, swing, a);
        arm(pose, vc, 0.26f, -swing - 90f * p.give, a);

        pose.pushPose();
        pose.translate(0, 1.6, 0);
        pose.mulPose(Axis.YP.rotationDegrees(p.headYaw));
        pose.mulPose(Axis.XP.rotationDegrees(p.headPitch));
        box(pose, vc, -0.25f, 0f, -0.25f, 0.5f, 0.5f, 0.5f, AtmWorld.Mat.FIG_SKIN, a);
        box(pose, vc, -0.26f, 0.5f, -0.26f, 0.52f, 0.12f, 0.52f, AtmWorld.Mat.FIG_HAIR, a);
        pose.popPose();
        pose.popPose();
    }

    /** An arm turned about its shoulder; a negative pitch lifts it forward. */
    private static void arm(PoseStack pose, VertexConsumer vc, float x, float pitch, float a) {
        pose.pushPose();
        pose.translate(0, 1.55, 0);
        pose.mulPose(Axis.XP.rotationDegrees(pitch));
        box(pose, vc, x, -0.6f, -0.11f, 0.24f, 0.6f, 0.22f, AtmWorld.Mat.FIG_SHIRT, a);
        pose.popPose();
    }

    /** The six faces of a box from (x, y, z), lit full bright like the rest of the scene. */
    private static void box(PoseStack pose, VertexConsumer vc, float x, float y, float z,
                            float w, float h, float d, AtmWorld.Mat mat, float alpha) {
        float r = (mat.colour >> 16 & 0xFF) / 255f;
        float g = (mat.colour >> 8 & 0xFF) / 255f;
        float b = (mat.colour & 0xFF) / 255f;
        float x1 = x + w, y1 = y + h, z1 = z + d;
        float[][] faces = {
                {x, y, z, x1, y, z, x1, y, z1, x, y, z1}, {x, y1, z, x, y1, z1, x1, y1, z1, x1, y1, z},
                {x, y, z, x, y1, z, x1, y1, z, x1, y, z}, {x, y, z1, x1, y, z1, x1, y1, z1, x, y1, z1},
                {x, y, z, x, y, z1, x, y1, z1, x, y1, z}, {x1, y, z, x1, y1, z, x1, y1, z1, x1, y, z1}};
        PoseStack.Pose last = pose.last();
        for (float[] f : faces) {
            for (int i = 0; i < 12; i += 3) {
                vc.addVertex(last, f[i], f[i + 1], f[i + 2]).setColor(r, g, b, alpha).setUv(0, 0)
                        .setOverlay(OverlayTexture.NO_OVERLAY).setLight(LightTexture.FULL_BRIGHT).setNormal(last, 0, 1, 0);
            }
        }
    }
}
