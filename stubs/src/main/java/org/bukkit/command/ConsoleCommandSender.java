// Stand-in for the Bukkit API's ConsoleCommandSender: an op whose messages the console prints as they are.
package org.bukkit.command;

import java.io.PrintStream;

public class ConsoleCommandSender implements CommandSender {
	private final PrintStream out;

	public ConsoleCommandSender(PrintStream out) {
		this.out = out;
	}

	public void sendMessage(String message) {
		out.println(message);
	}

	public boolean isOp() {
		return true;
	}
}
