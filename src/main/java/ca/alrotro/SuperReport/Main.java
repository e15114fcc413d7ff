package ca.alrotro.SuperReport;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Collects player reports in memory and writes them to the plugin config on disable. Every map
 * here is static and shared with the comparison task.
 */
public class Main extends JavaPlugin implements Listener{
	/**
	 * Keyed by the reported player's UUID. Every player who joins gets an entry, even with no
	 * reports, so onDisable also saves their last name.
	 */
	public static HashMap<UUID, ArrayList<Reason>> reports = Maps.newHashMap();
	public static ArrayList<UUID> high_value = Lists.newArrayList();
	/**
	 * Offline players are found through the inverse view, so each name may belong to only one
	 * UUID. forcePut moves a name already bound to another key to the UUID now using it.
	 */
	public static BiMap<UUID, String> lastNames = HashBiMap.create();
	/**
	 * Maps a reporter's UUID to the targets they have reported. This is never written to the
	 * config, so after a restart players can report the same target again.
	 */
	private static HashMap<UUID, ArrayList<UUID>> cannotReport = Maps.newHashMap();
	/**
	 * Set in onEnable. ReasonCompareTask schedules itself against this instance.
	 */
	public static Main main;
	private static final String prefix = ChatColor.translateAlternateColorCodes('&', "&0[&bReport&0] &f");
	
	public void onEnable(){
		getServer().getPluginManager().registerEvents(this, this); //register self as listener
		main = this; //initialize static access field
		
		reloadConfig(); //reload the config
		
		//if the config doesn't have a user section, create one
		if(!getConfig().contains("users")){
			// Creating the section stops getConfigurationSection("users") below from returning
			// null on a first run.
			getConfig().createSection("users");
		}
		
		/* 
		 * Loop through every reported user and add
		 * their reason(s) to the reports map
		 * For each player reported, add their
		 * UUID and last seen name in the 
		 * lastNames bimap
		 */
		for(String userKey : getConfig().getConfigurationSection("users").getKeys(false)){
			// Keys must be UUID strings as written by onDisable. Any other key makes
			// UUID.fromString throw and stops the loading.
			UUID userId = UUID.fromString(userKey);
			
			//check if high value report
			if(getConfig().getBoolean("users." + userKey + ".urgent")){
				high_value.add(userId);
			}
			
			// Each entry has the form produced by Reason.toString, "name uuid: reason".
			ArrayList<String> reasonStrings = Lists.newArrayList(getConfig().getStringList("users." + userKey + ".reports"));
			ArrayList<Reason> reasonList = Lists.newArrayList();
			for(String reasonString : reasonStrings){
				reasonList.add(Reason.fromString(reasonString));
			}
			reports.put(userId, reasonList);
			lastNames.forcePut(userId, getConfig().getString("users." + userKey + ".lastname"));
		}
	}
	
