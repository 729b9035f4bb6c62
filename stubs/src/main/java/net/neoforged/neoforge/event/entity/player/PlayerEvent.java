// Stand-in for NeoForge's PlayerEvent: an event about one player.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class PlayerEvent extends EntityEvent {
	protected PlayerEvent(final Player player) {
		super(player);
	}

	@Override
	public Player getEntity() {
		return (Player) super.getEntity();
	}

	public static final class PlayerLoggedInEvent extends PlayerEvent {
		public PlayerLoggedInEvent(final Player player) {
			super(player);
		}
	}
}
