package net.cyvotra.advancement_portals;

import com.mojang.logging.LogUtils;

import net.cyvotra.advancement_portals.config.Config;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

/**
 * The listeners register themselves through @EventBusSubscriber; this class only adds the config.
 */
@Mod("advancement_portals")
public final class AdvPortalsMod {
	public static final Logger LOGGER = LogUtils.getLogger();

	public AdvPortalsMod(final ModContainer modContainer) {
		modContainer.registerConfig(ModConfig.Type.SERVER, Config.SPEC);
	}
}
