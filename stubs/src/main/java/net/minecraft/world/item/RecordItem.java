// Stand-in for Minecraft's RecordItem: a music disc with its sound event and length.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;

public class RecordItem extends Item {
    private final SoundEvent sound;
    private final int lengthInTicks;

    public RecordItem(int comparatorValue, SoundEvent sound, Item.Properties properties, int lengthInSeconds) {
        super(properties.m_41487_(1));
        this.sound = sound;
        this.lengthInTicks = lengthInSeconds * 20;
    }

    /** getSound */
    public SoundEvent m_43051_() {
        return sound;
    }

    /** getLengthInTicks */
    public int m_43036_() {
        return lengthInTicks;
    }
}
