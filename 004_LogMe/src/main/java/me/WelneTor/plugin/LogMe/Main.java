/*
 * Plugin entry point: on enable it writes the bundled default config if none exists, reads the
 * MySQL settings under database.*, and registers a listener that logs chat and commands with them.
 */
package me.WelneTor.plugin.LogMe;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {

    FileConfiguration config;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        config = getConfig();

        String ip       = config.getString("database.ip");
        int port        = config.getInt("database.port");
        String database = config.getString("database.database");
        String user     = config.getString("database.username");
        String pass     = config.getString("database.password");

        Bukkit.getServer().getPluginManager().registerEvents(new LogMeListener(this, ip, port, database, user, pass), this);
    }
}
