// Stand-in for NeoForge's AdvancementEvent: a player earns an advancement, or progresses in one.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.world.entity.player.Player;

public abstract class AdvancementEvent extends PlayerEvent {
	private final AdvancementHolder advancement;

	protected AdvancementEvent(final Player player, final AdvancementHolder advancement) {
		super(player);
		this.advancement = advancement;
	}

	public AdvancementHolder getAdvancement() {
		return advancement;
	}

	public static final class AdvancementEarnEvent extends AdvancementEvent {
		public AdvancementEarnEvent(final Player player, final AdvancementHolder advancement) {
			super(player, advancement);
		}
	}

	/**
	 * Unlike NeoForge's event, which also gives the name of the criterion that was granted or
	 * revoked, this stub keeps no criterion name.
	 */
	public static final class AdvancementProgressEvent extends AdvancementEvent {
		private final AdvancementProgress advancementProgress;
		private final ProgressType progressType;

		public AdvancementProgressEvent(
			final Player player,
			final AdvancementHolder advancement,
			final AdvancementProgress advancementProgress,
			final ProgressType progressType
		) {
			super(player, advancement);
			this.advancementProgress = advancementProgress;
			this.progressType = progressType;
		}

		public AdvancementProgress getAdvancementProgress() {
			return advancementProgress;
		}

		public ProgressType getProgressType() {
			return progressType;
		}

		public enum ProgressType {
			GRANT,
			REVOKE
		}
	}
}
