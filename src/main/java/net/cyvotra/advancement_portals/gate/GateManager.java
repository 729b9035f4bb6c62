/*
 * Turns the configured requirement strings into per-dimension gates, caches them, and checks a
 * player's advancement progress against a gate. Every public accessor first runs ensureCurrent,
 * which re-reads the config list and re-parses only when the raw strings differ from the ones the
 * cache was built from, so config edits take effect without a restart. reloadAndValidate forces a
 * re-parse and then logs gates whose dimension is not loaded or whose advancements the server
 * doesn't know. Parsing accepts a pipe format with an explicit mode and an older "dimension=[...]"
 * format that implies ALL.
 */
package net.cyvotra.advancement_portals.gate;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.cyvotra.advancement_portals.config.Config;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.slf4j.Logger;

public final class GateManager {
	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Keyed by dimension id in config order; ensureCurrent replaces the whole map at once rather
	 * than mutating it, so a reader holds either the old or the new map.
	 */
	private static Map<Identifier, GateDefinition> cachedGates = Map.of();
	private static Set<Identifier> cachedRequiredAdvancements = Set.of();
	/**
	 * Snapshot of the config strings the cache was built from; ensureCurrent compares the current
	 * list against it to detect edits.
	 */
	private static List<String> cachedRawEntries = List.of();
	private static boolean cacheInitialized;

	private GateManager() {
	}

	public static Optional<GateDefinition> getGate(final Identifier dimensionId) {
		ensureCurrent();
		return Optional.ofNullable(cachedGates.get(dimensionId));
	}

	public static List<GateDefinition> getGates() {
		ensureCurrent();
		// The map keeps a dimension at its first position even when a later duplicate entry
		// replaces its value, so order follows first appearance in the config.
		return List.copyOf(cachedGates.values());
	}

	public static Set<Identifier> getRequiredAdvancementIds() {
		ensureCurrent();
		// Returns the cached unmodifiable set itself, not a copy.
		return cachedRequiredAdvancements;
	}

	public static boolean isPortalRequirement(final Identifier advancementId) {
		return getRequiredAdvancementIds().contains(advancementId);
	}

	/**
	 * Looks each id up in the server's advancement registry. An unknown id goes into both unknown
	 * and missing, so it blocks an ALL gate and never counts toward an ANY gate. Example: ids [a,
	 * b], a done, b unknown: missing=[b] and completed=[a], so ALL is locked and ANY is unlocked.
	 */
	public static Evaluation evaluate(final ServerPlayer player, final GateDefinition gate) {
		final List<Identifier> completed = new ArrayList<>();
		final List<Identifier> missing = new ArrayList<>();
		final List<Identifier> unknown = new ArrayList<>();

		for (final Identifier advancementId : gate.advancementIds()) {
			final AdvancementHolder advancement = player.level().getServer().getAdvancements().get(advancementId);

			if (advancement == null) {
				unknown.add(advancementId);
				missing.add(advancementId);
				continue;
			}

			if (player.getAdvancements().getOrStartProgress(advancement).isDone()) {
				completed.add(advancementId);
			} else {
				missing.add(advancementId);
			}
		}

		// The switch covers both enum constants, so every gate gets a result.
		final boolean unlocked = switch (gate.matchMode()) {
			case ALL -> missing.isEmpty();
			case ANY -> !completed.isEmpty();
		};

		return new Evaluation(
			unlocked,
			List.copyOf(completed),
			List.copyOf(missing),
			List.copyOf(unknown)
		);
	}

	public static void reloadAndValidate(final MinecraftServer server) {
		synchronized (GateManager.class) {
			// Clearing the flag forces a re-parse even when the config strings are unchanged; the
			// class lock keeps the parse whole before validation reads it.
			cacheInitialized = false;
			ensureCurrent();
		}

		int issueCount = 0;

		// Validation only logs and counts problems; gates with issues stay in the cache.
		for (final GateDefinition gate : getGates()) {
			final ResourceKey<Level> dimensionKey = ResourceKey.create(
				Registries.DIMENSION,
				gate.dimensionId()
			);

			// A null level means the dimension is not loaded on this server right now.
			if (server.getLevel(dimensionKey) == null) {
				LOGGER.warn(
					"Dimension gate references a dimension that is not currently loaded: {}",
					gate.dimensionId()
				);
				issueCount++;
			}

			for (final Identifier advancementId : gate.advancementIds()) {
				if (server.getAdvancements().get(advancementId) == null) {
					LOGGER.error(
						"Dimension gate for {} references an unknown advancement: {}. "
							+ "Players will remain blocked until the ID is corrected or the datapack/mod providing it is loaded.",
						gate.dimensionId(),
						advancementId
					);
					issueCount++;
				}
			}
		}

		LOGGER.info(
			"Loaded {} dimension gate(s) containing {} unique advancement requirement(s). Validation found {} issue(s).",
			getGates().size(),
			getRequiredAdvancementIds().size(),
			issueCount
		);
	}

