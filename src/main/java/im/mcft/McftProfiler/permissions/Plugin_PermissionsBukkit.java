/*
 * Keeps Plugin_SuperPerms' Bukkit permission check and its null rank, adding nothing.
 */
package im.mcft.McftProfiler.permissions;

import im.mcft.McftProfiler.McftProfiler;

public class Plugin_PermissionsBukkit extends Plugin_SuperPerms {
	
	public Plugin_PermissionsBukkit(McftProfiler plugin) {
		super(plugin);
	}
}
