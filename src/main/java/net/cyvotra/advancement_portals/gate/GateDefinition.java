/*
 * Holds one dimension's gate: the advancements that guard it and whether all or any must be done.
 */
package net.cyvotra.advancement_portals.gate;

import java.util.List;

import net.minecraft.resources.Identifier;

public record GateDefinition(
	Identifier dimensionId,
	MatchMode matchMode,
	List<Identifier> advancementIds
) {
	public enum MatchMode {
		ALL,
		ANY
	}
}
