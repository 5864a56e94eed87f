// Stand-in for Minecraft's TickableSoundInstance: a sound the engine ticks and stops when it says so.
package net.minecraft.client.resources.sounds;

public interface TickableSoundInstance extends SoundInstance {
    /** isStopped */
    boolean m_7801_();

    /** tick */
    void m_7788_();
}
