// Stand-in for Minecraft's Level: one dimension of the world.
package net.minecraft.world.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;

public class Level {
	private final MinecraftServer server;
	private final ResourceKey<Level> dimension;

	public Level(final MinecraftServer server, final ResourceKey<Level> dimension) {
		this.server = server;
		this.dimension = dimension;
	}

	public MinecraftServer getServer() {
		// Minecraft's base Level returns null here, and only ServerLevel gives the server.
		return server;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}
}
