package me.WelneTor.plugin.Fly;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.ConsoleServer;
import org.junit.jupiter.api.io.TempDir;

/** Runs this module's Fly part in the console server, loaded from target/classes as the server loads a jar. */
abstract class FlyConsole {
	/** Steve may fly others and reload; Alex holds the bypasses and has no money; Bob may only fly, with too little. */
	static final String VAULT = "players:\n"
			+ "  Steve: {permissions: [fly.fly, fly.otherPlayer, fly.reload], balance: 100.0}\n"
			+ "  Alex: {permissions: [fly.fly, fly.bypass, fly.dmgbypass], balance: 0.0}\n"
			+ "  Bob: {permissions: [fly.fly], balance: 5.0}\n";

	@TempDir
	File dir;
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	ConsoleServer console;

	/** Writes Fly's config.yml unless it is null, starts the server with the given arguments, and Steve, Alex and Bob join. */
	void start(String flyConfig, String... args) throws IOException {
		write("Vault", VAULT);
		if (flyConfig != null) {
			write("Fly", flyConfig);
		}
		console = new ConsoleServer(dir, new PrintStream(out, true), args);
		for (String name : new String[] {"Steve", "Alex", "Bob"}) {
			console.line("join " + name);
		}
	}

	void write(String plugin, String yaml) throws IOException {
		File file = new File(dir, "plugins/" + plugin + "/config.yml");
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), yaml);
	}

	FileConfiguration saved(String plugin) throws IOException {
		return FileConfiguration.load(new File(dir, "plugins/" + plugin + "/config.yml").toURI().toURL(), null);
	}

	/** What the console prints for these lines. */
	String run(String... lines) {
		out.reset();
		for (String line : lines) {
			console.line(line);
		}
		return out.toString();
	}

	static void assertShows(String output, String... texts) {
		for (String text : texts) {
			assertTrue(output.contains(text), "missing \"" + text + "\" in:\n" + output);
		}
	}

	static void assertHides(String output, String text) {
		assertFalse(output.contains(text), "unexpected \"" + text + "\" in:\n" + output);
	}
}
