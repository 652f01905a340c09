// Stand-in for the Bukkit API's ChatColor: the colours the parts use, written as the game's section-sign codes.
package org.bukkit;

public enum ChatColor {
	BLUE('9'), DARK_GREEN('2'), GOLD('6'), GREEN('a'), RED('c'), RESET('r');

	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return "\u00a7" + code;
	}

	/** Turns altColorChar followed by a colour or format code into the game's section sign. */
	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		return textToTranslate.replaceAll("\\Q" + altColorChar + "\\E(?=[0-9A-Fa-fK-Ok-oRr])", "\u00a7");
	}
}