	/**
	 * The three vanilla dimensions get fixed names. Any other id uses only its path: '/', '_' and
	 * '-' become spaces and each word's first character is upper-cased, the rest left as is.
	 * Example: "mymod:deep_dark/caves" gives "Deep Dark Caves".
	 */
	public static String formatDimensionName(final Identifier dimensionId) {
		return switch (dimensionId.toString()) {
			case "minecraft:overworld" -> "The Overworld";
			case "minecraft:the_nether" -> "The Nether";
			case "minecraft:the_end" -> "The End";
			default -> {
				final String path = dimensionId.getPath()
					.replace('/', ' ')
					.replace('_', ' ')
					.replace('-', ' ');

				final StringBuilder result = new StringBuilder();

				for (final String word : path.split("\\s+")) {
					// A path starting with a separator makes split return a leading empty string,
					// which is skipped here.
					if (word.isBlank()) {
						continue;
					}

					if (!result.isEmpty()) {
						result.append(' ');
					}

					result.append(Character.toUpperCase(word.charAt(0)));

					if (word.length() > 1) {
						result.append(word.substring(1));
					}
				}

				// Falls back to the full id when the path had no word characters at all.
				yield result.isEmpty() ? dimensionId.toString() : result.toString();
			}
		};
	}

	/**
	 * The first check runs without the lock, as a fast path when nothing changed. Inside the lock
	 * the list is read and compared again because another thread may have rebuilt the cache in
	 * between.
	 */
	private static void ensureCurrent() {
		List<String> rawEntries = Config.DIMENSION_REQUIREMENTS.get()
			.stream()
			.map(String::valueOf)
			.toList();

		if (cacheInitialized && rawEntries.equals(cachedRawEntries)) {
			return;
		}

		synchronized (GateManager.class) {
			rawEntries = Config.DIMENSION_REQUIREMENTS.get()
				.stream()
				.map(String::valueOf)
				.toList();

			if (cacheInitialized && rawEntries.equals(cachedRawEntries)) {
				return;
			}

			final Map<Identifier, GateDefinition> parsed = new LinkedHashMap<>();
			int entryNumber = 0;

			for (final String rawEntry : rawEntries) {
				// Counts from 1 and includes blank entries, so the numbers in log messages match
				// positions in the config list.
				entryNumber++;

				parseEntry(rawEntry, entryNumber).ifPresent(gate -> {
					final GateDefinition previous = parsed.put(gate.dimensionId(), gate);

					if (previous != null) {
						LOGGER.warn(
							"Multiple dimensionRequirements entries target {}. The final entry replaces the earlier one.",
							gate.dimensionId()
						);
					}
				});
			}

			// Union of every gate's ids, deduplicated in first-seen order; isPortalRequirement
			// tests against it.
			final Set<Identifier> requiredAdvancements = new LinkedHashSet<>();

			for (final GateDefinition gate : parsed.values()) {
				requiredAdvancements.addAll(gate.advancementIds());
			}

			cachedGates = Collections.unmodifiableMap(parsed);
			cachedRequiredAdvancements = Collections.unmodifiableSet(requiredAdvancements);
			cachedRawEntries = List.copyOf(rawEntries);
			// Set last, after the new gates, ids and snapshot have been assigned.
			cacheInitialized = true;
		}
	}

