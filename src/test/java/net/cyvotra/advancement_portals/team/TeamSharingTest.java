/*
 * Tests FTB Teams advancement sharing through TestWorld sessions: who receives a completed
 * advancement and when, which advancements the config lets through, the saved store across
 * restarts, and gates opened by a party member's progress.
 */
package net.cyvotra.advancement_portals.team;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.cyvotra.advancement_portals.TestWorld;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TeamSharingTest {
	@TempDir
	Path temp;

	@Test
	void earnedAdvancementReachesOnlineMembersAndOfflineOnesWhenTheyJoin() throws Exception {
		// bob is online, so he gets Beta at once, with the notice printed before the grant line;
		// carol is offline then and gets it when she joins.
		assertEquals("""
			Party: alice, bob, carol
			alice joined the game
			bob joined the game
			[bob] Team advancement shared: Beta
			Granted the advancement t:b to alice
			carol joined the game
			[carol] Team advancement shared: Beta
			""", new TestWorld(temp, "").run("party alice bob carol\njoin alice\njoin bob\ngrant alice t:b\njoin carol\n"));
	}

	@Test
	void advancementWithoutDisplayIsSharedWhenAGrantCompletesIt() throws Exception {
		// t:hidden has no display, so the notice names its ID.
		assertTrue(new TestWorld(temp, "").run("party alice bob\njoin alice\njoin bob\ngrant alice t:hidden\n")
			.contains("[bob] Team advancement shared: t:hidden\n"));
	}

	@Test
	void sharingFollowsTheConfig() throws Exception {
		// Recipe advancements are held back unless shareRecipeAdvancements is on or a gate lists
		// them; shareOnlyPortalAdvancements limits sharing to gated ones; the master switch off
		// stops t:b.
		assertTrue(shares("", "t:b"));
		assertFalse(shares("", "t:recipes/r"));
		assertTrue(shares("shareRecipeAdvancements = true", "t:recipes/r"));
		assertTrue(shares("dimensionRequirements = [\"the_end | ANY | t:recipes/r\"]", "t:recipes/r"));
		assertFalse(shares("shareOnlyPortalAdvancements = true", "t:b"));
		assertTrue(shares("shareOnlyPortalAdvancements = true\ndimensionRequirements = [\"the_end | ANY | t:b\"]", "t:b"));
		assertFalse(shares("enableFtbTeamAdvancementSharing = false", "t:b"));
	}

	@Test
	void outsidersAndMembersWhoHoldItGetNothing() throws Exception {
		// dave is in no party, and bob already held t:a before the party formed, so alice's grant
		// prints no notice at all.
		assertEquals("""
			alice joined the game
			bob joined the game
			dave joined the game
			Granted the advancement t:a to bob
			Party: alice, bob
			Granted the advancement t:a to alice
			""", new TestWorld(temp, "").run("join alice\njoin bob\njoin dave\ngrant bob t:a\nparty alice bob\ngrant alice t:a\n"));
	}

	@Test
	void sharedStoreSurvivesARestartAndSkipsAKeyThatIsNoUuid() throws Exception {
		final TestWorld world = new TestWorld(temp, "");
		world.run("party alice bob\njoin alice\ngrant alice t:b\n");
		final Path store = world.folder.resolve("data/advancement_portals/team_advancements.json");
		// A key that is no UUID is written into the saved store; the second run still shares Beta
		// with bob on join, so the bad key is skipped rather than breaking the load.
		Files.writeString(store, Files.readString(store).replaceFirst("\\{", "{\"not-a-uuid\": [\"t:a\"], "));

		assertTrue(world.run("party alice bob\njoin bob\n").contains("[bob] Team advancement shared: Beta\n"));
	}

	@Test
	void partyProgressOpensAGateOnlyWithFtbTeams() throws Exception {
		final String config = "dimensionRequirements = [\"the_end | ANY | t:b\"]";
		final String commands = "join alice\njoin bob\ngrant alice t:b\nparty alice bob\ntravel bob the_end\n";

		// The grant came before the party, and the notice appears just before bob's travel, so the
		// gate check pulls alice's t:b in. With --no-ftbteams the party fails and bob stays locked
		// out.
		assertTrue(new TestWorld(temp, config).run(commands)
			.endsWith("[bob] Team advancement shared: Beta\nbob is in minecraft:the_end\n"));
		assertTrue(new TestWorld(temp, config).run(commands, "--no-ftbteams")
			.endsWith("[bob] The End is locked. You need any of these advancements: Beta\nbob is in minecraft:overworld\n"));
	}

	private boolean shares(final String config, final String advancement) throws Exception {
		return new TestWorld(temp, config).run("party alice bob\njoin alice\njoin bob\ngrant alice " + advancement + "\n").contains("[bob]");
	}
}
