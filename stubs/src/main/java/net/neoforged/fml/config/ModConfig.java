// Stand-in for NeoForge's ModConfig: a config spec, its type and its file name.
package net.neoforged.fml.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public record ModConfig(Type type, ModConfigSpec spec, String fileName) {
	/** A SERVER config is read from the world's serverconfig folder when the server starts. */
	public enum Type {
		SERVER
	}
}
