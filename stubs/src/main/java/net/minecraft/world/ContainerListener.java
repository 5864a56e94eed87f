// Stand-in for Minecraft's ContainerListener: told whenever a SimpleContainer changes.
package net.minecraft.world;

public interface ContainerListener {
    /** containerChanged */
    void m_5757_(Container container);
}
