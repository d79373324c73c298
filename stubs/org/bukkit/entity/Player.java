// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
	String getDisplayName();
	InetSocketAddress getAddress();
	Location getLocation();
	boolean teleport(Location location);
}
