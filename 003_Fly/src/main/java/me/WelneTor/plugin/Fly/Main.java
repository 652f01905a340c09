/*
 * Plugin entry point that grants timed flight, keeping each player's state in the config under
 * users.<name> (flying, flyingStarted, paidBy, expectFalling). onEnable hooks Vault permissions
 * and economy when they are present, publishes the instance as me, registers FlyListener and
 * schedules cron. The fly command writes these entries, cron ends entries that are older than
 * config.length seconds, and the listener reads expectFalling to cancel the fall that follows. A
 * reload runs onDisable, reloadConfig and then onEnable, in that order.
 */
package me.WelneTor.plugin.Fly;

import java.io.IOException;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.MetricsLite;

public final class Main extends JavaPlugin {
	/**
	 * Set only when Vault has a registered Permission provider.
	 */
	private Permission perms;
	private Economy econ;
	private boolean vault;
	/**
	 * True only when Vault is present, economy.enabled is set and an Economy provider was found.
	 */
	private boolean economy = false;
	private FileConfiguration config;
	/**
	 * Static instance that FlyListener reads, assigned in onEnable before the listener is
	 * registered.
	 */
	public static Main me;
	/**
	 * Scheduler task id, kept so onDisable can cancel the repeating sweep.
	 */
	private int timer;
	private MetricsLite metrics;
	/**
	 * Ends flight for each stored user whose time has run out, skipping fly.bypass holders. It
	 * disables flight if they are online, sets expectFalling so the listener cancels their next
	 * fall, and refunds economy.return to the recorded payer. The config is saved once at the end,
	 * even when nothing changed.
	 */
	public void cron() {
		ConfigurationSection configSection = config.getConfigurationSection("users");
		// Null until a first users entry has been written.
		if(configSection == null) {
			return;
		}
		// getKeys(false) yields only the direct children, so each key is a player name.
		for(String key : configSection.getKeys(false)) {
			OfflinePlayer player = Bukkit.getServer().getOfflinePlayer(key);
			if(configSection.getBoolean(key+".flying")) {
				if(!hasPermission("fly.bypass",player.getName())) {
					// Example: flyingStarted 1,000,000 and length 60 expire once the current time
					// reaches 1,060,000 ms. A missing flyingStarted reads as 0 and expires at
					// once.
					if(System.currentTimeMillis()-configSection.getLong(key+".flyingStarted") >= config.getLong("config.length")*1000) {
						configSection.set(key+".flying", false);
						if(player.isOnline()) {
							player.getPlayer().setAllowFlight(false);
						}
						config.set("users."+player.getName()+".expectFalling", true);
						// paidBy is null for console grants and bypass holders, so those players
						// get no refund.
						if (economy && configSection.getString(key+".paidBy") != null) {
							econ.depositPlayer(configSection.getString(key+".paidBy"), config.getDouble("economy.return"));
						}
						Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED+"[Fly]"+ChatColor.DARK_GREEN+key+" is no longer flying due to timeout!");
					}
				}
			}
		}
		saveConfig();
	}
	public void onEnable() {
		// Writes the bundled config.yml only when no file exists yet.
		this.saveDefaultConfig();
		config=getConfig();
		me=this;
		if (getServer().getPluginManager().getPlugin("Vault") != null) {
			getLogger().info("Found Vault! Hooking into Vault...");
			// If this hook fails, hasPermission falls back to op status.
			vault = setupPermissions();
			if(!vault) {
				getLogger().severe("Failed to hook into Vault Permissions! Defaulting to OP.");
			}
			if(config.getBoolean("economy.enabled")) {
				economy = setupEconomy();
				if (!economy) {
					getLogger().severe("Failed to hook into Vault Economy!");
				}
			}
		}else {
			getLogger().info("I couldn't find Vault, so I'm defaulting to OP");
		}
		getServer().getPluginManager().registerEvents(new FlyListener(), this);
		// Runs on the main thread, first at once, then every config.cronjobTimer ticks; 1200
		// ticks is 60 s at 20 ticks per second.
		timer=getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() { public void run() { cron();} }, 0L, config.getLong("config.cronjobTimer"));
		try {
			// A metrics failure is only logged, and enabling continues.
			metrics=new MetricsLite(this);
			metrics.start();
		} catch (IOException e) {
			getLogger().severe("Couldn't hook into Metrics due to IO Exception");
		}
	}
	public void onDisable() {
		// Cancelling here keeps a reload, which calls onEnable again, from stacking a second
		// repeating task and a second listener.
		getServer().getScheduler().cancelTask(timer);
		HandlerList.unregisterAll(this);
		timer=0;
		metrics=null;
	}
	/**
	 * Commands are matched by label. Returning false lets Bukkit show the usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (label.equalsIgnoreCase("flycron")) {
			// flycron checks only op status and never goes through hasPermission.
			if(!sender.isOp()) {
				return false;
			}
			cron();
			return true;
		}
		if (label.equalsIgnoreCase("flyreload")) {
			// The console reloads without a permission check. The onEnable call afterwards fetches
			// getConfig again, so the cached config field follows the reloaded file.
			if(!(sender instanceof Player)) {
				this.onDisable();
				this.reloadConfig();
				sender.sendMessage(ChatColor.RED+"[Fly] "+ChatColor.DARK_GREEN+"Fly has been reloaded!");
				this.onEnable();
				return true;
			}
			if (hasPermission("fly.reload", (Player)sender)) {
				this.onDisable();
				this.reloadConfig();
				getLogger().info("Reloaded Configuration");
				sender.sendMessage(ChatColor.RED+"[Fly] "+ChatColor.DARK_GREEN+"Fly has been reloaded!");
				this.onEnable();
				return true;
			}
			sender.sendMessage("\ufffd4[Fly] \ufffd2You do not have permission to do this!");
			return true;
		}
		if (label.equalsIgnoreCase("fly")) {
			if(!(sender instanceof Player)) {
				// The console may toggle one online player for free. Granting clears paidBy, so no
				// refund is ever paid for that flight.
				if(args.length==1){
					Player other_player = getServer().getPlayer(args[0]);
					if(other_player == null) {
						sender.sendMessage(ChatColor.RED+"[Fly] "+ChatColor.DARK_GREEN+args[0]+" is not online!");
						return false;
					}
					if(!config.getBoolean("users."+other_player.getName()+".flying")) {
						other_player.setAllowFlight(true);
						other_player.sendMessage(ChatColor.RED+"[Fly]"+ChatColor.DARK_GREEN+"You are now flying!");
						sender.sendMessage(ChatColor.RED+"[Fly]"+ChatColor.DARK_GREEN+other_player.getDisplayName()+" is now flying!");
						config.set("users."+other_player.getName()+".flying", true);
						config.set("users."+other_player.getName()+".flyingStarted", System.currentTimeMillis());
						config.set("users."+other_player.getName()+".paidBy", null);
						return true;
					}
					other_player.setAllowFlight(false);
					other_player.sendMessage(ChatColor.RED+"[Fly]"+ChatColor.DARK_GREEN+"You no longer flying!");
					sender.sendMessage(ChatColor.RED+"[Fly]"+ChatColor.DARK_GREEN+other_player.getDisplayName()+" is no longer flying!");
					config.set("users."+other_player.getName()+".flying", false);
					config.set("users."+other_player.getName()+".expectFalling", true);
					return true;
				}
				sender.sendMessage(ChatColor.RED+"[Fly]"+ChatColor.DARK_GREEN+"This command can only be run by a player!");
				return false;
			}
			Player player = (Player)sender;
			if(hasPermission("fly.fly",player)) {
				// Granting to someone else charges the caller and records the caller as payer.
				// This branch can only turn flight on.
				if(hasPermission("fly.otherPlayer", player) && args.length==1) {
					Player other_player = getServer().getPlayer(args[0]);
					if(other_player == null) {
						player.sendMessage(ChatColor.RED+"[Fly]"+ChatColor.DARK_GREEN+args[0]+" is not online!");
						return false;
					}
					if(!config.getBoolean("users."+other_player.getName()+".flying")) {
						// takeMoney returns true without charging when the economy is off.
						if(!takeMoney(player)) {
							return false;
						}
						other_player.setAllowFlight(true);
						other_player.sendMessage(ChatColor.RED+"[Fly]"+ChatColor.DARK_GREEN+"You are now flying, thank "+player.getDisplayName()+"\ufffd2!");
						player.sendMessage(ChatColor.RED+"[Fly]"+ChatColor.DARK_GREEN+other_player.getDisplayName()+" is now flying!");
						config.set("users."+other_player.getName()+".flying", true);
						config.set("users."+other_player.getName()+".flyingStarted", System.currentTimeMillis());
						// A payer is recorded only when a charge was actually taken.
						config.set("users."+other_player.getName()+".paidBy", economy && !hasPermission("fly.bypass", player) ? player.getName() : null);
						return true;
					}
					player.sendMessage(ChatColor.RED+"[Fly]"+ChatColor.DARK_GREEN+"This player is already flying!");
					return false;
				}else if(!hasPermission("fly.otherPlayer", player) && args.length==1) {
					player.sendMessage(ChatColor.RED+"[Fly]"+ChatColor.DARK_GREEN+"You do not have permission to do this!");
					return false;
				}
				if (!config.getBoolean("users."+player.getName()+".flying")) {
					if (economy) {
						if(!takeMoney(player)) {
							return false;
						}
					}
					player.setAllowFlight(true);
					player.sendMessage(ChatColor.RED+"[Fly]"+ChatColor.DARK_GREEN+"You are now in fly mode!");
					config.set("users."+player.getName()+".flying", true);
					config.set("users."+player.getName()+".flyingStarted", System.currentTimeMillis());
					config.set("users."+player.getName()+".paidBy", economy && !hasPermission("fly.bypass", player) ? player.getName() : null);
				}else{
					// Turning flight off refunds economy.return to whoever paid for this flight;
					// console grants and fly.bypass holders were never charged.
					if (economy) {
						if(config.getString("users."+player.getName()+".paidBy") != null) {
							econ.depositPlayer(config.getString("users."+player.getName()+".paidBy"), config.getDouble("economy.return"));
						}
					}
					player.setAllowFlight(false);
					player.sendMessage(ChatColor.RED+"[Fly]"+ChatColor.DARK_GREEN+"You are no longer in fly mode!");
					config.set("users."+player.getName()+".flying", false);
					// The listener uses this flag to cancel the fall damage from the landing.
					config.set("users."+player.getName()+".expectFalling", true);
				}
			}else {
				sender.sendMessage(ChatColor.RED+"[Fly]"+ChatColor.DARK_GREEN+"You do not have permission to do this!");
			}
			// Only the player path reaches this save. Console toggles stay in memory until cron or
			// another path saves.
			if (config.getBoolean("config.continuousSave")) {
				saveConfig();
			}
			return true;
		}
		return false;
	}
	/**
	 * Returns whether an Economy provider was found, and econ stays null otherwise.
	 */
	private boolean setupEconomy() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
		if (economyProvider != null) {
			econ = economyProvider.getProvider();
		}
		return (econ != null);
	}
	private boolean setupPermissions() {
		if(getServer().getPluginManager().getPlugin("Vault") == null){
			return false;
		}
		RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
		if (rsp != null) {
			perms=rsp.getProvider();
		}
		return perms!=null;
	}
	/**
	 * Asks Vault when the permission hook succeeded, otherwise it grants only to ops.
	 */
	public boolean hasPermission(String permission, Player sender) {
		if(getServer().getPluginManager().getPlugin("Vault") != null && vault) {
			if(perms != null) {
				return perms.has(sender, permission);
			}
		}
		return sender.isOp();
	}
	/**
	 * Name-based variant for players who may be offline, checked against the world named "world"
	 * or by op status.
	 */
	public boolean hasPermission(String permission, String sender) {
		if(getServer().getPluginManager().getPlugin("Vault") != null && vault) {
			if(perms != null) {
				return perms.has(getServer().getWorld("world"), sender, permission);
			}
		}
		return getServer().getOfflinePlayer(sender).isOp();
	}
	/**
	 * Returns true without charging when the economy is off or the player holds fly.bypass.
	 * Otherwise it withdraws economy.price only when the balance covers it. Example: price 100 and
	 * balance 80 send a message and return false.
	 */
	public boolean takeMoney(Player player) {
		if (economy) {
			if(hasPermission("fly.bypass", player)) {
				return true;
			}
			if (econ.has(player.getName(), config.getDouble("economy.price"))) {
				econ.withdrawPlayer(player.getName(), config.getDouble("economy.price"));
			}else{
				player.sendMessage(ChatColor.RED+"[Fly]"+ChatColor.DARK_GREEN+"You do not have enough money to do this!");
				return false;
			}
			return true;
		}
		return true;
	}
}
