/*
 * Keeps the database in step with players coming and going. A join makes the profile row if
 * needed, stamps laston, records the ip in profiles and iplog when tracking is on, then clears the
 * last position. A quit logs the position and stamps laston again.
 */
package im.mcft.McftProfiler.listeners;

import im.mcft.McftProfiler.LastPosition;
import im.mcft.McftProfiler.McftProfiler;
import im.mcft.McftProfiler.Profile;
import im.mcft.McftProfiler.Settings;

import java.sql.ResultSet;
import java.util.Arrays;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class Listeners implements Listener {
	
	public Listeners(McftProfiler plugin) {
	}
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent event) {
		String name = event.getPlayer().getName();
		String ip = event.getPlayer().getAddress().getAddress().getHostAddress();
		String prefix = McftProfiler.prefix;
		
		try {
			// The NOT EXISTS guard makes this insert do nothing for a returning player, so each
			// username gets its row once.
			Profile.execute("INSERT INTO " + prefix + "profiles (username) SELECT ? FROM DUAL WHERE NOT EXISTS "
					+ "(SELECT profileid FROM " + prefix + "profiles WHERE username = ?);", name, name);
			Profile.execute("UPDATE " + prefix + "profiles SET laston = NOW() WHERE username = ?;", name);
			
			if (Settings.settings.get("iptracking").equals("on")) {
				Profile.execute("UPDATE " + prefix + "profiles SET ip = ? WHERE username = ?;", ip, name);
				
				// one iplog row for each ip, listing each name once
				ResultSet iplog = Profile.execute("SELECT users FROM " + prefix + "iplog WHERE ip = ?;", ip);
				
				if (!iplog.next())
					Profile.execute("INSERT INTO " + prefix + "iplog (users, ip) VALUES (?, ?);", name, ip);
				else if (!Arrays.asList(iplog.getString("users").split(",")).contains(name))
					Profile.execute("UPDATE " + prefix + "iplog SET users = CONCAT(users, ',', ?) WHERE ip = ?;", name, ip);
			}
		} 
		catch (Exception e) {
			McftProfiler.log(e.toString() + "exception when logging user's join: " + e.getMessage(), "severe");
		}
		
		// This runs after the try even when the database steps fail, so a player back online has
		// no last position to teleport to.
		LastPosition.removeLastPos(name);
	}
	
	@EventHandler
	public void onPlayerQuit(PlayerQuitEvent event) {
		Player player = event.getPlayer();
		Location location = player.getLocation();
		
		LastPosition.logLastPos(player.getName(), location.getX(), location.getY(), location.getZ(), location.getWorld());
		
		try {
			Profile.execute("UPDATE " + McftProfiler.prefix + "profiles SET laston = NOW() WHERE username = ?;", player.getName());
		} 
		catch (Exception e) {
			McftProfiler.log(e.toString() + "exception when logging user's quit: " + e.getMessage(), "severe");
		}
	}
}
