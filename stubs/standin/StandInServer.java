// Stand-in for the Bukkit server: it enables the plug-in and turns console lines into its events and commands.
package standin;

import java.io.*;
import java.lang.reflect.Method;
import java.net.*;
import java.util.*;

import org.bukkit.*;
import org.bukkit.command.*;
import org.bukkit.entity.Player;
import org.bukkit.event.*;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

import ru.tehkode.permissions.bukkit.PermissionsEx;

public class StandInServer implements Server, PluginManager, ServicesManager, BukkitScheduler {
	private final Map<String, World> worlds = new LinkedHashMap<>();
	private final Map<String, Person> players = new HashMap<>();
	private final List<Listener> listeners = new ArrayList<>();
	private final List<RegisteredServiceProvider<?>> services = new ArrayList<>();
	private final Timer timer = new Timer(true);
	private final StringBuilder sent = new StringBuilder();
	private final Sender console = new Sender("CONSOLE");
	private final PluginDescriptionFile description;
	private final JavaPlugin plugin;
	private boolean enabled = true;
	private int tasks;
	
	private record Seeded(String getName, long getSeed) implements World {
	}
	
	// worlds as name:seed
	public StandInServer(String... worlds) throws Exception {
		new File("plugins").mkdirs();
		for (String world : worlds)
			this.worlds.put(world.split(":")[0], new Seeded(world.split(":")[0], Long.parseLong(world.split(":")[1])));
		Bukkit.setServer(this);
		description = new PluginDescriptionFile(getClass().getClassLoader().getResourceAsStream("plugin.yml"));
		plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
		plugin.onEnable();
	}
	
	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(args);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("stop");)
			try {
				server.line(line);
			} catch (Exception e) {
				System.out.println(e + " in: " + line);
			}
		server.line("stop");
	}
	
	// returns what the lines sent to players and the console
	public String line(String... lines) throws Exception {
		sent.setLength(0);
		for (String line : lines) {
			String[] words = line.trim().split(" +");
			Person player = players.get(words.length > 1 ? words[1].toLowerCase() : "");
			switch (words[0]) {
				case "join":
					players.put(words[1].toLowerCase(), player = new Person(words[1], InetAddress.getByName(words[2])));
					callEvent(new PlayerJoinEvent(player));
					break;
				case "move":
					player.location = new Location(worlds.get(words[5]), Double.parseDouble(words[2]),
							Double.parseDouble(words[3]), Double.parseDouble(words[4]));
					break;
				case "quit":
					callEvent(new PlayerQuitEvent(player));
					players.remove(words[1].toLowerCase());
					break;
				case "op":
					player.op = true;
					break;
				case "group":
					PermissionsEx.getPermissionManager().getUser(words[1]).setGroups(new String[] { words[2] });
					break;
				case "as":
					command(player, Arrays.copyOfRange(words, 2, words.length));
					break;
				case "stop":
					disablePlugin(plugin);
					break;
				default:
					command(console, words);
			}
		}
		return sent.toString();
	}
	
	private void command(Sender sender, String[] words) {
		String name = words[0].substring(1);
		// A false return from onCommand is dropped, where Bukkit would send the command's usage
		// line from plugin.yml.
		if (enabled && words[0].startsWith("/") && description.getCommands().containsKey(name))
			plugin.onCommand(sender, new Command(name) {
			}, name, Arrays.copyOfRange(words, 1, words.length));
		else
			sender.sendMessage("Unknown command " + words[0]);
	}
	
	public ServicesManager getServicesManager() {
		return this;
	}
	
	public PluginManager getPluginManager() {
		return this;
	}
	
	public BukkitScheduler getScheduler() {
		return this;
	}
	
	public List<World> getWorlds() {
		return new ArrayList<>(worlds.values());
	}
	
	public World getWorld(String name) {
		return worlds.get(name);
	}
	
	public Player getPlayerExact(String name) {
		return players.get(name.toLowerCase());
	}
	
	/**
	 * The plugin argument is ignored; Bukkit ties each listener to its plugin.
	 */
	public void registerEvents(Listener listener, Plugin plugin) {
		listeners.add(listener);
	}
	
	/**
	 * Clears every listener rather than only this plugin's, and leaves services registered, where
	 * Bukkit's disablePlugin also unregisters the plugin's services.
	 */
	public void disablePlugin(Plugin plugin) {
		if (enabled) {
			enabled = false;
			timer.cancel();
			listeners.clear();
			plugin.onDisable();
		}
	}
	
	public void callEvent(Event event) {
		// Handlers run in registration order with no priority ordering, unlike Bukkit.
		for (Listener listener : listeners)
			for (Method method : listener.getClass().getMethods())
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event))
					try {
						// A handler's exception reaches the caller wrapped in
						// IllegalStateException, where Bukkit logs it and goes on to the other
						// handlers.
						method.invoke(listener, event);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
	}
	
	public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
		services.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
	}
	
	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
		RegisteredServiceProvider<T> best = null;
		for (RegisteredServiceProvider<?> provider : services)
			if (provider.getService() == service && (best == null || provider.getPriority().compareTo(best.getPriority()) > 0))
				best = (RegisteredServiceProvider<T>) provider;
		return best;
	}
	
	public void unregisterAll(Plugin plugin) {
		services.removeIf(provider -> provider.getPlugin() == plugin);
	}
	
	// 20 ticks a second
	public int scheduleAsyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				task.run();
			}
		}, delay * 50, period * 50);
		return ++tasks;
	}
	
	// the console, with every permission
	private class Sender implements CommandSender {
		private final String name;
		boolean op = true;
		
		Sender(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
		
		public void sendMessage(String message) {
			System.out.println("[to " + name + "] " + message);
			sent.append(message).append('\n');
		}
		
		/**
		 * Answers by op alone; Bukkit also weighs permission defaults and attachments.
		 */
		public boolean hasPermission(String permission) {
			return op;
		}
	}
	
	// a player, at 0, 64, 0 in the first world, with no permission until made op
	private class Person extends Sender implements Player {
		private final InetSocketAddress address;
		Location location = new Location(worlds.values().iterator().next(), 0, 64, 0);
		
		Person(String name, InetAddress address) {
			super(name);
			this.address = new InetSocketAddress(address, 25565);
			op = false;
		}
		
		public String getDisplayName() {
			return getName();
		}
		
		public InetSocketAddress getAddress() {
			return address;
		}
		
		public Location getLocation() {
			return location;
		}
		
		public boolean teleport(Location location) {
			this.location = location;
			return true;
		}
	}
}
