// Stand-in for Minecraft's MultiBufferSource: boxes given to a buffer count as drawn once its batch ends.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    /** getBuffer */
    VertexConsumer m_6299_(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<LevelRenderer.LineBox>> pending = new HashMap<>();
        private final List<LevelRenderer.LineBox> drawn = new ArrayList<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // Each call returns a consumer that only queues whole line boxes for this type, where
            // the game's buffers take vertices.
            return pending.computeIfAbsent(type, t -> new ArrayList<>())::add;
        }

        /** endBatch */
        public void m_109912_(RenderType type) {
            List<LevelRenderer.LineBox> boxes = pending.remove(type);
            if (boxes != null) drawn.addAll(boxes);
        }

        public List<LevelRenderer.LineBox> drawn() {
            return drawn;
        }
    }
}
