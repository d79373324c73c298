/*
 * Runs the plugin's lifecycle and command entry point and holds the static state the other classes
 * share: the MySQL handle, table prefix, world seeds, permissions handler and logger. onEnable
 * works in a fixed order: register a permissions provider and resolve it, write the settings file
 * if needed and load it, derive the prefix, then open the database and create or upgrade tables,
 * and only then cache seeds and register listeners. A repeating async task keeps trying to reopen
 * a lost connection. onCommand just routes command names to handler classes.
 */
package im.mcft.McftProfiler;

import im.mcft.McftProfiler.listeners.Listeners;
import im.mcft.McftProfiler.permissions.PermissionsHandler;
import im.mcft.McftProfiler.permissions.Plugin_GroupManager;
import im.mcft.McftProfiler.permissions.Plugin_PermissionsBukkit;
import im.mcft.McftProfiler.permissions.Plugin_PermissionsEx;
import im.mcft.McftProfiler.permissions.Plugin_SuperPerms;
import im.mcft.McftProfiler.permissions.Plugin_bPermissions;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.logging.Logger;

import lib.PatPeter.SQLibrary.MySQL;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

public class McftProfiler extends JavaPlugin {
	
	private final Listeners listeners = new Listeners(this);
	/**
	 * Maps each world name to its seed as text. onEnable fills it once, from the worlds loaded at
	 * that moment, and LastPosition reads it when packing positions.
	 */
	public static HashMap<String, String> seeds = new HashMap<String, String>();
	public static MySQL mysql;
	public static PermissionsHandler p;
	public static final Logger logger = Logger.getLogger("Minecraft");
	public static String handler;
	/**
	 * The configured prefix plus an underscore, or empty when the setting is missing or off; every
	 * table name in the queries is built from it.
	 */
	public static String prefix;
	
	@Override
	public final void onDisable() {
		// Drops every service this plugin registered, including the permissions providers from
		// loadPermissions.
		this.getServer().getServicesManager().unregisterAll(this);
		if (mysql != null)
			mysql.close();
		log("Version " + getDescription().getVersion() + " is disabled!");
	}
	
	@Override
	public final void onEnable() {
		// Registration must come first, because setupPermissions only reads back whatever provider
		// the services manager returns. With none, the plugin disables itself before touching
		// settings or the database.
		loadPermissions();
		if (!setupPermissions()) {
			getServer().getPluginManager().disablePlugin(this);
			return; // no need to register anything if we can't even use permissions
		}
		// checkSettings writes the default file only if it is absent and loadSettings then reads
		// it, so this order matters on a first run.
		Settings.checkSettings();
		Settings.loadSettings();
		
		if (Settings.settings.get("prefix") != null && !Settings.settings.get("prefix").equals("off"))
			prefix = Settings.settings.get("prefix") + "_";
		else
			prefix = "";
		
		// The literal default password marks an unconfigured file, so the plugin disables itself
		// instead of connecting.
		if (!Settings.settings.get("password").equals("password")) {
			mysql = new MySQL(logger, "[McftProfiler]", Settings.settings.get("host"), Settings.settings.get("port"),
					Settings.settings.get("database"), Settings.settings.get("username"), Settings.settings.get("password"));
			try {
				mysql.open();
			} 
			catch (Exception e) {
				log(e.toString() + "exception when connecting to database: " + e.getMessage(), "severe");
			}
			
			// Reached even when open threw. A failed check skips table setup, but the plugin stays
			// enabled and relies on the reconnect task below.
			if (mysql.checkConnection())
				checkTables();
			else
				log("MySQL connection failed.", "severe");
		} 
		else {
			log("Please edit your settings file and configure your database properly.", "warning");
			getServer().getPluginManager().disablePlugin(this);
			return;
		}
		
		for (World world : getServer().getWorlds())
			seeds.put(world.getName(), Long.toString(world.getSeed()));
		
		getServer().getPluginManager().registerEvents(listeners, this);
		
		log("Version " + getDescription().getVersion() + " enabled");
		// periodically check the database connection and reconnect if it was lost
		this.getServer().getScheduler().scheduleAsyncRepeatingTask(this, new Runnable() {
			
			public void run() {
				// Runs every 600 ticks after a 200-tick delay, which is 30 and 10 seconds at 20
				// ticks per second. It only reopens the connection and never reruns checkTables.
				if (!McftProfiler.mysql.checkConnection()) {
					McftProfiler.log("Unable to connect to MySQL server. Attempting to reconnect...", "severe");
					try {
						mysql.open();
					} catch (Exception e) {
						log("We still did not get a response back from MySQL! We'll retry in 30 seconds.");
					}
				}
			}
		}, 200L, 600L);
	}
	