	/**
	 * Parses a single entry such as "minecraft:the_end | ANY | [a, b]" or "minecraft:the_end=[a,
	 * b]". It returns empty and logs the reason for a malformed entry; a blank entry is skipped
	 * without a log.
	 */
	static Optional<GateDefinition> parseEntry(final String rawEntry, final int entryNumber) {
		if (rawEntry == null || rawEntry.isBlank()) {
			return Optional.empty();
		}

		final String dimensionText;
		final String requirementsText;
		GateDefinition.MatchMode mode = GateDefinition.MatchMode.ALL;

		// Any '|' selects the pipe format, so a legacy entry that contains a pipe is parsed as the
		// pipe format.
		if (rawEntry.contains("|")) {
			// With limit 3, extra pipes stay inside the advancement part: "d|ANY|x|y" gives ["d",
			// "ANY", "x|y"], while "d|x" gives two parts and is rejected.
			final String[] parts = rawEntry.split("\\|", 3);

			if (parts.length != 3) {
				LOGGER.error(
					"Invalid dimensionRequirements entry #{}: '{}'. Expected: dimension | ALL/ANY | advancements",
					entryNumber,
					rawEntry
				);
				return Optional.empty();
			}

			dimensionText = parts[0].trim();

			try {
				// The mode is case-insensitive: " any " becomes ANY.
				mode = GateDefinition.MatchMode.valueOf(
					parts[1].trim().toUpperCase(Locale.ROOT)
				);
			} catch (final IllegalArgumentException exception) {
				LOGGER.error(
					"Invalid gate mode in entry #{}: '{}'. Use ALL or ANY.",
					entryNumber,
					parts[1].trim()
				);
				return Optional.empty();
			}

			requirementsText = parts[2].trim();
		} else {
			// Splits at the first '=' only; "d=" gives ["d", ""] and later fails for having no
			// advancements.
			final String[] parts = rawEntry.split("=", 2);

			if (parts.length != 2) {
				LOGGER.error(
					"Invalid legacy dimensionRequirements entry #{}: '{}'. Expected: dimension=[advancement,...]",
					entryNumber,
					rawEntry
				);
				return Optional.empty();
			}

			dimensionText = parts[0].trim();
			requirementsText = parts[1].trim();
		}

		final Identifier dimensionId = parseId(dimensionText, "dimension", entryNumber);

		if (dimensionId == null) {
			return Optional.empty();
		}

		// Brackets are optional in both formats.
		final String advancementList = stripMatchingBrackets(requirementsText);
		final List<Identifier> advancementIds = new ArrayList<>();
		final Set<Identifier> seen = new LinkedHashSet<>();

		// Empty pieces from extra commas are skipped. An invalid id is logged and dropped while
		// the rest of the entry is kept, and a repeated id keeps only its first position.
		for (final String advancementText : advancementList.split(",")) {
			final String trimmed = advancementText.trim();

			if (trimmed.isEmpty()) {
				continue;
			}

			final Identifier advancementId = parseId(
				trimmed,
				"advancement",
				entryNumber
			);

			if (advancementId != null && seen.add(advancementId)) {
				advancementIds.add(advancementId);
			}
		}

		// The whole entry is rejected here because an empty list would make an ALL gate always
		// open and an ANY gate never open.
		if (advancementIds.isEmpty()) {
			LOGGER.error(
				"Dimension gate entry #{} for {} contains no valid advancement IDs and will be ignored.",
				entryNumber,
				dimensionId
			);
			return Optional.empty();
		}

		return Optional.of(
			new GateDefinition(
				dimensionId,
				mode,
				List.copyOf(advancementIds)
			)
		);
	}

	private static Identifier parseId(
		final String value,
		final String type,
		final int entryNumber
	) {
		final Identifier id = Identifier.tryParse(value);

		if (id == null) {
			LOGGER.error(
				"Invalid {} ID '{}' in dimensionRequirements entry #{}.",
				type,
				value,
				entryNumber
			);
		}

		return id;
	}

	/**
	 * Removes one outer pair only when both brackets are present: "[a,b]" becomes "a,b", while
	 * "[a,b" is returned unchanged.
	 */
	private static String stripMatchingBrackets(final String text) {
		final String result = text.trim();

		if (result.length() >= 2
			&& result.startsWith("[")
			&& result.endsWith("]")) {
			return result.substring(1, result.length() - 1).trim();
		}

		return result;
	}

	/**
	 * Built from immutable copies; missingAdvancements also contains every entry of
	 * unknownAdvancements.
	 */
	public record Evaluation(
		boolean unlocked,
		List<Identifier> completedAdvancements,
		List<Identifier> missingAdvancements,
		List<Identifier> unknownAdvancements
	) {
	}
}
