// Stand-in for Minecraft's PlayerList: the players online.
package net.minecraft.server.players;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public final class PlayerList {
	private final Map<UUID, ServerPlayer> players = new LinkedHashMap<>();

	public ServerPlayer getPlayer(final UUID playerId) {
		return players.get(playerId);
	}

	public ServerPlayer getPlayerByName(final String name) {
		return players.values().stream().filter(player -> player.getScoreboardName().equals(name)).findFirst().orElse(null);
	}

	public List<ServerPlayer> getPlayers() {
		return List.copyOf(players.values());
	}

	public void placeNewPlayer(final ServerPlayer player) {
		players.put(player.getUUID(), player);
		player.level().getServer().getConsole().println(player.getScoreboardName() + " joined the game");
		NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
	}

	public void remove(final ServerPlayer player) throws IOException {
		player.getAdvancements().save();
		players.remove(player.getUUID());
		// Posts no logged-out event, whereas NeoForge's PlayerList posts PlayerLoggedOutEvent when
		// a player is removed.
		player.level().getServer().getConsole().println(player.getScoreboardName() + " left the game");
	}
}
