/* Stand-in for the Bukkit server: a YAML config, read by dotted paths over nested maps. */
package org.bukkit.configuration;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

@SuppressWarnings("unchecked")
public class ConfigurationSection {
	private final Map<String, Object> map;
	
	private ConfigurationSection(Map<String, Object> map){
		this.map = map;
	}
	
	/** Reads a YAML file; a missing or empty one gives an empty config. */
	public static ConfigurationSection load(File file){
		Map<String, Object> map = null;
		if(file.exists()){
			try(Reader in = new FileReader(file, StandardCharsets.UTF_8)){
				map = new Yaml().load(in);
			}catch(IOException e){
				throw new UncheckedIOException(e);
			}
		}
		return new ConfigurationSection(map == null ? new LinkedHashMap<>() : map);
	}
	
	public void save(File file){
		file.getParentFile().mkdirs();
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer out = new FileWriter(file, StandardCharsets.UTF_8)){
			new Yaml(options).dump(map, out);
		}catch(IOException e){
			throw new UncheckedIOException(e);
		}
	}
	
	private Object get(String path){
		Object value = map;
		for(String key : path.split("\\.")){
			if(!(value instanceof Map)){
				return null;
			}
			value = ((Map<String, Object>) value).get(key);
		}
		return value;
	}
	
	/** Sets the value at path, making the sections on the way; null removes it. */
	public void set(String path, Object value){
		String[] keys = path.split("\\.");
		Map<String, Object> section = map;
		for(int i = 0; i < keys.length - 1; i++){
			Object next = section.get(keys[i]);
			if(!(next instanceof Map)){
				next = new LinkedHashMap<String, Object>();
				section.put(keys[i], next);
			}
			section = (Map<String, Object>) next;
		}
		if(value == null){
			section.remove(keys[keys.length - 1]);
		}else{
			section.put(keys[keys.length - 1], value);
		}
	}
	
	public boolean contains(String path){
		return get(path) != null;
	}
	
	public ConfigurationSection createSection(String path){
		Map<String, Object> section = new LinkedHashMap<>();
		set(path, section);
		return new ConfigurationSection(section);
	}
	
	public ConfigurationSection getConfigurationSection(String path){
		Object value = get(path);
		return value instanceof Map ? new ConfigurationSection((Map<String, Object>) value) : null;
	}
	
	/** The keys of this section; the plug-in asks for no deeper ones. */
	public Set<String> getKeys(boolean deep){
		// The deep flag is ignored here and only this section's own keys come back, unlike Bukkit,
		// where true also returns every nested key as a dotted path.
		return new LinkedHashSet<>(map.keySet());
	}
	
	public boolean getBoolean(String path){
		return Boolean.TRUE.equals(get(path));
	}
	
	public String getString(String path){
		Object value = get(path);
		return value == null ? null : value.toString();
	}
	
	public List<String> getStringList(String path){
		List<String> strings = new ArrayList<>();
		if(get(path) instanceof List){
			for(Object value : (List<Object>) get(path)){
				strings.add(String.valueOf(value));
			}
		}
		return strings;
	}
}
