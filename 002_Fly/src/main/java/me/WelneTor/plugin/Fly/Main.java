package me.WelneTor.plugin.Fly;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Per-player state lives in config under users.<name>: flying, flyingStarted (epoch milliseconds)
 * and expectFalling. Permission checks go through Vault when hooked, else OP.
 */
public final class Main extends JavaPlugin {
	private Permission perms;
	private Economy econ;
	/**
	 * These record whether the permission and economy hooks succeeded.
	 */
	private boolean vault, economy = false;
	private FileConfiguration config;
	/**
	 * Set in onEnable; the listener reads config through it.
	 */
	public static Main me;
	private int timer;
	
	public void cron() { //We're going through offline players to make sure everyone has the appropriate flying status
		
		ConfigurationSection configSection = config.getConfigurationSection("users"); //Get section all our players should be under
		if(configSection == null) { //Nobody has /fly'd yet
			return;
		}
		
		for(String key : configSection.getKeys(false)) { //Loop through those keys
			OfflinePlayer p = Bukkit.getServer().getOfflinePlayer(key); //Send key to search bukkit for playername
			
			if(configSection.getBoolean(key+".flying")) { //If they're flying
				// Players with fly.bypass never time out.
				if(!hasPermission("fly.bypass", p.getName())) { //If they don't have permission
					// config.length is in seconds, so 3600 gives a limit of 3,600,000 ms. A
					// missing flyingStarted reads as 0, so such an entry times out on the first
					// pass.
					if(System.currentTimeMillis()-configSection.getLong(key+".flyingStarted")>=(config.getLong("config.length")*1000)) { //Flying status has timed out
						configSection.set(key+".flying", false); //Clear flying data
						if(p.isOnline()) { //If the player is online
							p.getPlayer().setAllowFlight(false); //Disable flight
						}
						// Set even for offline players, so the listener cancels their first fall
						// after they log back in.
						config.set("users."+p.getName()+".expectFalling", true); //Set expectFalling
						if (economy && configSection.getString(key+".paidBy") != null) { //If economy is being used and someone paid
					    	econ.depositPlayer(configSection.getString(key+".paidBy"), config.getDouble("economy.return")); //Return money to the payer
					    }
						Bukkit.getServer().getConsoleSender().sendMessage("§4[Fly] §2"+key+" is no longer flying due to timeout!");
					}
				}
			}
		}
		
		// Saves on every pass, whether or not anything changed.
		this.saveConfig(); //Save our changes
	}
	
	
	public void onEnable() {
		this.saveDefaultConfig();
		// reloadConfig replaces the config object, so this must be read again on each enable or
		// the cached field keeps the old values.
		config = this.getConfig();
		me = this;
		//Check for Vault plugin
		if (getServer().getPluginManager().getPlugin("Vault") != null) {
			getLogger().info("Found Vault! Hooking into Vault...");
			vault = setupPermissions();
			if (!vault) {
				getLogger().severe("Failed to hook into Vault Permissions! Defaulting to OP.");
			}
			if(config.getBoolean("economy.enabled")) {
				economy = setupEconomy();
				if(!economy) {
					getLogger().severe("§4Failed to hook into Vault Economy!");
				}
			}
		} else { //Vault is not installed, use op as the permission system
			getLogger().info("I couldn't find Vault, so I'm defaulting to OP");
		}
		
		getServer().getPluginManager().registerEvents(new FlyListener(), this); //We need the listener to check for players who are no longer allowed to be flying during startup or on login
		
		// The task runs on the main thread. The first run starts immediately and the period is in
		// server ticks, at 20 per second, so a cronjobTimer of 1200 is about one minute. The id is
		// kept so onDisable can cancel it.
		timer = getServer().getScheduler().scheduleSyncRepeatingTask(this, new Runnable(){
            public void run(){
            	cron();
            }
        }, 0, config.getLong("config.cronjobTimer"));
	}
	
