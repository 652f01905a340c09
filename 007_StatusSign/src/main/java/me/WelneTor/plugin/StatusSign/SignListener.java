package me.WelneTor.plugin.StatusSign;

import net.minecraft.server.v1_5_R3.TileEntitySign;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.craftbukkit.v1_5_R3.CraftWorld;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class SignListener implements Listener {
	@EventHandler
	public void onSignChange(SignChangeEvent ev) {
		// Only signs whose first line is [check], in any case, become status signs; line 1 must
		// hold the player name.
		if(!ev.getLine(0).equalsIgnoreCase("[check]")){ return; }
		OfflinePlayer r = Main.me.getServer().getOfflinePlayer(ev.getLine(1));
		ev.setLine(0, "---------------");
		ev.setLine(1, ChatColor.RED + r.getName());
		ev.setLine(2, r.isOnline() ? ChatColor.GREEN + "Online" : ChatColor.RED + "Offline");
		ev.setLine(3, "---------------");
		// Entries are keyed by player name, so a newer [check] sign for the same player replaces
		// the stored location.
		Main.me.f.createSection("signs." + r.getName());
		Main.me.f.set("signs."+ r.getName() + ".x", ev.getBlock().getX());
		Main.me.f.set("signs."+ r.getName() + ".y", ev.getBlock().getY());
		Main.me.f.set("signs."+ r.getName() + ".z", ev.getBlock().getZ());
		Main.me.f.set("signs."+ r.getName() + ".world", ev.getBlock().getWorld().getName());
		// Saved at once so the location is in the config file the next time the plugin loads it.
		Main.me.saveConfig();
				
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent ev){
		FileConfiguration f = Main.me.f;
		if(!f.contains("signs."+ ev.getPlayer().getName()))return;
		if(Main.me.getServer().getWorld(f.getString("signs."+ ev.getPlayer().getName()+".world")) == null)return;
		Block b = Main.me.getServer().getWorld(f.getString("signs."+ ev.getPlayer().getName()+".world")).getBlockAt(f.getInt("signs."+ ev.getPlayer().getName()+".x"), f.getInt("signs."+ ev.getPlayer().getName()+".y"), f.getInt("signs."+ ev.getPlayer().getName()+".z"));
		if(!(b.getState() instanceof Sign))return;
		// The same stored world and coordinates are read again to get the internal sign entity;
		// a world that is not loaded or a sign that no longer stands is skipped above.
		TileEntitySign w = (TileEntitySign) ((CraftWorld) Main.me.getServer().getWorld(f.getString("signs."+ ev.getPlayer().getName()+".world"))).getTileEntityAt(f.getInt("signs."+ ev.getPlayer().getName()+".x"), f.getInt("signs."+ ev.getPlayer().getName()+".y"), f.getInt("signs."+ ev.getPlayer().getName()+".z"));
		
		String[] lines = ((Sign) b.getState()).getLines();
		// Index 2 is the status line; the name and dashes set at placement are kept.
		lines[2] = ChatColor.GREEN + "Online";
		w.lines = lines;
		((Sign) b.getState()).update();
		w.update();
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent ev){
		FileConfiguration f = Main.me.f;
		if(!f.contains("signs."+ ev.getPlayer().getName()))return;
		if(Main.me.getServer().getWorld(f.getString("signs."+ ev.getPlayer().getName()+".world")) == null)return;
		Block b = Main.me.getServer().getWorld(f.getString("signs."+ ev.getPlayer().getName()+".world")).getBlockAt(f.getInt("signs."+ ev.getPlayer().getName()+".x"), f.getInt("signs."+ ev.getPlayer().getName()+".y"), f.getInt("signs."+ ev.getPlayer().getName()+".z"));
		if(!(b.getState() instanceof Sign))return;
		TileEntitySign w = (TileEntitySign) ((CraftWorld) Main.me.getServer().getWorld(f.getString("signs."+ ev.getPlayer().getName()+".world"))).getTileEntityAt(f.getInt("signs."+ ev.getPlayer().getName()+".x"), f.getInt("signs."+ ev.getPlayer().getName()+".y"), f.getInt("signs."+ ev.getPlayer().getName()+".z"));
		
		String[] lines = ((Sign) b.getState()).getLines();
		lines[2] = ChatColor.RED + "Offline";
		w.lines = lines;
		((Sign) b.getState()).update();
		w.update();
	}
	
	@EventHandler
	public void onPlayerKick(PlayerKickEvent ev){
		FileConfiguration f = Main.me.f;
		if(!f.contains("signs."+ ev.getPlayer().getName()))return;
		if(Main.me.getServer().getWorld(f.getString("signs."+ ev.getPlayer().getName()+".world")) == null)return;
		Block b = Main.me.getServer().getWorld(f.getString("signs."+ ev.getPlayer().getName()+".world")).getBlockAt(f.getInt("signs."+ ev.getPlayer().getName()+".x"), f.getInt("signs."+ ev.getPlayer().getName()+".y"), f.getInt("signs."+ ev.getPlayer().getName()+".z"));
		if(!(b.getState() instanceof Sign))return;
		TileEntitySign w = (TileEntitySign) ((CraftWorld) Main.me.getServer().getWorld(f.getString("signs."+ ev.getPlayer().getName()+".world"))).getTileEntityAt(f.getInt("signs."+ ev.getPlayer().getName()+".x"), f.getInt("signs."+ ev.getPlayer().getName()+".y"), f.getInt("signs."+ ev.getPlayer().getName()+".z"));
		
		String[] lines = ((Sign) b.getState()).getLines();
		lines[2] = ChatColor.RED + "Offline";
		w.lines = lines;
		((Sign) b.getState()).update();
		w.update();
	}
	
}
