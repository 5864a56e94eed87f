// Stand-in for Minecraft's ByteTag.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

/**
 * No getAsByte or visitor methods.
 */
public record ByteTag(byte value) implements Tag {
    public byte getId() {
        return TAG_BYTE;
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(value);
    }

    public Tag copy() {
        return this;
    }
}
