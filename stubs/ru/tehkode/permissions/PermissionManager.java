// Stand-in for PermissionsEx.
package ru.tehkode.permissions;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public class PermissionManager {
	private final Map<String, PermissionUser> users = new HashMap<>();
	
	/**
	 * Just asks Player.hasPermission, unlike PermissionsEx's own data.
	 */
	public boolean has(Player player, String permission) {
		return player.hasPermission(permission);
	}
	
	public PermissionUser getUser(String name) {
		return users.computeIfAbsent(name.toLowerCase(), n -> new PermissionUser());
	}
}
