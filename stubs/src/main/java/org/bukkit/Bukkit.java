/* Stand-in for the Bukkit server: the static lookups the plug-in calls, answered by the running Server. */
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;

public final class Bukkit {
	static Server server;
	
	private Bukkit(){}
	
	/** An online player, the name matched ignoring case; null when none is online. */
	public static Player getPlayer(String name){
		return server.online.get(name.toLowerCase());
	}
	
	/** Its name is the one last seen for that UUID, also before a restart; null when never seen. */
	public static OfflinePlayer getOfflinePlayer(UUID id){
		return () -> server.names.get(id);
	}
}
