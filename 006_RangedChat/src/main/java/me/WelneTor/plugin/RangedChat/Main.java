/*
 * Bukkit plugin entry point that, when enabled, keeps the console sender and a static instance,
 * hooks into Vault's permission and chat services if Vault is loaded, starts MetricsLite and
 * registers the chat listener. Other code reaches this state through the static me field, so it
 * holds only after onEnable has run. Permission checks go through hasPermission, which prefers
 * Vault and falls back to Bukkit's own permissions.
 */
package me.WelneTor.plugin.RangedChat;

import java.io.IOException;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.ChatColor;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.mcstats.MetricsLite;

public class Main extends JavaPlugin {
 
    public boolean vaultEnabled;

    private Permission permissions;

    public Chat chat;
 
    private ConsoleCommandSender console;

    public static Main me;

    private MetricsLite metrics;

   public void onEnable () {
	   console = getServer().getConsoleSender();
       me = this;

       if (getServer().getPluginManager().getPlugin("Vault") != null) {
           info("Found Vault! Hooking into permissions!");
           setupVault();
           if (!vaultEnabled) {
               error("Couldn't hook into Vault due to unexpected error!");
           }
       }

       try {
    	   metrics = new MetricsLite(this);
    	   metrics.start();
       } catch (IOException e) {
    	   error("Couldn't hook into Metrics due to IO Exception");
       }
       // Must come after setupVault, because the listener copies Main.me.chat once when it is
       // constructed and would not see a later hook.
       getServer().getPluginManager().registerEvents(new RangedChatListener(), this);
    }

   /**
    * Only these fields are reset; chat and me keep their values.
    */
   public void onDisable () {
       console = null;
       permissions = null;
       vaultEnabled = false;
       metrics = null; 
    }

    private void setupVault() {
    	if (getServer().getPluginManager().getPlugin("Vault") == null) {
			vaultEnabled = false;
			return;
		} else {
			RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
	        // A missing provider leaves the field null while vaultEnabled still becomes true, so
	        // code that uses permissions or chat checks for null first.
	        permissions = rsp == null ? null : rsp.getProvider();

	        RegisteredServiceProvider<Chat> rsp_chat = getServer().getServicesManager().getRegistration(Chat.class);
	        chat = rsp_chat == null ? null : rsp_chat.getProvider();
	        vaultEnabled = true;
		}
	}

    public boolean hasPermission (Player player, String permission) {
        // Example: with Vault loaded but no permission provider, permissions is null and the check
        // falls through to player.hasPermission.
        return getServer().getPluginManager().getPlugin("Vault") != null && vaultEnabled && permissions != null ? permissions.has(player, permission) : player.hasPermission(permission);
    }

    private void info (String message) {
    	console.sendMessage(ChatColor.GOLD + "[RangedChat] " + ChatColor.GREEN + "[INFO] " + ChatColor.BLUE +message);
    }

    private void error (String message) {
    	console.sendMessage(ChatColor.GOLD + "[RangedChat] " + ChatColor.RED + "[ERROR] " + ChatColor.BLUE + message);
    }

}
