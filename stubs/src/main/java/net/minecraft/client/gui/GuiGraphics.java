// Stand-in for Minecraft's GuiGraphics: records what is drawn (fills, text, textures, items) at its
// screen position, so the frame can be read instead of rendered.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public record Drawn(String kind, String text, int x, int y, int color) {
    }

    private final List<Drawn> drawn = new ArrayList<>();
    private int offsetX;
    private int offsetY;

    public void translate(int x, int y) {
        offsetX += x;
        offsetY += y;
    }

    public List<Drawn> drawn() {
        return drawn;
    }

    public List<String> texts() {
        return drawn.stream().filter(d -> d.kind().equals("text")).map(Drawn::text).toList();
    }

    private void add(String kind, String text, int x, int y, int color) {
        drawn.add(new Drawn(kind, text, x + offsetX, y + offsetY, color));
    }

    /** fill */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        add("fill", (x2 - x1) + "x" + (y2 - y1), x1, y1, color);
    }

    /** drawString */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        add("text", text, x, y, color);
        return x + font.m_92895_(text);
    }

    /** drawString(Component) */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.getString(), x, y, color, shadow);
    }

    /** drawCenteredString */
    public void m_280653_(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        m_280056_(font, string, x - font.m_92895_(string) / 2, y, color, true);
    }

    /** blit */
    public void m_280218_(ResourceLocation texture, int x, int y, int u, int v, int width, int height) {
        // Only the texture and position are recorded, and the u, v, width and height that pick and
        // size the drawn region are ignored.
        add("blit", texture.toString(), x, y, 0);
    }

    /** renderItem */
    public void m_280203_(ItemStack stack, int x, int y) {
        add("item", stack.toString(), x, y, 0);
    }
}
