// Stand-in for Minecraft's ServerLevel: a dimension that the server runs.
package net.minecraft.server.level;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public final class ServerLevel extends Level {
	public ServerLevel(final MinecraftServer server, final ResourceKey<Level> dimension) {
		super(server, dimension);
	}
}
