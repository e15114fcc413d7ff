package ca.alrotro.SuperReport;

import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * One report on a player. toString and fromString must use the same format, because reports are
 * saved and loaded through them.
 */
public class Reason {
	private String reason;
	private UUID senderUUID;
	private String senderLastname;
	
	/**
	 * A report for someone.
	 * 
	 * @param reasonText
	 * 		The short text used to identify vital info
	 * @param sender
	 * 		The player who submitted this report.
	 */
	public Reason(String reasonText, Player sender){
		setReason(reasonText);
		setSenderUUID(sender.getUniqueId());
		setSenderLastname(sender.getName());
	}
	
	//private constructor for deserialization
	private Reason(){}
	
	/**
	 * <b>reason:</b>
	 * <br>
	 * Describes the reason player was reported (used for similarity comparison)
	 * <p>
	 * @return 
	 * The String representation of the reason
	 * 
	 */
	public String getReason() {
		return reason;
	}

	/**
	 * <p>
	 * The String representation of the reason
	 * <br>
	 * <i>Should be short representation of the issue</i>
	 */
	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * <b>Sender UUID:</b>
	 * <br>
	 * UUID of player who reported.
	 * <p>
	 * @return
	 * The submitter's UUID
	 */
	public UUID getSenderUUID() {
		return senderUUID;
	}

	/**
	 * <p>
	 * The UUID of player who submitted the report.
	 */
	public void setSenderUUID(UUID senderUUID) {
		this.senderUUID = senderUUID;
	}

	/**
	 * <b>Sender lastname:</b>
	 * <br>
	 * The last known submitter username
	 * <p>
	 * @return
	 * The last known name, may be out-dated.
	 */
	public String getSenderLastname() {
		return senderLastname;
	}

	/**
	 * <p>
	 * The submitter's last known name.
	 */
	public void setSenderLastname(String senderLastname) {
		this.senderLastname = senderLastname;
	}
	
	/**
	 * <b>From string:</b>
	 * <br>
	 * Makes a reason from serialized string.
	 * <br>
	 * Serialized with toString().
	 * <p>
	 * @param s
	 * A String in the format "senderLastname senderUUID: reason"
	 */
	public static Reason fromString(String s){
		// Parses "name uuid: reason". For example, "Steve <uuid>: spam in chat" gives the name
		// "Steve", that UUID and the reason "spam in chat".
		Reason r = new Reason();
		
		// The name must contain no space, because the UUID is taken as the second space-separated
		// token.
		String lastName = s.split(" ")[0];
		String uuid = s.split(": ")[0].split(" ")[1];
		String reason = s.split(": ", 2)[1];
		r.setReason(reason);
		r.setSenderLastname(lastName);
		r.setSenderUUID(UUID.fromString(uuid));
		
		return r;
	}
	
	@Override
	public String toString(){
		// This format is read back by fromString, so changing it breaks loading saved reports.
		return senderLastname + " " + senderUUID.toString() + ": " + reason;
	}
	
}
