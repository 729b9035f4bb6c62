// Stand-in for Minecraft's PlayerAdvancements: one player's progress, kept in <world>/advancements/<uuid>.json.
package net.minecraft.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

public final class PlayerAdvancements {
	private final ServerPlayer player;
	private final Path file;
	private final Map<Identifier, AdvancementProgress> progress = new LinkedHashMap<>();

	public PlayerAdvancements(final ServerPlayer player, final Path file) throws IOException {
		this.player = player;
		this.file = file;

		if (Files.exists(file)) {
			final ServerAdvancementManager manager = player.level().getServer().getAdvancements();

			// The file maps each advancement ID to an array of criterion names, whereas
			// Minecraft's file maps criteria to the dates they were earned, with a done flag and a
			// DataVersion.
			for (final Map.Entry<String, JsonElement> entry : JsonParser.parseString(Files.readString(file)).getAsJsonObject().entrySet()) {
				final AdvancementHolder advancement = manager.get(Identifier.tryParse(entry.getKey()));

				// Progress on an advancement that no datapack defines any more is dropped.
				if (advancement != null) {
					entry.getValue().getAsJsonArray().forEach(criterion -> getOrStartProgress(advancement).grantProgress(criterion.getAsString()));
				}
			}
		}
	}

	public AdvancementProgress getOrStartProgress(final AdvancementHolder advancement) {
		return progress.computeIfAbsent(advancement.id(), ignored -> new AdvancementProgress(advancement.value().criteria()));
	}

	/** Posts the progress event for the criterion, and the earn event when that completes an advancement with a display. */
	public boolean award(final AdvancementHolder advancement, final String criterion) {
		final AdvancementProgress advancementProgress = getOrStartProgress(advancement);

		if (!advancementProgress.grantProgress(criterion)) {
			return false;
		}

		NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementProgressEvent(player, advancement, advancementProgress, AdvancementEvent.AdvancementProgressEvent.ProgressType.GRANT));

		// Completion grants no rewards here, unlike Minecraft, which grants the advancement's
		// rewards when it is done.
		if (advancementProgress.isDone() && advancement.value().display().isPresent()) {
			NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
		}

		return true;
	}

	public void save() throws IOException {
		final JsonObject json = new JsonObject();
		progress.forEach((advancementId, advancementProgress) -> {
			final JsonArray criteria = new JsonArray();
			advancementProgress.getCompletedCriteria().forEach(criteria::add);

			if (!criteria.isEmpty()) {
				json.add(advancementId.toString(), criteria);
			}
		});
		Files.createDirectories(file.getParent());
		Files.writeString(file, json.toString());
	}
}
