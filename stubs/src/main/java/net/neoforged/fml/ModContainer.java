// Stand-in for NeoForge's ModContainer: a loaded mod and the configs it registers.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
	private final String modId;
	private final List<ModConfig> configs = new ArrayList<>();

	public ModContainer(final String modId) {
		this.modId = modId;
	}

	public String getModId() {
		return modId;
	}

	public List<ModConfig> getConfigs() {
		return configs;
	}

	/** The file is <modid>-<type>.toml, as NeoForge names it. */
	public void registerConfig(final ModConfig.Type type, final ModConfigSpec spec) {
		configs.add(new ModConfig(type, spec, modId + "-" + type.name().toLowerCase(Locale.ROOT) + ".toml"));
	}
}
