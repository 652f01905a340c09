/*
 * On join, optionally runs the plugin's cron sweep, then restores flight for players whose stored
 * record says they are flying. On damage, a player marked as expecting a fall has the next fall
 * damage cancelled and the mark cleared. Both handlers read shared state from the plugin config
 * under "users.<name>".
 */
package me.WelneTor.plugin.Fly;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.PlayerJoinEvent;

public class FlyListener implements Listener{
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		
		if(Main.me.getConfig().getBoolean("config.cronOnLogin")) {
			Main.me.cron();
		}
		
		Player p = e.getPlayer();
	
		if(Main.me.getConfig().getBoolean("users."+p.getName()+".flying")) {
			p.setAllowFlight(true);
		}
	}
	
	@EventHandler(priority = EventPriority.LOWEST)
	public void onEntityDamage(EntityDamageEvent event) {

	    if (!(event.getEntity() instanceof Player)) {
	    	return;
	    }
	    
	    FileConfiguration c = Main.me.getConfig();
	    
	    Player p = (Player) event.getEntity();

	    if (!c.getBoolean("users."+p.getName()+".expectFalling")) {
	        return;
	    }

	    // Other damage causes leave the mark set until a fall occurs.
	    if (event.getCause() == DamageCause.FALL) {
	    	c.set("users."+p.getName()+".expectFalling", false);
	    	event.setCancelled(true);
	    }
	    
	    if(Main.me.getConfig().getBoolean("config.continuousSave")) {
	    	Main.me.saveConfig();
	    }
	    
	}
}
