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
import org.mcstats.Metrics;

/**
 * Keeps per-player state in the config under users.<name>: flying, flyingStarted (milliseconds)
 * and expectFalling.
 */
public class Main extends JavaPlugin {
	
	private Permission perms;
	private Economy econ;
	private boolean vault;
	private boolean economy = false;
	private FileConfiguration config;
	/**
	 * Assigned in onEnable and read by FlyListener; null before the plugin is enabled.
	 */
	public static Main me;
	private int timer;
	private Metrics metrics;
	
	/**
	 * Ends timed-out flights. config.length is in seconds and flyingStarted in milliseconds, so a
	 * length of 300 ends a flight once 300000 ms have passed since it started.
	 */
	public void cron() {
		ConfigurationSection configSection = config.getConfigurationSection("users"); //Generate ConfigurationSection
		
		if (configSection == null) {return;} //Make sure there are users
		
		//Loop
		for (String key: configSection.getKeys(false)) {
			OfflinePlayer player = Bukkit.getServer().getOfflinePlayer(key); //Get player object
			
			//Only check players that are flying
			if (configSection.getBoolean(key + ".flying")) {
				//Time out the flight unless the player has the bypass permission
				if (!hasPermission("fly.bypass", player.getName()) && (System.currentTimeMillis() - configSection.getLong(key + ".flyingStarted") >= config.getLong("config.length")*1000)) {
					configSection.set(key + ".flying", false);
					if (player.isOnline()) {player.getPlayer().setAllowFlight(false);} //Disable flight if player is online
					if (player.isOnline()) {player.getPlayer().setFlying(false);}
					// Lets FlyListener cancel the fall that follows the forced landing.
					config.set("users." + player.getName() + ".expectFalling", true); //Check for fall damage
					
					//Give the player their money back if economy is enabled
					if (economy && configSection.getString(key + ".paidBy") != null) {
						econ.depositPlayer(configSection.getString(key + ".paidBy"), config.getDouble("economy.return"));
					}
					
					Bukkit.getServer().getConsoleSender().sendMessage(ChatColor.RED + "[Fly]" + ChatColor.DARK_GREEN + key + " is no longer flying due to timeout!");
				}
			}
		}
		
		// Writes to disk on every run, whatever config.continuousSave says.
		saveConfig();
	}
	
	@Override
	public void onEnable() {
		this.saveDefaultConfig(); 
		this.config = this.getConfig();
		me = this;
		
		//Setup Vault  
		if (getServer().getPluginManager().getPlugin("Vault") != null) {
			getLogger().info("Found Vault! Hooking into Vault...");
			// False here makes every hasPermission call fall back to op status.
			vault = setupPermissions(); //Setup permissions
			if (!vault) {getLogger().severe("Failed to hook into Vault Permissions! Defaulting to OP.");}
			//Economy stuff
			if (config.getBoolean("economy.enabled")) {
				// economy stays false unless it is enabled in the config and a provider is found;
				// takeMoney then always succeeds.
				economy = setupEconomy();
				if (!economy) {getLogger().severe("Failed to hook into Vault Economy!");}
			}
		} else {
			getLogger().info("I couldn't find Vault, so I'm defaulting to OP");
		}
		
		//Register Events
		getServer().getPluginManager().registerEvents(new FlyListener(), this);
		
		//Cron Job
		this.timer = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable() {
			@Override
			public void run() {
				cron();
			}
		}, 0, config.getLong("config.cronjobTimer"));
		
