/*
 * Stores, per player UUID, the advancement ids recorded for team sharing, as server saved data.
 * The codec writes it as a map from UUID strings to id lists and reads it back, skipping keys that
 * are not valid UUIDs. The record and merge operations mark the data dirty only when some player's
 * set actually grew, so unchanged data is not flagged for saving.
 */
package net.cyvotra.advancement_portals.team;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.cyvotra.advancement_portals.AdvPortalsMod;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

public final class TeamAdvancementData extends SavedData {
	/**
	 * xmap converts between the serialized string-keyed map of lists and the in-memory UUID-keyed
	 * map of sets.
	 */
	private static final Codec<TeamAdvancementData> CODEC =
		Codec.unboundedMap(
			Codec.STRING,
			Identifier.CODEC.listOf()
		).xmap(
			TeamAdvancementData::fromSerialized,
			TeamAdvancementData::toSerialized
		);

	/**
	 * Names the saved file and supplies the empty constructor for new worlds along with the codec.
	 */
	private static final SavedDataType<TeamAdvancementData> TYPE =
		new SavedDataType<>(
			Identifier.fromNamespaceAndPath(
				"advancement_portals",
				"team_advancements"
			),
			TeamAdvancementData::new,
			CODEC
		);

	private final Map<UUID, Set<Identifier>> advancementsByPlayer = new HashMap<>();

	public static TeamAdvancementData get(final MinecraftServer server) {
		// Returns the existing instance from the server's data storage, loading or creating it
		// when absent.
		return server.getDataStorage().computeIfAbsent(TYPE);
	}

	private static TeamAdvancementData fromSerialized(
		final Map<String, List<Identifier>> serialized
	) {
		final TeamAdvancementData data = new TeamAdvancementData();

		for (final Map.Entry<String, List<Identifier>> entry : serialized.entrySet()) {
			try {
				final UUID playerId = UUID.fromString(entry.getKey());
				data.advancementsByPlayer.put(
					playerId,
					new LinkedHashSet<>(entry.getValue())
				);
			} catch (final IllegalArgumentException ignored) {
				AdvPortalsMod.LOGGER.warn(
					"Ignoring invalid player UUID '{}' in saved team advancement data.",
					entry.getKey()
				);
			}
		}

		return data;
	}

	private Map<String, List<Identifier>> toSerialized() {
		final Map<String, List<Identifier>> serialized = new LinkedHashMap<>();

		for (final Map.Entry<UUID, Set<Identifier>> entry : advancementsByPlayer.entrySet()) {
			// Players with empty sets are left out of the saved form.
			if (entry.getValue().isEmpty()) {
				continue;
			}

			serialized.put(
				entry.getKey().toString(),
				new ArrayList<>(entry.getValue())
			);
		}

		return serialized;
	}

	/**
	 * Adds the id to each given player's set, creating sets as needed. Returns true if any player
	 * gained it; an empty player set returns false.
	 */
	public boolean recordForPlayers(
		final Set<UUID> playerIds,
		final Identifier advancementId
	) {
		boolean changed = false;

		for (final UUID playerId : playerIds) {
			changed |= advancementsByPlayer
				.computeIfAbsent(playerId, ignored -> new LinkedHashSet<>())
				.add(advancementId);
		}

		if (changed) {
			setDirty();
		}

		return changed;
	}

	/**
	 * Computes the union of all given players' sets first, then adds that union to each player.
	 * Example: A={x}, B={y} gives A=B={x,y} and returns true; a second call returns false.
	 */
	public boolean mergeForPlayers(final Set<UUID> playerIds) {
		final Set<Identifier> merged = getMergedAdvancements(playerIds);
		boolean changed = false;

		for (final UUID playerId : playerIds) {
			changed |= advancementsByPlayer
				.computeIfAbsent(playerId, ignored -> new LinkedHashSet<>())
				.addAll(merged);
		}

		if (changed) {
			setDirty();
		}

		return changed;
	}

	/**
	 * Players with no entry contribute nothing; the result is a new set.
	 */
	public Set<Identifier> getMergedAdvancements(final Set<UUID> playerIds) {
		final Set<Identifier> merged = new LinkedHashSet<>();

		for (final UUID playerId : playerIds) {
			final Set<Identifier> advancements = advancementsByPlayer.get(playerId);

			if (advancements != null) {
				merged.addAll(advancements);
			}
		}

		return merged;
	}
}
