/* Stand-in for the Bukkit server: the static lookups the plug-in calls, answered by the running Server. */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit {
	static Server server;
	
	private Bukkit(){}
	
	/** The online player of exactly this name, ignoring case; null when none is online. */
	public static Player getPlayerExact(String name){
		return server.online.get(name.toLowerCase());
	}
	
	/** Its name is the one last seen for that UUID, also before a restart; null when never seen. */
	public static OfflinePlayer getOfflinePlayer(UUID id){
		return () -> server.names.get(id);
	}
}
