/*
 * Builds the /profile view from a player's profiles row and the on/off settings, and teleports a
 * player to another's logged last position. It also holds the helpers the other command classes
 * share: the setting test, the permission check that messages a refusal, name and profile lookup,
 * and execute, which runs every statement. Commands get a name from getName and the row from
 * getProfile, and stop quietly on null because those helpers have already told the sender why.
 */
package im.mcft.McftProfiler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import com.maxmind.geoip.LookupService;

public class Profile extends McftProfiler {
	
	public static void sendProfile(CommandSender sender, String[] args, String cmdname) {
		try {
			ResultSet profile = getProfile(sender, getName(sender, args, cmdname));
			
			if (profile == null)
				return;
			
			String name = profile.getString("username");
			// The ip is read only when iptracking is on; a null ip skips both the country line and
			// the related accounts.
			String ip = on("iptracking") ? profile.getString("ip") : null;
			Player player = Bukkit.getPlayerExact(name);
			
			sender.sendMessage("Profile of " + (player != null && on("titles") ? player.getDisplayName() : name));
			
			if (on("ranks") && handler.equals("PermissionsEx"))
				sender.sendMessage("Rank: " + p.getRank(name));
			
			sender.sendMessage(player != null ? "Online now" : "Last on: " + profile.getString("laston"));
			
			if (on("reputation"))
				sender.sendMessage("Reputation: " + profile.getInt("reputation"));
			
			if (on("awards"))
				sender.sendMessage("Awards: " + (profile.getString("awards") == null ? "none" : profile.getString("awards")));
			
			if (on("country") && ip != null) {
				try {
					// A lookup service is opened from the country database path on each view, and
					// a failure here is logged without ending the rest of the profile.
					LookupService geoip = new LookupService(Settings.settings.get("country database"), LookupService.GEOIP_MEMORY_CACHE);
					sender.sendMessage("Country: " + geoip.getCountry(ip).getName());
				} 
				catch (Exception e) {
					log(e.toString() + "exception when looking up country: " + e.getMessage(), "severe");
				}
			}
			
			// jail_prisoners is the Jail plugin's own table
			if (on("jailinfo"))
				sender.sendMessage("Jailed: " + execute("SELECT PlayerName FROM jail_prisoners WHERE PlayerName = ?;", name).next());
			
			// The IP, related accounts and notes below go out only when p.has answers true for
			// mcftprofiler.notes; other senders stop after the public part.
			if (!p.has(sender, "mcftprofiler.notes"))
				return;
			
			if (ip != null) {
				ResultSet iplog = execute("SELECT users FROM " + prefix + "iplog WHERE ip = ?;", ip);
				// users is a comma list. With no iplog row the list starts empty, and the viewed
				// name is then removed, so Bob,Ann shown for Bob gives [Ann].
				List<String> related = new ArrayList<String>(Arrays.asList(iplog.next() ? iplog.getString("users").split(",") : new String[0]));
				related.remove(name);
				sender.sendMessage("IP: " + ip + ", related accounts: " + related);
			}
			
			Notes.listNotes(sender, name, Integer.parseInt(Settings.settings.get("max notes")));
		} 
		catch (Exception e) {
			log(e.toString() + "exception when showing user's profile: " + e.getMessage(), "severe");
		}
	}
	
	public static void gotoLastPos(CommandSender sender, String[] args, String cmdname) {
		if (!(sender instanceof Player)) {
			sender.sendMessage("Only players can use /" + cmdname + ".");
			return;
		}
		
		if (!allowed(sender, "mcftprofiler.tpoff", cmdname))
			return;
		
		// With no args the empty default is never reached, since the usage branch below is tested
		// first.
		String position = args.length > 0 ? LastPosition.getLastPos(args[0]) : "";
		
		if (args.length < 1)
			sender.sendMessage("/" + cmdname + " <player>");
		else if (position == null)
			sender.sendMessage(args[0] + " is online or has no last position.");
		else if (position.isEmpty())
			sender.sendMessage("No profile for " + args[0] + ".");
		else {
			World world = Bukkit.getWorld(LastPosition.getWorld(position));
			
			// Comparing the stored seed with the loaded world's seed refuses a teleport when a
			// world of that name now has a different seed.
			if (world == null || !Long.toString(world.getSeed()).equals(LastPosition.getSeed(position)))
				sender.sendMessage("World " + LastPosition.getWorld(position) + " is not loaded or has a new seed.");
			else {
				((Player) sender).teleport(new Location(world, Double.parseDouble(LastPosition.getX(position)),
						Double.parseDouble(LastPosition.getY(position)), Double.parseDouble(LastPosition.getZ(position))));
				sender.sendMessage("Teleported to " + LastPosition.getString(position) + ".");
			}
		}
	}
	
	static boolean on(String setting) {
		return Settings.settings.get(setting).equals("on");
	}
	
	static boolean allowed(CommandSender sender, String permission, String cmdname) {
		if (!p.has(sender, permission))
			sender.sendMessage("You do not have permission to use /" + cmdname + ".");
		
		return p.has(sender, permission);
	}
	
	// the player named in args, else the sending player; null after the usage line for the console
	static String getName(CommandSender sender, String[] args, String cmdname) {
		if (args.length > 0)
			return args[0];
		
		if (sender instanceof Player)
			return sender.getName();
		
		sender.sendMessage("/" + cmdname + " <player>");
		return null;
	}
	
	// the player's profiles row, or null when there is none (the sender is told) or no name
	static ResultSet getProfile(CommandSender sender, String name) throws Exception {
		if (name == null)
			return null;
		
		ResultSet profile = execute("SELECT * FROM " + prefix + "profiles WHERE username = ? LIMIT 1;", name);
		
		// next moves onto the first row, so callers read columns from the returned set without
		// calling next themselves.
		if (profile.next())
			return profile;
		
		sender.sendMessage("No profile for " + name + ".");
		return null;
	}
	
	// runs sql with the values as its parameters; gives the rows of a query, else closes the statement and gives null
	public static ResultSet execute(String sql, Object... values) throws Exception {
		PreparedStatement statement = mysql.getConnection().prepareStatement(sql);
		
		// JDBC numbers parameters from 1, so values[0] fills the first ? mark; the values must
		// match the marks left to right.
		for (int i = 0; i < values.length; i++)
			statement.setObject(i + 1, values[i]);
		if (statement.execute())
			return statement.getResultSet();
		statement.close();
		return null;
	}
}
