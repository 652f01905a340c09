// Stand-in for the Bukkit API's Sign block state: a copy of a sign's lines that update() writes back.
package org.bukkit.block;

import net.minecraft.server.v1_5_R3.TileEntitySign;

public class Sign extends BlockState {
	private final TileEntitySign sign;
	private final String[] lines;

	public Sign(TileEntitySign sign) {
		this.sign = sign;
		lines = sign.lines.clone();
	}

	public String[] getLines() {
		return lines;
	}

	public boolean update() {
		sign.lines = lines.clone();
		return true;
	}
}
