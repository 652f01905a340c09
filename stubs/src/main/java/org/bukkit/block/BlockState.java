// Stand-in for the Bukkit API's BlockState: what a block holds; Sign is the one kind with content.
package org.bukkit.block;

public class BlockState {
}
