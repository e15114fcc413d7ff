/* Stand-in for the Bukkit server: the chat colours the plug-in uses. */
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
	DARK_RED('4'), GOLD('6'), GREEN('a'), AQUA('b'), RED('c');
	
	private final char code;
	
	ChatColor(char code){
		this.code = code;
	}
	
	@Override
	public String toString(){
		return "\u00a7" + code;
	}
	
	/** Turns each altChar followed by a colour or format character, as in "&0" or "&b", into a colour code. */
	public static String translateAlternateColorCodes(char altChar, String text){
		return text.replaceAll(Pattern.quote(String.valueOf(altChar)) + "(?=[0-9a-fk-orA-FK-OR])", "\u00a7");
	}
}
