// Stand-in for Minecraft's MusicManager: only whether vanilla music is playing.
package net.minecraft.client.sounds;

public class MusicManager {
    private boolean playing;

    public void startPlaying() {
        playing = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** stopPlaying */
    public void m_120186_() {
        playing = false;
    }
}
