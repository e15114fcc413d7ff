/* Stand-in for the Bukkit server: a task for the server's thread. */
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
	/** Runs this on the server's thread at the next tick. */
	public void runTask(Plugin plugin){
		plugin.getServer().schedule(this);
	}
}
