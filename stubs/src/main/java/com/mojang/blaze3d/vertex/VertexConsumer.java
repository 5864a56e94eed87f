// Stand-in for Mojang's VertexConsumer: receives line boxes instead of vertices.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.renderer.LevelRenderer;

public interface VertexConsumer {
    void lineBox(LevelRenderer.LineBox box);
}
