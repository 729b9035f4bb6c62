// Stand-in for Minecraft's Entity: its UUID and the dimension it is in.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public abstract class Entity {
	private final UUID uuid;
	private Level level;

	protected Entity(final Level level, final UUID uuid) {
		this.level = level;
		this.uuid = uuid;
	}

	public UUID getUUID() {
		return uuid;
	}

	public Level level() {
		return level;
	}

	public void setLevel(final Level level) {
		this.level = level;
	}
}
