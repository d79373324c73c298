// Stand-in for the Bukkit API.
package org.bukkit;

import org.bukkit.entity.Player;

public final class Bukkit {
	private static Server server;
	
	public static Server getServer() {
		return server;
	}
	
	/**
	 * Unlike Bukkit, setting the server a second time does not throw.
	 */
	public static void setServer(Server server) {
		Bukkit.server = server;
	}
	
	public static Player getPlayerExact(String name) {
		return server.getPlayerExact(name);
	}
	
	public static World getWorld(String name) {
		return server.getWorld(name);
	}
}
