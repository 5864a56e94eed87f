// Stand-in for Minecraft's WeighedSoundEvents: the sounds a sound event can play (the first one is used).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.resources.ResourceLocation;

public class WeighedSoundEvents {
    private final List<Sound> sounds = new ArrayList<>();

    public WeighedSoundEvents(ResourceLocation location, String subtitle) {
    }

    /** addSound */
    public void m_120451_(Sound sound) {
        sounds.add(sound);
    }

    public Sound getSound() {
        return sounds.isEmpty() ? null : sounds.get(0);
    }
}
