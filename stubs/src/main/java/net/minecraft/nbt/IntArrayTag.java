// Stand-in for Minecraft's IntArrayTag (UUIDs are stored as four ints).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Equality compares array identity here; Minecraft's tag compares contents.
 */
public record IntArrayTag(int[] values) implements Tag {
    public byte getId() {
        return TAG_INT_ARRAY;
    }

    public void write(DataOutput out) throws IOException {
        out.writeInt(values.length);
        for (int value : values) out.writeInt(value);
    }

    static IntArrayTag readBody(DataInput in) throws IOException {
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) values[i] = in.readInt();
        return new IntArrayTag(values);
    }

    public Tag copy() {
        return new IntArrayTag(values.clone());
    }
}
