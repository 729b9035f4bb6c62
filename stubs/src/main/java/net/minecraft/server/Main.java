// Stand-in for Minecraft's dedicated server entry point: starts a world and reads console commands.
package net.minecraft.server;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTravelToDimensionEvent;

public final class Main {
	private Main() {
	}

	public static void main(final String[] args) throws Exception {
		run(args, new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)), System.out);
	}

	/** Arguments: the world folder, and --no-ftbteams to leave FTB Teams out. Runs until "stop" or the end of input. */
	public static void run(final String[] args, final BufferedReader input, final PrintStream console) throws Exception {
		ModLoader.loadMods();

		// Whether FTB Teams counts as loaded is set here by a flag, not by which mods are
		// installed as under NeoForge.
		if (List.of(args).contains("--no-ftbteams")) {
			ModList.get().remove("ftbteams");
		} else {
			ModList.get().add(new ModContainer("ftbteams"));
		}

		// The world folder is the first argument; Minecraft's dedicated server instead takes named
		// options such as --world and --universe.
		final MinecraftServer server = new MinecraftServer(Path.of(args[0]), console);
		server.start();

		for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
			final String[] words = line.trim().split("\\s+");

			if (words.length < 2 || words[0].matches("grant|travel") && words.length < 3) {
				console.println("Commands: join <player>, leave <player>, party <player>..., grant <player> <advancement>, travel <player> <dimension>, stop");
			} else {
				runCommand(server, words, console);
			}
		}

		server.stop();
	}

	private static void runCommand(final MinecraftServer server, final String[] words, final PrintStream console) throws IOException {
		final ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);

		if (words[0].equals("party")) {
			if (!ModList.get().isLoaded("ftbteams")) {
				console.println("FTB Teams is not installed");
				return;
			}

			final List<String> names = Arrays.asList(words).subList(1, words.length);
			FTBTeamsAPI.api().getManager().createParty(names.stream().map(Main::offlinePlayerId).collect(Collectors.toSet()));
			console.println("Party: " + String.join(", ", names));
		} else if (words[0].equals("join")) {
			if (player == null) {
				server.getPlayerList().placeNewPlayer(new ServerPlayer(server.overworld(), words[1], offlinePlayerId(words[1])));
			} else {
				console.println(words[1] + " is already online");
			}
		} else if (player == null) {
			console.println("No player was found");
		} else if (words[0].equals("leave")) {
			server.getPlayerList().remove(player);
		} else if (words[0].equals("grant")) {
			final AdvancementHolder advancement = server.getAdvancements().get(Identifier.tryParse(words[2]));
			boolean granted = false;

			if (advancement == null) {
				console.println("Unknown advancement: " + words[2]);
				return;
			}

			for (final String criterion : player.getAdvancements().getOrStartProgress(advancement).getRemainingCriteria()) {
				granted |= player.getAdvancements().award(advancement, criterion);
			}

			console.println(granted ? "Granted the advancement " + words[2] + " to " + words[1] : words[1] + " already has the advancement " + words[2]);
		} else if (words[0].equals("travel")) {
			final Identifier id = Identifier.tryParse(words[2]);
			final ServerLevel level = id == null ? null : server.getLevel(ResourceKey.create(Registries.DIMENSION, id));

			if (level == null) {
				console.println("Unknown dimension: " + words[2]);
				return;
			}

			if (!NeoForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(player, level.dimension())).isCanceled()) {
				player.setLevel(level);
			}

			console.println(words[1] + " is in " + player.level().dimension().identifier());
		} else {
			console.println("Unknown command: " + words[0]);
		}
	}

	/** The UUID that a server in offline mode gives a player's name. */
	private static UUID offlinePlayerId(final String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}
}
