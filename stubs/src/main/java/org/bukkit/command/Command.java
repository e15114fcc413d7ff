/* Stand-in for the Bukkit server: a command that a plug-in's plugin.yml declares. */
package org.bukkit.command;

public class Command {
	public final String name;
	
	public Command(String name){
		this.name = name;
	}
}
