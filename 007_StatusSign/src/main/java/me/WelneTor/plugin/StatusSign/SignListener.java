/*
 * Turns a sign whose first line is [check] into a status sign for the player named on its second
 * line, records the sign's world and block coordinates under signs.<name> in the plugin config,
 * and saves that config. On join, quit and kick the same entry is looked up, and if its world is
 * loaded and the block still holds a sign, the third line is rewritten to green Online or red
 * Offline. Entries are keyed by player name, so placing a second sign for the same name replaces
 * the stored position.
 */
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
		// Case is ignored, so [Check] or [CHECK] also match; any other sign is left untouched and
		// nothing is stored.
		if(!ev.getLine(0).equalsIgnoreCase("[check]")){ return; }
		// The second line as typed is the lookup name; the key and the displayed name come from
		// the returned player rather than this text.
		OfflinePlayer player = Main.me.getServer().getOfflinePlayer(ev.getLine(1));
		ev.setLine(0, "---------------");
		ev.setLine(1, ChatColor.RED + player.getName());
		// Status is set once, from whether the player is online when the sign is placed; later
		// changes come only from the join, quit and kick handlers.
		ev.setLine(2, player.isOnline() ? ChatColor.GREEN + "Online" : ChatColor.RED + "Offline");
		ev.setLine(3, "---------------");
		// For a player name N, the values land at signs.N.x, signs.N.y, signs.N.z and
		// signs.N.world.
		Main.me.config.createSection("signs." + player.getName());
		Main.me.config.set("signs."+ player.getName() + ".x", ev.getBlock().getX());
		Main.me.config.set("signs."+ player.getName() + ".y", ev.getBlock().getY());
		Main.me.config.set("signs."+ player.getName() + ".z", ev.getBlock().getZ());
		Main.me.config.set("signs."+ player.getName() + ".world", ev.getBlock().getWorld().getName());
		// Saved at once so the position survives a restart; the handlers below read the same
		// in-memory config.
		Main.me.saveConfig();
				
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent ev){
		FileConfiguration config = Main.me.config;
		if(!config.contains("signs."+ ev.getPlayer().getName()))return;
		// A world that is not loaded returns null, and getBlockAt would then fail on it.
		if(Main.me.getServer().getWorld(config.getString("signs."+ ev.getPlayer().getName()+".world")) == null)return;
		Block b = Main.me.getServer().getWorld(config.getString("signs."+ ev.getPlayer().getName()+".world")).getBlockAt(config.getInt("signs."+ ev.getPlayer().getName()+".x"), config.getInt("signs."+ ev.getPlayer().getName()+".y"), config.getInt("signs."+ ev.getPlayer().getName()+".z"));
		if(!(b.getState() instanceof Sign))return;
		// The same stored world and coordinates are read again to get the internal sign entity;
		// a world that is not loaded or a sign that no longer stands is skipped above.
		TileEntitySign signEntity = (TileEntitySign) ((CraftWorld) Main.me.getServer().getWorld(config.getString("signs."+ ev.getPlayer().getName()+".world"))).getTileEntityAt(config.getInt("signs."+ ev.getPlayer().getName()+".x"), config.getInt("signs."+ ev.getPlayer().getName()+".y"), config.getInt("signs."+ ev.getPlayer().getName()+".z"));
		
		// Only the third line is replaced; the other three keep what the sign already shows.
		String[] lines = ((Sign) b.getState()).getLines();
		lines[2] = ChatColor.GREEN + "Online";
		signEntity.lines = lines;
		((Sign) b.getState()).update();
		// The edited array was put into the internal sign entity directly, and that entity's
		// update runs last, after the block state update.
		signEntity.update();
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent ev){
		FileConfiguration config = Main.me.config;
		if(!config.contains("signs."+ ev.getPlayer().getName()))return;
		// Same lookup as on join: a missing entry, an unloaded world or a removed sign ends the
		// handler.
		if(Main.me.getServer().getWorld(config.getString("signs."+ ev.getPlayer().getName()+".world")) == null)return;
		Block b = Main.me.getServer().getWorld(config.getString("signs."+ ev.getPlayer().getName()+".world")).getBlockAt(config.getInt("signs."+ ev.getPlayer().getName()+".x"), config.getInt("signs."+ ev.getPlayer().getName()+".y"), config.getInt("signs."+ ev.getPlayer().getName()+".z"));
		if(!(b.getState() instanceof Sign))return;
		TileEntitySign signEntity = (TileEntitySign) ((CraftWorld) Main.me.getServer().getWorld(config.getString("signs."+ ev.getPlayer().getName()+".world"))).getTileEntityAt(config.getInt("signs."+ ev.getPlayer().getName()+".x"), config.getInt("signs."+ ev.getPlayer().getName()+".y"), config.getInt("signs."+ ev.getPlayer().getName()+".z"));
		
		String[] lines = ((Sign) b.getState()).getLines();
		// Red Offline matches the text written when a sign is placed for a player who is not
		// online.
		lines[2] = ChatColor.RED + "Offline";
		signEntity.lines = lines;
		((Sign) b.getState()).update();
		signEntity.update();
	}
	
	@EventHandler
	public void onPlayerKick(PlayerKickEvent ev){
		// A kick marks the sign Offline the same way as a quit, reading the same signs.<name>
		// entry.
		FileConfiguration config = Main.me.config;
		if(!config.contains("signs."+ ev.getPlayer().getName()))return;
		if(Main.me.getServer().getWorld(config.getString("signs."+ ev.getPlayer().getName()+".world")) == null)return;
		Block b = Main.me.getServer().getWorld(config.getString("signs."+ ev.getPlayer().getName()+".world")).getBlockAt(config.getInt("signs."+ ev.getPlayer().getName()+".x"), config.getInt("signs."+ ev.getPlayer().getName()+".y"), config.getInt("signs."+ ev.getPlayer().getName()+".z"));
		if(!(b.getState() instanceof Sign))return;
		TileEntitySign signEntity = (TileEntitySign) ((CraftWorld) Main.me.getServer().getWorld(config.getString("signs."+ ev.getPlayer().getName()+".world"))).getTileEntityAt(config.getInt("signs."+ ev.getPlayer().getName()+".x"), config.getInt("signs."+ ev.getPlayer().getName()+".y"), config.getInt("signs."+ ev.getPlayer().getName()+".z"));
		
		String[] lines = ((Sign) b.getState()).getLines();
		lines[2] = ChatColor.RED + "Offline";
		signEntity.lines = lines;
		((Sign) b.getState()).update();
		signEntity.update();
	}
	
}
