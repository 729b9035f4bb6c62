/*
 * Defines the values the mod reads from its server config: the gate entries and five switches for
 * FTB Teams advancement sharing, all declared on one builder whose SPEC the mod class registers.
 */
package net.cyvotra.advancement_portals.config;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * A SERVER config, so each world has its own gates.
 */
public final class Config {
	/**
	 * Every value must be defined on this builder before SPEC is built; static fields initialise
	 * top to bottom, which keeps that order.
	 */
	private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

	/** Entries are "dimension | ALL/ANY | a, b" or the older "dimension=[a,b]"; GateManager parses them. */
	public static final ModConfigSpec.ConfigValue<List<? extends String>> DIMENSION_REQUIREMENTS =
		BUILDER.defineListAllowEmpty(
			"dimensionRequirements",
			List.of(),
			() -> "minecraft:the_nether | ALL | minecraft:story/mine_diamond",
			entry -> entry instanceof String
		);

	public static final ModConfigSpec.BooleanValue ENABLE_FTB_TEAM_ADVANCEMENT_SHARING =
		BUILDER.define("enableFtbTeamAdvancementSharing", true);

	public static final ModConfigSpec.BooleanValue SYNC_TEAM_ADVANCEMENTS_ON_LOGIN =
		BUILDER.define("syncTeamAdvancementsOnLogin", true);

	public static final ModConfigSpec.BooleanValue NOTIFY_TEAM_ADVANCEMENT_SHARES =
		BUILDER.define("notifyTeamAdvancementShares", true);

	/**
	 * Off by default; TeamSharingTest shows that advancements under recipes/ then stay unshared
	 * unless some gate lists them.
	 */
	public static final ModConfigSpec.BooleanValue SHARE_RECIPE_ADVANCEMENTS =
		BUILDER.define("shareRecipeAdvancements", false);

	/**
	 * When true, TeamSharingTest shows an advancement is shared only if some gate lists it.
	 */
	public static final ModConfigSpec.BooleanValue SHARE_ONLY_PORTAL_ADVANCEMENTS =
		BUILDER.define("shareOnlyPortalAdvancements", false);

	public static final ModConfigSpec SPEC = BUILDER.build();

	private Config() {
	}
}
