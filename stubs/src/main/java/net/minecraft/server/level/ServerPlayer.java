// Stand-in for Minecraft's ServerPlayer: a player's advancements, and messages printed on the console.
package net.minecraft.server.level;

import java.io.IOException;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public final class ServerPlayer extends Player {
	private final PlayerAdvancements advancements;

	public ServerPlayer(final ServerLevel level, final String name, final UUID uuid) throws IOException {
		super(level, name, uuid);
		advancements = new PlayerAdvancements(this, level.getServer().getWorldPath().resolve("advancements").resolve(uuid + ".json"));
	}

	public PlayerAdvancements getAdvancements() {
		return advancements;
	}

	public void sendSystemMessage(final Component message) {
		// Prints to the server console instead of sending the message to the player's client, as
		// Minecraft does.
		level().getServer().getConsole().println("[" + getScoreboardName() + "] " + message.getString());
	}
}
