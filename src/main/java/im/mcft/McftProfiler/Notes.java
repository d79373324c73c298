/*
 * Serves staff notes. sendNotes checks the permission and the profile, then either lists a
 * player's notes or inserts a new one signed with the sender's name. listNotes does the printing
 * and is also called by Profile with its own limit.
 */
package im.mcft.McftProfiler;

import java.sql.ResultSet;
import java.util.Arrays;

import org.bukkit.command.CommandSender;

public class Notes extends McftProfiler {
	
	// /note player lists the player's notes; /note player text... adds one, the sender as staff
	public static void sendNotes(CommandSender sender, String[] args, String cmdname) {
		if (!Profile.allowed(sender, "mcftprofiler.notes", cmdname))
			return;
		
		if (args.length < 1) {
			sender.sendMessage("/" + cmdname + " <player> [note]");
			return;
		}
		
		try {
			if (Profile.getProfile(sender, args[0]) == null)
				return;
			
			if (args.length == 1) {
				// Integer.MAX_VALUE as the limit lists every note; the profile view passes its max
				// notes setting instead.
				listNotes(sender, args[0], Integer.MAX_VALUE);
				return;
			}
			
			Profile.execute("INSERT INTO " + prefix + "notes (username, staff, note) VALUES (?, ?, ?);", args[0], sender.getName(),
					String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
			sender.sendMessage("Note added for " + args[0] + ".");
		} 
		catch (Exception e) {
			log(e.toString() + "exception when handling notes: " + e.getMessage(), "severe");
		}
	}
	
	// the latest notes first, at most max of them
	static void listNotes(CommandSender sender, String name, int max) throws Exception {
		ResultSet notes = Profile.execute("SELECT time, staff, note FROM " + prefix + "notes WHERE username = ? ORDER BY noteid DESC LIMIT ?;", name, max);
		
		// isBeforeFirst is false on an empty result, so the empty message goes out and the loop
		// below sends nothing.
		if (!notes.isBeforeFirst())
			sender.sendMessage("No notes for " + name + ".");
		
		while (notes.next())
			sender.sendMessage(notes.getString("time") + " " + notes.getString("staff") + ": " + notes.getString("note"));
	}
}
