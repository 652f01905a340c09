// Stand-in for the Bukkit API's Server: the players, worlds, plugins, scheduler and services of the console server.
package org.bukkit;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.craftbukkit.v1_5_R3.CraftWorld;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
	/** Everyone who has been named to the server, online or not, by lower-case name. */
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final PluginManager pluginManager = new PluginManager();
	private final BukkitScheduler scheduler = new BukkitScheduler();
	private final ServicesManager servicesManager = new ServicesManager();
	private final ConsoleCommandSender console;

	public Server(PrintStream out) {
		console = new ConsoleCommandSender(out);
		Bukkit.server = this;
		createWorld("world");
	}

	public World createWorld(String name) {
		return worlds.computeIfAbsent(name, CraftWorld::new);
	}

	public World getWorld(String name) {
		return worlds.get(name);
	}

	/** The online player of that name, else the record of an offline or unknown one; never null. */
	public OfflinePlayer getOfflinePlayer(String name) {
		return players.computeIfAbsent(name.toLowerCase(), key -> new Player(name));
	}

	public Player getPlayer(String name) {
		Player player = players.get(name.toLowerCase());
		return player != null && player.isOnline() ? player : null;
	}

	public List<Player> getOnlinePlayers() {
		return players.values().stream().filter(Player::isOnline).toList();
	}

	public ConsoleCommandSender getConsoleSender() {
		return console;
	}

	public PluginManager getPluginManager() {
		return pluginManager;
	}

	public BukkitScheduler getScheduler() {
		return scheduler;
	}

	public ServicesManager getServicesManager() {
		return servicesManager;
	}

	/** Hands the command to the plugin whose plugin.yml declares it; its usage is shown when it returns false. */
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split(" +");
		String[] args = Arrays.copyOfRange(words, 1, words.length);
		for (JavaPlugin plugin : pluginManager.getPlugins()) {
			Command command = plugin.getCommand(words[0]);
			if (command != null) {
				if (!plugin.onCommand(sender, command, words[0], args)) {
					sender.sendMessage(command.getUsage().replace("<command>", words[0]));
				}
				return true;
			}
		}
		sender.sendMessage("Unknown command. Type \"help\" for help.");
		return false;
	}
}
