/*
 * Plugin entry class: the constructor publishes the running instance in the static field so the
 * listener can reach the server and config, and enabling caches the config and registers the sign
 * listener.
 */
package me.WelneTor.plugin.StatusSign;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.Metrics;

public class Main extends JavaPlugin {
	private boolean vault;
	private boolean economy = false;

	public static Main me; //Plugin Instance - Public

	private int timer;
	private Metrics metrics;
	public FileConfiguration config;
	public Main() { //Constructor - Get Instance - Set Globals.
		super();
		me = this;
	}
	
	public void onEnable(){ //Enabled
		getLogger().info("StatusSign by Jordan");
		// Cached once here; the listener reads and writes this same object, and saveConfig writes
		// its changes to disk.
		config = getConfig();
		getServer().getPluginManager().registerEvents(new SignListener(), this);
	}
	
	public void onDisable(){ //Disable

	}
	
	
}
