package me.WelneTor.plugin.PlayerStats;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.craftbukkit.ConsoleServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerStatsTest {
	@TempDir
	File dir;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ConsoleServer console;

	/** Steve (balance 12.5, group admin) and Alex join; the console is an op. */
	private void start(String... args) throws IOException {
		write("Vault", "players:\n  Steve: {balance: 12.5, group: admin}\n");
		console = new ConsoleServer(dir, new PrintStream(out, true), args);
		run("join Steve", "join Alex");
	}

	private void write(String plugin, String yaml) throws IOException {
		new File(dir, "plugins/" + plugin).mkdirs();
		Files.writeString(new File(dir, "plugins/" + plugin + "/config.yml").toPath(), yaml);
	}

	private String run(String... lines) {
		out.reset();
		for (String line : lines) {
			console.line(line);
		}
		return out.toString();
	}

	/**
	 * shown picks the check: true requires every text, false forbids every one.
	 */
	private static void assertLines(String output, boolean shown, String... texts) {
		for (String text : texts) {
			assertTrue(output.contains(text) == shown, (shown ? "missing \"" : "unexpected \"") + text + "\" in:\n" + output);
		}
	}

	@Test
	void whoisForAnOpShowsEveryLine() throws Exception {
		start("target/classes", "vault");
		// Asked from the console, the level and home lines are included, and the balance 12.5
		// prints as 12.50.
		assertLines(run("whois Steve"), true, "[PS] ", "Name: \u00a7aSteve", "Levels: \u00a7a0", "Home:\u00a7c Not set", "First Joined: \u00a7a", "Last Joined: \u00a7a",
				"Online: \u00a7aYes", "Money: \u00a7a", "12.50", "Group: \u00a7aadmin", "Played: \u00a7aPlay time not registered");
	}

	@Test
	void whoisHidesLevelAndHomeFromOthersAndGroupOfOfflinePlayers() throws Exception {
		start("target/classes", "vault");
		// Asked by Alex about Steve, Levels and Home are left out while the group still shows.
		String output = run("as Alex whois Steve");
		assertLines(output, true, "[Alex] ", "Name: \u00a7aSteve", "Group: \u00a7aadmin");
		assertLines(output, false, "Levels", "Home");
		// Once Steve is offline, Levels and Group are left out but Money still appears.
		output = run("quit Steve", "whois Steve");
		assertLines(output, true, "Online: \u00a7cNo", "Money: ");
		assertLines(output, false, "Levels", "Group");
	}

	@Test
	void whoisWithoutVaultLeavesOutMoneyAndGroup() throws Exception {
		start("target/classes");
		String output = run("whois Steve");
		assertLines(output, true, "Name: \u00a7aSteve");
		assertLines(output, false, "Money", "Group");
	}

	@Test
	void whoisAnswersWrongArgumentsAndUnknownNames() throws Exception {
		start("target/classes");
		// Both zero and two arguments give the usage line.
		assertLines(run("whois"), true, "Usage: /whois [player]");
		assertLines(run("whois Steve Alex"), true, "Usage: /whois [player]");
		assertLines(run("whois Nobody"), true, "This player has never joined before!");
	}

	@Test
	void tickerAddsPlayTimeEvery1200TicksToOnlinePlayers() throws Exception {
		// 90041 s is 1 day (86400) + 1 hour (3600) + 41 s, and Alex's 100 s is 1 minute 40 s.
		write("PlayerStats", "users:\n  Steve: {onlineTime: 90041}\n  Alex: {onlineTime: 100}\n");
		start("target/classes");
		// Alex quits first, so only Steve is online when the ticker runs.
		run("quit Alex", "tick 1199");
		assertLines(run("whois Steve"), true, "Played: \u00a7a1 days, 1 hours, 0 minutes and 41 seconds");
		// The 1200th tick adds 60 s to online players only: Steve goes to 90101, and Alex stays at
		// 100.
		run("tick 1");
		assertLines(run("whois Steve"), true, "Played: \u00a7a1 days, 1 hours, 1 minutes and 41 seconds");
		assertLines(run("whois Alex"), true, "Played: \u00a7a0 days, 0 hours, 1 minutes and 40 seconds");
		// The new total is saved to the part's config.yml.
		assertLines(Files.readString(new File(dir, "plugins/PlayerStats/config.yml").toPath()), true, "onlineTime: 90101");
	}
}
