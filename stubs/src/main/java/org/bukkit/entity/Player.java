// Stand-in for the Bukkit API's Player; the same object is the record of the player while offline.
package org.bukkit.entity;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.ItemStack;

public class Player implements OfflinePlayer, CommandSender, Entity {
	private final String name;
	private boolean online, op, allowFlight, flying;
	private long firstPlayed, lastPlayed;
	private GameMode gameMode = GameMode.SURVIVAL;
	private Location location;
	private ItemStack itemInHand = new ItemStack(0);

	public Player(String name) {
		this.name = name;
	}

	/** Joining puts the player in world "world" at 0 64 0, not allowed to fly. */
	public void setOnline(boolean online) {
		lastPlayed = System.currentTimeMillis();
		if (firstPlayed == 0) {
			firstPlayed = lastPlayed;
		}
		if (online) {
			location = new Location(Bukkit.getServer().getWorld("world"), 0, 64, 0);
			setAllowFlight(false);
		}
		this.online = online;
	}

	public String getName() {
		return name;
	}

	public String getDisplayName() {
		return name;
	}

	public boolean isOnline() {
		return online;
	}

	public Player getPlayer() {
		return online ? this : null;
	}

	public boolean isOp() {
		return op;
	}

	public void setOp(boolean op) {
		this.op = op;
	}

	/** Without a permissions plugin, ops hold every permission and others none. */
	public boolean hasPermission(String permission) {
		return op;
	}

	public boolean hasPlayedBefore() {
		return firstPlayed != 0;
	}

	public long getFirstPlayed() {
		return firstPlayed;
	}

	public long getLastPlayed() {
		return lastPlayed;
	}

	/** The console has no beds, so no home is ever set. */
	public Location getBedSpawnLocation() {
		return null;
	}

	/** The console gives no experience, so the level stays 0. */
	public int getLevel() {
		return 0;
	}

	public World getWorld() {
		return location.getWorld();
	}

	public Location getLocation() {
		return location;
	}

	public void teleport(Location location) {
		this.location = location;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public void setGameMode(GameMode gameMode) {
		this.gameMode = gameMode;
	}

	/** Taking the ability away also ends a flight, as in the game. */
	public void setAllowFlight(boolean allowFlight) {
		this.allowFlight = allowFlight;
		flying &= allowFlight;
	}

	public boolean isFlying() {
		return flying;
	}

	public void setFlying(boolean flying) {
		if (flying && !allowFlight) {
			throw new IllegalArgumentException(name + " is not allowed to fly");
		}
		this.flying = flying;
	}

	public ItemStack getItemInHand() {
		return itemInHand;
	}

	public void setItemInHand(ItemStack itemInHand) {
		this.itemInHand = itemInHand;
	}

	public InetSocketAddress getAddress() {
		return new InetSocketAddress(InetAddress.getLoopbackAddress(), 25565);
	}

	public void sendMessage(String message) {
		Bukkit.getServer().getConsoleSender().sendMessage("[" + name + "] " + message);
	}
}