		//Setup Metrics
		try {
			this.metrics = new Metrics(this);
			this.metrics.start();
		} catch (IOException e) {
			getLogger().severe("Couldn't hook into Metrics.");
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDisable() {
		// The reload command calls onDisable then onEnable, so without this cancel each reload
		// would add another repeating cron task, and without the unregister another listener.
		getServer().getScheduler().cancelTask(timer);
		HandlerList.unregisterAll(this);
		this.timer = 0;
		metrics = null;
	}
	
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		/* Force cronjob */
		if (label.equalsIgnoreCase("flycron")) {
			// Ops only.
			if (!sender.isOp()) {return false;}
			cron();
			return true;
		}
		
		/* Reload Command */
		if (label.equalsIgnoreCase("flyreload")) {
			// Reload from the console needs no permission check.
			if (!(sender instanceof Player)) {
				this.onDisable();
				// onEnable re-reads getConfig into the config field, so the reloaded values take
				// effect.
				this.reloadConfig();
				sender.sendMessage(ChatColor.RED + "[Fly] " + ChatColor.DARK_GREEN + "Fly has been reloaded!");
				this.onEnable();
				return true;
			}
			
			Player player = (Player) sender;
			
			if (hasPermission("fly.reload", player)) {
				this.onDisable();
				this.reloadConfig();
				this.getLogger().info("Reloaded Configuration");
				sender.sendMessage(ChatColor.RED + "[Fly] " + ChatColor.DARK_GREEN + "Fly has been reloaded!");
				this.onEnable();
			} else {
				sender.sendMessage("\ufffd4[Fly] \ufffd2You do not have permission to do this!"); 
			}
			
			return true;
		}
		
		/* Fly Command */
		if (label.equalsIgnoreCase("fly")) {
			//Handle the command from the server console
			if (!(sender instanceof Player)) {
				/* Fly another player */
				if (args.length == 1) {
					Player other_player = this.getServer().getPlayer(args[0]);
					
					//Make sure the other player is online, if not send a message
					if (other_player == null) {
						sender.sendMessage(ChatColor.RED + "[Fly] " + ChatColor.DARK_GREEN + args[0] + " is not online!");
						return false;
					}
					
					
					//Turn Fly on
					if (!config.getBoolean("users." + other_player.getName() + ".flying")) {
						//Do stuff
						other_player.setAllowFlight(true);
						other_player.setFlying(true);
						//Set config, send message
						other_player.sendMessage(ChatColor.RED + "[Fly] " + ChatColor.DARK_GREEN + "You are now flying!");
						sender.sendMessage(ChatColor.RED + "[Fly] " + ChatColor.DARK_GREEN + other_player.getDisplayName() + " is now flying!");
						config.set("users." + other_player.getName() + ".flying", true);
						// cron measures the timeout from this timestamp.
						config.set("users." + other_player.getName() + ".flyingStarted", System.currentTimeMillis());
						config.set("users." + other_player.getName() + ".paidBy", null);
						return true;
					}
					//Turn Fly off
					else {
						//Do stuff
						other_player.setAllowFlight(false);
						other_player.setFlying(false);
						//Set config, send message
						other_player.sendMessage(ChatColor.RED + "[Fly] " + ChatColor.DARK_GREEN + "You no longer flying!");
						sender.sendMessage(ChatColor.RED + "[Fly] " + ChatColor.DARK_GREEN + other_player.getDisplayName() + " is no longer flying!");
						config.set("users." + other_player.getName() + ".flying", false);
						// The next fall damage for this player will be cancelled.
						config.set("users." + other_player.getName() + ".expectFalling", true);
						return true;
					}
				}
				else {
					sender.sendMessage(ChatColor.RED + "[Fly] " + ChatColor.DARK_GREEN + "This command can only be run by a player!");
					return false;
				}
			}
			
			//Handle the command from a player
			else {
				Player player = (Player) sender;
				//Make sure they have the fly permission
				if (hasPermission("fly.fly", player)) {
					
					/* Fly another player */
					if (this.hasPermission("fly.otherPlayer", player) && args.length == 1) {
						Player other_player = this.getServer().getPlayer(args[0]);
						
						//Make sure the other player is online, if not send a message
						if (other_player == null) {
							player.sendMessage(ChatColor.RED + "[Fly]" + ChatColor.DARK_GREEN + args[0] + " is not online!");
							return false;
						}
						
						//Turn Fly on
						if (!config.getBoolean("users." + other_player.getName() + ".flying")) {
							//Use money
							if (!this.takeMoney(player)) {return false;}
							
							//Do stuff
							other_player.setAllowFlight(true);
							other_player.setFlying(true);
							//Set config, send message
							other_player.sendMessage(ChatColor.RED + "[Fly] " + ChatColor.DARK_GREEN + "You are now flying, thank " + player.getDisplayName() + "!");
							player.sendMessage(ChatColor.RED + "[Fly] " + ChatColor.DARK_GREEN + other_player.getDisplayName() + " is now flying!");
							config.set("users." + other_player.getName() + ".flying", true);
							config.set("users." + other_player.getName() + ".flyingStarted", System.currentTimeMillis());
							// The sender paid, so the refund goes to them.
							config.set("users." + other_player.getName() + ".paidBy", economy && !hasPermission("fly.bypass", player) ? player.getName() : null);
							return true;
						} 
						else {
							player.sendMessage(ChatColor.RED + "[Fly] " + ChatColor.DARK_GREEN + "This player is already flying!");
							return false;
						}
					} 
					/* Do nothing if they don't have permission */
					else if (!this.hasPermission("fly.otherPlayer", player) && args.length == 1) {
						player.sendMessage(ChatColor.RED + "[Fly] " + ChatColor.DARK_GREEN + "You do not have permission to do this!"); 
						return false;
					}
					/* Fly Regularly */
					else {
						//Turn Fly on
						if (!config.getBoolean("users." + player.getName() + ".flying")) {
							//Use money if economy is enabled
							if (economy) {
								if (!this.takeMoney(player)) {return false;}
							}
							
							player.setAllowFlight(true); //Allow Flight
							player.setFlying(true); // Activate Flight
							//Alert the player and set the config
							player.sendMessage(ChatColor.RED + "[Fly] " + ChatColor.DARK_GREEN + "You are now in fly mode!");
							config.set("users." + player.getName() + ".flying", true);
							config.set("users." + player.getName() + ".flyingStarted", System.currentTimeMillis());
							config.set("users." + player.getName() + ".paidBy", economy && !hasPermission("fly.bypass", player) ? player.getName() : null);
						} else {
							//Return money to whoever paid for this flight, if economy is enabled
							if (economy && config.getString("users." + player.getName() + ".paidBy") != null) {
								econ.depositPlayer(config.getString("users." + player.getName() + ".paidBy"), config.getDouble("economy.return"));
							}
							
							//Do stuff
							player.setAllowFlight(false);
							player.setFlying(false);
							//Set config, send message
							player.sendMessage(ChatColor.RED + "[Fly] " + ChatColor.DARK_GREEN + "You are no longer in fly mode!");
							config.set("users." + player.getName() + ".flying", false);
							config.set("users." + player.getName() + ".expectFalling", true);
						}
					}
					
				} else {
					//Don't have the fly permission
					sender.sendMessage(ChatColor.RED + "[Fly]" + ChatColor.DARK_GREEN + "You do not have permission to do this!");					
				}
			}
			
			//Save config at the end
			if (config.getBoolean("config.continuousSave")) {
				this.saveConfig();
			}
			
			//Return true
			return true;
		}
		
		//Command not recognized
		return false;
	}
	
