/*
 * Runs the plugin inside StandInServer against a MariaDB server on localhost. Each test rebuilds
 * the mcftprofiler_test database through start, then drives joins, moves, quits and commands as
 * console lines. line returns the messages those lines sent, which the assertions search, while
 * query reads single values over the plugin's own connection. The tests share the
 * plugins/McftProfiler folder, so each builds a fresh server before its checks.
 */
package im.mcft.McftProfiler;

import static org.junit.Assert.*;

import im.mcft.McftProfiler.permissions.PermissionsHandler;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.bukkit.Bukkit;
import org.junit.Test;

import standin.StandInServer;

public class McftProfilerTest {
	
	// empties the database that .ci/run makes, writes the settings, starts world:42 and lets Bob and Ann join from one ip
	static StandInServer start(String settings) throws Exception {
		// The URL names no database, which lets this connection drop and recreate
		// mcftprofiler_test before the plugin connects to it.
		Statement statement = DriverManager.getConnection("jdbc:mariadb://localhost/", "mcftprofiler", "mcftprofiler").createStatement();
		statement.execute("DROP DATABASE IF EXISTS mcftprofiler_test");
		statement.execute("CREATE DATABASE mcftprofiler_test");
		Files.createDirectories(Path.of("plugins/McftProfiler"));
		// Settings passed to start are appended after the connection lines, one key = value per
		// line.
		Files.writeString(Path.of("plugins/McftProfiler/settings.txt"),
				"username = mcftprofiler\npassword = mcftprofiler\ndatabase = mcftprofiler_test\n" + settings);
		StandInServer server = new StandInServer("world:42");
		// The shared ip gives iplog one row, which the join test reads as Bob,Ann and the profile
		// test as the related accounts.
		server.line("join Bob 10.0.0.5", "join Ann 10.0.0.5");
		return server;
	}
	
	static String query(String sql) throws Exception {
		ResultSet result = McftProfiler.mysql.query(sql);
		// Reads column 1 of the first row; each query used here returns one row.
		result.next();
		return result.getString(1);
	}
	
	@Test
	public void defaultSettingsFileIsWrittenAndItsPasswordDisables() throws Exception {
		File settings = new File("plugins/McftProfiler/settings.txt");
		// With the file gone, the plugin writes a default settings file, and with those defaults
		// it registers no PermissionsHandler, as the asserts check.
		settings.delete();
		StandInServer server = new StandInServer();
		
		assertTrue(settings.exists());
		assertNull(server.getRegistration(PermissionsHandler.class));
	}
	
	@Test
	public void enablingMakesTablesAndHandlerAndDisablingDropsIt() throws Exception {
		// prefix mc gives tables such as mc_notes, and iptracking off leaves no iplog table among
		// them.
		StandInServer server = start("prefix = mc\niptracking = off\n");
		
		assertNotNull(server.getRegistration(PermissionsHandler.class));
		assertEquals("mc_notes,mc_profiles,mc_votelog", query("SELECT GROUP_CONCAT(table_name ORDER BY table_name) "
				+ "FROM information_schema.tables WHERE table_schema = DATABASE()"));
		// stop disables the plugin, after which the handler registration is gone.
		server.line("stop");
		assertNull(server.getRegistration(PermissionsHandler.class));
	}
	
	@Test
	public void joinAndQuitAreTracked() throws Exception {
		StandInServer server = start("");
		server.line("join Bob 10.0.0.5", "move Bob 1.5 64 -3.254 world", "quit Bob");
		
		assertEquals("10.0.0.5", query("SELECT ip FROM profiles WHERE username = 'Bob' AND laston IS NOT NULL"));
		assertEquals("Bob,Ann", query("SELECT GROUP_CONCAT(users) FROM iplog"));
		// The stored z of -3.254 reads back as -3.25, and the seed 42 and world name follow the
		// colon.
		assertEquals("1.5,64.0,-3.25:42,world", query("SELECT lastpos FROM profiles WHERE username = 'Bob'"));
		server.line("join Bob 10.0.0.5");
		assertNull(query("SELECT lastpos FROM profiles WHERE username = 'Bob'"));
	}
	
