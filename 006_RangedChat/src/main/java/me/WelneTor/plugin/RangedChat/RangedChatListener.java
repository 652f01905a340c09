/*
 * Decides for each chat message whether it stays local or goes to everyone. A sender without
 * rangedchat.global who is not holding the item set by options.item gets the ranged format, and
 * only same-world players within options.range receive the message. Anyone else gets the global
 * format. Formats come from the plugin config, with & colour codes, a prefix and suffix from
 * Vault's chat service, and placeholders turned into the event's format specifiers.
 */
package me.WelneTor.plugin.RangedChat;

import java.util.LinkedList;
import java.util.List;

import net.milkbowl.vault.chat.Chat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class RangedChatListener implements Listener {
	
	/**
	 * Captured once when the listener is constructed; it is only read when vaultEnabled is true and
	 * Vault has a chat provider.
	 */
	private Chat chat = Main.me.chat;

	/**
	 * LOWEST runs first, so later listeners see the changed format and recipients; cancelled
	 * events are left alone.
	 */
	@EventHandler(priority = EventPriority.LOWEST)
	public void onChat (AsyncPlayerChatEvent event) {
		if(event.isCancelled()) {
			return;
		} else {
			if (!hasPermission(event.getPlayer(), "rangedchat.global") && event.getPlayer().getItemInHand().getTypeId() != Main.me.getConfig().getInt("options.item")) {
				event.setFormat(doFormat(Main.me.getConfig().getString("format.message-format-ranged"), event.getMessage(), event.getPlayer()));
				// Clearing before addAll replaces the recipients, and the sender is always
				// included at distance zero.
				event.getRecipients().clear();
				event.getRecipients().addAll(getPlayers(event.getPlayer()));
			} else {
				event.setFormat(doFormat(Main.me.getConfig().getString("format.message-format-global"), event.getMessage(), event.getPlayer()));
			}
		}
	}

	public String doFormat(String replace, String message, Player player) {
		if(replace == null) {
			return "";
		}
		String tmp = ChatColor.translateAlternateColorCodes('&', replace);

		String prefix = Main.me.vaultEnabled && chat != null ? chat.getPlayerPrefix(player.getWorld(), player.getName()) : "";
		String suffix = Main.me.vaultEnabled && chat != null ? chat.getPlayerSuffix(player.getWorld(), player.getName()) : "";

		// %player% becomes %1$s and %message% becomes %2$s, the positions the chat event fills
		// with name and message; for example "&7%player%: %message%" gives "§7%1$s: %2$s".
		tmp = tmp.replace("%message%", "%2$s").replace("%player%", "%1$s").replace("%prefix%", prefix).replace("%suffix%", suffix);
		return tmp;
	}

	public boolean hasPermission (Player player, String permission) {
		return Main.me.hasPermission(player, permission);
	}

	private List<Player> getPlayers (Player player) {
		List<Player> tmp = new LinkedList<>();
		Location playerLoc = player.getLocation();
		// Squaring lets it compare with distanceSquared: a range of 50 gives 2500, and a player 30
		// and 40 blocks away (2500) is still included.
		double distance = Math.pow(Main.me.getConfig().getDouble("options.range"), 2);
		for (Player rec : Bukkit.getServer().getOnlinePlayers()) {
			// Needed because distanceSquared throws for locations in different worlds.
			if (rec.getWorld().equals(player.getWorld())) {
				if (!(playerLoc.distanceSquared(rec.getLocation()) > distance)) {
					tmp.add(rec);
				}
			}
		}
		return tmp;		
	}
}
