// Stand-in for NeoForge's ModConfigSpec: config values with defaults, read from a TOML file.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.logging.LogUtils;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import org.slf4j.Logger;

public final class ModConfigSpec {
	private static final Logger LOGGER = LogUtils.getLogger();

	private final List<ConfigValue<?>> values;

	private ModConfigSpec(final List<ConfigValue<?>> values) {
		this.values = List.copyOf(values);
	}

	/** A key that the file lacks keeps its default; so does every key when there is no file. */
	public void load(final Path file) {
		// The file is only read, whereas NeoForge writes missing or corrected keys back to it.
		final Config config = new TomlParser().parse(file, FileNotFoundAction.READ_NOTHING);

		for (final ConfigValue<?> value : values) {
			value.load(config.get(value.path));
		}

		LOGGER.info("Loaded config {}: {}", file, values);
	}

	public static class ConfigValue<T> implements Supplier<T> {
		private final String path;
		private final T defaultValue;
		private final UnaryOperator<Object> corrector;
		private T value;

		ConfigValue(final String path, final T defaultValue, final UnaryOperator<Object> corrector) {
			this.path = path;
			this.defaultValue = defaultValue;
			this.corrector = corrector;
			value = defaultValue;
		}

		@SuppressWarnings("unchecked")
		private void load(final Object raw) {
			value = raw == null ? defaultValue : (T) corrector.apply(raw);
		}

		@Override
		public T get() {
			// Gives the default before any load, whereas NeoForge throws when a value is read
			// before its config is loaded.
			return value;
		}

		@Override
		public String toString() {
			return path + "=" + value;
		}
	}

	public static final class BooleanValue extends ConfigValue<Boolean> {
		BooleanValue(final String path, final boolean defaultValue) {
			// A file value of another type is kept as it is, whereas NeoForge resets it to the
			// default.
			super(path, defaultValue, UnaryOperator.identity());
		}
	}

	public static final class Builder {
		private final List<ConfigValue<?>> values = new ArrayList<>();

		public BooleanValue define(final String path, final boolean defaultValue) {
			final BooleanValue value = new BooleanValue(path, defaultValue);
			values.add(value);
			return value;
		}

		/** Elements that fail the validator are dropped when the file is read. */
		public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(
			final String path,
			final List<? extends T> defaultValue,
			final Supplier<T> newElementSupplier,
			final Predicate<Object> elementValidator
		) {
			final ConfigValue<List<? extends T>> value = new ConfigValue<>(path, defaultValue, raw -> ((List<?>) raw).stream().filter(elementValidator).toList());
			values.add(value);
			return value;
		}

		public ModConfigSpec build() {
			return new ModConfigSpec(values);
		}
	}
}
