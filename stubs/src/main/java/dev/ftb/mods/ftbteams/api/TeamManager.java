// Stand-in for FTB Teams' TeamManager: parties kept in memory while the server runs.
package dev.ftb.mods.ftbteams.api;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class TeamManager {
	private final Map<UUID, Team> teamsByPlayer = new HashMap<>();

	public Optional<Team> getTeamForPlayer(final ServerPlayer player) {
		return Optional.ofNullable(teamsByPlayer.get(player.getUUID()));
	}

	/** Each member leaves the party it was in before. */
	public void createParty(final Set<UUID> members) {
		final Team team = new Team(new LinkedHashSet<>(members));

		for (final UUID member : members) {
			final Team previous = teamsByPlayer.put(member, team);

			if (previous != null) {
				previous.getMembers().remove(member);
			}
		}
	}
}