	public void onDisable(){
		// Writes every tracked player, including those with an empty report list. The urgent flag
		// is recomputed from high_value rather than copied from the loaded value.
		for(UUID u : reports.keySet()){
			//store reasons in the string form read back by Reason.fromString
			ArrayList<String> serialized = Lists.newArrayList();
			for(Reason reason : reports.get(u)){
				serialized.add(reason.toString());
			}
			getConfig().set("users." + u.toString() + ".reports", serialized);
			getConfig().set("users." + u.toString() + ".urgent", high_value.contains(u));
			getConfig().set("users." + u.toString() + ".lastname", lastNames.get(u));
		}
		saveConfig();
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String commandName,
			String[] args) {
		// commandName is the label typed, so every alias matches in any case. Any other label
		// falls through and still returns true.
		switch(commandName.toLowerCase()){
			case "sreport":
			case "sr":
			case "report":
			case "superr":
			case "superreport":{
				
				//check if sender used an argument (Sub-command)
				if(args == null || args.length == 0){
					//if not, send main command help text
					
					//main title and status message
					sender.sendMessage(prefix + ChatColor.AQUA + "SuperReport - A plugin by Alex Example!");
					//boolean to store if the sender has permission to view anything
					boolean noneAllowed = true;
					
					//if player can report show report command
					if(sender.hasPermission("superreport.report")){
						sender.sendMessage(prefix + ChatColor.GOLD + "/sr report <player> <reason> - Report a player.");
						noneAllowed = false;
					}
					//if player can view, show view commands
					if(sender.hasPermission("superreport.view")){
						sender.sendMessage(prefix + ChatColor.GOLD + "/sr view <player> - View reports on a player.");
						noneAllowed = false;
					}
					//if player can list urgent reports, show list commands
					if(sender.hasPermission("superreport.list")){
						sender.sendMessage(prefix + ChatColor.GOLD + "/sr list - Lists urgent reports.");
						noneAllowed = false;
					}
					
					//if player cannot see any commands:
					if(noneAllowed){
						sender.sendMessage(prefix + ChatColor.RED + "You are not allowed to use any report commands!");
					}
					
					
					
					
					return true;
				}else{
					//sender typed a sub-command
					String subcommand = args[0];
					
					///////////////////////////////////
					////////////////////////////////////
					// REPORT                         //
					//                                //
					//                                //
					////////////////////////////////////
					///////////////////////////////////
					
					if(subcommand.equalsIgnoreCase("report")){
						//player is trying to report
						
						//if player does not have permission to report, send error msg
						if(!sender.hasPermission("superreport.report")){
							sender.sendMessage(prefix + ChatColor.RED + "You are not allowed to do that!");
							return true;
						}
						
						//the sender must be a player to report
						if(sender instanceof Player){
							
							//the sender must specify 2 things: who, and reason
							//therefore there have to be at least 3 args
							if(args.length < 3){
								sender.sendMessage(prefix + ChatColor.RED + "You must specify a player and a reason!");
								return true;
							}
							
							//make uuid and retrieve player from server
							UUID target = null;
							// This only matches online players. Offline targets are found only if
							// their exact name is stored in lastNames, and that match is
							// case-sensitive.
							Player player = Bukkit.getPlayerExact(args[1]);
							//if player == null, the player is not on the server
							//so check the previously stored usernames
							if(player == null){
								//if player name exists in previously stored
								//usernames, get the uuid
								if(lastNames.containsValue(args[1])){
									target = (lastNames.inverse().get(args[1]));
								}else{
									//player does not exists,
									//cannot report user
									sender.sendMessage(prefix + ChatColor.RED + "That is not a valid player!");
									return true;
								}
								
							}else{
								//if player is online, get the uuid
								target = player.getUniqueId();
							}
							//if player already reported person
							//stop process, report was valid at
							//some point.
							if(cannotReport.containsKey(((Player) sender).getUniqueId())){
								// The stored list may be null, so it is checked before calling
								// contains.
								if(cannotReport.get(((Player) sender).getUniqueId())!=null && cannotReport.get(((Player) sender).getUniqueId()).contains(target)){
									sender.sendMessage(prefix + ChatColor.RED + "You have already reported this person!");
									return true;
								}
							}
							
							/*
							 * retrieve the reason - stored in args's indexes 2+
							 * ignore the sub-command and the target player and add
							 * each word to the reason, seperated by a space
							 */
							String reason = "";
							// Joins the arguments from index 2 with single spaces. For example,
							// ["report", "Bob", "x", "ray"] gives "x ray".
							for(int i = 2; i < args.length; i++){
								if(i > 2){
									reason += " ";
								}
								reason+=args[i]; //add arg
							}
							
							//if target has been reported before
							//just add report to array list
							if(reports.containsKey(target)){
								// The list is changed in place, and the put stores the same list
								// again.
								ArrayList<Reason> reasons = reports.get(target);
								reasons.add(new Reason(reason, ((Player) sender)));
								reports.put(target, reasons);
							}else{
								//player has not been reported before
								//create a new arraylist
								ArrayList<Reason> reasons = Lists.newArrayList();
								reasons.add(new Reason(reason, ((Player) sender)));
								reports.put(target, reasons);
							}
							//send report complete message
							sender.sendMessage(prefix + ChatColor.GREEN + "You have reported " + args[1] + " for " + reason + ".");
							
							//remember that the sender has reported this target
							//if sender has not made any reports, add a new array list
							if(cannotReport.containsKey(((Player) sender).getUniqueId())){
								ArrayList<UUID> targets = cannotReport.get(((Player) sender).getUniqueId());
								if(targets==null){
									targets = Lists.newArrayList();
								}
								targets.add(target);
								cannotReport.put(((Player) sender).getUniqueId(), targets);
							}else{
								// A sender's first report starts their list with this target.
								cannotReport.put(((Player) sender).getUniqueId(), Lists.newArrayList(target));
							}
							
							//schedule a task to analyse reasons
							//for similarities
							new ReasonCompareTask(target, reports.get(target)).safeStart();
							
						} else {
							//sender is not a player and tried to report
							sender.sendMessage(prefix + ChatColor.RED + "You must be a player to report users!");
						}
						
					} else //end report sub-command
					
					///////////////////////////////////
					////////////////////////////////////
					// View                           //
					//                                //
					//                                //
					////////////////////////////////////
					///////////////////////////////////
					
					if(subcommand.equalsIgnoreCase("view")){
						//player wishes to lookup a player report
						
						//check if player can do this
						if(!sender.hasPermission("superreport.view")){
							sender.sendMessage(prefix + ChatColor.RED + "You are not allowed to do that!");
							return true;
						}
						
						//check if player typed more than 1 arg
						//the user should have typed who to lookup,
						//meaning a total of at least 2 args
						if(args.length < 2){
							sender.sendMessage(prefix + ChatColor.RED + "You must specify a player to lookup!");
							return true;
						}
						
						//make uuid and retrieve player from server
						UUID target = null;
						// Same lookup as for reporting: online name first, then the stored exact
						// last name.
						Player player = Bukkit.getPlayerExact(args[1]);
						//if player == null, the player is not on the server
						//so check the previously stored usernames
						if(player == null){
							
							//if player name exists in previously stored
							//usernames, get the uuid
							if(lastNames.containsValue(args[1])){
								target = lastNames.inverse().get(args[1]);
							}else{
								//player does not exists,
								//cannot look up user
								sender.sendMessage(prefix + ChatColor.RED + "That is not a valid player!");
								return true;
							}
							
						}else{
							//if player is online, get the uuid
							target = player.getUniqueId();
						}
						//if player has been reported before,
						//show reports
						if(reports.containsKey(target)){
							sender.sendMessage(prefix + ChatColor.GOLD + "Reports for user " + Bukkit.getOfflinePlayer(target).getName());
							
							//check if player is high-value
							if(high_value.contains(target)){
								sender.sendMessage(prefix + ChatColor.DARK_RED + "This user has many similar reports, and should be investigated.");
							}
							
							//send each report
							for(Reason reason : reports.get(target)){
								// Shows the reporter's name as stored when the report was made,
								// which may have changed since.
								sender.sendMessage(ChatColor.GOLD + reason.getSenderLastname() + ": " + reason.getReason());
							}
							
							//reports complete
							return true;
							
						}else{
							//player has not been reported
							sender.sendMessage(prefix + ChatColor.GOLD + "This user has no reports!");
						}
						
					}// end view sub-command
					
					
					///////////////////////////////////////////
					/////////////////////////////////////////
					// List                                //
					//                                     //
					//                                     //
					/////////////////////////////////////////
					//////////////////////////////////////////
					
					if(subcommand.equalsIgnoreCase("list")){
						
						//check if player can list urgent users
						if(!sender.hasPermission("superreport.list")){
							sender.sendMessage(prefix + ChatColor.RED + "You are not allowed to do that!");
							return true;
						}
						
						//player asked for a list of high-value users
						sender.sendMessage(prefix + ChatColor.GOLD + "Urgent users:");
						//loop through each one and add them to list
						for(UUID u : high_value){
							// Targets are listed in the order they became urgent.
							sender.sendMessage(ChatColor.RED + "" + ChatColor.GOLD + Bukkit.getOfflinePlayer(u).getName());
						}
						return true;
						
					}
					
					// An unknown sub-command does nothing. Returning true keeps Bukkit from
					// printing a usage message.
					return true;
				}
			}
		}
		
		return true;
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e){
		// Making an entry here lets onDisable save this player's name. After a restart they can
		// then be reported or viewed by name while offline.
		if(!reports.containsKey(e.getPlayer().getUniqueId())) reports.put(e.getPlayer().getUniqueId(), new ArrayList<Reason>());
		
		//store players last used name
		lastNames.forcePut(e.getPlayer().getUniqueId(), e.getPlayer().getName());
		
		//check if player has view perms
		if(e.getPlayer().hasPermission("superreport.view")){
			//plural suffix for the message
			String sizeSuffix = high_value.size()==1?"":"s";
			
			//let player know how many urgent reports there are
			e.getPlayer().sendMessage(prefix + ChatColor.AQUA + "There are " + high_value.size() + " urgent report" + sizeSuffix + "! Type /sr list to view them!");
		}
	}
}
