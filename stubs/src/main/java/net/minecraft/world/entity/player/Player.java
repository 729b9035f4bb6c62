// Stand-in for Minecraft's Player: an entity with a name.
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public abstract class Player extends Entity {
	private final String name;

	protected Player(final Level level, final String name, final UUID uuid) {
		super(level, uuid);
		this.name = name;
	}

	public String getScoreboardName() {
		return name;
	}
}
