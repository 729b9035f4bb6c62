// Stand-in for Minecraft's ServerAdvancementManager: the advancements of the world's datapacks.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public final class ServerAdvancementManager {
	private final Map<Identifier, AdvancementHolder> advancements = new HashMap<>();

	public AdvancementHolder get(final Identifier id) {
		return advancements.get(id);
	}

	/** Reads the names of the criteria, and the display's title: a string or {"text": ...}. */
	void load(final Identifier id, final JsonObject json) {
		final Optional<DisplayInfo> display = Optional.ofNullable(json.getAsJsonObject("display")).map(object -> {
			final JsonElement title = object.get("title");
			// Only the title's literal text is kept, whereas Minecraft reads the title as a full
			// text component.
			return new DisplayInfo(Component.literal((title.isJsonObject() ? title.getAsJsonObject().get("text") : title).getAsString()));
		});
		final List<String> criteria = List.copyOf(json.getAsJsonObject("criteria").keySet());
		advancements.put(id, new AdvancementHolder(id, new Advancement(display, criteria)));
	}
}
