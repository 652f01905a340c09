// Stand-in for the game server: loads the plugin jars named as arguments ("vault" starts the stand-in Vault) and
// plays each line of standard input as the host or a player would; README.md lists the lines.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;

import net.milkbowl.vault.Vault;
import net.minecraft.server.v1_5_R3.TileEntitySign;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_5_R3.CraftWorld;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer {
	private final Server server;
	private final PrintStream out;

	/** Loads and enables the plugins, Vault first, with their data under folder/plugins. */
	public ConsoleServer(File folder, PrintStream out, String... args) {
		this.out = out;
		server = new Server(out);
		File plugins = new File(folder, "plugins");
		// Vault is added first and the jars then in argument order, whereas Bukkit orders plugins
		// by the depend and softdepend lists of each plugin.yml.
		if (Arrays.asList(args).contains("vault")) {
			JavaPlugin vault = new Vault();
			vault.init(server, "Vault", plugins, null);
			server.getPluginManager().addPlugin(vault);
		}
		for (String arg : args) {
			try {
				if (!arg.equals("vault")) {
					server.getPluginManager().addPlugin(JavaPlugin.load(server, new File(arg), plugins));
				}
			} catch (Exception e) {
				out.println("Could not load " + arg + ": " + e);
			}
		}
		for (JavaPlugin plugin : server.getPluginManager().getPlugins()) {
			try {
				plugin.onEnable();
			} catch (RuntimeException e) {
				plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
			}
		}
	}

	public static void main(String[] args) throws IOException {
		System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%6$s%n");
		ConsoleServer console = new ConsoleServer(new File("."), System.out, args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line = in.readLine(); line != null && console.line(line); line = in.readLine()) {
		}
		console.stop();
	}

	private Player online(String name) {
		Player player = server.getPlayer(name);
		if (player == null) {
			throw new IllegalArgumentException(name + " is not online");
		}
		return player;
	}

	private <T extends Event> T call(T event) {
		return server.getPluginManager().callEvent(event);
	}

	private void damage(String target, EntityDamageEvent event) {
		out.println(call(event).isCancelled() ? "Damage to " + target + " cancelled" : target + " takes " + event.getDamage() + " damage");
	}

	/** The text after the first words of the line, spaces kept. */
	private static String rest(String line, int words) {
		return line.trim().split(" +", words + 1)[words];
	}

	/** Plays one line; false when it is "stop". */
	public boolean line(String line) {
		String[] a = line.trim().split(" +");
		try {
			switch (a[0]) {
				case "" -> {
				}
				case "join" -> {
					Player player = (Player) server.getOfflinePlayer(a[1]);
					player.setOnline(true);
					call(new PlayerJoinEvent(player));
				}
				case "quit", "kick" -> {
					Player player = online(a[1]);
					if (a[0].equals("kick")) {
						// A cancelled kick still goes on to the quit below, whereas Bukkit leaves
						// the player online when the kick event is cancelled.
						call(new PlayerKickEvent(player));
					}
					call(new PlayerQuitEvent(player));
					player.setOnline(false);
				}
				case "chat" -> {
					Player player = online(a[1]);
					// The event is called on this thread, while Bukkit fires it asynchronously for
					// player chat.
					AsyncPlayerChatEvent event = call(new AsyncPlayerChatEvent(player, rest(line, 2), new LinkedHashSet<>(server.getOnlinePlayers())));
					for (Player recipient : event.isCancelled() ? List.<Player>of() : event.getRecipients()) {
						recipient.sendMessage(String.format(event.getFormat(), player.getDisplayName(), event.getMessage()));
					}
				}
				case "as" -> {
					PlayerCommandPreprocessEvent event = call(new PlayerCommandPreprocessEvent(online(a[1]), "/" + rest(line, 2)));
					if (!event.isCancelled()) {
						server.dispatchCommand(event.getPlayer(), event.getMessage().substring(1));
					}
				}
				case "op" -> ((Player) server.getOfflinePlayer(a[1])).setOp(true);
				case "mode" -> online(a[1]).setGameMode(GameMode.valueOf(a[2].toUpperCase()));
				case "takeoff" -> {
					online(a[1]).setFlying(true);
					out.println(a[1] + " is flying");
				}
				case "tp" -> {
					Player player = online(a[1]);
					String world = a.length > 5 ? a[5] : player.getWorld().getName();
					player.teleport(new Location(server.createWorld(world), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4])));
				}
				case "hold" -> online(a[1]).setItemInHand(new ItemStack(Integer.parseInt(a[2])));
				case "damage" -> damage(a[1], new EntityDamageEvent(online(a[1]), DamageCause.valueOf(a[2].toUpperCase()), 4));
				case "hit" -> damage(a[2], new EntityDamageByEntityEvent(online(a[1]), online(a[2]), DamageCause.ENTITY_ATTACK, 4));
				case "shoot" -> damage(a[2], new EntityDamageByEntityEvent(new Arrow(online(a[1])), online(a[2]), DamageCause.PROJECTILE, 4));
				case "sign" -> {
					Player player = online(a[1]);
					CraftWorld world = (CraftWorld) player.getWorld();
					int x = Integer.parseInt(a[2]), y = Integer.parseInt(a[3]), z = Integer.parseInt(a[4]);
					TileEntitySign sign = new TileEntitySign();
					world.signs.put(List.of(x, y, z), sign);
					String[] lines = Arrays.copyOf((rest(line, 5) + "|||").split("\\|", -1), 4);
					SignChangeEvent event = call(new SignChangeEvent(world.getBlockAt(x, y, z), lines));
					if (!event.isCancelled()) {
						sign.lines = event.getLines();
					}
				}
				case "look" -> {
					CraftWorld world = (CraftWorld) server.getWorld(a.length > 4 ? a[4] : "world");
					TileEntitySign sign = world.getTileEntityAt(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
					out.println(sign == null ? "No sign there" : String.join(" | ", sign.lines));
				}
				case "tick" -> {
					for (int i = Integer.parseInt(a[1]); i > 0; i--) {
						server.getScheduler().tick();
					}
				}
				case "stop" -> {
					return false;
				}
				default -> server.dispatchCommand(server.getConsoleSender(), line);
			}
		} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
			out.println("Error: " + e.getMessage());
		} catch (RuntimeException e) {
			out.println("Error: " + e);
			e.printStackTrace();
		}
		return true;
	}

	/** Disables the plugins, last loaded first. */
	public void stop() {
		List<JavaPlugin> plugins = new ArrayList<>(server.getPluginManager().getPlugins());
		Collections.reverse(plugins);
		for (JavaPlugin plugin : plugins) {
			// An exception from onDisable ends this loop and leaves later plugins enabled, whereas
			// Bukkit logs it and goes on.
			plugin.onDisable();
		}
	}
}
