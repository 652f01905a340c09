// Stand-in for mcstats' MetricsLite; see Metrics.
package org.mcstats;

import java.io.IOException;

import org.bukkit.plugin.java.JavaPlugin;

public class MetricsLite extends Metrics {
	public MetricsLite(JavaPlugin plugin) throws IOException {
		super(plugin);
	}
}
