/*
 * Keeps the plugin's configuration in one static map of text keys to text values. On first run
 * checkSettings writes a commented default settings.txt under plugins/McftProfiler. loadSettings
 * puts the same defaults into the map and then overlays any "key = value" lines from that file, so
 * every key has a value even if the file is missing or partial. McftProfiler.onEnable calls the
 * two in that order and reads the map afterwards.
 */
package im.mcft.McftProfiler;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.HashMap;

public class Settings extends McftProfiler {
	private static final String baseDir = "plugins/McftProfiler";
	/**
	 * Shared by the whole plugin. Values stay raw strings such as on, off or 5, and callers
	 * compare or parse them.
	 */
	public static final HashMap<String, String> settings = new HashMap<String, String>();
	private static final String settingsFile = "settings.txt";
	
	public static void checkSettings() {
		String config = baseDir;
		File configfile = new File(config);
		if (!configfile.exists()) {
			if (configfile.mkdir())
				McftProfiler.log("Created settings directory.");
		}
		config = baseDir + "/" + settingsFile;
		configfile = new File(config);
		// The file is written only when absent, so existing edits are never overwritten. The
		// password written here is the value onEnable treats as unconfigured.
		if (!configfile.exists()) {
			String newline = System.getProperty("line.separator");
			try {
				BufferedWriter output = new BufferedWriter(new FileWriter(config));
				output.write("# MySQL Configuration" + newline);
				output.write("username = root" + newline);
				output.write("password = password" + newline);
				output.write("database = minecraft" + newline);
				output.write("host = localhost" + newline);
				output.write("port = 3306" + newline);
				output.write(newline);
				output.write("# Use this only if you know what it does. Don't include an underscore." + newline);
				output.write("prefix = off" + newline);
				output.write(newline);
				output.write("# Show user ranks in profiles. (PermissionsEx only)" + newline);
				output.write("ranks = off" + newline);
				output.write(newline);
				output.write("# Use display titles in profiles." + newline);
				output.write("titles = on" + newline);
				output.write(newline);
				output.write("# Enable awards for users. This allows you to give players awards, listed in their profile." + newline);
				output.write("awards = off" + newline);
				output.write(newline);
				output.write("# The maximum number of notes to show on a users profile." + newline);
				output.write("max notes = 5" + newline);
				output.write(newline);
				output.write("# Show the users country in their profiles. Read https://docs.example/McftProfiler/wiki/Configuration." + newline);
				output.write("# This requires IP tracking to be on." + newline);
				output.write("country = off" + newline);
				output.write("country database = /usr/local/share/GeoIP/GeoIP.dat" + newline);
				output.write(newline);
				output.write("# Show the users IP address and related accounts in their profile." + newline);
				output.write("iptracking = on" + newline);
				output.write(newline);
				output.write("# Show a users reputation in their profile." + newline);
				output.write("reputation = on" + newline);
				output.write(newline);
				output.write("# The following option(s) require additional plugins, with MySQL enabled on each." + newline);
				output.write("# The MySQL user for each must also have access to the respective tables." + newline);
				output.write(newline);
				output.write("# Jail status in profiles." + newline);
				output.write("jailinfo = off" + newline);
				output.close();
				logger.info("[McftProfiler] Created config file '" + config + "'");
			} catch (Exception e) {
				McftProfiler.log(e.toString() + " error creating settings: " + e.getMessage(), "severe");
			}
		}
	}
	
	public static void loadSettings() {
		String config = baseDir + "/" + settingsFile;
		String line = null;
		
		// Defaults go in before reading, so a missing or unreadable file, or an omitted key, still
		// leaves a usable value.
		settings.put("username", "root");
		settings.put("password", "password");
		settings.put("database", "minecraft");
		settings.put("host", "localhost");
		settings.put("port", "3306");
		settings.put("prefix", "off");
		settings.put("ranks", "off");
		settings.put("titles", "on");
		settings.put("awards", "off");
		settings.put("max notes", "5");
		settings.put("country", "off");
		settings.put("country database", "/usr/local/share/GeoIP/GeoIP.dat");
		settings.put("iptracking", "on");
		settings.put("reputation", "on");
		settings.put("jailinfo", "off");
		
		try {
			BufferedReader configuration = new BufferedReader(new FileReader(config));
			while ((line = configuration.readLine()) != null) {
				line = line.trim();
				// Only lines with space, equals, space count: "port=3306" is ignored, and "prefix
				// = " trims to "prefix =", so the default stays.
				if (!(line.startsWith("#")) && (line.contains(" = "))) {
					// Limit 2 keeps any later " = " inside the value: "max notes = 5" gives key
					// "max notes" and value "5". Keys are case sensitive, and a later line
					// overrides an earlier one.
					String[] pair = line.split(" = ", 2);
					settings.put(pair[0], pair[1]);
				}
			}
			configuration.close();
		} catch (Exception e) {
			McftProfiler.log(e.toString() + " error loading settings: " + e.getMessage(), "severe");
		}
		
	}
}
