// Stand-in for Vault's Chat API; the stand-in Vault plugin provides it.
package net.milkbowl.vault.chat;

import org.bukkit.World;

public interface Chat {
	String getPlayerPrefix(World world, String player);

	String getPlayerSuffix(World world, String player);
}
