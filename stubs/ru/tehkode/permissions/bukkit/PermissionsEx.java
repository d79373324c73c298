// Stand-in for PermissionsEx.
package ru.tehkode.permissions.bukkit;

import ru.tehkode.permissions.PermissionManager;

public class PermissionsEx {
	private static final PermissionManager manager = new PermissionManager();
	
	public static PermissionManager getPermissionManager() {
		return manager;
	}
}
