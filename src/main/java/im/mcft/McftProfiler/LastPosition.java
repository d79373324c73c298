/*
 * Stores a player's last position as one text column in the prefixed profiles table and splits
 * that text back into its parts. logLastPos writes the packed form "X,Y,Z:seed,world" and
 * getLastPos reads it back. Each of the getX to getWorld helpers re-splits the same string by
 * commas or the colon, and getString joins them for display.
 */
package im.mcft.McftProfiler;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.bukkit.World;

public class LastPosition extends Profile {
	
	public static String getLastPos(String name) {
		try {
			PreparedStatement statement = mysql.getConnection().prepareStatement("SELECT lastpos FROM " + prefix + "profiles WHERE username = ? LIMIT 1;");
			statement.setString(1, name);
			ResultSet lastpos = statement.executeQuery();
			
			// A username with no row gives an empty string, and so does any exception caught
			// below.
			if (!lastpos.next()) {
				statement.close();
				return "";
			}
			
			// A row whose lastpos is NULL, as removeLastPos leaves it, returns null here, not an
			// empty string.
			String lastposition = lastpos.getString("lastpos");
			statement.close();
			return lastposition;
		} 
		catch (Exception e) {
			log(e.toString() + "exception when checking user's last position: " + e.getMessage(), "severe");
		}
		
		return "";
	}
	
	public static void logLastPos(String name, double X, double Y, double Z, World world) {
		
		// Rounds to two decimals: 12.3456 becomes round(1234.56) = 1235, then 12.35.
		X = Math.round(X * 100.0) / 100.0;
		Y = Math.round(Y * 100.0) / 100.0;
		Z = Math.round(Z * 100.0) / 100.0;
		
		// Example: 12.35, 64.0 and -7.5 in a world named survival give
		// "12.35,64.0,-7.5:<seed>,survival". A world missing from seeds gets the text null as its
		// seed.
		String position = Double.toString(X) + "," + Double.toString(Y) + "," + Double.toString(Z) + ":" + McftProfiler.seeds.get(world.getName()) + "," + world.getName();
		
		try {
			PreparedStatement statement = mysql.getConnection().prepareStatement("UPDATE " + McftProfiler.prefix + "profiles SET lastpos = ? WHERE username = ?;");
			statement.setString(1, position);
			statement.setString(2, name);
			statement.executeUpdate();
			statement.close();
		} 
		catch (Exception e) {
			log(e.toString() + "exception when logging user's last position: " + e.getMessage(), "severe");
		}
	}
	
	public static void removeLastPos(String name) {
		try {
			PreparedStatement statement = mysql.getConnection().prepareStatement("UPDATE " + McftProfiler.prefix + "profiles SET lastpos = NULL WHERE username = ?;");
			statement.setString(1, name);
			statement.executeUpdate();
			statement.close();
		} 
		catch (Exception e) {
			log(e.toString() + "exception when removing user's last position: " + e.getMessage(), "severe");
		}
	}
	
	public static String getString(String position) {
		return getX(position) + ", " + getY(position) + ", " + getZ(position) + " in world " + getWorld(position)
				+ " (" + getSeed(position) + ")";
	}
	
	public static String getX(String position) {
		return position.split(",")[0];
	}
	
	public static String getY(String position) {
		return position.split(",")[1];
	}
	
	public static String getZ(String position) {
		// The third comma field still carries the seed after the colon, e.g. "-7.5:12345", so it
		// is cut at the colon to leave "-7.5".
		return position.split(",")[2].split(":")[0];
	}
	
	public static String getSeed(String position) {
		return position.split(":")[1].split(",")[0];
	}
	
	public static String getWorld(String position) {
		return position.split(",")[3];
	}
	
}
