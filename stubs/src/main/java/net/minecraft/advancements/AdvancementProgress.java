// Stand-in for Minecraft's AdvancementProgress: which criteria of one advancement a player has.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AdvancementProgress {
	private final List<String> criteria;
	private final Set<String> completed = new LinkedHashSet<>();

	public AdvancementProgress(final List<String> criteria) {
		this.criteria = criteria;
	}

	/**
	 * Needs every criterion; Minecraft checks requirement groups, where one criterion per group
	 * suffices.
	 */
	public boolean isDone() {
		return !criteria.isEmpty() && completed.containsAll(criteria);
	}

	public boolean grantProgress(final String criterion) {
		return criteria.contains(criterion) && completed.add(criterion);
	}

	public Iterable<String> getRemainingCriteria() {
		return criteria.stream().filter(criterion -> !completed.contains(criterion)).toList();
	}

	public Iterable<String> getCompletedCriteria() {
		return completed;
	}
}
