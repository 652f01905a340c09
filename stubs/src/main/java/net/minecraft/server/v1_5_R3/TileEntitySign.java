// Stand-in for the game's TileEntitySign: the four lines of a sign standing in a world.
package net.minecraft.server.v1_5_R3;

public class TileEntitySign {
	public String[] lines = {"", "", "", ""};

	/** The game would send the lines to the players nearby; the console has none to tell, and "look" reads them. */
	public void update() {
	}
}
