// Stand-in for Forge's ITagManager: reads data/<ns>/tags/<registry>s/<path>.json from every class path root.
package net.minecraftforge.registries.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class ITagManager<V> {
    private final Registry<V> registry;

    public ITagManager(Registry<V> registry) {
        this.registry = registry;
    }

    public ITag<V> getTag(TagKey<V> key) {
        // Tags are read from the class path at each call rather than from loaded data packs.
        Set<ResourceLocation> ids = entries(key.location(), new HashSet<>());
        return value -> ids.contains(registry.m_7981_(value));
    }

    private Set<ResourceLocation> entries(ResourceLocation tag, Set<ResourceLocation> seen) {
        if (!seen.add(tag)) return Collections.emptySet();
        String dir = registry.key().location().m_135815_() + "s";
        String file = "data/" + tag.m_135827_() + "/tags/" + dir + "/" + tag.m_135815_() + ".json";
        Set<ResourceLocation> ids = new HashSet<>();
        try {
            Enumeration<URL> urls = ITagManager.class.getClassLoader().getResources(file);
            while (urls.hasMoreElements()) {
                try (Reader reader = new InputStreamReader(urls.nextElement().openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) ids.clear();
                    for (JsonElement entry : json.getAsJsonArray("values")) {
                        // The required flag is ignored and ids go unchecked; vanilla fails a tag
                        // that lacks a required entry.
                        String id = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                        if (id.startsWith("#")) ids.addAll(entries(new ResourceLocation(id.substring(1)), seen));
                        else ids.add(new ResourceLocation(id));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }
}
