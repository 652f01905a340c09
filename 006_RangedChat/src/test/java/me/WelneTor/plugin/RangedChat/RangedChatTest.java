/*
 * Checks the RangedChat part: local chat reaches only players within range in the same world. The
 * rangedchat.global permission, holding item 345, or being op without Vault sends a message to
 * everyone with a Global tag. Each output line starts with the receiving player's name in
 * brackets, so each assertion lists exactly who got the message.
 */
package me.WelneTor.plugin.RangedChat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.craftbukkit.ConsoleServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With the jar's config.yml: range 50, item 345. */
class RangedChatTest {
	@TempDir
	File dir;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private ConsoleServer console;
	private String vault = "players:\n  Steve: {permissions: [rangedchat.global], prefix: '\u00a7c[Admin] ', suffix: ' *'}\n";

	/** Steve at 0 64 0, Alex 50 blocks away, Bob 51 blocks away (96 from Alex), Carl at 0 64 0 in another world. */
	private void start(String... args) throws IOException {
		new File(dir, "plugins/Vault").mkdirs();
		Files.writeString(new File(dir, "plugins/Vault/config.yml").toPath(), vault);
		console = new ConsoleServer(dir, new PrintStream(out, true), args);
		run("join Steve", "join Alex", "join Bob", "join Carl", "tp Alex 30 64 40", "tp Bob 0 64 -51", "tp Carl 0 64 0 nether");
	}

	private String run(String... lines) {
		out.reset();
		for (String line : lines) {
			console.line(line);
		}
		return out.toString();
	}

	@Test
	void rangedChatReachesPlayersInRangeOfTheSameWorld() throws Exception {
		start("target/classes", "vault");
		// Alex at 30 64 40 is exactly 50 from Steve (30² + 40² = 2500), inside range; Bob is about
		// 96 from Alex and Carl is in the nether, so neither hears.
		assertEquals("[Steve] \u00a77[Local] Alex\u00a7f: hi\n[Alex] \u00a77[Local] Alex\u00a7f: hi\n", run("chat Alex hi"));
	}

	@Test
	void globalChatByPermissionOrHeldItemReachesEveryone() throws Exception {
		start("target/classes", "vault");
		String global = "\u00a76[Global] \u00a7c[Admin] Steve *\u00a7f: hello all\n";
		assertEquals("[Steve] " + global + "[Alex] " + global + "[Bob] " + global + "[Carl] " + global, run("chat Steve hello all"));
		// Splitting on the message counts its copies: four copies leave five parts, and one is
		// subtracted.
		assertEquals(4, run("hold Bob 345", "chat Bob held").split("\u00a76\\[Global\\] Bob\u00a7f: held").length - 1);
		// Holding item 1, Bob's chat is local, and no one is within 50 of him.
		assertEquals("[Bob] \u00a77[Local] Bob\u00a7f: other\n", run("hold Bob 1", "chat Bob other"));
	}

	@Test
	void vaultWithoutPermissionOrChatProviderStillRangesChat() throws Exception {
		// Only the economy stays registered, so Steve gets neither global chat nor a prefix, yet
		// chat is still ranged.
		vault = "missing: [permission, chat]\n" + vault;
		start("target/classes", "vault");
		assertEquals("[Steve] \u00a77[Local] Steve\u00a7f: hi\n[Alex] \u00a77[Local] Steve\u00a7f: hi\n", run("chat Steve hi"));
	}

	@Test
	void withoutVaultOpsChatGloballyWithoutPrefix() throws Exception {
		start("target/classes");
		// At 100 64 0 Steve is more than 50 from everyone, so only he sees it.
		assertEquals("[Steve] \u00a77[Local] Steve\u00a7f: near\n", run("tp Steve 100 64 0", "chat Steve near"));
		assertEquals(4, run("op Steve", "chat Steve far").split("\u00a76\\[Global\\] Steve\u00a7f: far").length - 1);
	}
}
