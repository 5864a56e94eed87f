// Stand-in for Minecraft's Sound: one playable sound file entry of a sound event.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.ConstantFloat;

public class Sound {
    private final ResourceLocation location;
    private final ConstantFloat volume;
    private final boolean stream;

    public Sound(String location, ConstantFloat volume, ConstantFloat pitch, int weight, Type type,
                 boolean stream, boolean preload, int attenuationDistance) {
        // Pitch, weight, type, preload and attenuation distance are accepted but not stored,
        // though the game's Sound keeps them.
        this.location = new ResourceLocation(location);
        this.volume = volume;
        this.stream = stream;
    }

    public ResourceLocation getPath() {
        return new ResourceLocation(location.m_135827_(), "sounds/" + location.m_135815_() + ".ogg");
    }

    public float getVolume() {
        return volume.getValue();
    }

    public boolean shouldStream() {
        return stream;
    }

    public enum Type {
        FILE
    }
}