	public void onDisable() {
		getServer().getScheduler().cancelTask(timer); //Stop the cron
		HandlerList.unregisterAll(this); //Drop the listener, which onEnable registers again
		timer = 0;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		if(label.equalsIgnoreCase("flycron")) { 
			if(!sender.isOp()) {
				return false;
			}
			this.cron(); //Run the cron job if a user is OP
			return true;
		}
		
		if(label.equalsIgnoreCase("flyreload")) { //Reload the plugin config so we don't have to use /reload
			if(!(sender instanceof Player)) { //Console sent reload
				// Going through onDisable before onEnable cancels the old timer first, so two cron
				// tasks never run side by side.
				this.onDisable(); //Run on disable
				this.reloadConfig(); //Reload config
				sender.sendMessage("§4[Fly] §2Fly has been reloaded!");
				this.onEnable(); //Start any timed events
				return true;
			}
			if(this.hasPermission("fly.reload", (Player) sender)) { //User has permission to reload plugin
				this.onDisable(); //Run on disable
				this.reloadConfig(); //Reload config
				getLogger().info("Reloaded Configuration"); //Tell console we've reloaded config
				sender.sendMessage("§4[Fly] §2Fly has been reloaded!");
				this.onEnable(); //Start any timed events
				return true;
			} else { //User doesn't have permission to reload plugin
				sender.sendMessage("§4[Fly] §2You do not have permission to do this!");
				return true;
			}
		}

		if(label.equalsIgnoreCase("fly")) { //Fly command
			if(!(sender instanceof Player)) {
				// The console path never charges or refunds, and it returns before the save below.
				if(args.length==1) { //Console sent fly command with player as argument
					Player otherp = this.getServer().getPlayer(args[0]);
					if(otherp == null) { //Can't find the player you mentioned
						sender.sendMessage("§4[Fly] §2"+args[0]+" is not online!");
						return false;
					}
					
					if(!config.getBoolean("users."+otherp.getName()+".flying")){ //Check if the player isn't already flying
						otherp.setAllowFlight(true); //They're not allowed to fly, set their status to flying
						otherp.sendMessage("§4[Fly] §2You are now flying!");
						sender.sendMessage("§4[Fly] §2"+otherp.getDisplayName()+" is now flying!");
						config.set("users."+otherp.getName()+".flying", true);
						config.set("users."+otherp.getName()+".flyingStarted", System.currentTimeMillis());
						config.set("users."+otherp.getName()+".paidBy", null); //Nobody paid
						return true;
					} else { //Disable their flight
						otherp.setAllowFlight(false); //They're allowed to fly, disable it
						otherp.sendMessage("§4[Fly] §2You no longer flying!"); //No economy code for console commands, so you'll have to E-give them more money
						sender.sendMessage("§4[Fly] §2"+otherp.getDisplayName()+" is no longer flying!");
						config.set("users."+otherp.getName()+".flying", false);
						config.set("users."+otherp.getName()+".expectFalling", true);
						return true;
					}
				} else {
					sender.sendMessage("§4[Fly] §2This command can only be run by a player!");
					return false;
				}
			} else { //User has sent the fly command
				
				Player p = (Player) sender; //Convert sender to player class
				if(this.hasPermission("fly.fly", p)) { //Check if user has permission to use the command
					// The sender pays, not the player who is given flight.
					if(this.hasPermission("fly.otherPlayer", p) && args.length==1) { //User has sent fly command and mentioned another player
						Player otherp = this.getServer().getPlayer(args[0]);
						if(otherp == null) { //Can't find the player you mentioned
							p.sendMessage("§4[Fly] §2"+args[0]+" is not online!");
							return false;
						}
						
						if(!config.getBoolean("users."+otherp.getName()+".flying")){ //Check if the player isn't already flying
							if(!this.takeMoney(p)) { //We're enabling them to fly, take the money
								return false;
							}
							otherp.setAllowFlight(true); //They're not allowed to fly, now they can
							otherp.sendMessage("§4[Fly] §2You are now flying, thank "+p.getDisplayName()+"§2!");
							p.sendMessage("§4[Fly] §2"+otherp.getDisplayName()+" is now flying!");
							config.set("users."+otherp.getName()+".flying", true);
							config.set("users."+otherp.getName()+".flyingStarted", System.currentTimeMillis());
							config.set("users."+otherp.getName()+".paidBy", economy && !this.hasPermission("fly.bypass", p) ? p.getName() : null); //The sender gets the refund
							return true;
						} else { //They're already flying, do nothing
							p.sendMessage("§4[Fly] §2This player is already flying!");
							return false;
						}
						
					} else if(!this.hasPermission("fly.otherPlayer", p) && args.length==1) {
						p.sendMessage("§4[Fly] §2You do not have permission to do this!");
						return false;
					}else { //User sent the fly command and wants to toggle flying status
						if(!config.getBoolean("users."+p.getName()+".flying")) { //User isn't currently flying
							if(economy) {
								if(!this.takeMoney(p)) {
									return false;
								}
							}
							p.setAllowFlight(true);
							p.sendMessage("§4[Fly] §2You are now in fly mode!");
							config.set("users."+p.getName()+".flying", true);
							config.set("users."+p.getName()+".flyingStarted", System.currentTimeMillis());
							config.set("users."+p.getName()+".paidBy", economy && !this.hasPermission("fly.bypass", p) ? p.getName() : null);
						} else { //User was flying
							if (economy) {
							    // Only whoever paid for this flight gets a refund; console grants and
							    // bypass holders were never charged.
							    if(config.getString("users."+p.getName()+".paidBy") != null){
	                        		econ.depositPlayer(config.getString("users."+p.getName()+".paidBy"), config.getDouble("economy.return")); //Give the payer their money back
	                        	}
							}
							p.setAllowFlight(false);
							p.sendMessage("§4[Fly] §2You are no longer in fly mode!");
							config.set("users."+p.getName()+".flying", false); //Disable flying status
							// The flag makes the listener cancel their next fall damage.
							config.set("users."+p.getName()+".expectFalling", true); //Let the plugin know they should fall in case they wanted to save themselves
						}
					}
					
				} else { //Sender cannot run command
					sender.sendMessage("§4[Fly] §2You do not have permission to do this!");
				}
				// Only the self-toggle and no-permission paths reach this save; other paths return
				// earlier and their changes wait for the next cron save.
				if(config.getBoolean("config.continuousSave")) { //If the config is set to write to file every update
					this.saveConfig(); //Save any changes
				}
				return true;
			}


		}
		// Unknown labels end here.
		return false;
	}
	
