/*
 * Adds a /whois command to a Bukkit server that shows a player's join dates, online status and
 * play time, plus money and group when Vault services exist. onEnable schedules a Ticker every
 * 1200 ticks that adds 60 to users.<name>.onlineTime in config.yml for each online player and
 * saves the file. /whois reads that counter back through the same config. The static me reference
 * set in the constructor is how Ticker reaches the config.
 */
package me.WelneTor.plugin.PlayerStats;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.Metrics;

public class Main extends JavaPlugin
{
	// Vars
	private boolean vault;
	private Economy economy;
	private Permission permissions;
	private boolean perms;
	/**
	 * Assigned in the constructor, so Ticker can use it from the first scheduled run onward.
	 */
	public static Main me;
	private int timer;
	private Metrics metrics;

	public Main()
	{
		me = this;
	}

	public void onEnable() 
	{
		// Config
		File configFile = new File(this.getDataFolder(), "config.yml");
		// The default config is copied only when no config.yml exists yet, so recorded play times
		// survive restarts.
		if (!configFile.exists())
		{
			this.saveDefaultConfig();
		}
		
		// Startup
		this.getLogger().info("PlayerStats by Jordan");

		// Tick timer
		getServer().getScheduler().scheduleSyncRepeatingTask(this, new Ticker(), 1200L, 1200L);
		
		// Economy
		this.setupEconomy();
		
		// Permissions
		this.setupPermissions();
	}

	private boolean setupEconomy()
	{
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null)
        {
            economy = economyProvider.getProvider();
        }
        
		// economy stays null when no provider is registered, which leaves vault false and hides
		// the Money line in /whois.
		if (economy == null)
		{
			this.vault = false;
		}
		else
		{
			this.vault = true;
		}
		
        return (economy != null);
	}
	
	private boolean setupPermissions() 
	{
		RegisteredServiceProvider<Permission> permissionsProvider = getServer().getServicesManager().getRegistration(Permission.class);
        if (permissionsProvider != null) 
        {
            permissions = permissionsProvider.getProvider();
        }
        
		// Same pattern as the economy: perms is true only if a Permission provider was found, and
		// it gates the Group line.
		if (permissions == null)
		{
			this.perms = false;
		}
		else
		{
			this.perms = true;
		}
	    	
        return (permissions != null);
	}

	public void onDisable() 
	{
		// Stop the ticker
		getServer().getScheduler().cancelTasks(this);
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		// Only whois is handled; returning false for anything else lets Bukkit print the command's
		// usage.
		if (cmd.getName().equalsIgnoreCase("whois"))
		{
			if (args.length != 1)
			{
				this.sendMessage(sender, "Usage: /whois [player]");
				return true;
			}
			OfflinePlayer player = getServer().getOfflinePlayer(args[0]);
			// A name that never joined still yields an OfflinePlayer, so hasPlayedBefore is the
			// real check.
			if (player == null || !player.hasPlayedBefore())
			{
				this.sendMessage(sender, "This player has never joined before!");
				return true;
			}
			
			// Basic Info
			this.sendMessage(sender, "-------------------------------------------------");
			this.sendMessage(sender, "Name: " + ChatColor.GREEN + player.getName());
			
			// Detailed Info
			if (sender.isOp())
			{
				// Levels
				if (player.isOnline())
					this.sendMessage(sender, "Levels: " + ChatColor.GREEN + ((Player)player).getLevel());
				
				// Home
				if (player.getBedSpawnLocation() != null)
					this.sendMessage(sender, "Home: " + ChatColor.GREEN + player.getBedSpawnLocation().getBlockX() + ", " + player.getBedSpawnLocation().getBlockY() + ", " + player.getBedSpawnLocation().getBlockZ());
				else
					this.sendMessage(sender, "Home:" + ChatColor.RED + " Not set");
			}
			
			// Given Info
			this.sendMessage(sender, "First Joined: " + ChatColor.GREEN + new SimpleDateFormat("dd/MM/yy HH:mm:ss").format(player.getFirstPlayed()));
			this.sendMessage(sender, "Last Joined: " + ChatColor.GREEN + new SimpleDateFormat("dd/MM/yy HH:mm:ss").format(player.getLastPlayed()));
			this.sendMessage(sender, "Online: " + (player.isOnline() ? ChatColor.GREEN + "Yes" : ChatColor.RED + "No"));
			
			if (vault)
			{
				NumberFormat formatter = NumberFormat.getCurrencyInstance();
				// The balance is looked up by player name and formatted with the default locale's
				// currency format.
				this.sendMessage(sender, "Money: " + ChatColor.GREEN + formatter.format(economy.getBalance(player.getName())));
			}
			
			// getPlayer is null for offline players, so the group is shown only while the player
			// is online and the provider supports groups.
			if (this.perms && player.getPlayer() != null)
			{
				if (permissions.isEnabled() && permissions.hasGroupSupport())
				{
					this.sendMessage(sender, "Group: " + ChatColor.GREEN + permissions.getPrimaryGroup(player.getPlayer()));
				}
			}
			
			// getInt returns 0 for a missing key, so players the Ticker never counted fall to the
			// "not registered" branch.
			if (me.getConfig().getInt("users." + player.getName() + ".onlineTime") != 0)
			{
				int totalSeconds = me.getConfig().getInt("users." + player.getName() + ".onlineTime");
				
				// Each unit subtracts what the larger unit already holds, e.g. 90061 seconds gives
				// 1 day, 25-24=1 hour, 1501-1500=1 minute and 90061-90060=1 second.
				int Day = (int)TimeUnit.SECONDS.toDays(totalSeconds);        
				long Hours = TimeUnit.SECONDS.toHours(totalSeconds) - (Day *24);
				long Minutes = TimeUnit.SECONDS.toMinutes(totalSeconds) - (TimeUnit.SECONDS.toHours(totalSeconds)* 60);
				long Seconds = TimeUnit.SECONDS.toSeconds(totalSeconds) - (TimeUnit.SECONDS.toMinutes(totalSeconds) *60);
				
				this.sendMessage(sender, "Played: " + ChatColor.GREEN + Day + " days, " + Hours + " hours, " + Minutes + " minutes and " + Seconds + " seconds");
			}
			else
				this.sendMessage(sender, "Played: " + ChatColor.GREEN + "Play time not registered");
			
			this.sendMessage(sender, "-------------------------------------------------");
			return true;
		}
		return false;
	}

	public void sendMessage(CommandSender sender, String message)
	{
		// RESET after the red prefix keeps the prefix colour from carrying into the message text.
		sender.sendMessage(ChatColor.RED + "[PS] " + ChatColor.RESET + message);
	}
}
