// Stand-in for the Bukkit API's HandlerList: the removal of a plugin's event handlers.
package org.bukkit.event;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class HandlerList {
	public static void unregisterAll(JavaPlugin plugin) {
		Bukkit.getServer().getPluginManager().unregisterEvents(plugin);
	}
}