	@Test
	public void profileShowsItsParts() throws Exception {
		StandInServer server = start("awards = on\nranks = on\njailinfo = on\nmax notes = 1\n");
		// A jail_prisoners table holding Bob makes the Jailed line read true.
		McftProfiler.mysql.query("CREATE TABLE jail_prisoners SELECT 'Bob' AS PlayerName");
		// max notes = 1 means only the newer note, second, is shown; Bob quits, so Last on is
		// printed instead of Online now.
		server.line("join Carl 10.0.0.6", "op Ann", "group Bob builder", "as Ann /award Bob Star", "as Ann /note Bob first",
				"as Ann /note Bob second", "quit Bob");
		String profile = server.line("as Ann /profile Bob");
		
		assertTrue(profile, profile.matches("(?s).*Rank: builder\nLast on: 2.*Reputation: 0\nAwards: Star\nJailed: true\n"
				+ "IP: 10.0.0.5, related accounts: \\[Ann\\]\n.* Ann: second\n"));
		// Carl is not op, so his view stops before the IP line.
		assertFalse(server.line("as Carl /status Bob").contains("IP"));
		assertTrue(server.line("/status Ann").contains("Online now"));
		assertTrue(server.line("/profile").contains("/profile <player>"));
	}
	
	@Test
	public void tpoffTeleportsToTheLastPositionOnly() throws Exception {
		StandInServer server = start("");
		server.line("move Bob 1.5 64 -3 world", "quit Bob");
		
		assertTrue(server.line("as Ann /tpoff Bob").contains("permission"));
		server.line("op Ann");
		assertTrue(server.line("as Ann /lastpos Bob").contains("Teleported to 1.5, 64.0, -3.0 in world world (42)."));
		assertEquals(-3.0, Bukkit.getPlayerExact("Ann").getLocation().getZ(), 0);
		assertTrue(server.line("/tpoff Bob").contains("Only players"));
		assertTrue(server.line("as Ann /tpoff Ann").contains("Ann is online"));
		// The new server keeps the same database, so Bob's position logged under seed 42 meets a
		// world with seed 7.
		assertTrue(new StandInServer("world:7").line("join Ann 10.0.0.5", "op Ann", "as Ann /tpoff Bob").contains("new seed"));
	}
	
	@Test
	public void awardsAreGivenAndListed() throws Exception {
		StandInServer server = start("awards = on\n");
		
		assertTrue(server.line("as Ann /award Bob Star").contains("permission"));
		server.line("op Ann", "as Ann /award Bob Master Builder", "as Ann /award Bob Star");
		assertTrue(server.line("as Ann /awards Bob").contains("Awards of Bob: Master Builder,Star"));
		assertTrue(server.line("as Ann /awards").contains("Ann has no awards."));
		assertTrue(server.line("as Ann /award Bob").contains("/award <player> <award>"));
		assertTrue(server.line("as Ann /award Nobody Star").contains("No profile for Nobody."));
		// A fresh start without awards = on turns the award commands off.
		assertTrue(start("").line("/awards Bob").contains("Awards are disabled."));
	}
	
	@Test
	public void eachPlayerVotesOnceForAnother() throws Exception {
		StandInServer server = start("");
		
		assertTrue(server.line("join Carl 10.0.0.6", "as Ann /like Bob", "/reputation Bob").contains("Bob has a reputation of 1."));
		assertTrue(server.line("as Carl /dislike Bob", "as Bob /reputation").contains("Bob has a reputation of 0."));
		assertTrue(server.line("as Ann /dislike Bob").contains("already voted"));
		assertTrue(server.line("as Bob /like Bob").contains("yourself"));
		assertTrue(server.line("/like Bob").contains("Only players"));
	}
	
	@Test
	public void notesAreAddedAndListedByStaff() throws Exception {
		StandInServer server = start("");
		
		assertTrue(server.line("as Ann /note Bob hello").contains("permission"));
		server.line("op Ann");
		assertTrue(server.line("as Ann /note").contains("/note <player> [note]"));
		// A note line ends in the staff name, a colon and the text.
		assertTrue(server.line("as Ann /note Bob left a trap", "as Ann /note Bob").contains(" Ann: left a trap"));
	}
}
