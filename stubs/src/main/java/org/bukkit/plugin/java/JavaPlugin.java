// Stand-in for the Bukkit API's JavaPlugin and its loader: a plugin's data folder, config.yml (the jar's file as
// defaults), logger and the commands that its plugin.yml declares.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {
	private Server server;
	private String name;
	private File dataFolder;
	private URLClassLoader jar;
	private final Map<String, Command> commands = new HashMap<>();
	private FileConfiguration config;

	/** Builds the main class that the plugin.yml of a jar or class folder names, in a class loader of its own. */
	public static JavaPlugin load(Server server, File file, File pluginsFolder) throws Exception {
		URLClassLoader jar = new URLClassLoader(new URL[] {file.toURI().toURL()}, JavaPlugin.class.getClassLoader());
		URL pluginYml = jar.findResource("plugin.yml");
		if (pluginYml == null) {
			throw new FileNotFoundException(file + " holds no plugin.yml");
		}
		ConfigurationSection description = FileConfiguration.load(pluginYml, null);
		JavaPlugin plugin = (JavaPlugin) jar.loadClass(description.getString("main")).getConstructor().newInstance();
		plugin.init(server, description.getString("name"), pluginsFolder, jar);
		ConfigurationSection commands = description.getConfigurationSection("commands");
		if (commands != null) {
			for (String command : commands.getKeys(false)) {
				String usage = commands.getString(command + ".usage");
				plugin.commands.put(command.toLowerCase(), new Command(command, usage == null ? "/" + command : usage));
			}
		}
		return plugin;
	}

	/** jar is null for a plugin that comes with the server. */
	public void init(Server server, String name, File pluginsFolder, URLClassLoader jar) {
		this.server = server;
		this.name = name;
		this.dataFolder = new File(pluginsFolder, name);
		this.jar = jar;
	}

	public Server getServer() {
		return server;
	}

	public String getName() {
		return name;
	}

	public File getDataFolder() {
		return dataFolder;
	}

	public Logger getLogger() {
		return Logger.getLogger(name);
	}

	public Command getCommand(String name) {
		return commands.get(name.toLowerCase());
	}

	public FileConfiguration getConfig() {
		if (config == null) {
			reloadConfig();
		}
		return config;
	}

	public void reloadConfig() {
		File file = new File(dataFolder, "config.yml");
		try {
			config = FileConfiguration.load(file.exists() ? file.toURI().toURL() : null, FileConfiguration.load(jar == null ? null : jar.findResource("config.yml"), null));
		} catch (MalformedURLException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void saveConfig() {
		try {
			getConfig().save(new File(dataFolder, "config.yml"));
		} catch (IOException e) {
			getLogger().log(Level.SEVERE, "Could not save config.yml of " + name, e);
		}
	}

	/** Writes the jar's config.yml into the data folder unless a file is there. */
	public void saveDefaultConfig() {
		File file = new File(dataFolder, "config.yml");
		if (!file.exists()) {
			try (InputStream in = jar.findResource("config.yml").openStream()) {
				dataFolder.mkdirs();
				Files.copy(in, file.toPath());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	public void onEnable() {
	}

	public void onDisable() {
	}

	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
		return false;
	}
}
