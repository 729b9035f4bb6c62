/*
 * Builds a throwaway world folder under a test's temp directory and runs console commands against
 * it through Main.run, capturing the output as text for comparison. The datapack gives t:a (two
 * criteria, title Alpha), t:b (one criterion, title Beta), t:hidden and t:recipes/r (no display),
 * and a dimension t:deep. The config text becomes the mod's server TOML.
 */
package net.cyvotra.advancement_portals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.server.Main;

/**
 * A world folder with a small datapack and a config, run in the stand-in server as its start command runs it.
 */
public final class TestWorld {
	public final Path folder;

	public TestWorld(final Path parent, final String config) throws IOException {
		// Each instance gets a fresh folder, so several worlds in one test share no saved data.
		folder = Files.createTempDirectory(parent, "world");
		write("datapacks/t/data/t/advancement/a.json", "{\"display\": {\"title\": \"Alpha\"}, \"criteria\": {\"one\": {}, \"two\": {}}}");
		write("datapacks/t/data/t/advancement/b.json", "{\"display\": {\"title\": {\"text\": \"Beta\"}}, \"criteria\": {\"x\": {}}}");
		write("datapacks/t/data/t/advancement/hidden.json", "{\"criteria\": {\"x\": {}}}");
		write("datapacks/t/data/t/advancement/recipes/r.json", "{\"criteria\": {\"x\": {}}}");
		write("datapacks/t/data/t/dimension/deep.json", "{}");
		write("serverconfig/advancement_portals-server.toml", config);
	}

	private void write(final String path, final String text) throws IOException {
		final Path file = folder.resolve(path);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	/** Returns what the console printed for these commands, one a line. */
	public String run(final String commands, final String... options) throws Exception {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		// The folder must come first because Main.run reads args[0] as the world; options such as
		// --no-ftbteams follow it.
		final String[] args = Stream.concat(Stream.of(folder.toString()), Stream.of(options)).toArray(String[]::new);
		Main.run(args, new BufferedReader(new StringReader(commands)), new PrintStream(output, true, StandardCharsets.UTF_8));
		return output.toString(StandardCharsets.UTF_8);
	}
}
