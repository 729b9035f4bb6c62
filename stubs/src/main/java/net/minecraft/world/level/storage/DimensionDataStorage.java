// Stand-in for Minecraft's DimensionDataStorage: saved data in <world>/data/<namespace>/<path>.json.
package net.minecraft.world.level.storage;

import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class DimensionDataStorage {
	private final Path folder;
	private final Map<SavedDataType<?>, SavedData> loaded = new LinkedHashMap<>();

	public DimensionDataStorage(final Path folder) {
		this.folder = folder;
	}

	@SuppressWarnings("unchecked")
	public <T extends SavedData> T computeIfAbsent(final SavedDataType<T> type) {
		T data = (T) loaded.get(type);

		if (data == null) {
			final Path file = file(type);

			try {
				data = Files.exists(file) ? type.codec().decode(JsonParser.parseString(Files.readString(file))) : type.constructor().get();
			} catch (final IOException exception) {
				throw new UncheckedIOException(exception);
			}

			loaded.put(type, data);
		}

		return data;
	}

	@SuppressWarnings("unchecked")
	public void save() throws IOException {
		for (final Map.Entry<SavedDataType<?>, SavedData> entry : loaded.entrySet()) {
			if (entry.getValue().isDirty()) {
				final Path file = file(entry.getKey());
				Files.createDirectories(file.getParent());
				Files.writeString(file, ((Codec<SavedData>) entry.getKey().codec()).encode(entry.getValue()).toString());
				entry.getValue().setDirty(false);
			}
		}
	}

	private Path file(final SavedDataType<?> type) {
		// Files are JSON under a folder per namespace, whereas Minecraft stores saved data as
		// compressed NBT .dat files.
		return folder.resolve(type.id().namespace()).resolve(type.id().getPath() + ".json");
	}
}
