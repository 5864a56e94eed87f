// Stand-in for Forge's ITag: membership of one tag.
package net.minecraftforge.registries.tags;

public interface ITag<V> {
    boolean contains(V value);
}
