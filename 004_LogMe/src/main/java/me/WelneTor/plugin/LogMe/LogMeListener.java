/*
 * Records each player chat message and each command line as a row in a MySQL database, in the
 * chat_logs and command_logs tables. The constructor builds a JDBC URL from host, port and
 * database name and opens one connection that both handlers reuse; if connecting fails, the field
 * stays null and both handlers return without writing. Each handler inserts the player's name, a
 * timestamp, the message text and the player's IP address through a prepared statement, and prints
 * any SQL error to standard output so the event itself goes on.
 */
package me.WelneTor.plugin.LogMe;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class LogMeListener implements Listener {
    Connection connection;

    public LogMeListener(Main plugin, String ip, int port, String database, String user, String pass){
        String url = "jdbc:mysql://" + ip + ":" + port + "/" + database;
        try {
            // Opened once and shared by both handlers; if it fails, the error is only printed, the
            // field stays null and nothing is logged.
            connection = DriverManager.getConnection(url, user, pass);
        } catch (SQLException ex) {
            System.out.println("An error occured in LogMe, please report this to JaneDoe - check your MySQL details");
            System.out.println("------------------------------");
            ex.printStackTrace();
            System.out.println("------------------------------");
        }
    }

    /**
     * LOWEST priority runs this handler before other listeners, so the text is logged as the
     * player sent it, even if a later listener changes or cancels the event.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerChat(AsyncPlayerChatEvent e){
        Player who = e.getPlayer();
        String message = e.getMessage();
        // A null connection means the constructor could not connect; returning here keeps
        // prepareStatement from throwing a NullPointerException.
        if (connection == null) {
            return;
        }

        try {
            String ip = who.getAddress().getAddress().getHostAddress();
            // The values are bound to placeholders, so quotes or other SQL characters in a chat
            // message are stored as text and don't change the query.
            PreparedStatement statement = connection.prepareStatement("INSERT INTO chat_logs (`username`, `time`, `msg`, `ip`) VALUES (?, ?, ?, ?)");
            statement.setString(1, who.getName());
            // Unix time in seconds
            statement.setLong(2, System.currentTimeMillis() / 1000L);
            statement.setString(3, message);
            statement.setString(4, ip);
            statement.execute();
            statement.close();
        } catch (SQLException ex) {
            System.out.println("An error occured in LogMe, please report this to JaneDoe - check your MySQL details");
            System.out.println("------------------------------");
            ex.printStackTrace();
            System.out.println("------------------------------");
        }
    }

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerCommandPreprocess(PlayerCommandPreprocessEvent e){
        Player who = e.getPlayer();
        String message = e.getMessage();
        if (connection == null) {
            return;
        }

        try {
            String ip = who.getAddress().getAddress().getHostAddress();
            // The message here is the full command line as typed, including its leading slash.
            PreparedStatement statement = connection.prepareStatement("INSERT INTO command_logs (`username`, `time`, `msg`, `ip`) VALUES (?, ?, ?, ?)");
            statement.setString(1, who.getName());
            // Unix time in seconds
            statement.setLong(2, System.currentTimeMillis() / 1000L);
            statement.setString(3, message);
            statement.setString(4, ip);
            statement.execute();
            statement.close();
        } catch (SQLException ex) {
            System.out.println("An error occured in LogMe, please report this to JaneDoe - check your MySQL details");
            System.out.println("------------------------------");
            ex.printStackTrace();
            System.out.println("------------------------------");
        }
    }
}
