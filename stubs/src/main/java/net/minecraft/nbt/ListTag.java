// Stand-in for Minecraft's ListTag: a list of tags of one type.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();
    private byte type;

    public byte getId() {
        return TAG_LIST;
    }

    public byte getElementType() {
        return type;
    }

    @Override
    public Tag get(int index) {
        return list.get(index);
    }

    /** getCompound: a new empty tag when the element is not a compound. */
    public CompoundTag m_128728_(int index) {
        return index >= 0 && index < list.size() && list.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public void add(int index, Tag tag) {
        if (type != 0 && tag.getId() != type) throw new UnsupportedOperationException("Mixed tag types in a list");
        type = tag.getId();
        list.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        // Takes any tag type; Minecraft's list rejects a mismatched one.
        return list.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        // The element type survives emptying the list; Minecraft's list resets it to none.
        return list.remove(index);
    }

    @Override
    public int size() {
        return list.size();
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(type);
        out.writeInt(list.size());
        for (Tag tag : list) tag.write(out);
    }

    static ListTag readBody(DataInput in) throws IOException {
        byte type = in.readByte();
        int size = in.readInt();
        ListTag result = new ListTag();
        for (int i = 0; i < size; i++) result.add(Tag.read(type, in));
        return result;
    }

    public ListTag copy() {
        ListTag result = new ListTag();
        for (Tag tag : list) result.add(tag.copy());
        return result;
    }
}
