// Stand-in for Vault's Permission API; the stand-in Vault plugin provides it.
package net.milkbowl.vault.permission;

import org.bukkit.World;
import org.bukkit.entity.Player;

public interface Permission {
	boolean has(Player player, String permission);

	boolean has(World world, String player, String permission);

	boolean isEnabled();

	boolean hasGroupSupport();

	String getPrimaryGroup(Player player);
}
