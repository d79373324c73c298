/*
 * Keeps each player's reputation score. like and dislike both go through vote with +1 or -1, which
 * changes the profiles reputation column by that amount after logging the vote. sendReputation
 * prints the current score.
 */
package im.mcft.McftProfiler;

import java.sql.ResultSet;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Reputation extends McftProfiler {
	
	public static void like(CommandSender sender, String[] args, String cmdname) {
		vote(sender, args, cmdname, 1);
	}
	
	public static void dislike(CommandSender sender, String[] args, String cmdname) {
		vote(sender, args, cmdname, -1);
	}
	
	public static void sendReputation(CommandSender sender, String[] args, String cmdname) {
		try {
			ResultSet profile = Profile.getProfile(sender, Profile.getName(sender, args, cmdname));
			
			if (profile != null)
				sender.sendMessage(profile.getString("username") + " has a reputation of " + profile.getInt("reputation") + ".");
		} 
		catch (Exception e) {
			log(e.toString() + "exception when showing reputation: " + e.getMessage(), "severe");
		}
	}
	
	// a player votes once for each other player; votelog keeps the votes
	private static void vote(CommandSender sender, String[] args, String cmdname, int vote) {
		String voter = sender.getName();
		
		if (!(sender instanceof Player))
			sender.sendMessage("Only players can use /" + cmdname + ".");
		else if (args.length < 1)
			sender.sendMessage("/" + cmdname + " <player>");
		else if (args[0].equalsIgnoreCase(voter))
			sender.sendMessage("You cannot vote for yourself.");
		else {
			try {
				if (Profile.getProfile(sender, args[0]) == null)
					return;
				
				// Only the voter and target pair is looked up, so an earlier like also blocks a
				// later dislike of the same player.
				if (Profile.execute("SELECT voteid FROM " + prefix + "votelog WHERE username = ? AND altered = ?;", voter, args[0]).next())
					sender.sendMessage("You have already voted for " + args[0] + ".");
				else {
					// added and removed store the direction as 1 or 0: a vote of 1 gives added 1,
					// removed 0.
					Profile.execute("INSERT INTO " + prefix + "votelog (username, altered, added, removed) VALUES (?, ?, ?, ?);", voter, args[0],
							vote > 0 ? 1 : 0, vote < 0 ? 1 : 0);
					Profile.execute("UPDATE " + prefix + "profiles SET reputation = reputation + ? WHERE username = ?;", vote, args[0]);
					sender.sendMessage("You " + cmdname + "d " + args[0] + ".");
				}
			} 
			catch (Exception e) {
				log(e.toString() + "exception when voting: " + e.getMessage(), "severe");
			}
		}
	}
}
