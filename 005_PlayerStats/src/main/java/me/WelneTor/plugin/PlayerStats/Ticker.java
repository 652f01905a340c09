package me.WelneTor.plugin.PlayerStats;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class Ticker implements Runnable {
	
	@Override
    public void run()
	{		
		for (Player player : Bukkit.getServer().getOnlinePlayers())
		{	
			FileConfiguration config = Main.me.getConfig();
			// Each run adds 20 per online player. A missing entry starts from 0.
			config.set("users." + player.getName() + ".onlineTime", config.getInt("users." + player.getName() + ".onlineTime") + 20);
		}
		
		Main.me.saveConfig();
	}

}
