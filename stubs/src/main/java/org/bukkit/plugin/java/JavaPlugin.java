/* Stand-in for the Bukkit server: the base class of a plug-in's main class, with its config.yml. */
package org.bukkit.plugin.java;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
	private Server server;
	private File configFile;
	private ConfigurationSection config;
	
	/** Called by the Server that loads the plug-in, before onEnable. */
	public void init(Server server, File dataFolder){
		this.server = server;
		configFile = new File(dataFolder, "config.yml");
	}
	
	@Override
	public Server getServer(){
		return server;
	}
	
	public ConfigurationSection getConfig(){
		if(config == null){
			reloadConfig();
		}
		return config;
	}
	
	/** Reads plugins/NAME/config.yml again; a missing file reads as empty. */
	public void reloadConfig(){
		config = ConfigurationSection.load(configFile);
	}
	
	public void saveConfig(){
		getConfig().save(configFile);
	}
	
	public void onEnable(){
	}
	
	public void onDisable(){
	}
	
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args){
		return false;
	}
}
