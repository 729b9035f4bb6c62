// Stand-in for NeoForge's ModList: the mods that are loaded.
package net.neoforged.fml;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ModList {
	private static final ModList INSTANCE = new ModList();

	private final Map<String, ModContainer> mods = new LinkedHashMap<>();

	public static ModList get() {
		return INSTANCE;
	}

	public boolean isLoaded(final String modId) {
		return mods.containsKey(modId);
	}

	public Collection<ModContainer> getMods() {
		return mods.values();
	}

	/**
	 * NeoForge's ModList has no such method, and its mods are fixed once loading ends.
	 */
	public void add(final ModContainer mod) {
		mods.put(mod.getModId(), mod);
	}

	public void remove(final String modId) {
		mods.remove(modId);
	}
}
