// Stand-in for FTB Teams' Team: a party's members.
package dev.ftb.mods.ftbteams.api;

import java.util.Set;
import java.util.UUID;

public final class Team {
	private final Set<UUID> members;

	Team(final Set<UUID> members) {
		this.members = members;
	}

	public Set<UUID> getMembers() {
		return members;
	}
}
