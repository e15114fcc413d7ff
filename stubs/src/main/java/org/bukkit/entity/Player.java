/* Stand-in for the Bukkit server: an online player, with the offline-mode UUID of its name. */
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player implements OfflinePlayer, CommandSender {
	private final Server server;
	private final String name;
	private final boolean op;
	private final UUID id;
	
	public Player(Server server, String name, boolean op){
		this.server = server;
		this.name = name;
		this.op = op;
		id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}
	
	public UUID getUniqueId(){
		return id;
	}
	
	@Override
	public String getName(){
		return name;
	}
	
	@Override
	public void sendMessage(String message){
		server.print(name, message);
	}
	
	/** An op has every permission; another player those that a plugin.yml gives by default. */
	@Override
	public boolean hasPermission(String permission){
		return op || server.isDefault(permission);
	}
}
