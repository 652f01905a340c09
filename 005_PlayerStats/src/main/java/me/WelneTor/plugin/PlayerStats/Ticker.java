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
			// Each run comes 1200 ticks (60 seconds) after the last, so it adds 60 per online player. A
			// missing entry starts from 0.
			config.set("users." + player.getName() + ".onlineTime", config.getInt("users." + player.getName() + ".onlineTime") + 60);
		}
		
		Main.me.saveConfig();
	}

}
