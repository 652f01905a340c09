// Stand-in for mcstats' Metrics: the statistics server it reports to can't be had, so starting only says so.
package org.mcstats;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class Metrics {
	private final JavaPlugin plugin;

	public Metrics(JavaPlugin plugin) throws IOException {
		this.plugin = plugin;
	}

	public boolean start() {
		plugin.getServer().getConsoleSender().sendMessage("[Metrics] " + plugin.getName() + " started; no statistics server is reached");
		return true;
	}
}
