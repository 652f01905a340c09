/*
 * Checks that the LogMe part writes chat messages and commands into chat_logs and command_logs
 * with player name, time and IP, and that an unreachable database leaves chat and commands
 * behaving as usual. The first test reads the connection details back from the config.yml the part
 * saves, then queries the same database.
 */
package me.WelneTor.plugin.LogMe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.ConsoleServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Needs the MariaDB database that config.yml names, with schema.sql loaded (.ci/run sets it up). */
class LogMeTest {
	@TempDir
	File dir;

	@Test
	void chatAndCommandsBecomeRows() throws Exception {
		ConsoleServer console = new ConsoleServer(dir, new PrintStream(OutputStream.nullOutputStream()), "target/classes");
		// nanoTime makes the text unique, so rows left from earlier runs in the shared database do
		// not match.
		String text = "logged " + System.nanoTime();
		console.line("join Steve");
		console.line("chat Steve " + text);
		console.line("as Steve whois " + text);

		FileConfiguration config = FileConfiguration.load(new File(dir, "plugins/LogMe/config.yml").toURI().toURL(), null);
		String url = "jdbc:mysql://" + config.getString("database.ip") + ":" + config.getInt("database.port") + "/" + config.getString("database.database");
		try (Connection connection = DriverManager.getConnection(url, config.getString("database.username"), config.getString("database.password"))) {
			assertRow(connection.prepareStatement("SELECT username, time, ip FROM chat_logs WHERE msg = ?"), text);
			// The command is stored with its leading slash, even though no loaded part handles
			// whois.
			assertRow(connection.prepareStatement("SELECT username, time, ip FROM command_logs WHERE msg = ?"), "/whois " + text);
		}
	}

	@Test
	void unreachableDatabaseLeavesChatAndCommandsWorking() throws Exception {
		new File(dir, "plugins/LogMe").mkdirs();
		// Port 1 here is meant to refuse the connection, so the listener is left without one.
		Files.writeString(new File(dir, "plugins/LogMe/config.yml").toPath(), "database: {ip: 127.0.0.1, port: 1, database: logme, username: logme, password: logme}\n");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		List<LogRecord> logged = new ArrayList<>();
		Logger log = Logger.getLogger("LogMe");
		// The filter collects every record on the LogMe logger, and the empty list asserted below
		// means none was logged.
		log.setFilter(logged::add);
		ConsoleServer console = new ConsoleServer(dir, new PrintStream(out, true), "target/classes");
		console.line("join Steve");
		console.line("chat Steve hello");
		console.line("as Steve whois Steve");
		log.setFilter(null);
		// Chat is still broadcast and whois is still unknown, just as without LogMe.
		assertEquals("[Steve] <Steve> hello\n[Steve] Unknown command. Type \"help\" for help.\n", out.toString());
		assertEquals(List.of(), logged.stream().map(LogRecord::getMessage).toList());
	}

	private static void assertRow(PreparedStatement query, String msg) throws Exception {
		query.setString(1, msg);
		ResultSet row = query.executeQuery();
		assertTrue(row.next(), "no row for " + msg);
		assertEquals("Steve", row.getString("username"));
		// time holds Unix seconds and is accepted within 60 of now.
		assertTrue(Math.abs(System.currentTimeMillis() / 1000L - row.getLong("time")) < 60);
		assertEquals("127.0.0.1", row.getString("ip"));
	}
}
