package ca.alrotro.SuperReport;

import com.google.common.collect.Lists;

import java.util.ArrayList;

/**
 * Decides whether a player's reports are similar enough to mark them urgent.
 */
public class ReasonComparator {
	
	/**
	 * Matched as lowercase substrings, so "Hacking" and "hacker" both count as "hack".
	 */
	public static String[] common = {
		"spam",
		"annoy",
		"hack",
		"grief",
		"mean",
		"cheat"
	};
	
	public static boolean compare(ArrayList<Reason> reports){
		
		//collect the plain reason texts
		ArrayList<String> reasons = Lists.newArrayList();
		for(Reason r : reports){
			reasons.add(r.getReason());
		}
		
		/* --- 
		 * 
		 * Series of tests to check if the report is
		 * more relevant than regular reports.
		 * 
		 */
		
		//RULE 1: 3 or more reports on same user contain a common reason
		
		boolean secondCommon = false;
		// firstCommon marks the first match and secondCommon the second; a third match returns
		// true. For example, reasons "spam", "x", "grief", "hack" pass.
		boolean firstCommon = false; //set to true when the first common reason is found
		for(String s : reasons){
			if(isCommon(s)){
				//two common reasons were already found, this is the third
				if(secondCommon){
					return true;
				}
				//second common reason found
				if(firstCommon){
					secondCommon = true;
					continue;
				}
				firstCommon = true;
				
			}
		}
		
		//if rule #1 isn't successful, try rule 2:
		//RULE 2: three consecutive reports share a word
		
		String first = null;
		// Slides a window over consecutive reasons. The first two fill it, then each new reason is
		// tested against the two before it.
		String second = null;
		for(String s : reasons){
			if(first==null){
				first = s;
				continue;
			}
			if(second==null){
				second = s;
				continue;
			}
			
			if(sharesWord(s, first, second)){
				return true;
			}
			first = second;
			second = s;
		}
		
		//no rule matched
		return false;
	}
	
	/**
	 * Words are split on spaces and tested with contains, so a match is a case-sensitive
	 * substring. A one-letter word found in both other reasons is enough.
	 */
	private static boolean sharesWord(String current, String first, String second){
		for(String w : current.split(" ")){
			if(first.contains(w)){
				if(second.contains(w)){
					return true;
				}
			}
		}
		for(String w : first.split(" ")){
			if(current.contains(w)){
				if(second.contains(w)){
					return true;
				}
			}
		}
		for(String w : second.split(" ")){
			if(first.contains(w)){
				if(current.contains(w)){
					return true;
				}
			}
		}
		return false;
	}
	
	private static boolean isCommon(String s){
		for(String st : common){
			if(s.toLowerCase().contains(st)){
				return true;
			}
		}
		return false;
	}
}
