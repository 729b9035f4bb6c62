/*
 * Reads the members of a player's FTB Teams party by reflection, so the mod runs without FTB Teams
 * on the classpath. The reflective methods are resolved once, lazily, on the first lookup made
 * while the mod is loaded. Every path returns a set containing the player's own UUID, plus
 * whatever team members could be read. A reflection or runtime failure falls back to that set, and
 * only the first failure is logged.
 */
package net.cyvotra.advancement_portals.team;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

public final class FTBTeamsCompat {
	private static final Logger LOGGER = LogUtils.getLogger();

	private static final String FTB_TEAMS_MOD_ID = "ftbteams";

	/**
	 * Set before the lookup is attempted, so a failed resolution is not retried;
	 * reflectionAvailable holds the outcome.
	 */
	private static boolean reflectionInitialized;
	private static boolean reflectionAvailable;
	/**
	 * Shared by initialization and per-call failures, so only the first error of either kind is
	 * ever logged.
	 */
	private static boolean failureLogged;

	private static Method apiMethod;
	private static Method isManagerLoadedMethod;
	private static Method getManagerMethod;
	private static Method getTeamForPlayerMethod;
	private static Method getMembersMethod;

	private FTBTeamsCompat() {
	}

	public static boolean isModLoaded() {
		return ModList.get().isLoaded(FTB_TEAMS_MOD_ID);
	}

	public static Set<UUID> getTeamMemberIds(final ServerPlayer player) {
		final Set<UUID> memberIds = new LinkedHashSet<>();
		// Added first so the player is included even when no team can be read; if the team lists
		// the player again, the set keeps a single entry.
		memberIds.add(player.getUUID());

		if (!isModLoaded() || !initializeReflection()) {
			return memberIds;
		}

		try {
			// api() is static, hence the null receiver.
			final Object api = apiMethod.invoke(null);

			if (api == null) {
				return memberIds;
			}

			final boolean managerLoaded = (boolean) isManagerLoadedMethod.invoke(api);

			if (!managerLoaded) {
				return memberIds;
			}

			final Object manager = getManagerMethod.invoke(api);
			final Object optionalTeam = getTeamForPlayerMethod.invoke(manager, player);

			// The pattern match also rejects a non-Optional return value.
			if (!(optionalTeam instanceof Optional<?> optional) || optional.isEmpty()) {
				return memberIds;
			}

			final Object team = optional.get();
			final Object rawMembers = getMembersMethod.invoke(team);

			// Elements that are not UUIDs are ignored.
			if (rawMembers instanceof Iterable<?> members) {
				for (final Object member : members) {
					if (member instanceof UUID uuid) {
						memberIds.add(uuid);
					}
				}
			}
		} catch (final ReflectiveOperationException | RuntimeException | LinkageError exception) {
			logFailureOnce(
				"Could not read an FTB Teams party. Team advancement sharing will be skipped for this operation.",
				exception
			);
		}

		return memberIds;
	}

	/**
	 * Synchronized so concurrent first calls resolve the methods only once.
	 */
	private static synchronized boolean initializeReflection() {
		if (reflectionInitialized) {
			return reflectionAvailable;
		}

		reflectionInitialized = true;

		try {
			final Class<?> apiClass = Class.forName(
				"dev.ftb.mods.ftbteams.api.FTBTeamsAPI"
			);

			final Class<?> apiInterfaceClass = Class.forName(
				"dev.ftb.mods.ftbteams.api.FTBTeamsAPI$API"
			);

			final Class<?> managerClass = Class.forName(
				"dev.ftb.mods.ftbteams.api.TeamManager"
			);

			final Class<?> teamClass = Class.forName(
				"dev.ftb.mods.ftbteams.api.Team"
			);

			apiMethod = apiClass.getMethod("api");
			isManagerLoadedMethod = apiInterfaceClass.getMethod("isManagerLoaded");
			getManagerMethod = apiInterfaceClass.getMethod("getManager");
			getTeamForPlayerMethod = managerClass.getMethod(
				"getTeamForPlayer",
				ServerPlayer.class
			);
			getMembersMethod = teamClass.getMethod("getMembers");

			reflectionAvailable = true;
			LOGGER.info(
				"FTB Teams detected. Party advancement sharing integration is ready."
			);
		} catch (final ClassNotFoundException | NoSuchMethodException | LinkageError exception) {
			reflectionAvailable = false;
			logFailureOnce(
				"FTB Teams was detected, but its API did not match the expected NeoForge 26.1.2 API. "
					+ "Dimension gating will continue normally without party sharing.",
				exception
			);
		}

		return reflectionAvailable;
	}

	private static void logFailureOnce(
		final String message,
		final Throwable throwable
	) {
		if (!failureLogged) {
			failureLogged = true;
			LOGGER.error(message, throwable);
		}
	}
}
