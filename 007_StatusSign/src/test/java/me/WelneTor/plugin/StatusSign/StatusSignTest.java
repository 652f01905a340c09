/*
 * Checks the StatusSign part: a sign with [CHECK] on its first line, in any case, and a player
 * name on its second becomes a status sign. It is saved in config.yml under that name, and its
 * third line turns Online or Offline as the player joins, quits or is kicked. Each server starts
 * with Steve in the nether, where the signs go, and look prints a sign's four lines joined by " |
 * ".
 */
package me.WelneTor.plugin.StatusSign;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.ConsoleServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatusSignTest {
	private static final String DASHES = "---------------";
	@TempDir
	File dir;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ConsoleServer console;

	@BeforeEach
	void start() {
		console = new ConsoleServer(dir, new PrintStream(out, true), "target/classes");
		run("join Steve", "tp Steve 0 64 0 nether");
	}

	private String run(String... lines) {
		out.reset();
		for (String line : lines) {
			console.line(line);
		}
		return out.toString();
	}

	private String sign(String status) {
		// The expected sign: dashes, the name in red, the status, dashes.
		return DASHES + " | \u00a7cAlex | " + status + " | " + DASHES + "\n";
	}

	@Test
	void checkSignBecomesStatusSignAndIsStored() throws Exception {
		assertEquals(sign("\u00a7cOffline"), run("sign Steve 1 70 -2 [CHECK]|Alex", "look 1 70 -2 nether"));
		FileConfiguration config = FileConfiguration.load(new File(dir, "plugins/StatusSign/config.yml").toURI().toURL(), null);
		assertEquals(1, config.getInt("signs.Alex.x"));
		assertEquals(70, config.getInt("signs.Alex.y"));
		assertEquals(-2, config.getInt("signs.Alex.z"));
		// The world is stored by name together with the block coordinates.
		assertEquals("nether", config.getString("signs.Alex.world"));
	}

	@Test
	void statusLineFollowsJoinQuitAndKick() {
		run("sign Steve 1 70 -2 [check]|Alex");
		assertEquals(sign("\u00a7aOnline"), run("join Alex", "look 1 70 -2 nether"));
		assertEquals(sign("\u00a7cOffline"), run("quit Alex", "look 1 70 -2 nether"));
		// A kick counts as leaving, so the sign shows Offline again.
		assertEquals(sign("\u00a7cOffline"), run("join Alex", "kick Alex", "look 1 70 -2 nether"));
	}

	/** The console server keeps neither signs nor other worlds from one run to the next. */
	@Test
	void signsGoneOrInUnloadedWorldsAreSkipped() {
		// One sign stands in the nether and one in the default world, and the restarted server has
		// neither sign block nor the nether.
		run("sign Steve 1 70 -2 [check]|Alex", "tp Steve 0 64 0", "sign Steve 2 70 2 [check]|Bob");
		console.stop();
		List<LogRecord> logged = new ArrayList<>();
		Logger log = Logger.getLogger("StatusSign");
		log.setFilter(logged::add);
		console = new ConsoleServer(dir, new PrintStream(out, true), "target/classes");
		run("join Alex", "join Bob", "quit Alex", "kick Bob");
		log.setFilter(null);
		// Only records starting with "Could not pass" are counted, so other StatusSign log lines
		// do not fail the test.
		assertEquals(List.of(), logged.stream().map(LogRecord::getMessage).filter(message -> message.startsWith("Could not pass")).toList());
	}

	@Test
	void otherSignsAreLeftAlone() {
		assertEquals("hello | Alex |  | \n", run("sign Steve 3 70 3 hello|Alex", "join Alex", "look 3 70 3 nether"));
		// A sign that is not a check sign is never saved, so config.yml is not even created.
		assertFalse(new File(dir, "plugins/StatusSign/config.yml").exists());
	}
}
