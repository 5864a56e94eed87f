// Stand-in for Forge's mod loader: finds each META-INF/mods.toml on the class path, constructs the
// @Mod class of every mod id in it, loads the common and client configs from <gameDir>/config
// (writing defaults and comments where a file or value is missing), fires the registry events and the
// common and client setup events on the mod bus, and runs the work they enqueue.
package net.minecraftforge.fml;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.electronwill.nightconfig.toml.TomlParser;
import com.electronwill.nightconfig.toml.TomlWriter;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

public class ModLoader {
    public static void loadMods(Path gameDir, String... peerMods) {
        FMLPaths.loadAbsolutePaths(gameDir);
        Config.setInsertionOrderPreserved(true);
        for (String peer : peerMods) ModList.get().add(peer, null);
        try {
            Enumeration<URL> tomls = ModLoader.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                Path root = rootOf(toml);
                CommentedConfig mods;
                try (Reader reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
                    mods = new TomlParser().parse(reader);
                }
                List<Config> entries = mods.get("mods");
                for (Config entry : entries) {
                    String modId = entry.get("modId");
                    ModList.get().add(modId, root);
                    construct(modId, root);
                }
            }
            loadConfigs();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Every mod shares this one bus in this stub, while Forge gives each mod its own mod event
        // bus.
        EventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Only these five registries get a RegisterEvent in this stub, while Forge fires one for
        // every registry.
        for (var key : List.of(Registries.SOUND_EVENT, Registries.ITEM, Registries.ENTITY_TYPE, Registries.f_256798_,
                Registries.f_279569_)) {
            modBus.post(new RegisterEvent(key));
        }
        // Only the common and client setup events are fired in this stub, so Forge's later
        // lifecycle events, such as the load-complete event, never run.
        FMLCommonSetupEvent common = new FMLCommonSetupEvent();
        modBus.post(common);
        common.runEnqueuedWork();
        FMLClientSetupEvent client = new FMLClientSetupEvent();
        modBus.post(client);
        client.runEnqueuedWork();
    }

    private static Path rootOf(URL toml) throws IOException {
        try {
            URI uri = toml.toURI();
            if (uri.getScheme().equals("jar")) {
                String jar = uri.getSchemeSpecificPart().substring(0, uri.getSchemeSpecificPart().indexOf("!/"));
                return FileSystems.newFileSystem(Paths.get(new URI(jar)), (ClassLoader) null).getPath("/");
            }
            return Paths.get(uri).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    /** Constructs the class under root whose @Mod names the id. */
    private static void construct(String modId, Path root) throws IOException {
        List<Path> classes;
        try (Stream<Path> files = Files.walk(root)) {
            classes = files.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : classes) {
            String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
            name = name.substring(0, name.length() - ".class".length());
            try {
                Class<?> type = Class.forName(name, false, ModLoader.class.getClassLoader());
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && mod.value().equals(modId)) {
                    type.getConstructor().newInstance();
                    return;
                }
            } catch (InvocationTargetException e) {
                throw new IllegalStateException("Constructing " + name + " failed", e.getCause());
            } catch (ReflectiveOperationException | LinkageError e) {
                // A class that cannot be loaded here is not the mod's entry point.
            }
        }
        throw new IllegalStateException("No @Mod class for " + modId + " under " + root);
    }

    private static void loadConfigs() throws IOException {
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            // Server configs are never loaded in this stub, so get and set on their values always
            // throw, while Forge loads them for each world when a server starts.
            if (config.getType() == ModConfig.Type.SERVER) continue;
            Path file = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
            boolean exists = Files.exists(file);
            CommentedConfig data;
            if (exists) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    data = new TomlParser().parse(reader);
                }
            } else {
                data = TomlFormat.newConfig(LinkedHashMap::new);
            }
            if (config.getSpec().correct(data) || !exists) {
                Files.createDirectories(file.getParent());
                try (Writer writer = Files.newBufferedWriter(file)) {
                    new TomlWriter().write(data, writer);
                }
            }
            config.getSpec().setConfig(data);
        }
    }
}