	/**
	 * True only when Vault is present and an Economy provider is registered.
	 */
	private boolean setupEconomy()
	{
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
		if (rsp != null) {econ = rsp.getProvider();}
		if (econ != null) {return true;}
		return false;
	}
	
	private boolean setupPermissions() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
		if (rsp != null) {perms = rsp.getProvider();}
		if (perms != null) {
			return true;
		}
		return false;		
	}
	
	/**
	 * Falls back to op status when Vault is absent or the permission hook failed.
	 */
	public boolean hasPermission(String permission, Player sender) {
		//Check for Vault
		if (getServer().getPluginManager().getPlugin("Vault") == null || !vault || perms == null) {
			return sender.isOp();	
		}
		
		//Return Permission
		return perms.has(sender, permission);
	}
	
	/**
	 * Name-based check used by cron for offline players; Vault is asked about the world named
	 * "world".
	 */
	public boolean hasPermission(String permission, String sender) {
		//Check for Vault
		if (getServer().getPluginManager().getPlugin("Vault") == null || !vault || perms == null) {
			return this.getServer().getOfflinePlayer(sender).isOp();	
		}
		
		//Return Permission
		return perms.has(this.getServer().getWorld("world"), sender, permission);
	}
	
	/**
	 * Succeeds without charging when economy is off or the player has fly.bypass; otherwise
	 * withdraws economy.price only if the balance covers it.
	 */
	public boolean takeMoney(Player player) {
		if (economy) {
			//Use money
			
			//Bypass Permissions
			if (hasPermission("fly.bypass", player)) return true;
			
			if (econ.has(player.getName(), config.getDouble("economy.price"))) {
				econ.withdrawPlayer(player.getName(), config.getDouble("economy.price"));
				return true;
			}
			else {
				player.sendMessage(ChatColor.RED + "[Fly] " + ChatColor.DARK_GREEN + "You do not have enough money to do this!");
				return false;
			}			
		}
		
		return true;
	}
}
