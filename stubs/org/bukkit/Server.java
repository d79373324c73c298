// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
	ServicesManager getServicesManager();
	PluginManager getPluginManager();
	List<World> getWorlds();
	BukkitScheduler getScheduler();
	Player getPlayerExact(String name);
	World getWorld(String name);
}