	private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        // econ stays null without a provider, which makes this return false.
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp != null) {
            econ = rsp.getProvider();
        }
        if(econ != null) {
        	return true;
        }
        return false;
    }
	
	private boolean setupPermissions() {
		if (getServer().getPluginManager().getPlugin("Vault") == null) {
			return false;
		}
		RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
		if (rsp != null) {
			perms = rsp.getProvider();
		}
		
		if(perms != null) {
			return true;
		}
		return false;
	}
	
	public boolean hasPermission(String node, Player sender) {
		// With Vault absent or its permission hook failed, OP status decides.
		if (getServer().getPluginManager().getPlugin("Vault") != null && vault && perms != null) { //Check if Vault is installed, enabled, and found a permission registration
			return perms.has(sender, node); //Vault is installed
		} else {
			return sender.isOp(); //Vault is not installed
		}
	}
	
	public boolean hasPermission(String node, String senderName) { //For players looked up by name
		if (getServer().getPluginManager().getPlugin("Vault") != null && vault && perms != null) { //Check if Vault is installed, enabled, and found a permission registration
			// Name-based checks are asked against the world named "world".
			return perms.has(this.getServer().getWorld("world"), senderName, node); //Vault is installed
		} else {
			return this.getServer().getOfflinePlayer(senderName).isOp(); //Vault is not installed
		}
	}
	
	/**
	 * This returns true without charging when the economy is not hooked or the player has
	 * fly.bypass.
	 */
	public boolean takeMoney(Player p) {
		if (economy) { //Check if the plugin has economy enabled and Vault has Economy registration
			if(this.hasPermission("fly.bypass", p)) {
				return true;
			}
            // The price comes from economy.price, but refunds pay economy.return, so the two
            // amounts can differ.
            if (econ.has(p.getName(), config.getDouble("economy.price"))) { //User has the correct amount of money
            	econ.withdrawPlayer(p.getName(), config.getDouble("economy.price")); //Take money from user
            	return true;
            } else { //User cannot afford to fly
            	p.sendMessage("§4[Fly] §2You do not have enough money to do this!");
                return false;
            }
        }
		return true;
	}
}
