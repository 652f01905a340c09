/*
 * Uses the shared plugin instance Main.me and its config to handle joins and damage. On join it
 * can run the timeout sweep and restores permission to fly for players stored as flying. The first
 * fall damage after flight is switched off (Main sets expectFalling) is cancelled. Survival
 * players who are flying and lack fly.dmgbypass can't hurt others.
 */
package me.WelneTor.plugin.Fly;

import org.bukkit.GameMode;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerJoinEvent;

public class FlyListener implements Listener {
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		if (Main.me.getConfig().getBoolean("config.cronOnLogin")) {
			Main.me.cron();
		}
		
		Player player = event.getPlayer();
		// Only permission to fly is restored; the player must take off again themselves.
		if (Main.me.getConfig().getBoolean("users." + player.getName() + ".flying")) { 
			player.setAllowFlight(true); 
		}
	}
	
	/**
	 * LOWEST priority runs first, so later listeners already see the cancellation.
	 */
	@EventHandler(priority=EventPriority.LOWEST)
	public void onEntityDamage(EntityDamageEvent event) {
		if (!(event.getEntity() instanceof Player)) {return;}
		
		FileConfiguration config = Main.me.getConfig();
		Player player = (Player) event.getEntity();
		
		/* Don't starting doing things if we don't need to! */
		if (!config.getBoolean("users." + player.getName() + ".expectFalling")) {return;}
		
		// Non-fall damage leaves expectFalling set, so a later fall is still cancelled.
		if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
			config.set("users." + player.getName() + ".expectFalling", false);
			event.setCancelled(true);
		}
		
		//Save config
		if (Main.me.getConfig().getBoolean("config.continuousSave")) {
			Main.me.saveConfig();
		}
	}
	
	@EventHandler(priority=EventPriority.LOWEST)
	public void onDamage(EntityDamageByEntityEvent event) {
		Entity damagedBy = event.getDamager();
		
		if(damagedBy instanceof Player){
			Player hitBy = (Player) event.getDamager();
			
			if (!Main.me.hasPermission("fly.dmgbypass", hitBy) && hitBy.isFlying() && (hitBy.getGameMode() == GameMode.SURVIVAL)){
				event.setCancelled(true);
			}
		}else if(damagedBy instanceof Arrow){
			Arrow arrow = (Arrow) event.getDamager();
			
			if (arrow.getShooter() instanceof Player) { 
				Player shooter = (Player) arrow.getShooter();
				
				if (!Main.me.hasPermission("fly.dmgbypass", shooter) && shooter.isFlying() && (shooter.getGameMode() == GameMode.SURVIVAL)) {
					// Arrows are not cancelled; the hit still happens, with zero damage.
					event.setDamage(0);
				}
			}
		}
	}
}
