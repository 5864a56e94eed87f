// Stand-in for Minecraft's LevelRenderer.renderLineBox: hands the box, its colour and the pose's
// translation to the buffer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public class LevelRenderer {
    public record LineBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ,
                          float red, float green, float blue, float alpha, double[] translation) {
    }

    /** renderLineBox */
    public static void m_109608_(PoseStack pose, VertexConsumer consumer, double minX, double minY, double minZ,
                                 double maxX, double maxY, double maxZ, float red, float green, float blue, float alpha) {
        consumer.lineBox(new LineBox(minX, minY, minZ, maxX, maxY, maxZ, red, green, blue, alpha, pose.translation()));
    }
}
