// Stand-in for the Bukkit API's Event; the cancelled state of Bukkit's Cancellable is kept here for every event.
package org.bukkit.event;

public abstract class Event {
	private boolean cancelled;

	public boolean isCancelled() {
		return cancelled;
	}

	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
