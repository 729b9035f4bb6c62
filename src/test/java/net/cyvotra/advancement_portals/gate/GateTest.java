/*
 * Tests gating end to end through scripted console sessions in TestWorld, plus
 * GateManager.parseEntry directly and a config reload. The sessions cover refusals and their
 * messages, progress kept across a restart, IDs that no advancement has, and a later entry for a
 * dimension replacing an earlier one.
 */
package net.cyvotra.advancement_portals.gate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.cyvotra.advancement_portals.TestWorld;
import net.cyvotra.advancement_portals.config.Config;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GateTest {
	@TempDir
	Path temp;

	@Test
	void lockedGateRefusesTravelUntilItOpens() throws Exception {
		// "bad entry" fits neither format, and the session shows it is dropped without disabling
		// the other two gates.
		final TestWorld world = new TestWorld(temp, """
			dimensionRequirements = ["minecraft:the_nether | ALL | t:a, t:b", "t:deep | ANY | t:a, t:b", "bad entry"]
			""");

		// After t:a, the nether lists only Beta as missing while t:deep opens, because ANY needs
		// just one; once t:b is granted the nether opens too. Plain the_nether reaches the same
		// gate as minecraft:the_nether.
		assertEquals("""
			alice joined the game
			[alice] The Nether is locked. You need all of these advancements: Alpha, Beta
			alice is in minecraft:overworld
			[alice] Deep is locked. You need any of these advancements: Alpha, Beta
			alice is in minecraft:overworld
			Granted the advancement t:a to alice
			[alice] The Nether is locked. You need all of these advancements: Beta
			alice is in minecraft:overworld
			alice is in t:deep
			Granted the advancement t:b to alice
			alice is in minecraft:the_nether
			""", world.run("""
			join alice
			travel alice minecraft:the_nether
			travel alice t:deep
			grant alice t:a
			travel alice the_nether
			travel alice t:deep
			grant alice t:b
			travel alice the_nether
			"""));
	}

	@Test
	void grantsSurviveARestart() throws Exception {
		final TestWorld world = new TestWorld(temp, "dimensionRequirements = [\"the_end | ALL | t:a\"]");
		// The first run grants, leaves and stops so the progress is saved; the second run on the
		// same folder travels without any grant.
		world.run("join alice\ngrant alice t:a\nleave alice\nstop\n");

		assertEquals("alice joined the game\nalice is in minecraft:the_end\n", world.run("join alice\ntravel alice the_end\n"));
	}

	@Test
	void unknownAdvancementsAreMissingAndTheLastEntryForADimensionWins() throws Exception {
		// t:gone names no advancement, so ALL can never pass on the nether, while ANY passes on
		// the end through t:a; for t:deep the later old-style entry needing t:a replaces the one
		// needing t:b.
		final TestWorld world = new TestWorld(temp, """
			dimensionRequirements = ["the_nether | ALL | t:a, t:gone", "the_end | ANY | t:gone, t:a", "t:deep | ALL | t:b", "t:deep=[t:a]"]
			""");

		assertEquals("""
			alice joined the game
			Granted the advancement t:a to alice
			[alice] The Nether is locked. You need all of these advancements: t:gone
			alice is in minecraft:overworld
			alice is in minecraft:the_end
			alice is in t:deep
			""", world.run("join alice\ngrant alice t:a\ntravel alice the_nether\ntravel alice the_end\ntravel alice t:deep\n"));
	}

	@Test
	void parseEntryRules() {
		// The mode is case-insensitive and brackets and blanks are trimmed; b becomes minecraft:b,
		// while the duplicate t:a, the invalid Bad ID and the empty item are dropped, keeping
		// first-seen order.
		assertEquals(
			Optional.of(new GateDefinition(id("minecraft:the_nether"), GateDefinition.MatchMode.ANY, List.of(id("t:a"), id("minecraft:b")))),
			GateManager.parseEntry(" the_nether | any | [t:a, b, t:a, Bad ID,] ", 1)
		);
		// "=" without brackets also parses, with ALL as the mode.
		assertEquals(
			Optional.of(new GateDefinition(id("t:deep"), GateDefinition.MatchMode.ALL, List.of(id("t:a")))),
			GateManager.parseEntry("t:deep=t:a", 2)
		);

		// Rejected: empty text, an unknown mode, an invalid dimension, a list left empty after bad
		// IDs are dropped, only two parts, and no separator.
		for (final String invalid : List.of("", "the_nether | SOME | t:a", "Bad Dim | ALL | t:a", "the_nether=[Bad ID, ]", "the_nether | t:a", "the_nether")) {
			assertEquals(Optional.empty(), GateManager.parseEntry(invalid, 3), invalid);
		}
	}

	@Test
	void changedRequirementsTakeEffectWithoutARestart() throws Exception {
		final Path file = temp.resolve("server.toml");
		Files.writeString(file, "dimensionRequirements = [\"the_end | ALL | t:a\"]");
		// The second load alone removes the end gate, so a changed file needs no server start to
		// apply.
		Config.SPEC.load(file);
		assertTrue(GateManager.getGate(id("minecraft:the_end")).isPresent());

		Files.writeString(file, "dimensionRequirements = [\"the_nether | ALL | t:a\"]");
		Config.SPEC.load(file);
		assertTrue(GateManager.getGate(id("minecraft:the_end")).isEmpty());
	}

	private static Identifier id(final String text) {
		return Identifier.tryParse(text);
	}
}
