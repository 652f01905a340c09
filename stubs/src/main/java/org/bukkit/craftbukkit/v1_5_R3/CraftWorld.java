// Stand-in for CraftBukkit's CraftWorld: a world of the console server and the signs standing in it.
package org.bukkit.craftbukkit.v1_5_R3;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.v1_5_R3.TileEntitySign;

import org.bukkit.World;
import org.bukkit.block.Block;

public class CraftWorld implements World {
	private final String name;
	/** By x, y, z. */
	public final Map<List<Integer>, TileEntitySign> signs = new HashMap<>();

	public CraftWorld(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Block getBlockAt(int x, int y, int z) {
		return new Block(this, x, y, z);
	}

	public TileEntitySign getTileEntityAt(int x, int y, int z) {
		return signs.get(List.of(x, y, z));
	}
}
