// Stand-in for Minecraft's RenderType: the line render type.
package net.minecraft.client.renderer;

public class RenderType {
    private static final RenderType LINES = new RenderType();

    /** lines */
    public static RenderType m_110504_() {
        return LINES;
    }
}
