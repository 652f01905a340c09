// Stand-in for the Bukkit API's Block.
package org.bukkit.block;

import net.minecraft.server.v1_5_R3.TileEntitySign;

import org.bukkit.World;
import org.bukkit.craftbukkit.v1_5_R3.CraftWorld;

public class Block {
	private final World world;
	private final int x, y, z;

	public Block(World world, int x, int y, int z) {
		this.world = world;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public World getWorld() {
		return world;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getZ() {
		return z;
	}

	/** The sign standing here, or an empty state where none stands; the console's blocks hold nothing else. */
	public BlockState getState() {
		TileEntitySign sign = ((CraftWorld) world).getTileEntityAt(x, y, z);
		return sign == null ? new BlockState() : new Sign(sign);
	}
}
