/*
 * Bukkit listener that applies the flight state stored in the plugin's shared config, reached
 * through Main.me, to join and damage events. On join it can first run the timeout sweep, then
 * gives flight back to players whose entry is still marked as flying. Damage handling cancels the
 * first fall after Main has set expectFalling, and it blocks hits from survival players who are
 * flying, whether by hand or by arrow, unless they hold fly.dmgbypass.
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
		// The sweep runs before the flying check, so an entry that has just timed out reads false
		// and the player does not get flight back.
		if (Main.me.getConfig().getBoolean("config.cronOnLogin")) {
			Main.me.cron();
		}

		Player player = event.getPlayer();
		if(Main.me.getConfig().getBoolean("users."+player.getName()+".flying")) {
			player.setAllowFlight(true);
		}
	}
	/**
	 * LOWEST runs before other handlers, so they see the cancelled state.
	 */
	@EventHandler(priority=EventPriority.LOWEST)
	public void onEntityDamage(EntityDamageEvent event) {
		if (!(event.getEntity() instanceof Player)) {
			//Only interested in players
			return;
		}
		FileConfiguration config = Main.me.getConfig();

		Player player = (Player)event.getEntity();

		// Main sets this flag whenever flight ends, so only the landing after flying is protected.
		if (!config.getBoolean("users."+player.getName()+".expectFalling")) {
			return;
		}
		// The flag is cleared only by a fall, so other damage leaves it set until the next fall.
		if (event.getCause() == EntityDamageEvent.DamageCause.FALL) {
			config.set("users."+player.getName()+".expectFalling", false);
			event.setCancelled(true);
		}
		// The save is reached for any damage while the flag is set, not only for a cancelled fall.
		if (Main.me.getConfig().getBoolean("config.continuousSave")) {
			Main.me.saveConfig();
		}
	}
	@EventHandler(priority=EventPriority.LOWEST)
	public void onDamage(EntityDamageByEntityEvent event) {
		Entity damagedBy = event.getDamager();

		if (damagedBy instanceof Player) {
			Player hitBy = (Player)event.getDamager();
			if (Main.me.hasPermission("fly.dmgbypass", hitBy)) {
				return;
			}
			// Flight in other game modes, such as creative, is not restricted here.
			if (hitBy.isFlying() && hitBy.getGameMode() == GameMode.SURVIVAL) {
				event.setCancelled(true);
			}
		} else if (damagedBy instanceof Arrow) {
			Arrow arrow = (Arrow)event.getDamager();
			if (arrow.getShooter() instanceof Player) {
				Player shooter = (Player)arrow.getShooter();
				if (Main.me.hasPermission("fly.dmgbypass", shooter)) {
					return;
				}
				if (!(shooter.isFlying() && shooter.getGameMode() == GameMode.SURVIVAL)) {
					return;
				}
				// The damage becomes zero and the event is left uncancelled.
				event.setDamage(0);
			}
		}
	}
}
