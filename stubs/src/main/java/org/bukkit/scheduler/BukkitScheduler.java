// Stand-in for the Bukkit API's BukkitScheduler: repeating tasks that run as the console's clock ticks.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
	private static class Task {
		JavaPlugin plugin;
		Runnable task;
		long next, period;
	}

	private final Map<Integer, Task> tasks = new LinkedHashMap<>();
	private int lastId;
	private long now;

	/** The task first runs delay ticks from now (on the next tick for 0), then every period ticks. */
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		Task t = new Task();
		t.plugin = plugin;
		t.task = task;
		t.next = now + delay;
		t.period = Math.max(1, period);
		tasks.put(++lastId, t);
		return lastId;
	}

	/** Runs on the ticking thread as well, so that the console's lines keep their order. */
	public int scheduleAsyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
		return scheduleSyncRepeatingTask(plugin, task, delay, period);
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	public void cancelTasks(JavaPlugin plugin) {
		tasks.values().removeIf(t -> t.plugin == plugin);
	}

	public void tick() {
		now++;
		for (Task t : new ArrayList<>(tasks.values())) {
			if (t.next <= now && tasks.containsValue(t)) {
				t.next = now + t.period;
				t.task.run();
			}
		}
	}
}