	@Override
	public final boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
		// Each name is tested on its own and true is returned for every command, so Bukkit never
		// prints a usage message. status and profile share one handler, as do tpoff and lastpos.
		String cmdname = cmd.getName().toLowerCase();
		
		if (cmdname.equals("award"))
			Awards.award(sender, args, cmdname);
		
		if (cmdname.equals("awards"))
			Awards.sendAwards(sender, args, cmdname);
		
		if (cmdname.equals("dislike"))
			Reputation.dislike(sender, args, cmdname);
		
		if (cmdname.equals("like"))
			Reputation.like(sender, args, cmdname);
		
		if (cmdname.equals("note"))
			Notes.sendNotes(sender, args, cmdname);
		
		if (cmdname.equals("reputation"))
			Reputation.sendReputation(sender, args, cmdname);
		
		if (cmdname.equals("status") || cmdname.equals("profile"))
			Profile.sendProfile(sender, args, cmdname);
		
		if (cmdname.equals("tpoff") || cmdname.equals("lastpos"))
			Profile.gotoLastPos(sender, args, cmdname);
		
		return true;
	}
	
	/**
	 * Creates each missing table by name, then adds lastpos to a profiles table that lacks it. A
	 * profiles table created here already has lastpos, so only older tables take the ALTER.
	 */
	private static void checkTables() {
		String iptracking = Settings.settings.get("iptracking");
		String error = "exception when updating database: ";
		
		log("Connection to the MySQL server successful.");
		
		try {
			
			if (!mysql.checkTable(prefix + "notes")) {
				
				if (iptracking.equals("on"))
					log("Creating MySQL tables '" + prefix + "notes', '" + prefix + "profiles', and '" + prefix + "iplog'.");
				else
					log("Creating MySQL tables '" + prefix + "notes' and '" + prefix + "profiles'.");
				
				String notes = "CREATE TABLE " + prefix + "notes (noteid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, "
						+ "username VARCHAR(32) NOT NULL, time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, "
						+ "staff VARCHAR(32) NOT NULL, note VARCHAR(255) NOT NULL) ENGINE=MyISAM "
						+ "CHARACTER SET utf8 COLLATE utf8_general_ci;";
				
				mysql.createTable(notes);
			}
			
			if (!mysql.checkTable(prefix + "profiles")) {
				
				String profiles = "CREATE TABLE " + prefix + "profiles (profileid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, "
						+ "username VARCHAR(32) NOT NULL, ip VARCHAR(15), laston TIMESTAMP, lastpos VARCHAR(75), awards VARCHAR(255), reputation SMALLINT(6) DEFAULT '0') "
						+ "ENGINE=MyISAM CHARACTER SET utf8 COLLATE utf8_general_ci;";
				mysql.createTable(profiles);
			}
			
			// The iplog table is created only when the iptracking setting is exactly on.
			if (iptracking.equals("on") && !mysql.checkTable(prefix + "iplog")) {
				
				String iplog = "CREATE TABLE " + prefix + "iplog (ipid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, "
						+ "ip VARCHAR(15) NOT NULL, users VARCHAR(255) NOT NULL, ips VARCHAR(255)) "
						+ "ENGINE=MyISAM CHARACTER SET utf8 COLLATE utf8_general_ci;";
				mysql.createTable(iplog);
			}
			
			if (!mysql.checkTable(prefix + "votelog")) {
				
				String votelog = "CREATE table " + prefix + "votelog (voteid INT NOT NULL AUTO_INCREMENT PRIMARY KEY, "
						+ "username VARCHAR(32) NOT NULL, altered VARCHAR(32) NOT NULL, "
						+ "added TINYINT(1) NOT NULL, removed TINYINT(1) NOT NULL) ENGINE=MyISAM "
						+ "CHARACTER SET utf8 COLLATE utf8_general_ci;";
				mysql.createTable(votelog);
			}
			
			boolean lastpos = false;
			// Asks the JDBC metadata for a column named lastpos on the prefixed profiles table; no
			// matching row means the column is absent.
			ResultSet columns = mysql.getConnection().getMetaData().getColumns(null, null, prefix + "profiles", "lastpos");
			
			while (columns.next()) {
				if (columns.getString("COLUMN_NAME").equals("lastpos"))
					lastpos = true;
			}
			columns.close();
			
			if (!lastpos) {
				log("Updating MySQL tables for version 1.2.5.", "info");
				mysql.query("ALTER TABLE " + prefix + "profiles ADD lastpos VARCHAR(75) NULL AFTER laston");
				log("Updated successfully.", "info");
			}
		}
		
		catch (Exception e) {
			// A failure in any step skips all the steps after it until the next enable.
			log(e.toString() + error + e.getMessage(), "severe");
		}
	}
	
	/**
	 * Returns true only if every named class can be loaded; a failure on any one gives false.
	 */
	private static boolean pluginExists(String[] packages) {
		try {
			for (String packg : packages)
				Class.forName(packg);
			
			return true;
		} 
		catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Each detected plugin registers its handler at Highest priority and sets handler, so with
	 * several installed the last one checked decides handler. SuperPerms is registered at Lowest
	 * only when none was found.
	 */
	public final void loadPermissions() {
		
		ServicesManager servicesManager = getServer().getServicesManager();
		Class<PermissionsHandler> phandler = PermissionsHandler.class;
		ServicePriority highest = ServicePriority.Highest;
		ServicePriority lowest = ServicePriority.Lowest;
		
		boolean useSuperPerms = true;
		
		// hook into pex
		if (pluginExists(new String[] { "ru.tehkode.permissions.bukkit.PermissionsEx" })) {
			PermissionsHandler pexPermissions = new Plugin_PermissionsEx(this);
			servicesManager.register(phandler, pexPermissions, this, highest);
			useSuperPerms = false;
			handler = "PermissionsEx";
		}
		
		// hook into bpermissions
		if (pluginExists(new String[] { "de.bananaco.bpermissions.imp.Permissions" })) {
			PermissionsHandler bPermissions = new Plugin_bPermissions(this);
			servicesManager.register(phandler, bPermissions, this, highest);
			useSuperPerms = false;
			handler = "Bukkit";
		}
		
		// hook into groupmanager
		if (pluginExists(new String[] { "org.anjocaido.groupmanager.GroupManager" })) {
			PermissionsHandler groupManager = new Plugin_GroupManager(this);
			servicesManager.register(phandler, groupManager, this, highest);
			useSuperPerms = false;
			handler = "Bukkit";
		}
		
		// hook into permissionsbukkit permissions
		if (pluginExists(new String[] { "com.platymuus.bukkit.permissions.PermissionsPlugin" })) {
			PermissionsHandler permissionsBukkit = new Plugin_PermissionsBukkit(this);
			servicesManager.register(phandler, permissionsBukkit, this, highest);
			useSuperPerms = false;
			handler = "Bukkit";
		}
		
		// fallback to superperms if all else fails
		if (useSuperPerms) {
			PermissionsHandler superPerms = new Plugin_SuperPerms(this);
			servicesManager.register(phandler, superPerms, this, lowest);
			log("SuperPerms will be used as there is not another permissions plugin.", "info");
			handler = "Bukkit";
		}
	}
	
	/**
	 * Stores the PermissionsHandler provider that the services manager reports in the shared p;
	 * false means no handler is available.
	 */
	private boolean setupPermissions() {
		RegisteredServiceProvider<PermissionsHandler> permissionProvider = getServer().getServicesManager()
				.getRegistration(PermissionsHandler.class);
		
		if (permissionProvider != null) {
			p = permissionProvider.getProvider();
		}
		return (p != null);
	}
	
	/**
	 * The level name is matched case-insensitively, and anything other than info, warning or
	 * severe is logged as info.
	 */
	public static void log(String s, String type) {
		String message = "[McftProfiler] " + s;
		String t = type.toLowerCase();
		
		if (t.equals("info"))
			logger.info(message);
		else if (t.equals("warning"))
			logger.warning(message);
		else if (t.equals("severe"))
			logger.severe(message);
		else
			logger.info(message);
	}
	
	public static void log(String s) {
		log(s, "info");
	}
}
