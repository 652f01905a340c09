// Stand-in for the Bukkit API's OfflinePlayer.
package org.bukkit;

import org.bukkit.entity.Player;

public interface OfflinePlayer {
	String getName();

	boolean isOnline();

	Player getPlayer();

	boolean isOp();

	boolean hasPlayedBefore();

	Location getBedSpawnLocation();

	long getFirstPlayed();

	long getLastPlayed();
}
