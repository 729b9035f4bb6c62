// Stand-in for Minecraft's server: a world folder with its datapacks, config, players and saved data.
package net.minecraft.server;

import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.TeamManager;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;

public final class MinecraftServer {
	private static final Logger LOGGER = LogUtils.getLogger();

	private final Path worldPath;
	private final PrintStream console;
	private final Map<Identifier, ServerLevel> levels = new LinkedHashMap<>();
	private final ServerAdvancementManager advancements = new ServerAdvancementManager();
	private final PlayerList playerList = new PlayerList();
	private final DimensionDataStorage dataStorage;

	/** Loads the three vanilla dimensions and what datapacks/<pack>/data/<namespace>/(dimension|advancement)/ holds. */
	public MinecraftServer(final Path worldPath, final PrintStream console) throws IOException {
		this.worldPath = worldPath;
		this.console = console;
		dataStorage = new DimensionDataStorage(worldPath.resolve("data"));

		for (final String vanilla : List.of("overworld", "the_nether", "the_end")) {
			addLevel(Identifier.fromNamespaceAndPath("minecraft", vanilla));
		}

		final Path datapacks = worldPath.resolve("datapacks");

		if (!Files.isDirectory(datapacks)) {
			return;
		}

		// Every folder under datapacks is read as a pack without a pack.mcmeta, and zipped packs
		// are skipped, while Minecraft requires the pack.mcmeta and also loads zips.
		try (Stream<Path> files = Files.walk(datapacks)) {
			for (final Path file : files.filter(path -> path.toString().endsWith(".json")).toList()) {
				final Path relative = datapacks.relativize(file);

				if (relative.getNameCount() < 5 || !relative.getName(1).toString().equals("data")) {
					continue;
				}

				final String path = relative.subpath(4, relative.getNameCount()).toString().replace('\\', '/');
				final Identifier id = Identifier.fromNamespaceAndPath(relative.getName(2).toString(), path.substring(0, path.length() - 5));

				switch (relative.getName(3).toString()) {
					// A dimension file's contents are never read, so {} adds a level here, whereas
					// Minecraft needs a dimension type and a generator.
					case "dimension" -> addLevel(id);
					case "advancement" -> advancements.load(id, JsonParser.parseString(Files.readString(file)).getAsJsonObject());
					default -> {
					}
				}
			}
		}
	}

	private void addLevel(final Identifier id) {
		levels.put(id, new ServerLevel(this, ResourceKey.create(Registries.DIMENSION, id)));
	}

	/** Reads each mod's SERVER config from <world>/serverconfig, then posts ServerStartedEvent. */
	public void start() {
		for (final ModContainer mod : ModList.get().getMods()) {
			for (final ModConfig config : mod.getConfigs()) {
				config.spec().load(worldPath.resolve("serverconfig").resolve(config.fileName()));
			}
		}

		FTBTeamsAPI.setManager(ModList.get().isLoaded("ftbteams") ? new TeamManager() : null);
		LOGGER.info("Started on {} with dimensions {}", worldPath, levels.keySet());
		NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
	}

	public void stop() throws IOException {
		for (final ServerPlayer player : playerList.getPlayers()) {
			player.getAdvancements().save();
		}

		dataStorage.save();
		FTBTeamsAPI.setManager(null);
		LOGGER.info("Stopped; the world is saved");
	}

	public ServerLevel getLevel(final ResourceKey<Level> dimension) {
		return levels.get(dimension.identifier());
	}

	public ServerLevel overworld() {
		return levels.get(Identifier.fromNamespaceAndPath("minecraft", "overworld"));
	}

	public ServerAdvancementManager getAdvancements() {
		return advancements;
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public DimensionDataStorage getDataStorage() {
		return dataStorage;
	}

	public Path getWorldPath() {
		return worldPath;
	}

	public PrintStream getConsole() {
		return console;
	}
}
