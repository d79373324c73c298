/*
 * Handles the award commands. award appends an award to a player's profiles row, and sendAwards
 * prints the stored list. Both are gated by the awards setting through disabled. Database errors
 * are logged rather than sent to the sender.
 */
package im.mcft.McftProfiler;

import java.sql.ResultSet;
import java.util.Arrays;

import org.bukkit.command.CommandSender;

public class Awards extends McftProfiler {
	
	// /award player award...: the award joins the player's comma list of awards
	public static void award(CommandSender sender, String[] args, String cmdname) {
		// disabled runs first, so a sender with the feature off hears that before any permission
		// message.
		if (disabled(sender) || !Profile.allowed(sender, "mcftprofiler.award", cmdname))
			return;
		
		if (args.length < 2) {
			sender.sendMessage("/" + cmdname + " <player> <award>");
			return;
		}
		
		// Every word after the player name forms one award, so /award Bob Master Builder stores
		// Master Builder.
		String award = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
		
		try {
			if (Profile.getProfile(sender, args[0]) == null)
				return;
			
			// CONCAT_WS skips a NULL list, so the first award is stored with no leading comma.
			Profile.execute("UPDATE " + prefix + "profiles SET awards = CONCAT_WS(',', awards, ?) WHERE username = ?;", award, args[0]);
			sender.sendMessage("Gave " + args[0] + " the award " + award + ".");
		} 
		catch (Exception e) {
			log(e.toString() + "exception when giving an award: " + e.getMessage(), "severe");
		}
	}
	
	public static void sendAwards(CommandSender sender, String[] args, String cmdname) {
		if (disabled(sender))
			return;
		
		try {
			ResultSet profile = Profile.getProfile(sender, Profile.getName(sender, args, cmdname));
			
			if (profile == null)
				return;
			
			String name = profile.getString("username");
			String awards = profile.getString("awards");
			sender.sendMessage(awards == null ? name + " has no awards." : "Awards of " + name + ": " + awards);
		} 
		catch (Exception e) {
			log(e.toString() + "exception when showing awards: " + e.getMessage(), "severe");
		}
	}
	
	private static boolean disabled(CommandSender sender) {
		if (!Profile.on("awards"))
			sender.sendMessage("Awards are disabled.");
		
		return !Profile.on("awards");
	}
}
