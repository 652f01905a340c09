package me.WelneTor.plugin.Fly;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FlyTest extends FlyConsole {
	@Test
	void playerTogglesOwnFlightWithVaultPermission() throws Exception {
		start(null, "target/classes", "vault");
		assertShows(run("as Steve fly", "takeoff Steve"), "[Steve] ", "You are now in fly mode!", "Steve is flying");
		// The flight state is read back from the file, so it must already be saved under
		// users.Steve.flying.
		assertTrue(saved("Fly").getBoolean("users.Steve.flying"));
		assertShows(run("as Steve fly", "takeoff Steve"), "You are no longer in fly mode!", "Steve is not allowed to fly");
		assertFalse(saved("Fly").getBoolean("users.Steve.flying"));
		// Carl is absent from the Vault players list, so he lacks fly.fly.
		assertShows(run("join Carl", "as Carl fly", "takeoff Carl"), "[Carl] ", "You do not have permission to do this!", "Carl is not allowed to fly");
	}

	@Test
	void withoutVaultOnlyOpsFly() throws Exception {
		// Started without the vault argument, Steve's Vault permissions do not count until he is
		// made op.
		start(null, "target/classes");
		assertShows(run("as Steve fly", "takeoff Steve"), "You do not have permission to do this!", "Steve is not allowed to fly");
		assertShows(run("op Steve", "as Steve fly", "takeoff Steve"), "You are now in fly mode!", "Steve is flying");
	}

	@Test
	void playerFliesAnotherPlayer() throws Exception {
		start(null, "target/classes", "vault");
		assertShows(run("as Steve fly Alex", "takeoff Alex"), "[Alex] ", "You are now flying, thank Steve", "[Steve] ", "Alex is now flying!", "Alex is flying");
	}

	@Test
	void flyingAnotherPlayerIsRefused() throws Exception {
		start(null, "target/classes", "vault");
		run("as Steve fly Alex");
		// Alex is still flying from the line above, so a second attempt is refused rather than
		// toggled.
		assertShows(run("as Steve fly Alex"), "This player is already flying!");
		assertShows(run("as Steve fly Nobody"), "Nobody is not online!");
		// Bob holds fly.fly but not fly.otherPlayer, so he cannot fly Steve.
		assertShows(run("as Bob fly Steve", "takeoff Steve"), "[Bob] ", "You do not have permission to do this!", "Steve is not allowed to fly");
	}

	@Test
	void consoleTogglesFlight() throws Exception {
		start(null, "target/classes");
		assertShows(run("fly Alex", "takeoff Alex"), "Alex is now flying!", "Alex is flying");
		assertShows(run("fly Alex", "takeoff Alex"), "Alex is no longer flying!", "Alex is not allowed to fly");
		assertShows(run("fly"), "This command can only be run by a player!");
	}

	@Test
	void economyChargesPriceAndRefundsReturn() throws Exception {
		start(null, "target/classes", "vault");
		run("as Steve fly");
		// Steve starts at 100: flying costs 10 (90), and ending the flight refunds 5 (95).
		assertEquals(90.0, saved("Vault").getDouble("players.Steve.balance"));
		run("as Steve fly");
		assertEquals(95.0, saved("Vault").getDouble("players.Steve.balance"));
	}

	@Test
	void refundsGoOnlyToWhoPaid() throws Exception {
		start("config:\n  length: 0\n", "target/classes", "vault");
		// The console flies Steve and Bob for free, so neither Steve turning flight off nor
		// flycron ending Bob's flight refunds anything.
		run("fly Steve", "as Steve fly", "fly Bob", "flycron");
		assertEquals(100.0, saved("Vault").getDouble("players.Steve.balance"));
		assertEquals(5.0, saved("Vault").getDouble("players.Bob.balance"));
		// Steve pays 10 to fly Bob, and when Bob lands the 5 refund goes to Steve: 100 - 10 + 5 =
		// 95.
		run("as Steve fly Bob", "as Bob fly");
		assertEquals(95.0, saved("Vault").getDouble("players.Steve.balance"));
		assertEquals(5.0, saved("Vault").getDouble("players.Bob.balance"));
	}

	@Test
	void economyRefusesShortBalanceAndSparesBypass() throws Exception {
		start(null, "target/classes", "vault");
		// Bob's 5 is below the 10 price, so he is refused and nothing is withdrawn.
		assertShows(run("as Bob fly", "takeoff Bob"), "You do not have enough money to do this!", "Bob is not allowed to fly");
		// Alex's fly.bypass lets him fly with a balance of 0 without being charged or refunded.
		assertShows(run("as Alex fly", "takeoff Alex", "as Alex fly"), "Alex is flying", "You are no longer in fly mode!");
		assertEquals(5.0, saved("Vault").getDouble("players.Bob.balance"));
		assertEquals(0.0, saved("Vault").getDouble("players.Alex.balance"));
	}

	@Test
	void cronEndsFlightsEveryCronjobTimerTicksAndRefunds() throws Exception {
		start("config:\n  length: 0\n  cronjobTimer: 20\n", "target/classes", "vault");
		run("tick 1", "as Steve fly");
		// Nineteen ticks after Steve takes off his flight has not ended; the next tick, the
		// twentieth, ends it.
		assertHides(run("tick 19"), "timeout");
		assertShows(run("tick 1", "takeoff Steve"), "Steve is no longer flying due to timeout!", "Steve is not allowed to fly");
		// Ending on timeout refunds 5 of the 10 paid: 100 - 10 + 5 = 95.
		assertEquals(95.0, saved("Vault").getDouble("players.Steve.balance"));
		assertFalse(saved("Fly").getBoolean("users.Steve.flying"));
	}

	@Test
	void flycronIsForOpsAndSparesBypass() throws Exception {
		start("config:\n  length: 0\n", "target/classes", "vault");
		run("as Alex fly", "as Steve fly");
		// Bob is not an op, so his flycron ends nobody's flight.
		assertHides(run("as Bob flycron"), "timeout");
		String output = run("flycron", "takeoff Alex");
		assertShows(output, "Steve is no longer flying due to timeout!", "Alex is flying");
		assertHides(output, "Alex is no longer flying");
	}

	@Test
	void joinRunsCronThenRestoresFlight() throws Exception {
		start("config:\n  length: 0\n", "target/classes", "vault");
		run("as Alex fly", "as Steve fly", "quit Alex", "quit Steve");
		// Joining ends Steve's expired flight before it is restored; Alex keeps his through
		// fly.bypass.
		assertShows(run("join Steve", "takeoff Steve"), "Steve is no longer flying due to timeout!", "Steve is not allowed to fly");
		assertShows(run("join Alex", "takeoff Alex"), "Alex is flying");
	}

	@Test
	void onlyTheFirstFallAfterFlightIsCancelled() throws Exception {
		start(null, "target/classes", "vault");
		run("as Steve fly", "as Steve fly");
		assertShows(run("damage Steve FIRE"), "Steve takes 4 damage");
		// Only the first FALL damage after landing is cancelled, and users.Steve.expectFalling is
		// then cleared, as the last line checks.
		assertShows(run("damage Steve FALL"), "Damage to Steve cancelled");
		assertShows(run("damage Steve FALL"), "Steve takes 4 damage");
		assertFalse(saved("Fly").getBoolean("users.Steve.expectFalling"));
	}

	@Test
	void flyreloadReadsConfigAgain() throws Exception {
		start(null, "target/classes", "vault");
		// The new config is written after start, so it only takes effect through flyreload.
		write("Fly", "config:\n  length: 0\n");
		assertShows(run("flyreload"), "Fly has been reloaded!");
		assertShows(run("as Steve fly", "tick 1"), "Steve is no longer flying due to timeout!");
		// Steve holds fly.reload, so he can reload as a player too.
		assertShows(run("as Steve flyreload"), "[Steve] ", "Fly has been reloaded!");
	}
}
