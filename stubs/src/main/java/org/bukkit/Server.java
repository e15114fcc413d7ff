/*
 * Stand-in for the Bukkit server: a small host that loads plug-ins by their plugin.yml, reads console
 * lines from standard input (one tick a line), dispatches commands, fires join events, runs the tasks
 * due at the next tick and prints every message as "[NAME] text". Not Bukkit's code.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
	/** Online players by lower-case name. */
	final Map<String, Player> online = new HashMap<>();
	/** Every name seen, kept in names.yml across restarts. */
	final Map<UUID, String> names = new HashMap<>();
	private final File folder;
	private final PrintStream out;
	private final PluginManager pluginManager = new PluginManager();
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Registered> commands = new HashMap<>();
	private final Map<String, String> permissionDefaults = new HashMap<>();
	private final List<Runnable> tasks = new ArrayList<>();
	private final CommandSender console = new CommandSender(){
		@Override
		public void sendMessage(String message){
			print("console", message);
		}
		
		@Override
		public boolean hasPermission(String name){
			return true;
		}
	};
	
	private record Registered(JavaPlugin plugin, Command command){}
	
	/** A server in folder, which holds plugins/ and names.yml, printing to out. */
	public Server(File folder, PrintStream out){
		this.folder = folder;
		this.out = out;
		Bukkit.server = this;
		ConfigurationSection saved = ConfigurationSection.load(new File(folder, "names.yml"));
		for(String id : saved.getKeys(false)){
			names.put(UUID.fromString(id), saved.getString(id));
		}
	}
	
	public static void main(String[] args) throws Exception{
		Server server = new Server(new File("."), System.out);
		File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
		for(File jar : jars == null ? new File[0] : jars){
			server.load(new URLClassLoader(new URL[]{jar.toURI().toURL()}, Server.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for(String line = in.readLine(); line != null; line = in.readLine()){
			try{
				if(!server.run(line)){
					break;
				}
			}catch(Exception e){
				e.printStackTrace(server.out);
			}
		}
		server.stop();
	}
	
	/** Loads the plug-in whose plugin.yml the loader holds: its commands, permissions, then onEnable. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(ClassLoader loader) throws Exception{
		Map<String, Object> description;
		try(InputStream in = loader.getResourceAsStream("plugin.yml")){
			description = new Yaml().load(in);
		}
		String name = (String) description.get("name");
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		plugin.init(this, new File(folder, "plugins/" + name));
		Map<String, Map<String, Object>> declared = (Map<String, Map<String, Object>>) description.getOrDefault("commands", Map.of());
		declared.forEach((label, command) -> {
			Registered registered = new Registered(plugin, new Command(label));
			commands.put(label.toLowerCase(), registered);
			for(String alias : (List<String>) (command == null ? List.of() : command.getOrDefault("aliases", List.of()))){
				commands.put(alias.toLowerCase(), registered);
			}
		});
		Map<String, Map<String, Object>> permissions = (Map<String, Map<String, Object>>) description.getOrDefault("permissions", Map.of());
		permissions.forEach((permission, settings) -> permissionDefaults.put(permission, settings == null ? "op" : String.valueOf(settings.get("default"))));
		plugins.add(plugin);
		plugin.onEnable();
		print("server", "Enabled " + name + " " + description.get("version"));
		return plugin;
	}
	
	/**
	 * Carries out one console line, then runs the tasks scheduled for the next tick. False for stop.
	 * Lines: join NAME [op], quit NAME, as NAME LABEL ARGS..., LABEL ARGS... (the console), stop.
	 */
	public boolean run(String line) throws Exception{
		String[] words = line.trim().split(" +");
		if(words[0].equals("stop")){
			return false;
		}else if(words[0].equals("join") && words.length > 1){
			Player player = new Player(this, words[1], words.length > 2 && words[2].equals("op"));
			online.put(words[1].toLowerCase(), player);
			names.put(player.getUniqueId(), player.getName());
			pluginManager.callEvent(new PlayerJoinEvent(player));
		}else if(words[0].equals("quit") && words.length > 1){
			online.remove(words[1].toLowerCase());
		}else if(words[0].equals("as") && words.length > 2){
			if(online.containsKey(words[1].toLowerCase())){
				dispatch(online.get(words[1].toLowerCase()), Arrays.copyOfRange(words, 2, words.length));
			}else{
				print("server", words[1] + " is not online");
			}
		}else if(!words[0].isEmpty()){
			dispatch(console, words);
		}
		List<Runnable> due = new ArrayList<>(tasks);
		tasks.clear();
		due.forEach(Runnable::run);
		return true;
	}
	
	private void dispatch(CommandSender sender, String[] words){
		Registered registered = commands.get(words[0].toLowerCase());
		if(registered == null){
			print("server", "Unknown command");
		}else{
			registered.plugin().onCommand(sender, registered.command(), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}
	
	/** Calls onDisable of each plug-in and saves the names seen. */
	public void stop(){
		for(JavaPlugin plugin : plugins){
			plugin.onDisable();
		}
		ConfigurationSection saved = ConfigurationSection.load(new File(folder, "names.yml"));
		names.forEach((id, name) -> saved.set(id.toString(), name));
		saved.save(new File(folder, "names.yml"));
	}
	
	public PluginManager getPluginManager(){
		return pluginManager;
	}
	
	public void schedule(Runnable task){
		tasks.add(task);
	}
	
	/** True when a plugin.yml gives the permission to every player (default true or not op). */
	public boolean isDefault(String permission){
		String setting = permissionDefaults.get(permission);
		return "true".equals(setting) || "not op".equals(setting);
	}
	
	/** Prints a message that who receives, without its colour codes. */
	public void print(String who, String message){
		out.println("[" + who + "] " + message.replaceAll("\u00a7.", ""));
	}
}
