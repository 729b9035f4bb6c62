// Stand-in for NeoForge's mod loader: finds mods on the class path by META-INF/neoforge.mods.toml, once per process.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.logging.LogUtils;

import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

public final class ModLoader {
	private static final Logger LOGGER = LogUtils.getLogger();

	private static boolean loaded;

	private ModLoader() {
	}

	/** For each mod of each manifest (a jar or a classes folder): constructs its @Mod class, then registers its @EventBusSubscriber classes. */
	public static synchronized void loadMods() throws Exception {
		if (loaded) {
			return;
		}

		loaded = true;
		final ClassLoader classLoader = ModLoader.class.getClassLoader();

		for (final URL manifest : Collections.list(classLoader.getResources("META-INF/neoforge.mods.toml"))) {
			final URI uri = manifest.toURI();

			if (uri.getScheme().equals("jar")) {
				FileSystems.newFileSystem(uri, Map.of());
			}

			final Path root = Path.of(uri).getParent().getParent();
			final List<Class<?>> classes;

			try (Stream<Path> files = Files.walk(root)) {
				classes = files.map(file -> root.relativize(file).toString())
					.filter(name -> name.endsWith(".class") && !name.contains("-"))
					.map(name -> name.substring(0, name.length() - 6).replace('/', '.').replace('\\', '.'))
					.<Class<?>>map(name -> {
						try {
							return Class.forName(name, false, classLoader);
						} catch (final ClassNotFoundException exception) {
							throw new IllegalStateException(exception);
						}
					})
					.toList();
			}

			for (final Config mod : new TomlParser().parse(manifest).<List<Config>>get("mods")) {
				final String modId = mod.get("modId");
				final ModContainer container = new ModContainer(modId);
				ModList.get().add(container);
				LOGGER.info("Loading mod {} {}", modId, mod.<String>get("version"));

				for (final Class<?> type : classes) {
					final Mod annotation = type.getAnnotation(Mod.class);

					if (annotation != null && annotation.value().equals(modId)) {
						// Only a public constructor taking just the ModContainer is used, whereas
						// NeoForge also accepts the mod's event bus and the Dist as parameters.
						type.getConstructor(ModContainer.class).newInstance(container);
					}
				}

				for (final Class<?> type : classes) {
					final EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);

					if (subscriber != null && subscriber.modid().equals(modId)) {
						// Every listener goes on the game bus here, whereas NeoForge sends
						// listeners for mod-bus events to the mod's own bus.
						NeoForge.EVENT_BUS.register(type);
					}
				}
			}
		}
	}
}
