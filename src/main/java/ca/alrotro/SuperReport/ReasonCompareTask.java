/*
 * Runs ReasonComparator on a reported user's reasons in a scheduled task and flags the user as
 * urgent in Main.high_value on a match.
 */
package ca.alrotro.SuperReport;

import java.util.ArrayList;
import java.util.UUID;

import org.bukkit.scheduler.BukkitRunnable;

public class ReasonCompareTask extends BukkitRunnable{
	
	UUID user;
	ArrayList<Reason> reasons;
	
	public ReasonCompareTask(UUID theUser, ArrayList<Reason> theReasons){
		user = theUser;
		reasons = theReasons;
	}
	
	/**
	 * Starts the task if there are
	 * more than 5 reports.
	 */
	public void safeStart(){
		// Scheduled only from the sixth report on.
		if(reasons.size() > 5){
			this.runTask(Main.main);
		}
	}
	
	@Override
	public void run(){
		// The contains check keeps each user listed at most once.
		if(ReasonComparator.compare(reasons) && !Main.high_value.contains(user)){
			Main.high_value.add(user);
		}
	}
	
}
