// Stand-in for the Vault plugin: its permission, economy and chat providers, kept in plugins/Vault/config.yml under
// players.NAME (permissions, balance, group, prefix, suffix). As Vault without a permission, economy or chat plugin
// behind it, a service named in the list "missing" gets no provider.
package net.milkbowl.vault;

import java.util.List;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Vault extends JavaPlugin implements Permission, Economy, Chat {
	@Override
	public void onEnable() {
		ServicesManager services = getServer().getServicesManager();
		List<String> missing = getConfig().getStringList("missing");
		if (!missing.contains("permission")) {
			services.register(Permission.class, this);
		}
		if (!missing.contains("economy")) {
			services.register(Economy.class, this);
		}
		if (!missing.contains("chat")) {
			services.register(Chat.class, this);
		}
	}

	private String path(String player, String key) {
		return "players." + player + "." + key;
	}

	public boolean has(Player player, String permission) {
		return has(player.getWorld(), player.getName(), permission);
	}

	public boolean has(World world, String player, String permission) {
		return getConfig().getStringList(path(player, "permissions")).contains(permission);
	}

	/**
	 * Always true in this stub; in Vault the answer comes from the permission plugin behind it.
	 */
	public boolean isEnabled() {
		return true;
	}

	public boolean hasGroupSupport() {
		return true;
	}

	public String getPrimaryGroup(Player player) {
		return getConfig().getString(path(player.getName(), "group"));
	}

	public boolean has(String player, double amount) {
		return getBalance(player) >= amount;
	}

	public double getBalance(String player) {
		return getConfig().getDouble(path(player, "balance"));
	}

	/**
	 * In this stub, withdrawal returns nothing and never refuses, so a balance can go negative;
	 * Vault's Economy returns an EconomyResponse decided by the economy plugin.
	 */
	public void withdrawPlayer(String player, double amount) {
		depositPlayer(player, -amount);
	}

	public void depositPlayer(String player, double amount) {
		getConfig().set(path(player, "balance"), getBalance(player) + amount);
		saveConfig();
	}

	public String getPlayerPrefix(World world, String player) {
		String prefix = getConfig().getString(path(player, "prefix"));
		return prefix == null ? "" : prefix;
	}

	public String getPlayerSuffix(World world, String player) {
		String suffix = getConfig().getString(path(player, "suffix"));
		return suffix == null ? "" : suffix;
	}
}
